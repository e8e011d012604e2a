/*
 * Provides the material center's selection presenter for the music picker. It supplies the default
 * camera-music subcategory and works out the starting id from the applied-music event in the
 * fragment arguments, storing that event on the FragmentMusicSelector on the way.
 */
package com.renvozo.app.meitucamera;

import android.os.Bundle;

import com.renvozo.app.meitucamera.event.MusicAppliedEvent;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;

class MusicMaterialSelector
        extends MaterialSelector
{
    final FragmentMusicSelector selector;

    MusicMaterialSelector(FragmentMusicSelector selector, MaterialBaseFragment fragment)
    {
        super(fragment);
        this.selector = selector;
    }

    @Override
    public long getDefaultSubCategoryId()
    {
        // The default is the camera music category's own default subcategory.
        return Category.CAMERA_MUSIC.getDefaultSubCategoryId();
    }

    /**
     * Reads the applied event from the fragment arguments and stores it on the selector; the
     * selector's value is replaced on every call.
     */
    @Override
    public long findSubCategoryIdOf(long materialId)
    {
        Bundle arguments = this.selector.getArguments();
        // The event is read from the arguments every time, so any choice stored earlier on the
        // selector is overwritten by the original argument.
        FragmentMusicSelector.setAppliedEvent(this.selector, (MusicAppliedEvent) arguments.getParcelable("key_music_apply_event"));
        // No event in the arguments: a fresh event with 20039000 is stored and that id returned.
        if (FragmentMusicSelector.getAppliedEvent(this.selector) == null) {
            // Storing a "no music" event here means getSelectedMusic does not return null before
            // the user makes a choice.
            FragmentMusicSelector.setAppliedEvent(this.selector, new MusicAppliedEvent(null, 20039000L));
            return 20039000L;
        }
        long subCategoryId;
        // A duration of 0 falls back to 20039000, otherwise the event's duration is returned as
        // the id.
        if (FragmentMusicSelector.getAppliedEvent(this.selector).getDuration() == 0L) {
            subCategoryId = 20039000L;
        } else {
            subCategoryId = FragmentMusicSelector.getAppliedEvent(this.selector).getDuration();
        }
        return subCategoryId;
    }
}
