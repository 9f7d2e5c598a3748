package com.nortavan.s.sdk.common.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A PrintWriter that passes on at most maxLines lines; what is printed after them is dropped, so a
 * deep stack trace stays short.
 */
public class LimitedPrintWriter extends PrintWriter {

    private final int maxLines;
    /**
     * Only println calls are counted; a '\n' written inside a string does not count as a line.
     */
    private int lines;

    public LimitedPrintWriter(Writer out, boolean autoFlush, int maxLines) {
        super(out, autoFlush);
        this.maxLines = maxLines;
    }

    @Override
    public void write(int c) {
        // Once maxLines lines are out, every write is dropped, including the rest of the current
        // line.
        if (lines < maxLines) {
            super.write(c);
        }
    }

    @Override
    public void write(char[] buf, int off, int len) {
        if (lines < maxLines) {
            super.write(buf, off, len);
        }
    }

    @Override
    public void write(String s, int off, int len) {
        if (lines < maxLines) {
            super.write(s, off, len);
        }
    }

    @Override
    public void println() {
        if (lines < maxLines) {
            super.println();
            lines++;
        }
    }
}
