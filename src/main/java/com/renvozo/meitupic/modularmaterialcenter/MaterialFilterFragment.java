/*
 * Gives FilterListFragment a public factory that stores the show type in the fragment arguments.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.os.Bundle;

/**
 * The filter material center's page under the name its screen gives it: {@link FilterListFragment},
 * fed by the screen with the catalog it loaded (or nothing when the load failed).
 */
public class MaterialFilterFragment extends FilterListFragment {

    /**
     * The show type goes under a literal key string, so the code that reads it must use the same
     * string or it sees no value.
     */
    public static MaterialFilterFragment newInstance(int showType) {
        MaterialFilterFragment fragment = new MaterialFilterFragment();
        Bundle args = new Bundle();
        args.putInt("key_enter_from_value_for_show_type", showType);
        fragment.setArguments(args);
        return fragment;
    }
}
