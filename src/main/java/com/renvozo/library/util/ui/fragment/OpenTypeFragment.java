/*
 * Fragment that turns off touch splitting in its own view on first start and adds an open type to
 * every intent it launches. The type is copied from the host when the host is a
 * TypeOpenFragmentActivity, and is 3 otherwise.
 */
package com.renvozo.library.util.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.renvozo.library.util.ui.ViewUtils;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;

public class OpenTypeFragment extends Fragment {
    protected boolean firstStart = false;

    @Override
    public void onStart() {
        super.onStart();

        if (!firstStart) {
            firstStart = true;
            // getView may be null for a fragment without a view; the helper returns early in that
            // case.
            ViewUtils.setTouchSplittingRecursive((ViewGroup) getView(), false);
        }

    }

    @Override
    public void startActivity(Intent intent) {
        FragmentActivity activity = getActivity();
        // When the fragment is detached no extra is added, and the intent goes out unchanged;
        // unlike the activity version, the default 3 is written explicitly.
        if (activity != null) {
            if (activity instanceof TypeOpenFragmentActivity) {
                intent.putExtra(TypeOpenFragmentActivity.PARAM_OPEN_TYPE, ((TypeOpenFragmentActivity) activity).getOpenType());
            } else {
                intent.putExtra(TypeOpenFragmentActivity.PARAM_OPEN_TYPE, 3);
            }
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        FragmentActivity activity = getActivity();
        // Uses the same rule as startActivity.
        if (activity != null) {
            if (activity instanceof TypeOpenFragmentActivity) {
                intent.putExtra(TypeOpenFragmentActivity.PARAM_OPEN_TYPE, ((TypeOpenFragmentActivity) activity).getOpenType());
            } else {
                intent.putExtra(TypeOpenFragmentActivity.PARAM_OPEN_TYPE, 3);
            }
        }
        super.startActivityForResult(intent, requestCode);
    }
}
