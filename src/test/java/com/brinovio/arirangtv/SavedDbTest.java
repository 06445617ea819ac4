/*
 * Tests the saved-items table through the DBMgr singleton. Adding an item returns row ids that
 * grow, and the list comes back newest first with every field and the saved flag set. isSavedItem
 * needs both the type and the key to match. Deleting works by row id or by type and key, and only
 * the matching rows go. Each test starts from TestSupport.freshState, so the counts only include
 * rows the test itself added.
 */
package com.brinovio.arirangtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinovio.arirangtv.data.CommonDetailData;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.db.DBMgr;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules: the saved-items table's add, find and delete through DBMgr. */
@RunWith(RobolectricTestRunner.class)
public class SavedDbTest {

    /**
     * Every field comes from the key, so a row can be checked by its key alone; for example, "V1"
     * gets title "title V1" and detailUrl "url V1". The row id is returned.
     */
    private static long add(int type, String key) {
        CommonDetailData d = new CommonDetailData();
        d.type = type;
        d.key = key;
        d.title = "title " + key;
        d.date = "date " + key;
        d.thumbnail = "img " + key;
        d.detailUrl = "url " + key;
        return DBMgr.INSTANCE.addSavedItem(d);
    }

    /**
     * getSavedItem fills the list it is given rather than returning a new one.
     */
    private static ArrayList<CommonListData> saved() {
        ArrayList<CommonListData> list = new ArrayList<>();
        DBMgr.INSTANCE.getSavedItem(list);
        return list;
    }

    @Test
    public void addListsNewestFirstWithEveryField() throws Exception {
        TestSupport.freshState();
        long first = add(1, "N1");
        long second = add(2, "V1");
        // Ids are positive and each new row gets a larger one.
        assertTrue(first > 0 && second > first);

        ArrayList<CommonListData> list = saved();
        assertEquals(2, list.size());
        CommonListData v = list.get(0);
        assertEquals(second, v.id);
        assertEquals("V1", v.key);
        assertEquals(2, v.type);
        assertEquals("title V1", v.title);
        assertEquals("date V1", v.date);
        assertEquals("img V1", v.thumbnail);
        assertEquals("url V1", v.detailUrl);
        assertTrue(v.saved);
        assertEquals("N1", list.get(1).key);
    }

    @Test
    public void findMatchesTypeAndKey() throws Exception {
        TestSupport.freshState();
        add(1, "N1");
        assertTrue(DBMgr.INSTANCE.isSavedItem(1, "N1"));
        assertFalse(DBMgr.INSTANCE.isSavedItem(2, "N1"));
        assertFalse(DBMgr.INSTANCE.isSavedItem(1, "N2"));
        // Saving the same type and key a second time still leaves it found.
        add(1, "N1");
        assertTrue(DBMgr.INSTANCE.isSavedItem(1, "N1"));
    }

    @Test
    public void deleteByIdOrByTypeAndKeyRemovesOnlyThoseRows() throws Exception {
        TestSupport.freshState();
        long news = add(1, "K1");
        add(2, "K1");
        add(1, "K2");
        // Deleting by id removes the type 1 row for K1 but keeps the type 2 row for K1 and the
        // type 1 row for K2.
        assertTrue(DBMgr.INSTANCE.deleteSavedItem(news));
        assertFalse(DBMgr.INSTANCE.isSavedItem(1, "K1"));
        assertTrue(DBMgr.INSTANCE.isSavedItem(2, "K1"));
        assertTrue(DBMgr.INSTANCE.isSavedItem(1, "K2"));

        add(2, "K1");
        // Deleting by type and key leaves only K2, so the list holds exactly one row.
        assertTrue(DBMgr.INSTANCE.deleteSavedItem(2, "K1"));
        assertFalse(DBMgr.INSTANCE.isSavedItem(2, "K1"));
        assertEquals(1, saved().size());
        assertEquals("K2", saved().get(0).key);
    }
}
