/*
 * Robolectric tests of Main1Activity, the page list screen. Before each test two pages are saved
 * and the activity is set up, so every test starts from four entries: a day header then its page,
 * newest day first. shownEntries renders photoList as "day <date>" or "page <time>" strings for
 * whole-list comparisons. pageView finds a page's entry by its time, relying on photoList
 * positions matching adapter positions.
 */
package com.gn.nazapad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.gn.nazapad.activity.Screens.idle;
import static com.gn.nazapad.activity.Screens.savePage;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.PhotoDataBean;
import com.gn.nazapad.R;
import com.gn.nazapad.service.BLEService;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.PointCodecTest;
import com.gn.nazapad.view.pictureviewer.ImagePagerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Main1ActivityTest {
    /** Two pages, two days apart. */
    private static final long FIRST = 1700000000000L;
    /**
     * 170,000,000 ms after FIRST: less than two full days but more than one, so the two dates
     * always differ.
     */
    private static final long SECOND = 1700170000000L;

    private Main1Activity activity;

    @Before
    public void twoPagesOnTwoDays() throws Exception {
        savePage(FIRST, "first", PointCodecTest.twoStrokes());
        // Saved before the activity is built, so its first load lists both pages.
        savePage(SECOND, "second", PointCodecTest.twoStrokes());
        activity = Robolectric.buildActivity(Main1Activity.class).setup().get();
        idle();
    }

    private List<String> shownEntries() {
        List<String> entries = new ArrayList<>();
        for (PhotoDataBean bean : activity.photoList) {
            // Type 1 entries are day headers carrying their date in pathOrdate; every other entry
            // is shown by its time.
            entries.add(bean.type == 1 ? "day " + bean.pathOrdate : "page " + bean.time);
        }
        return entries;
    }

    private static String day(long time) {
        // Same pattern as the headers' dates, formatted in the default time zone: year, month and
        // day joined by dots, after "day ".
        return "day " + new SimpleDateFormat("yyyy.MM.dd").format(new Date(time));
    }

    private View pageView(long time) {
        for (int i = 0; i < activity.photoList.size(); i++) {
            if (String.valueOf(time).equals(activity.photoList.get(i).time)) {
                // Layout happens inside entry(), so the entry's view exists even if the list was
                // never drawn.
                return Screens.entry((RecyclerView) activity.findViewById(R.id.recycleview), i);
            }
        }
        // Thrown rather than returning null so a missing page fails with its time in the message.
        throw new AssertionError("no page " + time);
    }

    @Test
    public void startsWithTheLocalPagesGroupedByDayAndThePenService() {
        // Expected: day of SECOND, page SECOND, day of FIRST, page FIRST.
        assertEquals("[" + day(SECOND) + ", page " + SECOND + ", " + day(FIRST) + ", page " + FIRST + "]", shownEntries().toString());
        assertEquals("second", ((TextView) pageView(SECOND).findViewById(R.id.tv_name)).getText().toString());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(BLEService.class.getName(), service.getComponent().getClassName());

        activity.findViewById(R.id.iv_tb_add).performClick();
        // The add button opens a popup; its list-mode row switches the recycler view away from a
        // grid.
        activity.popupWindow.getContentView().findViewById(R.id.rl_modelist).performClick();
        RecyclerView list = activity.findViewById(R.id.recycleview);
        assertFalse("the first List shows a list", list.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void aStarredPageIsAllTheStarredViewShows() {
        pageView(FIRST).findViewById(R.id.iv_collect).performClick();
        // Starring writes through to the page's database row.
        assertTrue(DatabaseUtils.getOneOfPage(String.valueOf(FIRST)).isCollect());
        assertEquals("Starred", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_notestar).performClick();
        // The starred view keeps only FIRST and the day header for it.
        assertEquals("[" + day(FIRST) + ", page " + FIRST + "]", shownEntries().toString());

        activity.findViewById(R.id.rl_locfilecontrol).performClick();
        // Back to all local files: two headers and two pages again.
        assertEquals(4, activity.photoList.size());
    }

    @Test
    public void renameRefusesAnEmptyNameAndKeepsAGoodOne() {
        pageView(FIRST).findViewById(R.id.tv_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_pagename);
        // OK with an untouched field shows the empty-name toast and keeps the dialog open.
        dialog.findViewById(R.id.statebutton_ok).performClick();
        assertEquals("The name can't be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("memo");
        dialog.findViewById(R.id.statebutton_ok).performClick();
        assertFalse(dialog.isShowing());
        // Clears greenDAO's session cache so the query below reads the row from the database
        // rather than returning an entity the session already holds.
        IApplication.daoSession.clear();
        assertEquals("memo", DatabaseUtils.getOneOfPage(String.valueOf(FIRST)).getName());
        // The list entry shows the new name too.
        assertEquals("memo", ((TextView) pageView(FIRST).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aTappedPageOpensInThePictureViewer() {
        pageView(SECOND).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<String> urls = intent.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS);
        // The viewer gets the page's image path: the image directory plus the page time.
        assertEquals(new File(AppUtils.getImageDir(), String.valueOf(SECOND)).getPath(), urls.get(0));

        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        // Built from that intent, the viewer stays open, so the extras it reads are present.
        assertFalse(viewer.isFinishing());
    }
}
