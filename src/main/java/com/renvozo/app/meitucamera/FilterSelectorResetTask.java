/*
 * Runnable that, when run, calls FilterSelectorFragment.runResetAction for the fragment passed to
 * create, the only way to build one.
 */
package com.renvozo.app.meitucamera;

final class FilterSelectorResetTask implements Runnable
{
    private final FilterSelectorFragment fragment;

    private FilterSelectorResetTask(FilterSelectorFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        FilterSelectorFragment.runResetAction(fragment);
    }

    public static Runnable create(FilterSelectorFragment fragment)
    {
        return new FilterSelectorResetTask(fragment);
    }
}
