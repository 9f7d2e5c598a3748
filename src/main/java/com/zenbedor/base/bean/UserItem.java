package com.zenbedor.base.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A user: the account, the counts shown on the user page and the follow and VIP state.
 */
public class UserItem extends CommonItem {

    private static final long serialVersionUID = 1L;

    /**
     * 24 * 3600 * 1000 = 86,400,000; the L makes the product a long.
     */
    private static final long DAY_MS = 24L * 3600 * 1000;

    public int id;
    public String name;
    public String upic;
    public String phone;
    public int loginType;
    public int stat;
    public int score;
    public int fannum;
    public int follownum;
    public int followstauts;
    public int admintype;
    public boolean bvip;
    /** The sign-up time as the server gives it: a date ("yyyy-MM-dd[ HH:mm:ss]") or unix seconds. */
    public String regtime;
    public String forbdeadline;
    public int mComLikeAdd;
    public int mPicLike;

    /** Whole days since sign-up; 0 when the sign-up time is unknown. */
    public int getFuDay() {
        long reg = regMillis();
        if (reg <= 0) {
            return 0;
        }
        // Example: a sign-up 36 hours ago gives 1. A sign-up time in the future gives 0 rather
        // than a negative count.
        return (int) Math.max(0, (System.currentTimeMillis() - reg) / DAY_MS);
    }

    /** The days since sign-up as shown on the user page. */
    public String getFuTime() {
        return getFuDay() + "天";
    }

    private long regMillis() {
        if (regtime == null || regtime.trim().length() == 0) {
            return 0;
        }
        String t = regtime.trim();
        if (t.matches("\\d+")) {
            long v = Long.parseLong(t);
            // Below 10^11 the number is taken as seconds, else as milliseconds: 1600000000 becomes
            // 1600000000000.
            return v < 100000000000L ? v * 1000 : v;
        }
        // The longer form goes first: parse ignores trailing text, so the date-only form would
        // accept a full timestamp and drop its time.
        String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String f : formats) {
            try {
                // A new formatter each call, since SimpleDateFormat must not be shared across
                // threads; it parses in the device's time zone.
                Date d = new SimpleDateFormat(f, Locale.US).parse(t);
                return d.getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        return 0;
    }
}
