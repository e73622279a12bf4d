/*
 * A minimal fragment whose view is a new empty TextView on the host activity; it loads no data and
 * handles no input.
 */
package com.huawei.itv.ui1209;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentIndex extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return new TextView(getActivity());
    }

}
