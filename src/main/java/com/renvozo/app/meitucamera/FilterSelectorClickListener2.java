/*
 * Click listener that hands each click, together with the FilterSelectorFragment it was created
 * for, to that fragment's static onViewClicked. Instances come only from create.
 */
package com.renvozo.app.meitucamera;

import android.view.View;

final class FilterSelectorClickListener2 implements View.OnClickListener
{
    private final FilterSelectorFragment fragment;

    private FilterSelectorClickListener2(FilterSelectorFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        FilterSelectorFragment.onViewClicked(fragment,v);
    }

    /**
     * The constructor is private, so this factory is the only way to obtain an instance.
     */
    public static View.OnClickListener create(FilterSelectorFragment fragment)
    {
        return new FilterSelectorClickListener2(fragment);
    }
}
