/*
 * Posted by BeautyLevelFragment2 when its view is built; scrolls the level list straight to the
 * adapter's selected item. It reads the fragment's package-private adapter and recyclerView fields
 * directly, so both must be set when it runs.
 */
package com.renvozo.app.meitucamera;

final class ScrollToSelectedTask implements Runnable
{
    private final BeautyLevelFragment2 fragment;

    private ScrollToSelectedTask(BeautyLevelFragment2 frag)
    {
        fragment = frag;
    }

    @Override
    public void run()
    {
        int position = fragment.adapter.getSelectedPosition();
        // Scrolls only for positions 1 through count - 1. Position 0 is already at the start, and
        // a negative or out-of-range position is ignored; with seven items, position 4 scrolls and
        // position 7 does not.
        if (position <= (fragment.adapter.getItemCount() - 1) && position > 0)
        {
            fragment.recyclerView.scrollToPosition(position);
        }
    }

    public static Runnable create(BeautyLevelFragment2 fragment)
    {
        return new ScrollToSelectedTask(fragment);
    }
}
