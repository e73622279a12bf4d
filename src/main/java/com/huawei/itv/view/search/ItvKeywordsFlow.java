/*
 * feedKeyword collects up to MAX keywords, and go2Show lays them out in one go. show divides the
 * height into one row per keyword and places each TextView at a random x, centred vertically in
 * its row, with a random size and colour. It can grow them in, and then it empties the queue. When
 * go2Show comes before layout, the type waits in pendingAnimType and onSizeChanged runs the show
 * once a size exists.
 */
package com.huawei.itv.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.itv.view.R;

import java.util.LinkedList;
import java.util.Random;

/**
 * Keyword cloud of the search tab. The fed keywords are shown one a row, each at a random place,
 * size and keyword colour; the text of each view is exactly its keyword.
 */
public class ItvKeywordsFlow extends FrameLayout {

    /** go2Show type that grows the keywords in. */
    public static final int ANIMATION_IN = 1;
    /** At most this many keywords are shown at once; feedKeyword refuses the rest. */
    public static final int MAX = 10;
    private static final int[] COLORS = { R.color.keyword_color_1, R.color.keyword_color_2,
            R.color.keyword_color_3, R.color.keyword_color_4, R.color.keyword_color_5,
            R.color.keyword_color_6, R.color.keyword_color_7, R.color.keyword_color_8 };

    private long duration;
    private View.OnClickListener itemClickListener;
    /**
     * Queue for the next show only; show empties it, so shown keywords are not remembered.
     */
    private LinkedList<String> keywords = new LinkedList<String>();
    /** Type of a go2Show waiting for the view's size, 0 when none. */
    private int pendingAnimType = 0;
    private Random random = new Random();

    public ItvKeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public boolean feedKeyword(String keyword) {
        // Duplicates and null are accepted, since only the count is checked.
        if (keywords.size() >= MAX) {
            return false;
        }
        keywords.add(keyword);
        return true;
    }

    /** Shows the fed keywords in place of the shown ones; before the view has a size, once it has. */
    public boolean go2Show(int animType) {
        if (keywords.isEmpty()) {
            return false;
        }
        // A width or height of 0 means the view is not laid out yet, and show divides by the
        // height and picks x within the width.
        if (getWidth() > 0 && getHeight() > 0) {
            show(animType);
        } else {
            pendingAnimType = animType;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingAnimType != 0 && w > 0 && h > 0) {
            // Posted so that the views are added after the current layout pass rather than inside
            // it.
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because a show may have run before the post and cleared the
                    // pending type.
                    if (pendingAnimType != 0) {
                        show(pendingAnimType);
                    }
                }
            });
        }
    }

    private void show(int animType) {
        pendingAnimType = 0;
        removeAllViews();
        // The queue is not empty here, because go2Show checked it; with height 500 and 10 keywords
        // each row is 50.
        int rowHeight = getHeight() / keywords.size();
        for (int i = 0; i < keywords.size(); i++) {
            TextView view = new TextView(getContext());
            view.setText(keywords.get(i));
            // The size is 14 to 23 sp.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(10));
            view.setTextColor(getResources().getColor(COLORS[random.nextInt(COLORS.length)]));
            view.setOnClickListener(itemClickListener);
            // measure(0, 0) is unspecified in both directions, which gives the text's natural size
            // for placement.
            view.measure(0, 0);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
            // Picking x in 0 to width-textWidth-1 keeps the text inside: width 480 and text 100
            // give 0 to 379, and text wider than the view gets x 0.
            params.leftMargin = random.nextInt(Math.max(1, getWidth() - view.getMeasuredWidth()));
            // Centres the text in row i: with rowHeight 50 and text height 30, row 3 gets 150 + 10
            // = 160, and text taller than its row starts at the row top.
            params.topMargin = i * rowHeight + Math.max(0, rowHeight - view.getMeasuredHeight()) / 2;
            addView(view, params);
            if (animType == ANIMATION_IN) {
                AnimationSet set = new AnimationSet(true);
                // Grows from zero to full size around the view's own centre.
                set.addAnimation(new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f));
                set.addAnimation(new AlphaAnimation(0, 1));
                // duration is 0 until setDuration is called, and the animation then ends at once.
                set.setDuration(duration);
                view.startAnimation(set);
            }
        }
        // The queue empties after showing, so keywords must be fed again before the next go2Show.
        keywords.clear();
    }
}
