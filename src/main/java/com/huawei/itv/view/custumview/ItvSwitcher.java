/*
 * Subclass under the old package that adds nothing. It has only the one-argument constructor, so
 * layout XML, which needs the (Context, AttributeSet) constructor, cannot inflate it.
 */
package com.huawei.itv.view.custumview;

import android.content.Context;

/**
 * The old UI's name for the pager; the pager itself is com.huawei.itv.ui1209.custumviews.ItvSwitcher.
 */
public class ItvSwitcher extends com.huawei.itv.ui1209.custumviews.ItvSwitcher {

    /**
     * Listeners written against this type fit the pager's setOnScreenSwitchListener, because this
     * interface extends the pager's.
     */
    public interface OnScreenSwitchListener
            extends com.huawei.itv.ui1209.custumviews.ItvSwitcher.OnScreenSwitchListener {
    }

    public ItvSwitcher(Context context) {
        super(context);
    }
}
