/*
 * Base fragment that lets OptionListener subclasses subscribe to options and unsubscribes them all
 * in onDestroy. It turns off touch splitting across its view tree on the first onStart. It also
 * offers an activity accessor that yields null once the host is gone or going.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.ui.ViewUtils;
import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.library.uxkit.util.option.Option.OptionListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BaseFragment
        extends Fragment
{
    private static final String TAG = BaseFragment.class.getSimpleName();
    protected Set<Option> listeners = new HashSet();
    protected boolean viewsShown = false;

    /**
     * Runs only on the first onStart because viewsShown then stays true; getView is cast to
     * ViewGroup, so the root view must be one.
     */
    private void enableViewsOnce()
    {
        if (this.viewsShown) {
            return;
        }
        this.viewsShown = true;
        ViewUtils.setTouchSplittingRecursive((ViewGroup) getView(), false);
    }

    @Nullable
    protected Activity getSafeActivity()
    {
        // Null when detached, finishing, or, from API 17 where isDestroyed exists, already
        // destroyed; callers must check the result.
        Activity activity = getActivity();
        if ((activity != null) && (!activity.isFinishing())) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) || (!activity.isDestroyed())) {
                return activity;
            }
        }
        return null;
    }

    public BaseFragment addUiListener(@Nullable Option option)
    {
        // Only subclasses that implement OptionListener are registered; returns this for chaining.
        if ((option != null) && ((this instanceof OptionListener)))
        {
            option.addListener((OptionListener) this);
            this.listeners.add(option);
        }
        return this;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes this fragment from each option recorded by addUiListener.
        if (((this instanceof OptionListener)) && (this.listeners.size() > 0))
        {
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                ((Option) iterator.next()).removeListener((OptionListener) this);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        enableViewsOnce();
    }
}
