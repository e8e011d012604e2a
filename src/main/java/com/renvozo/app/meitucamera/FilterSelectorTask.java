/*
 * Runnable that, when run, calls FilterSelectorFragment.runPostedAction for the fragment passed to
 * create, the only way to build one.
 */
package com.renvozo.app.meitucamera;

final class FilterSelectorTask implements Runnable
{
    private final FilterSelectorFragment fragment;

    private FilterSelectorTask(FilterSelectorFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        FilterSelectorFragment.runPostedAction(fragment);
    }

    public static Runnable create(FilterSelectorFragment fragment)
    {
        return new FilterSelectorTask(fragment);
    }
}
