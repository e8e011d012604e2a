package com.renvozo.app.meitucamera;

class FragmentMusicSelector$1 implements Runnable
{
    final FragmentMusicSelector selector;

    FragmentMusicSelector$1(FragmentMusicSelector selector)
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
