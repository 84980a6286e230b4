/*
 * Static helpers shared by the screen tests. savePage and savePagesOfAges put pages straight into
 * the database and the image directory before a screen opens. entry lays out a RecyclerView so one
 * of its entries can be clicked, and idle and runUntil drive the main looper. nextScreen,
 * clickText and titleButton read started intents, dialogs and title bars. The helpers keep no
 * state of their own; forgetFileProviderRoots clears FileProvider's static cache.
 */
package com.gn.nazapad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gn.nazapad.R;
import com.gn.nazapad.entity.PointEntity;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.PointCodecTest;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the screen tests share: saved pages, the main looper, lists, dialogs and started screens. */
public final class Screens {
    private Screens() {
    }

    public static void idle() {
        // Runs only the tasks due now; the looper clock does not move, so delayed work waits for
        // runUntil or idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page as the writing screens leave it: its row, its strokes and an image file. */
    public static void savePage(long time, String name, List<List<PointEntity>> strokes) throws Exception {
        // The final false is passed to insertDB as it stands.
        DatabaseUtils.insertDB(time, name, strokes, false);
        // The image file is named by the page time; callers check its path and that it exists.
        try (FileOutputStream out = new FileOutputStream(new File(AppUtils.getImageDir(), String.valueOf(time)))) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    /** The view of a list entry, after laying the list out on a tall screen. */
    public static View entry(RecyclerView list, int position) {
        // Exact specs of 1080 by 4000 give every entry of these short lists room, so each is
        // bound; for a position that is not bound, findViewHolderForAdapterPosition returns null
        // and the next call throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Ticks the selection box of the page saved at time, which every page shows. */
    public static void select(ActivityNoteOption activity, long time) {
        for (int i = 0; i < activity.photoList.size(); i++) {
            if (String.valueOf(time).equals(activity.photoList.get(i).time)) {
                View box = entry((RecyclerView) activity.findViewById(R.id.recycleview), i).findViewById(R.id.iv_select);
                // Fails here, before clicking, if the box is hidden.
                assertEquals("every page shows its selection box", View.VISIBLE, box.getVisibility());
                box.performClick();
                return;
            }
        }
        throw new AssertionError("no page " + time);
    }

    /** The button on the right of a screen's title bar (TopTitleView). */
    public static View titleButton(Activity activity) {
        // Relies on the title bar's child order: the third child is the right-hand button.
        return ((ViewGroup) activity.findViewById(R.id.ttv)).getChildAt(2);
    }

    /**
     * FileProvider keeps the roots it read for the files directory of the first test that shared;
     * each Robolectric test has a directory of its own, so they are read again.
     */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is private and static, so it is reached by reflection; call this before any
        // action that builds a FileProvider URI, such as sharing.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void clickText(Dialog dialog, int text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains the string; with no match, get(0) throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
        idle();
    }

    /** The next screen the activity started, past the main screen's permission requests. */
    public static Intent nextScreen(Activity activity) {
        // Each call drains the intents it passes over, so ones without a component are dropped for
        // good; returns null once the queue is empty.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Lets the main looper's clock run a second at a time, and other threads (the server, the
     * drawing threads) their time, until the condition holds.
     */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        boolean held = condition.call();
        // At most 100 rounds: about 2 s of real sleep and 100 s of looper time. The condition is
        // checked first, so one that already holds costs nothing.
        for (int i = 0; i < 100 && !held; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            held = condition.call();
        }
        assertTrue(held);
    }

    /** Saves a page the way a test's screen lists them. */
    public interface PageSaver {
        /**
         * Lets savePagesOfAges save through whatever storage a test's screen reads.
         */
        void save(long time, String name, List<List<PointEntity>> strokes) throws Exception;
    }

    /** A page written now ("today") and pages written at noon 2, 5, 20 and 40 days ago. */
    public static void savePagesOfAges(PageSaver saver) throws Exception {
        // Times are taken from the current clock, so the ages hold whenever the test runs.
        saver.save(System.currentTimeMillis() - 1000, "today", PointCodecTest.twoStrokes());
        String[] names = {"two", "five", "twenty", "forty"};
        int[] daysAgo = {2, 5, 20, 40};
        for (int i = 0; i < names.length; i++) {
            Calendar noon = Calendar.getInstance();
            noon.add(Calendar.DATE, -daysAgo[i]);
            // Only the hour is set; minutes and seconds stay those of now, so each page lands
            // between 12:00 and 13:00 of its day, far from either day boundary.
            noon.set(Calendar.HOUR_OF_DAY, 12);
            saver.save(noon.getTimeInMillis(), names[i], PointCodecTest.twoStrokes());
        }
    }

    /** Taps the today, 3, 7 and 30 days tags in turn: each lists the pages of savePagesOfAges it covers. */
    public static void assertDayTagsByAge(TagFlowLayout tags, Callable<List<String>> listed) throws Exception {
        List<List<String>> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // The first four children are the today, 3, 7 and 30 day tags in that order; idle lets
            // each filter apply before the list is read.
            tags.getChildAt(i).performClick();
            idle();
            shown.add(listed.call());
        }
        // Each wider tag adds the next page by age; the 40-day page is never listed.
        assertEquals(Arrays.asList(Arrays.asList("today"), Arrays.asList("today", "two"), Arrays.asList("today", "two", "five"),
                Arrays.asList("today", "two", "five", "twenty")), shown);
    }
}
