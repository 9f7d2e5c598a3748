package com.zenbedor.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time; amounts are counted in units of seconds (60 = minutes, 1 = seconds).
 */
public class KwDate {

    /**
     * Immutable; decrease returns a new instance.
     */
    private final long millis;

    public KwDate() {
        this(System.currentTimeMillis());
    }

    private KwDate(long millis) {
        this.millis = millis;
    }

    /** The day as yyyy-MM-dd. */
    public String today() {
        return toFormatString("yyyy-MM-dd");
    }

    public String toFormatString(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }

    public int getCurHour() {
        return calendar().get(Calendar.HOUR_OF_DAY);
    }

    public int getCurMinute() {
        return calendar().get(Calendar.MINUTE);
    }

    /** This time less count units of unitSeconds seconds each. */
    public KwDate decrease(int unitSeconds, int count) {
        // 1000L makes the product a long, so large counts do not overflow int. For example,
        // decrease(60, 90) is 90 minutes earlier.
        return new KwDate(millis - 1000L * unitSeconds * count);
    }

    public boolean after(KwDate other) {
        return millis > other.millis;
    }

    /** How many whole units of unitSeconds seconds lie from other to this time. */
    public long sub(KwDate other, int unitSeconds) {
        // Integer division truncates toward zero: 119 seconds in units of 60 gives 1, and -119
        // gives -1.
        return (millis - other.millis) / (1000L * unitSeconds);
    }

    private Calendar calendar() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }
}
