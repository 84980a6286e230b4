/*
 * Runs DatabaseUtils under Robolectric against the app's greenDAO session. Each page is stored by
 * insertDB under its millisecond time, then looked up, edited through IApplication.pageEntityDao,
 * or deleted by that time written as a string. Each test inserts the rows it reads, and the count
 * of one page in collectAndRenamePersist relies on no rows being left from the other tests.
 */
package com.gn.nazapad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.greendao.entity.PageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {

    @Test
    public void aSavedPageComesBackByItsTimeWithItsStrokes() {
        // insertDB takes the time as a long, while every lookup takes it as a string, so both must
        // carry the same digits.
        DatabaseUtils.insertDB(1700000000000L, "memo", PointCodecTest.twoStrokes(), false);

        PageEntity page = DatabaseUtils.getOneOfPage("1700000000000");
        assertEquals("memo", page.getName());
        assertFalse(page.isCollect());
        // A time one millisecond off finds no row, because lookups match the key exactly.
        assertNull(DatabaseUtils.getOneOfPage("1700000000001"));
        // Besides the row, an insert with strokes leaves a note file under the time's name.
        assertTrue(FileUtils.getNoteFile("1700000000000").isFile());
        PointCodecTest.assertSameStrokes(PointCodecTest.twoStrokes(), DatabaseUtils.getAnCombineNoteFromDb("1700000000000"));
        // For an unknown time the strokes come back as an empty list, not as null.
        assertTrue(DatabaseUtils.getAnCombineNoteFromDb("1700000000001").isEmpty());
    }

    @Test
    public void collectAndRenamePersist() {
        DatabaseUtils.insertDB(1700000000000L, "memo", PointCodecTest.twoStrokes(), false);
        PageEntity page = DatabaseUtils.getOneOfPage("1700000000000");
        page.setCollect(true);
        page.setName("renamed");
        IApplication.pageEntityDao.update(page);
        // Clearing the session drops greenDAO's cached entities, so the next lookup reads the row
        // from the database instead of returning the object already changed in memory.
        IApplication.daoSession.clear();

        PageEntity again = DatabaseUtils.getOneOfPage("1700000000000");
        assertTrue(again.isCollect());
        assertEquals("renamed", again.getName());
        // The rename and the collect flag update the one row rather than add a second.
        assertEquals(1, DatabaseUtils.getUserPage().size());
    }

    @Test
    public void deleteNoteRemovesTheRow() {
        DatabaseUtils.insertDB(1700000000000L, "one", PointCodecTest.twoStrokes(), false);
        // This overload takes no strokes, and its final true is read back below through
        // isSmartPage.
        DatabaseUtils.insertDB(1700000000002L, "two", true);

        // Deleting by one time leaves the other page and its flag as they were.
        DatabaseUtils.deleteNote("1700000000000");

        assertNull(DatabaseUtils.getOneOfPage("1700000000000"));
        PageEntity other = DatabaseUtils.getOneOfPage("1700000000002");
        assertNotNull(other);
        assertTrue(other.isSmartPage());
    }
}
