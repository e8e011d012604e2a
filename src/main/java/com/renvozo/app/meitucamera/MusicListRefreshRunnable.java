/*
 * A Runnable that FragmentMusicSelector hands to execute to redraw its music list after playback
 * stops or fails. It reads listHolder.adapter when it runs, so the adapter must exist by then.
 */
package com.renvozo.app.meitucamera;

class MusicListRefreshRunnable implements Runnable
{
    final FragmentMusicSelector selector;

    MusicListRefreshRunnable(FragmentMusicSelector selector)
    {
        this.selector = selector;
    }

    @Override
    public void run()
    {
        // Redraws the whole list, so rows update their playing and applied state.
        this.selector.listHolder.adapter.notifyDataSetChanged();
    }
}
