/*
 * Robolectric tests of MainActivity, the tabbed home screen, and of the mode and about screens it
 * leads to. Each test saves pages through Screens before openHome, so the note tab has them to
 * list. It then drives the screen with clicks and reads what the visible fragment holds: listed()
 * keeps only the page entries of NoteListFragment.photos, while the full size also counts the
 * actions entry and the day headers. Started screens are read with Screens.nextScreen, which takes
 * them off the queue one at a time. The static selection in IApplication is cleared after every
 * test.
 */
package com.gn.nazapad.activity;

import static com.gn.nazapad.activity.Screens.clickText;
import static com.gn.nazapad.activity.Screens.idle;
import static com.gn.nazapad.activity.Screens.nextScreen;
import static com.gn.nazapad.activity.Screens.runUntil;
import static com.gn.nazapad.activity.Screens.savePage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.PhotoDataBean;
import com.gn.nazapad.R;
import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.service.BLEService;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.DatabaseUtils;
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
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The tabbed home (job 11): the note tab, the settings tab and its screens, back to leave. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Page times 170,000,000 ms apart, which is more than one day, so the two pages always fall on
     * different days and each gets a day header of its own.
     */
    private static final long OLDER = 1700000000000L;
    private static final long NEWER = 1700170000000L;

    private MainActivity home;

    @After
    public void clearTheSelection() {
        // selectedPositions is static, so positions ticked in one test would otherwise still count
        // as selected in the next.
        IApplication.selectedPositions.clear();
    }

    private void openHome() {
        // setup() takes the activity through create, start and resume; idle() then runs the work
        // those steps posted to the main looper.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Returns the first visible fragment, or null when none is visible; the tests use it to tell
     * which tab is showing.
     */
    private Fragment shown() {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    private NoteListFragment notes() {
        // Only valid while the note tab shows; on the settings tab the cast throws
        // ClassCastException.
        return (NoteListFragment) shown();
    }

    /** The names the note tab lists, in order. */
    private List<String> listed() {
        List<String> names = new ArrayList<>();
        for (PhotoDataBean bean : notes().photos) {
            // Type 0 entries are pages; the actions entry and the day headers have other types and
            // are left out.
            if (bean.type == 0) {
                names.add(bean.fileName);
            }
        }
        return names;
    }

    private void tick(int position) {
        // The list is laid out first, so the entry at that adapter position has a view whose
        // select box can be clicked.
        Screens.entry((RecyclerView) home.findViewById(R.id.recycleview), position).findViewById(R.id.iv_select).performClick();
        idle();
    }

    /** Taps the select button of the actions entry, which heads the list. */
    private void startSelecting() {
        Screens.entry((RecyclerView) home.findViewById(R.id.recycleview), 0).findViewById(R.id.tv_action_select).performClick();
        idle();
    }

    @Test
    public void theTabsSwitchAndTheSettingsRowsOpenTheirScreens() throws Exception {
        savePage(OLDER, "older", PointCodecTest.twoStrokes());
        savePage(NEWER, "newer", PointCodecTest.twoStrokes());
        openHome();
        // Opening the home starts BLEService before any other service.
        assertEquals(BLEService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertTrue(shown() instanceof NoteListFragment);
        // Newest page first.
        assertEquals(Arrays.asList("newer", "older"), listed());
        // Worked count: 1 actions entry + 2 day headers + 2 pages = 5, in the order actions,
        // newer's day, newer, older's day, older.
        assertEquals("the actions, then a day header before each page", 5, notes().photos.size());
        RecyclerView list = home.findViewById(R.id.recycleview);
        Screens.entry(list, 0).findViewById(R.id.tv_action_write).performClick();
        idle();
        // nextScreen skips started intents that have no component, so this is the screen the write
        // action opened.
        assertEquals(RealtimeModeActivity.class.getName(), nextScreen(home).getComponent().getClassName());

        home.findViewById(R.id.tab_setting).performClick();
        idle();
        assertTrue(shown() instanceof SettingFragment);
        assertTrue(home.findViewById(R.id.tab_setting).isSelected());
        assertFalse(home.findViewById(R.id.tab_note).isSelected());
        int[] rows = {R.id.rl_mode, R.id.rl_ble, R.id.rl_aboutus, R.id.rl_bleversion};
        List<String> opened = new ArrayList<>();
        // Each click starts one screen and nextScreen takes it off the queue, so every pass reads
        // the screen of its own row.
        for (int row : rows) {
            home.findViewById(row).performClick();
            // The short class name is relative to the app package, hence the leading dot.
            opened.add(nextScreen(home).getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList(".activity.ActivityMode", ".activity.BleActivity", ".activity.ActivityAboutus",
                ".account.view.PersonalCenterActivity"), opened);

        home.findViewById(R.id.tab_note).performClick();
        idle();
        assertTrue(shown() instanceof NoteListFragment);
        assertEquals(Arrays.asList("newer", "older"), listed());
        // Position 2 is the newer page: the actions entry and the newer page's day header come
        // before it.
        Screens.entry(list, 2).performClick();
        // The tapped page travels to the next screen as a serializable PhotoDataBean under
        // "notebean", whose time is the page time as a string.
        assertEquals(String.valueOf(NEWER), ((PhotoDataBean) nextScreen(home).getSerializableExtra("notebean")).time);
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
        openHome();
        // A first press only warns with a toast and keeps the activity open.
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // 2.5 s is past the two-second window, so the next press counts as a first press again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        // Reset so the toast read next must come from the second press, not the first.
        ShadowToast.reset();
        home.onBackPressed();
        assertEquals("too late: asked again", home.getString(R.string.exit_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // 1.5 s after the previous press is inside the window, so this press finishes the
        // activity.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theNoteTabSearchesByNameAndTheDayTagsByAge() throws Exception {
        // Five pages: one written now, and pages 2, 5, 20 and 40 days old.
        Screens.savePagesOfAges(Screens::savePage);
        openHome();
        assertEquals(Arrays.asList("today", "two", "five", "twenty", "forty"), listed());

        SearchEditText search = home.findViewById(R.id.searchedittext);
        // "tw" matches "two" and "twenty" only; "today", "five" and "forty" don't contain it.
        search.setText("tw");
        idle();
        assertEquals(Arrays.asList("two", "twenty"), listed());
        // Entering selection mode removes the actions entry but must not drop the search result.
        startSelecting();
        assertEquals("selecting keeps every page found", Arrays.asList("two", "twenty"), listed());

        // Tapping the search field shows the day tags; they filter all pages by age, not the "tw"
        // result, since the today tag lists "today".
        search.performClick();
        Screens.assertDayTagsByAge(home.findViewById(R.id.id_flowlayout), this::listed);
        // The last tag tapped was the 30-day one, which leaves out only the 40-day page; selecting
        // keeps that filter.
        startSelecting();
        assertEquals(Arrays.asList("today", "two", "five", "twenty"), listed());

        // The reset button undoes both the text and the tag filters.
        home.findViewById(R.id.statebutton_search).performClick();
        idle();
        assertEquals("the reset lists every page again", 5, listed().size());
    }

    @Test
    public void twoTickedNotesCombineIntoOneUnderTheNewName() throws Exception {
        // One stroke each, so the combined page must hold both strokes in a known order.
        List<List<PointEntity>> older = PointCodecTest.twoStrokes().subList(0, 1);
        List<List<PointEntity>> newer = PointCodecTest.twoStrokes().subList(1, 2);
        savePage(OLDER, "older", older);
        savePage(NEWER, "newer", newer);
        openHome();
        startSelecting();
        // 4 = 2 day headers + 2 pages, with the actions entry gone; positions run newer's day,
        // newer, older's day, older.
        assertEquals("the actions make way for the selection", 4, notes().photos.size());
        // Positions 1 and 3 are the two pages; ticking the second of them brings up the combine
        // confirmation.
        tick(1);
        tick(3);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        clickText(confirm, R.string.jn_tip_yes);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_pagename)).setText("both");
        name.findViewById(R.id.statebutton_ok).performClick();

        // The combine completes over later looper time, so runUntil advances the clock until only
        // the new page is listed.
        runUntil(() -> listed().equals(Arrays.asList("both")));
        // The last entry is the new page, since its day header comes before it.
        String time = notes().photos.get(notes().photos.size() - 1).time;
        assertEquals(null, DatabaseUtils.getOneOfPage(String.valueOf(OLDER)));
        assertEquals(null, DatabaseUtils.getOneOfPage(String.valueOf(NEWER)));
        assertFalse(new File(AppUtils.getImageDir(), String.valueOf(OLDER)).exists());
        assertTrue(new File(AppUtils.getImageDir(), time).isFile());
        // The combined strokes follow list order, newest first: the newer page's stroke, then the
        // older one's.
        List<List<PointEntity>> expected = new ArrayList<>(newer);
        expected.addAll(older);
        PointCodecTest.assertSameStrokes(expected, DatabaseUtils.getAnCombineNoteFromDb(time));
        Main1Activity main = Robolectric.buildActivity(Main1Activity.class).setup().get();
        idle();
        // Position 1 is the page right after its day header.
        assertEquals("the main screen lists it too", time, main.photoList.get(1).time);
    }

    @Test
    public void theModeAndAboutScreens() {
        ActivityAboutus about = Robolectric.buildActivity(ActivityAboutus.class).setup().get();
        // The about screen shows this fixed version text.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());

        ActivityMode mode = Robolectric.buildActivity(ActivityMode.class).setup().get();
        mode.findViewById(R.id.ll_mode_realtime).performClick();
        // Choosing the realtime mode opens live writing and closes the mode screen.
        assertEquals(RealtimeModeActivity.class.getName(), nextScreen(mode).getComponent().getClassName());
        assertTrue(mode.isFinishing());
    }
}
