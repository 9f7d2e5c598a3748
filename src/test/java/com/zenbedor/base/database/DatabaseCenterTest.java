/*
 * Checks that DatabaseCenter.onUpgrade takes an in-memory database holding only the anim table
 * from version 5 to 8. The other tables must be created, the existing anim row must survive, and
 * an app observer attached through MessageManager must be told the database was updated. The
 * observer is attached before the upgrade and detached in a finally block, so the singleton does
 * not keep it for later tests.
 */
package com.zenbedor.base.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.AppObserver;
import com.zenbedor.test.Loopers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseCenterTest {

    /**
     * Lists table names from sqlite_master in name order; the containsAll check below accepts
     * tables beyond the five it names.
     */
    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    @Test
    public void upgradeFromAnOldVersionAddsTheMissingTablesAndKeepsRows() {
        // A one-element array lets the anonymous observer set a flag that the enclosing method can
        // read.
        final boolean[] told = {false};
        AppObserver ob = new AppObserver() {
            @Override
            public void IAppObserver_OnUpdateDatabase() {
                told[0] = true;
            }
        };
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, ob);
        try {
            // create(null) gives an in-memory database, so nothing is left on disk between runs.
            SQLiteDatabase old = SQLiteDatabase.create(null);
            old.execSQL(DatabaseCenter.CREATE_ANIM);
            old.execSQL("INSERT INTO anim (listid, animid, thumb, url, localtag) VALUES (1, 5, '', 'u', '')");

            DatabaseCenter.getInstance().onUpgrade(old, 5, 8);

            assertTrue(tables(old).containsAll(java.util.Arrays.asList("anim", "fupic", "music", "v3_comic", "v3_part")));
            Cursor c = old.rawQuery("SELECT animid FROM anim", null);
            assertTrue(c.moveToFirst());
            assertEquals(5, c.getInt(0));
            c.close();
            // The observer may be told later through the looper rather than inside onUpgrade, so
            // loopers are pumped until the flag is set, with a 5000 ms limit.
            Loopers.runUntil(new Loopers.Condition() {
                @Override
                public boolean met() {
                    return told[0];
                }
            }, 5000);
        } finally {
            MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP, ob);
        }
    }
}
