/*
 * Robolectric tests of live writing (RealtimeModeActivity), re-editing (ReeditActivity), playback
 * (RemoveActivity) and the picture viewer. Pen input is simulated by putting PointEntity objects
 * into the static IApplication.pendingPoints queue, which the screen's input thread drains. Finger
 * input goes through dispatchTouchEvent on the surface. What is drawn is checked by rendering the
 * surface into a bitmap and reading the pixel under a stroke's middle point against the white
 * background. The last screen opened through open() is kept in controller and taken down after
 * each test, and the queue is emptied, so neither reaches the next test.
 */
package com.gn.nazapad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.gn.nazapad.activity.Screens.clickText;
import static com.gn.nazapad.activity.Screens.entry;
import static com.gn.nazapad.activity.Screens.forgetFileProviderRoots;
import static com.gn.nazapad.activity.Screens.idle;
import static com.gn.nazapad.activity.Screens.nextScreen;
import static com.gn.nazapad.activity.Screens.runUntil;
import static com.gn.nazapad.activity.Screens.savePage;
import static com.gn.nazapad.activity.Screens.titleButton;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.PhotoDataBean;
import com.gn.nazapad.R;
import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.greendao.entity.PageEntity;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.FileUtils;
import com.gn.nazapad.utils.PointCodecTest;
import com.gn.nazapad.utils.ResourceUtils;
import com.gn.nazapad.utils.ScreenScale;
import com.gn.nazapad.view.MySurface1View;
import com.gn.nazapad.view.TabIndicator;
import com.gn.nazapad.view.pictureviewer.ImagePagerActivity;
import com.gn.nazapad.view.pictureviewer.PictureConfig;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live writing, re-editing and playback (jobs 3 and 4), with the pen's points put in the queue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WritingTest {
    /**
     * The pixel an untouched part of the surface or of a saved image reads; equal means nothing is
     * drawn there.
     */
    private static final int BACKGROUND = Color.WHITE;

    /**
     * Only the screen last opened through open(); screens built directly with Robolectric are not
     * taken down here.
     */
    private ActivityController<? extends Activity> controller;

    @After
    public void closeTheScreen() {
        // Null when a test opened no screen through open().
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The queue is static; points left in it would be drawn by the next test's screen.
        IApplication.pendingPoints.clear();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // The controller is stored before idle(), so the screen is still taken down after the test
        // if posted work throws.
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        controller = opened;
        idle();
        return opened.get();
    }

    private RealtimeModeActivity openLiveWriting() {
        Main1Activity main = Robolectric.buildActivity(Main1Activity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        // The intent the fab started is reused, so the screen gets the extras the main screen
        // gives it.
        return open(RealtimeModeActivity.class, shadowOf(main).getNextStartedActivity());
    }


    /** A pen stroke down the page, in the pen's own coordinates, as BleManager queues it. */
    private static List<PointEntity> stroke(int designY, int fromX, int toX) {
        List<PointEntity> points = new ArrayList<>();
        // Points every 20 units from fromX up to toX. state is 1 for the first point, 3 for the
        // last, whose next step would pass toX, and 2 between; it is computed after x moves. Trace
        // for stroke(768, 600, 900): x = 600 has state 1, 620 to 880 have state 2, 900 has state
        // 3, for 16 points; stroke(1000, 600, 620) gives just 600 (1) and 620 (3). With fromX
        // equal to toX the only point has state 1.
        for (int x = fromX, state = 1; x <= toX; x += 20, state = x + 20 > toX ? 3 : 2) {
            PointEntity p = new PointEntity();
            p.setX(x);
            p.setY(designY);
            p.setState(state);
            p.setColor(ResourceUtils.getColor(R.color.pen_color_black));
            p.setPenwidth(1);
            // Intype 1 marks pen coordinates; at() converts such points to view coordinates before
            // reading a pixel.
            p.setIntype(1);
            points.add(p);
        }
        return points;
    }

    /** Queues the points and waits until the screen's input thread has handled the last one. */
    @SafeVarargs
    private static void write(List<PointEntity>... strokes) throws InterruptedException {
        for (List<PointEntity> s : strokes) {
            // Strokes are queued back to back, in the order given.
            IApplication.pendingPoints.addAll(s);
        }
        // intype 0 is dropped; once it is taken, every point before it has been drawn
        IApplication.pendingPoints.add(new PointEntity());
        // Waits up to 500 × 10 ms = 5 s; the queue empties only once the intype 0 point is taken.
        // Called with no strokes, write() just waits for whatever is queued already.
        for (int i = 0; i < 500 && !IApplication.pendingPoints.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(IApplication.pendingPoints.isEmpty());
        // Runs any work the input thread posted to the main looper before the test reads the
        // screen.
        idle();
    }

    /**
     * Moves a finger along the points (view coordinates) through the surface's touch events, waits
     * until the screen has taken them, and gives them as the surface records them.
     */
    private static List<PointEntity> swipe(MySurface1View surface, List<PointEntity> points, int colour, int width) throws InterruptedException {
        // Indexed by state: 1 down, 2 move, 3 up; index 0 is unused because stroke() never makes
        // state 0.
        int[] actions = {0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (PointEntity p : points) {
            // Down and event times are both 0 and no modifier keys are set.
            surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[p.getState()], p.getX(), p.getY(), 0));
            // The given points are changed in place to this colour, width and intype 2 (view
            // coordinates), as the surface records them, so callers can compare them with saved
            // strokes.
            p.setColor(colour);
            p.setPenwidth(width);
            p.setIntype(2);
        }
        // Waits on the same queue marker as pen input before returning.
        write();
        return points;
    }

    /** The colour the surface shows where the point of the middle of a stroke lands. */
    private static int shown(MySurface1View surface, List<PointEntity> stroke) {
        // A fresh bitmap of the surface's size; draw() renders the surface's current content into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(bitmap));
        return at(bitmap, stroke);
    }

    private static int at(Bitmap bitmap, List<PointEntity> stroke) {
        // The middle point is at index size / 2: index 8 of 16 points, x = 760, for stroke(y, 600,
        // 900).
        PointEntity p = stroke.get(stroke.size() / 2);
        // Pen points (intype 1) are scaled into view coordinates; touch points are already in
        // them.
        p = p.getIntype() == 1 ? ScreenScale.toViewPoint(p) : p;
        return bitmap.getPixel(p.getX(), p.getY());
    }

    /** Dithering may move a channel by one. */
    private static void assertShows(String what, int colour, int shown) {
        // Shifts 0, 8, 16 and 24 compare blue, green, red and alpha; each may differ by at most 2.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(what, Math.abs((colour >> shift & 0xFF) - (shown >> shift & 0xFF)) <= 2);
        }
    }


    private static void nameThePage(String name) {
        // Uses the latest dialog, which must be the page-name dialog when this is called.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pagename)).setText(name);
        dialog.findViewById(R.id.statebutton_ok).performClick();
    }

    @Test
    public void penPointsAreDrawnAndThePageIsSavedUnderItsNameAndListed() throws Exception {
        RealtimeModeActivity activity = openLiveWriting();
        MySurface1View surface = activity.findViewById(R.id.MySurfaceView);
        // A pen stroke at pen y 768, from x 600 to 900.
        List<PointEntity> line = stroke(768, 600, 900);
        write(line);
        assertNotEquals(BACKGROUND, shown(surface, line));
        activity.findViewById(R.id.tab_handwrite).performClick();
        activity.findViewById(R.id.ev_color_blue).performClick();
        // Blue at pen size 6, then confirm; the finger stroke below is recorded with width 12.
        activity.findViewById(R.id.epv_pensize6).performClick();
        activity.findViewById(R.id.bt_editcolorchoice).performClick();
        int blue = ResourceUtils.getColor(R.color.pen_color_blue);
        List<PointEntity> finger = swipe(surface, stroke(150, 40, 200), blue, 12);
        assertShows("blue under the finger", blue, shown(surface, finger));

        // The title bar's right button saves, opening the name dialog first.
        titleButton(activity).performClick();
        nameThePage("lecture");
        List<PageEntity> pages = DatabaseUtils.getUserPage();
        assertEquals(1, pages.size());
        assertEquals("lecture", pages.get(0).getName());
        String time = pages.get(0).getTime();
        Bitmap image = BitmapFactory.decodeFile(new File(AppUtils.getImageDir(), time).getPath());
        // The saved image holds the pen stroke where the surface showed it.
        assertNotEquals(BACKGROUND, at(image, line));
        List<List<PointEntity>> strokes = DatabaseUtils.getAnCombineNoteFromDb(time);
        // Strokes are saved in drawing order: the pen stroke first, then the finger stroke.
        PointCodecTest.assertSameStrokes(Arrays.asList(line, finger), strokes);

        // the saving dialog counts down one second, then the page starts empty
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BACKGROUND, shown(surface, line));

        Main1Activity main = Robolectric.buildActivity(Main1Activity.class).setup().get();
        idle();
        // Position 1 is the new page, right after its day header.
        assertEquals(time, main.photoList.get(1).time);
    }

    @Test
    public void colourSizeUndoEraserAndClearChangeWhatIsDrawn() throws Exception {
        RealtimeModeActivity activity = openLiveWriting();
        MySurface1View surface = activity.findViewById(R.id.MySurfaceView);
        activity.findViewById(R.id.tab_handwrite).performClick();
        // The handwrite tab opens the edit panel; confirming the choice closes it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_edit).getVisibility());
        activity.findViewById(R.id.ev_color_red).performClick();
        activity.findViewById(R.id.epv_pensize6).performClick();
        activity.findViewById(R.id.bt_editcolorchoice).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_edit).getVisibility());

        List<PointEntity> first = stroke(500, 600, 900);
        List<PointEntity> second = stroke(1000, 600, 900);
        // Three pen units below the first stroke; per the assertion message, 2 px away on the
        // view, within a 12 px pen.
        List<PointEntity> beside = stroke(503, 600, 900);
        write(first, second);
        int red = ResourceUtils.getColor(R.color.pen_color_red);
        assertShows("red", red, shown(surface, first));
        assertShows("a 12 px pen covers a line 2 px away", red, shown(surface, beside));

        // Undo removes only the last stroke.
        activity.findViewById(R.id.tab_last).performClick();
        assertShows("the first stroke stays", red, shown(surface, first));
        assertEquals(BACKGROUND, shown(surface, second));

        activity.findViewById(R.id.tab_eraser).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_eraser).getVisibility());
        // An eraser stroke on the first stroke's line, reaching past both its ends, clears it.
        write(stroke(500, 500, 1000));
        assertEquals(BACKGROUND, shown(surface, first));

        activity.findViewById(R.id.tab_bookwrite).performClick();
        write(second);
        int bookWriting = shown(surface, second);
        assertNotEquals(BACKGROUND, bookWriting);
        // Red and blue channels equal, so the book-writing pixel is not the red chosen for
        // handwriting.
        assertEquals("book writing is black, blended at 1 px", Color.red(bookWriting), Color.blue(bookWriting));
        activity.findViewById(R.id.tab_clear).performClick();
        // Clear asks first; yes empties the surface.
        clickText(ShadowDialog.getLatestDialog(), R.string.jn_tip_yes);
        assertEquals(BACKGROUND, shown(surface, second));
        titleButton(activity).performClick();
        // With nothing on the page, saving shows a toast instead of the name dialog.
        assertEquals(activity.getString(R.string.jn_nodatecurrent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageNameMustNotBeEmptyAndCancelGoesBackToWriting() throws Exception {
        RealtimeModeActivity activity = openLiveWriting();
        // Saving an empty page is refused with a toast.
        titleButton(activity).performClick();
        assertEquals(activity.getString(R.string.jn_nodatecurrent), ShadowToast.getTextOfLatestToast());

        write(stroke(768, 600, 900));
        titleButton(activity).performClick();
        // An empty name is refused: a toast, and the dialog stays open.
        nameThePage("");
        assertEquals(activity.getString(R.string.jn_cantnull), ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The save button stays disabled while the name dialog is open.
        assertFalse(titleButton(activity).isEnabled());

        // Cancel closes the dialog, re-enables saving and leaves the page to write on.
        dialog.findViewById(R.id.statebutton_cancle).performClick();
        assertTrue(titleButton(activity).isEnabled());
        List<PointEntity> next = stroke(1000, 600, 900);
        write(next);
        assertNotEquals(BACKGROUND, shown((MySurface1View) activity.findViewById(R.id.MySurfaceView), next));
    }

    /**
     * Time of a page put straight into storage by savePage and then opened from the lists.
     */
    private static final long SAVED = 1700000000000L;


    /** Taps the saved page in the main list and opens the picture viewer it starts. */
    private ImagePagerActivity openViewer() {
        Main1Activity main = Robolectric.buildActivity(Main1Activity.class).setup().get();
        idle();
        // Position 1 is the single saved page, after its day header.
        entry((RecyclerView) main.findViewById(R.id.recycleview), 1).performClick();
        return open(ImagePagerActivity.class, nextScreen(main));
    }


    private static boolean isMainScreen(Intent intent) {
        // getComponent is not null-checked; nextScreen only returns intents that have one.
        return intent != null && intent.getComponent().getClassName().equals(Main1Activity.class.getName());
    }

    @Test
    public void aSavedPageIsReplayedEditedAndSavedUnderANewTime() throws Exception {
        List<PointEntity> saved = stroke(500, 600, 900);
        savePage(SAVED, "Plover", Arrays.asList(saved));
        Main1Activity main = Robolectric.buildActivity(Main1Activity.class).setup().get();
        idle();
        // The page's name opens the rename dialog; the new name must survive the re-edit.
        entry((RecyclerView) main.findViewById(R.id.recycleview), 1).findViewById(R.id.tv_name).performClick();
        nameThePage("Dunlin");
        ImagePagerActivity viewer = openViewer();
        viewer.findViewById(R.id.tab_reedit).performClick();
        // The re-edit tab starts ReeditActivity for the page the viewer shows.
        final ReeditActivity activity = open(ReeditActivity.class, shadowOf(viewer).getNextStartedActivity());
        MySurface1View surface = activity.findViewById(R.id.mysurfaceview_remove);
        final Dialog loading = ShadowDialog.getLatestDialog();
        // A loading dialog shows while the saved strokes load; the checks wait until it closes.
        runUntil(() -> !loading.isShowing());
        assertNotEquals(BACKGROUND, shown(surface, saved));

        // Touch points recorded as black, width 1.
        List<PointEntity> added = swipe(surface, stroke(100, 40, 200), ResourceUtils.getColor(R.color.pen_color_black), 1);
        assertNotEquals(BACKGROUND, shown(surface, added));
        activity.findViewById(R.id.tab_last).performClick();
        // Undo hides the added stroke but keeps the loaded one.
        assertEquals(BACKGROUND, shown(surface, added));
        assertNotEquals(BACKGROUND, shown(surface, saved));
        // Redo brings it back.
        activity.findViewById(R.id.tab_next).performClick();
        assertNotEquals(BACKGROUND, shown(surface, added));
        activity.findViewById(R.id.tab_erase).performClick();
        // Erase tab with eraser size 1; swipe records the erase points with colour 0 and width 10.
        activity.findViewById(R.id.epv_erasersize1).performClick();
        List<PointEntity> erased = new ArrayList<>();
        for (PointEntity p : saved) {
            // The eraser follows the saved stroke point by point, in view coordinates.
            erased.add(ScreenScale.toViewPoint(p));
        }
        swipe(surface, erased, 0, 10);
        assertEquals(BACKGROUND, shown(surface, saved));

        titleButton(activity).performClick();
        // Saving ends by starting the main screen; runUntil keeps reading started intents until it
        // appears.
        runUntil(() -> isMainScreen(nextScreen(activity)));
        assertTrue("saving ends the re-edit screen", activity.isFinishing());
        List<PageEntity> pages = DatabaseUtils.getUserPage();
        assertEquals(1, pages.size());
        assertEquals("Dunlin", pages.get(0).getName());
        // The edited page replaces the old one: same name, new time, new image, old image gone.
        assertNotEquals(String.valueOf(SAVED), pages.get(0).getTime());
        assertTrue(new File(AppUtils.getImageDir(), pages.get(0).getTime()).isFile());
        assertFalse(new File(AppUtils.getImageDir(), String.valueOf(SAVED)).exists());
        // The erasing is saved as a stroke of its own, after the saved and added ones.
        PointCodecTest.assertSameStrokes(Arrays.asList(saved, added, erased), DatabaseUtils.getAnCombineNoteFromDb(pages.get(0).getTime()));
    }

    @Test
    public void undoStopsAtTheStartAndANewStrokeDropsTheRedoHistory() throws Exception {
        // A one-stroke page, opened below directly by its time in the "jn_note_time" extra,
        // without going through the lists.
        savePage(SAVED, "memo", Arrays.asList(stroke(500, 600, 900)));
        Intent intent = new Intent().putExtra("jn_note_time", String.valueOf(SAVED));
        ReeditActivity activity = open(ReeditActivity.class, intent);
        MySurface1View surface = activity.findViewById(R.id.mysurfaceview_remove);
        final Dialog loading = ShadowDialog.getLatestDialog();
        runUntil(() -> !loading.isShowing());

        List<PointEntity> undone = stroke(1000, 600, 900);
        List<PointEntity> next = stroke(1200, 600, 900);
        write(undone);
        // Undo the stroke, then write a new one; the new stroke drops the redo history, so
        // tab_next has nothing to bring back.
        activity.findViewById(R.id.tab_last).performClick();
        write(next);
        activity.findViewById(R.id.tab_next).performClick();
        assertEquals(BACKGROUND, shown(surface, undone));
        assertNotEquals(BACKGROUND, shown(surface, next));

        // Three undos: the first removes the new stroke, the second the loaded one, and the third
        // has nothing left to undo.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.tab_last).performClick();
        }
        assertEquals(BACKGROUND, shown(surface, stroke(500, 600, 900)));
        // With nothing left to undo, the undo tab is not selected.
        assertFalse(((TabIndicator) activity.findViewById(R.id.tab_last)).isSelected());
    }

    @Test
    public void aStrokeThePenEndsWhileThePageLoadsIsSavedWithIt() throws Exception {
        // 300 strokes to load, all the same list object.
        List<List<PointEntity>> saved = Collections.nCopies(300, stroke(500, 600, 900));
        savePage(SAVED, "memo", saved);
        // queued before the screen opens: the short stroke ends while the long page still loads
        IApplication.pendingPoints.addAll(stroke(1000, 600, 620));
        ReeditActivity activity = open(ReeditActivity.class, new Intent().putExtra("jn_note_time", String.valueOf(SAVED)));
        final Dialog loading = ShadowDialog.getLatestDialog();
        runUntil(() -> !loading.isShowing());
        // Waits until the short stroke queued before opening has been taken.
        write();
        titleButton(activity).performClick();
        runUntil(activity::isFinishing);
        // 301 strokes: the 300 loaded ones plus the one written while the page loaded.
        assertEquals(saved.size() + 1, DatabaseUtils.getAnCombineNoteFromDb(DatabaseUtils.getUserPage().get(0).getTime()).size());
    }

    @Test
    public void playbackDrawsTheStrokesInTurnAndAPageWithoutStrokesShowsItsImage() throws Exception {
        List<PointEntity> first = stroke(500, 600, 900);
        List<PointEntity> second = stroke(1000, 600, 900);
        savePage(SAVED, "memo", Arrays.asList(first, second));
        ImagePagerActivity viewer = openViewer();
        // Playback starts RemoveActivity; its intent is kept to open the screen again below.
        viewer.findViewById(R.id.tab_playback).performClick();
        Intent playback = shadowOf(viewer).getNextStartedActivity();
        RemoveActivity activity = open(RemoveActivity.class, playback);
        MySurface1View surface = activity.findViewById(R.id.mysurfaceview_remove);
        // Strokes are drawn in turn as looper time passes: after 200 ms only the first, after 400
        // ms both.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotEquals(BACKGROUND, shown(surface, first));
        assertEquals(BACKGROUND, shown(surface, second));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotEquals(BACKGROUND, shown(surface, second));
        // Taken down here so the reopened screen is the one closeTheScreen takes down.
        controller.pause().stop().destroy();

        // With the stroke file gone, the same intent opens a page with no strokes, so the image
        // view shows instead.
        FileUtils.deleteFile(FileUtils.getNoteFile(String.valueOf(SAVED)).getPath());
        activity = open(RemoveActivity.class, playback);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_remove_image).getVisibility());
    }

    @Test
    public void theViewerSharesThePageItShows() throws Exception {
        List<String> pages = new ArrayList<>();
        // Two pages one millisecond apart, with their image paths in order.
        for (long time : new long[]{SAVED, SAVED + 1}) {
            savePage(time, "memo", Arrays.asList(stroke(500, 600, 900)));
            pages.add(new File(AppUtils.getImageDir(), String.valueOf(time)).getPath());
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Started from a plain activity with both image paths and a bean for the first page.
        ImagePagerActivity.start(host, new PictureConfig.Builder().setImageUrls(pages).build(),
                new PhotoDataBean(pages.get(0), 1, "memo", String.valueOf(SAVED), false));
        ImagePagerActivity viewer = open(ImagePagerActivity.class, nextScreen(host));
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        // Called before the share, so the URI is built from this test's files directory.
        forgetFileProviderRoots();
        // Share wraps the send intent in a chooser.
        viewer.findViewById(R.id.tab_share).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the page on screen, the second one, not the page of the bean passed
        // in.
        assertEquals(String.valueOf(SAVED + 1), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void theViewerStarsSharesAndDeletesThePage() throws Exception {
        savePage(SAVED, "memo", Arrays.asList(stroke(500, 600, 900)));
        ImagePagerActivity viewer = openViewer();
        viewer.findViewById(R.id.tab_collect).performClick();
        // Starring in the viewer writes through to the database row.
        assertTrue(DatabaseUtils.getOneOfPage(String.valueOf(SAVED)).isCollect());

        forgetFileProviderRoots();
        viewer.findViewById(R.id.tab_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        viewer.findViewById(R.id.tab_deletnote).performClick();
        clickText(ShadowDialog.getLatestDialog(), R.string.jn_tip_yes);
        // Deleting removes the row, the image and the stroke file, then starts the main screen.
        assertTrue(DatabaseUtils.getUserPage().isEmpty());
        assertFalse(new File(AppUtils.getImageDir(), String.valueOf(SAVED)).exists());
        assertFalse(FileUtils.getNoteFile(String.valueOf(SAVED)).exists());
        assertTrue(isMainScreen(nextScreen(viewer)));
    }
}
