/*
 * Checks that SearchKeyDao keeps at most twelve search keys, newest first by the clock at insert.
 * Searching a key again moves it to the front, and clear() empties the list.
 */
package com.weltano.yfl.database;

import android.os.SystemClock;

import com.weltano.yfl.database.dao.SearchKeyDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchKeyDaoTest {

    @Test
    public void keepsTheTwelveNewestKeysNewestFirst() {
        // The database helper must be set up before a dao is made.
        SQLDatabaseHelper.initialize(RuntimeEnvironment.getApplication());
        SearchKeyDao dao = new SearchKeyDao();
        for (int i = 1; i <= 13; i++) {
            // Each insert gets a clock one second later, so the order is fixed. Thirteen inserts
            // push out key1, the oldest.
            SystemClock.setCurrentTimeMillis(1_700_000_000_000L + i * 1000L);
            dao.insert("key" + i);
        }
        List<String> keys = dao.query();
        assertEquals(12, keys.size());
        assertEquals("key13", keys.get(0));
        assertFalse(keys.contains("key1"));

        // Searching a word again brings it back to the front.
        SystemClock.setCurrentTimeMillis(1_700_000_100_000L);
        // The clock is later than every earlier insert, so key2 becomes the newest.
        dao.insert("key2");
        assertEquals("key2", dao.query().get(0));

        dao.clear();
        assertTrue(dao.query().isEmpty());
    }
}
