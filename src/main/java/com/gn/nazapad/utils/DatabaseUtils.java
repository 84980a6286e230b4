/*
 * Static helpers over the greenDAO page DAO held in IApplication and the note files reached
 * through FileUtils. The page time, a millisecond count stored as a string, is the key that joins
 * a row to its note file. Writing a page stores the file first and the row second, while reading
 * strokes uses only the file, never the table.
 */
package com.gn.nazapad.utils;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.greendao.dao.PageEntityDao;
import com.gn.nazapad.greendao.entity.PageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages: a row in the page table, found by the page's time, and the strokes in the note file of
 * the same time, written with PointCodec.
 */
public class DatabaseUtils {

    /** The page saved at time, or null. */
    public static PageEntity getOneOfPage(String time) {
        // Time is not unique in the table, so when several rows share it, the first row the query
        // returns is taken.
        List<PageEntity> list = pagesAt(time);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<PageEntity> pagesAt(String time) {
        return IApplication.pageEntityDao.queryBuilder()
                .where(PageEntityDao.Properties.Time.eq(time)).build().list();
    }

    /** Every saved page. */
    public static List<PageEntity> getUserPage() {
        // No filter is applied, so every row of the table comes back.
        return IApplication.pageEntityDao.queryBuilder().build().list();
    }

    /** Writes the strokes to the page's note file, then adds its row. */
    public static void insertDB(long time, String name, List<List<PointEntity>> strokes, boolean smartPage) {
        // For example, time 1000 writes 1000.note and then adds a row whose time is "1000".
        FileUtils.saveBytes(PointCodec.encodePoints(strokes), time + ".note");
        insertDB(time, name, smartPage);
    }

    /** Adds the row of a page whose note file is already in place. */
    public static void insertDB(long time, String name, boolean smartPage) {
        PageEntity page = new PageEntity();
        page.setTime(String.valueOf(time));
        page.setName(name);
        page.setSmartPage(smartPage);
        // id is left null so that greenDAO assigns the next autoincrement key. collect, selected
        // and undoLimit stay false or 0.
        IApplication.pageEntityDao.insert(page);
    }

    /** Removes the rows of the page saved at time. */
    public static void deleteNote(String time) {
        // All rows with that time are removed in one transaction. Only the table is touched; the
        // note file and the image are not removed here.
        IApplication.pageEntityDao.deleteInTx(pagesAt(time));
    }

    /** The strokes of the page saved at time, in the order they were written; none without a note file. */
    public static List<List<PointEntity>> getAnCombineNoteFromDb(String time) {
        byte[] bytes = FileUtils.readFileBytes(FileUtils.getNoteFile(time).getPath());
        // A missing file gives an empty, modifiable list, so callers such as RemoveActivity can
        // test isEmpty() instead of checking for null.
        return bytes == null ? new ArrayList<List<PointEntity>>() : PointCodec.decodePoints(bytes);
    }
}
