/*
 * Exercises ItvSwitcher, a paging view group, under Robolectric with three clickable children laid
 * out at 400 by 300 pixels. Each test changes the screen either through the public setters or
 * through touch events sent to dispatchTouchEvent. It then lets any running scroll finish by
 * calling computeScroll by hand, and compares getCurrentScreen, getScrollX and the listener calls
 * recorded in events. The order matters: the switcher must be laid out before scroll positions
 * mean anything, and notifications are only expected once a snap has settled.
 */
package com.huawei.itv.ui1209.custumviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItvSwitcherTest {

    private ItvSwitcher switcher;
    /**
     * Listener calls as strings, in the order they arrive; the assertions compare whole sequences,
     * so both the order and any extra call count.
     */
    private List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        switcher = new ItvSwitcher(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            View screen = new View(switcher.getContext());
            // Clickable like the posters, so the switcher has to take drags from its children.
            screen.setClickable(true);
            switcher.addView(screen);
        }
        // Only listener calls recorded here can appear in events, so an empty list proves the
        // switcher stayed silent.
        switcher.setOnScreenSwitchListener(new ItvSwitcher.OnScreenSwitchListener() {
            @Override
            public void onScreenSwitched(int from, int to) {
                events.add("switched " + from + ">" + to);
            }

            @Override
            public void onSwitchEnd(int screen) {
                events.add("end " + screen);
            }
        });
    }

    /**
     * Every screen is 400 pixels wide, so screen n rests at scrollX n times 400; for example,
     * screen 2 is at 800.
     */
    private void layout() {
        switcher.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        switcher.layout(0, 0, 400, 300);
    }

    /** Lets a running snap finish, as the draws would. */
    private void settle() {
        // Nothing draws in these tests, so computeScroll, which a draw pass would call, is driven
        // here by hand after waiting longer than a snap runs.
        SystemClock.sleep(1000);
        switcher.computeScroll();
        switcher.computeScroll();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        float[][] points = { { x0, y0 }, { (x0 + x1) / 2, (y0 + y1) / 2 }, { x1, y1 }, { x1, y1 } };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP };
        for (int i = 0; i < 4; i++) {
            MotionEvent ev = MotionEvent.obtain(t, t + i * 10, actions[i], points[i][0], points[i][1], 0);
            switcher.dispatchTouchEvent(ev);
            ev.recycle();
        }
        settle();
    }

    @Test
    public void setCurrentScreenBeforeLayoutIsSilentAndSnapNotifiesWhenSettled() {
        // Index 5 is beyond the last of the three screens; the asserts below require it to end up
        // clamped to 2 and scrolled to 800 once laid out, with no listener call.
        switcher.setCurrentScreen(5);
        layout();
        assertEquals(2, switcher.getCurrentScreen());
        assertEquals(800, switcher.getScrollX());

        // A snap only starts the scroll: the current screen and the events stay unchanged until
        // settle lets it finish.
        switcher.snapToScreen(0);
        assertEquals(2, switcher.getCurrentScreen());
        assertTrue(events.isEmpty());
        settle();
        assertEquals(0, switcher.getCurrentScreen());
        assertEquals(0, switcher.getScrollX());
        assertEquals(Arrays.asList("switched 2>0"), events);
    }

    @Test
    public void horizontalSwipeTurnsScreenVerticalDoesNotAndSwipePastLastEnds() {
        layout();
        // Moves 10 pixels across and 200 down. A mostly vertical drag must not move the pages,
        // even though it starts on a clickable child.
        drag(200, 50, 210, 250);
        assertEquals(0, switcher.getScrollX());
        assertTrue(events.isEmpty());

        // A leftward drag of 330 pixels, from x 380 to 50, advances one screen: 0 becomes 1, at
        // scrollX 400.
        drag(380, 150, 50, 160);
        assertEquals(1, switcher.getCurrentScreen());
        assertEquals(400, switcher.getScrollX());
        assertEquals(Arrays.asList("switched 0>1"), events);

        events.clear();
        switcher.setCurrentScreen(2);
        // On the last screen the same leftward drag cannot advance: onSwitchEnd fires first, then
        // a switch from 2 to itself, and the scroll stays at 800.
        drag(380, 150, 50, 160);
        assertEquals(Arrays.asList("end 2", "switched 2>2"), events);
        assertEquals(800, switcher.getScrollX());
    }
}
