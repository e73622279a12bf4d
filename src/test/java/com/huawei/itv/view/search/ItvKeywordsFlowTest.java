/*
 * Checks under Robolectric that keywords fed to an ItvKeywordsFlow and shown with go2Show before
 * the flow is attached produce no child views yet. Once the flow is the activity's content and the
 * main looper has run, there is one child per keyword. Clicking each child passes that keyword's
 * text to the item click listener.
 */
package com.huawei.itv.view.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItvKeywordsFlowTest {

    @Test
    public void keywordsShownBeforeLayoutBecomeClickableViewsOfTheKeyword() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ItvKeywordsFlow flow = new ItvKeywordsFlow(activity, null);
        final List<String> clicked = new ArrayList<String>();
        flow.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add("" + ((TextView) v).getText());
            }
        });
        flow.feedKeyword("功夫");
        flow.feedKeyword("Avatar");
        flow.go2Show(ItvKeywordsFlow.ANIMATION_IN);
        // Calling go2Show while the flow is still detached adds no child views.
        assertEquals(0, flow.getChildCount());

        activity.setContentView(flow);
        // Runs the tasks queued on the main looper; the children are counted only after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, flow.getChildCount());
        for (int i = 0; i < flow.getChildCount(); i++) {
            flow.getChildAt(i).performClick();
        }
        // Clicks follow child index, so this also checks that the children keep the order the
        // keywords were fed in.
        assertEquals(Arrays.asList("功夫", "Avatar"), clicked);
    }
}
