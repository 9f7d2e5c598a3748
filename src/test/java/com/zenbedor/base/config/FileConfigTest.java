/*
 * Checks that FileConfig parses INI-style text read from a UTF-8 stream. Items before any header,
 * and items after an empty header, go to the default group; a '#' line and an inline '# ...' tail
 * are dropped; a key that starts with a digit and a line with no '=' are skipped.
 */
package com.zenbedor.base.config;

import com.zenbedor.base.config.basic.FileConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileConfigTest {

    private static FileConfig load(String text) throws Exception {
        FileConfig c = new FileConfig();
        // load must report success, so a parse that rejects the whole text fails here rather than
        // in the reads that follow.
        assertTrue(c.load(new ByteArrayInputStream(text.getBytes("utf-8"))));
        return c;
    }

    @Test
    public void readsCommentsDefaultGroupAndSkipsBadLines() throws Exception {
        // The text covers each case in turn: 'top' comes before any header and 'lost' after the
        // empty header '[ ]'. The '[main]' group then holds a comment line, an inline comment and
        // two malformed lines.
        FileConfig c = load("top = 1\n[ ]\nlost = 2\n[main]\n#note\nkey = v # inline\n9bad = x\nnoequals\n");
        assertEquals("1", c.readString("default", "top", null));
        // After an empty header the items fall back to the default group.
        assertEquals("2", c.readString("default", "lost", null));
        assertEquals("v", c.readString("main", "key", null));
        assertNull(c.readString("main", "9bad", null));
        assertNull(c.readString("main", "noequals", null));
    }
}
