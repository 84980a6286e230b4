/*
 * Tests the batch-operation screen ActivityNoteOption for delete, share, combine and search on
 * notes saved locally through Screens.savePage. It reaches the screen as a user does, through a
 * popup item or the search box of Main1Activity, and builds the activity from the intent that
 * click started. A note's save time is its database key and the name of its image and note files,
 * which assertGone checks one by one. The ticked notes live in the static
 * IApplication.selectedPositions, so that set is emptied after each test. The class runs with
 * Robolectric's native graphics mode.
 */
package com.gn.nazapad.activity;

import static com.gn.nazapad.activity.Screens.clickText;
import static com.gn.nazapad.activity.Screens.forgetFileProviderRoots;
import static com.gn.nazapad.activity.Screens.idle;
import static com.gn.nazapad.activity.Screens.nextScreen;
import static com.gn.nazapad.activity.Screens.savePage;
import static com.gn.nazapad.activity.Screens.titleButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.PhotoDataBean;
import com.gn.nazapad.R;
import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.greendao.entity.PageEntity;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.FileUtils;
import com.gn.nazapad.utils.PointCodecTest;
import com.gn.nazapad.view.SearchEditText;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Batch operations on local notes (job 5), opened from the main screen's popup and search box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityNoteOptionTest {
    /**
     * Save times in milliseconds that key the two notes. NEWER is 170,000,000 ms (about 47 hours)
     * later, so it is listed first.
     */
    private static final long OLDER = 1700000000000L;
    private static final long NEWER = 1700170000000L;

    /**
     * The screen under test, set by openFromThePopup or by the search test.
     */
    private ActivityNoteOption activity;

    @After
    public void clearTheSelection() {
        // The selection is static and would otherwise carry ticks into the next test.
        IApplication.selectedPositions.clear();
    }

    private static Main1Activity mainScreen() {
        Main1Activity main = Robolectric.buildActivity(Main1Activity.class).setup().get();
        idle();
        return main;
    }

    private void openFromThePopup(int item) {
        Main1Activity main = mainScreen();
        main.findViewById(R.id.iv_tb_add).performClick();
        // The popup is reached through the main screen's popupWindow field; clicking an item
        // starts the option screen with that item's mode.
        main.popupWindow.getContentView().findViewById(item).performClick();
        activity = Robolectric.buildActivity(ActivityNoteOption.class, nextScreen(main)).setup().get();
        idle();
    }

    private void savePages(List<List<PointEntity>> older, List<List<PointEntity>> newer) throws Exception {
        savePage(OLDER, "older", older);
        savePage(NEWER, "newer", newer);
    }

    private void select(long time) {
        // Delegates to the shared Screens helper that ticks the note saved at that time.
        Screens.select(activity, time);
    }

    private List<String> listedNames() {
        List<String> names = new ArrayList<>();
        for (PhotoDataBean bean : activity.photoList) {
            // Only entries of type 0 are counted, so list rows of any other type stay out of the
            // names compared.
            if (bean.type == 0) {
                names.add(bean.fileName);
            }
        }
        return names;
    }

    private static void assertGone(long time) {
        // A note counts as gone only when its database row, its image file and its note file are
        // all gone.
        assertEquals(null, DatabaseUtils.getOneOfPage(String.valueOf(time)));
        assertFalse(new File(AppUtils.getImageDir(), String.valueOf(time)).exists());
        assertFalse(FileUtils.getNoteFile(String.valueOf(time)).exists());
    }

    @Test
    public void deleteRemovesTheSelectedNotesOnceConfirmed() throws Exception {
        savePages(PointCodecTest.twoStrokes(), PointCodecTest.twoStrokes());
        openFromThePopup(R.id.rl_piliangdelete);
        // Newest first, so "newer" comes before "older".
        assertEquals(Arrays.asList("newer", "older"), listedNames());
        // Pressing the title button with nothing ticked only shows a toast.
        titleButton(activity).performClick();
        assertEquals(activity.getString(R.string.please_select_the_notes_you_want_to_delete), ShadowToast.getTextOfLatestToast());

        select(OLDER);
        titleButton(activity).performClick();
        clickText(ShadowDialog.getLatestDialog(), R.string.jn_tip_yes);
        // The row and files are already deleted when the confirm click returns, but the list
        // changes only after three seconds of main-looper time.
        assertGone(OLDER);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("newer"), listedNames());
    }

    @Test
    public void shareSendsTheSelectedImages() throws Exception {
        savePages(PointCodecTest.twoStrokes(), PointCodecTest.twoStrokes());
        openFromThePopup(R.id.rl_share);
        // Called after the screen opens and before the share builds URIs for the image files.
        forgetFileProviderRoots();
        titleButton(activity).performClick();
        assertEquals(activity.getString(R.string.share_no_file), ShadowToast.getTextOfLatestToast());

        select(OLDER);
        select(NEWER);
        titleButton(activity).performClick();
        Intent chooser = null;
        // Drains every started activity and keeps the last chooser among them.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            chooser = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started : chooser;
        }
        // The chooser wraps the send intent that carries the images.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> images = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, images.size());
        // The first URI ends with the older note's time.
        assertTrue(images.get(0).toString().endsWith("/" + OLDER));
    }

    @Test
    public void combineReplacesTwoNotesWithOneNamedNoteHoldingBothStrokes() throws Exception {
        // Splits the two strokes, one per note, so the merge can be checked for order.
        List<List<PointEntity>> older = PointCodecTest.twoStrokes().subList(0, 1);
        List<List<PointEntity>> newer = PointCodecTest.twoStrokes().subList(1, 2);
        savePages(older, newer);
        // A third note one second after NEWER, holding the same stroke as NEWER.
        long third = NEWER + 1000;
        savePage(third, "third", newer);
        openFromThePopup(R.id.rl_combinenote);
        select(OLDER);
        // One ticked note is not enough to merge, so only a toast appears.
        titleButton(activity).performClick();
        idle();
        assertEquals(activity.getString(R.string.please_select_the_notes_to_be_merged), ShadowToast.getTextOfLatestToast());

        // Three notes are now ticked; the assertions below expect only older and newer to be
        // merged and the third to stay.
        select(NEWER);
        select(third);
        titleButton(activity).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickText(confirm, R.string.jn_tip_yes);
        Dialog name = ShadowDialog.getLatestDialog();
        // Confirming with an empty name is refused with jn_cantnull, and the dialog stays open for
        // a second try.
        name.findViewById(R.id.statebutton_ok).performClick();
        assertEquals(activity.getString(R.string.jn_cantnull), ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.et_pagename)).setText("both");
        name.findViewById(R.id.statebutton_ok).performClick();

        // The merge finishes off the main thread. The loop sleeps 20 ms and idles the looper for a
        // second, at most 100 times, until the list shows "both" and "third".
        for (int i = 0; i < 100 && !listedNames().equals(Arrays.asList("both", "third")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("the third ticked note was not merged, so it stays", Arrays.asList("both", "third"), listedNames());
        assertGone(OLDER);
        assertGone(NEWER);
        assertTrue(FileUtils.getNoteFile(String.valueOf(third)).exists());
        // The test takes entry 1 of photoList as the merged note and looks up its row by time.
        PageEntity both = DatabaseUtils.getOneOfPage(activity.photoList.get(1).time);
        assertTrue(new File(AppUtils.getImageDir(), both.getTime()).isFile());
        // The merged strokes must be the older note's followed by the newer note's.
        List<List<PointEntity>> expected = new ArrayList<>(older);
        expected.addAll(newer);
        PointCodecTest.assertSameStrokes(expected, DatabaseUtils.getAnCombineNoteFromDb(both.getTime()));
    }

    @Test
    public void searchFindsNotesByNameAndTheDayTagsByAge() throws Exception {
        // Saves notes of several ages through savePage, for the name search and the day tags
        // below.
        Screens.savePagesOfAges(Screens::savePage);
        Main1Activity main = mainScreen();
        main.findViewById(R.id.searchedittext).performClick();
        activity = Robolectric.buildActivity(ActivityNoteOption.class, nextScreen(main)).setup().get();
        idle();
        // A search opened from the main screen lists nothing until text is typed.
        assertTrue(listedNames().isEmpty());

        SearchEditText search = activity.findViewById(R.id.searchedittext);
        // "tw" matches "two" and "twenty" by name; clearing the text empties the list again.
        search.setText("tw");
        idle();
        assertEquals(Arrays.asList("two", "twenty"), listedNames());
        search.setText("");
        idle();
        assertTrue(listedNames().isEmpty());

        // Clicking the box shows the day tags, which assertDayTagsByAge checks against the listed
        // names; the hint then reads jn_search_30d.
        search.performClick();
        Screens.assertDayTagsByAge(activity.findViewById(R.id.id_flowlayout), this::listedNames);
        assertEquals(activity.getString(R.string.jn_search_30d), ((TextView) search).getHint().toString());
    }
}

