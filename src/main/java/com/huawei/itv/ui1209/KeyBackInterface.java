/*
 * Back-key hook; implementers return true when they consumed the key.
 */
package com.huawei.itv.ui1209;

import android.view.KeyEvent;

public interface KeyBackInterface {
    public boolean onKeyBack(int keyCode,KeyEvent event);
}
