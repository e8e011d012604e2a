/*
 * Handles taps on the music list rows, reading the tapped material from the selector's presenter.
 * It applies "no music" or a usable music through FragmentMusicSelector, updates the volume bar's
 * enabled state and then notifies the music listener. Repeated clicks, taps without item data and
 * taps with no selected material are dropped before any state changes.
 */
package com.renvozo.app.meitucamera;

import android.view.View;

import com.renvozo.app.video.editor.CallThrottle;
import com.renvozo.meitupic.materialcenter.core.entities.CameraMusic;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;

class MusicItemClickListener
        extends MaterialBaseFragment.MaterialViewClickListener
{
    final MusicListAdapter adapter;

    MusicItemClickListener(MusicListAdapter adapter)
    {
        // Inner-class constructor call: the listener's outer instance is the adapter's selector.
        adapter.selector.super();
        this.adapter = adapter;
    }

    @Override
    public int getPrimaryButtonId()
    {
        // Taps on a row are handled when they land on this view id.
        return CameraResources.IdIds.rl_item_music;
    }

    @Override
    public boolean shouldHandleClick(View view)
    {
        // Every click is accepted here; filtering happens in onItemClickHandled.
        return true;
    }

    @Override
    public void onItemClickHandled(View clickedView, int clickPosition, MaterialAdapter materialItemData, boolean secondaryButtonClicked)
    {
        // Drops clicks that CallThrottle reports as repeated.
        if (CallThrottle.isRepeatedCall()) {
            return;
        }
        if (materialItemData == null) {
            return;
        }
        // The tapped material comes from the presenter's current selection, not from
        // clickPosition, and is cast to CameraMusic.
        CameraMusic cameraMusic = (CameraMusic) this.adapter.selector.getPresenter().getSelectedMaterial();
        if (cameraMusic == null) {
            return;
        }
        // "No music" turns selection off, applies NONE_MUSIC, stops any playback and notifies the
        // listener.
        if (CameraMusic.NONE_MUSIC.equals(cameraMusic))
        {
            // The flag is cleared and the bar refreshed before applyMusic, so the volume cannot be
            // changed while "no music" is being applied.
            FragmentMusicSelector.setMusicSelected(this.adapter.selector, false);
            FragmentMusicSelector.refreshMusicState(this.adapter.selector);
            this.adapter.selector.applyMusic(CameraMusic.NONE_MUSIC);
            // applyMusic(NONE_MUSIC) has already called stopMusic; this second stop runs only if
            // the player still reports that it is playing.
            if ((FragmentMusicSelector.getMusicPlayer(this.adapter.selector) != null) && (FragmentMusicSelector.getMusicPlayer(this.adapter.selector).isPlaying())) {
                this.adapter.selector.stopMusic();
            }
            if (FragmentMusicSelector.getMusicListener(this.adapter.selector) != null) {
                FragmentMusicSelector.getMusicListener(this.adapter.selector).onMusicChanged();
            }
        }
        // Local music, or online music whose download status is 2, is applied and marks the music
        // as selected; other online items are left untouched here.
        if ((!cameraMusic.isOnline()) || (cameraMusic.getDownloadStatus() == 2))
        {
            FragmentMusicSelector.setMusicSelected(this.adapter.selector, true);
            FragmentMusicSelector.refreshMusicState(this.adapter.selector);
            this.adapter.selector.applyMusic(cameraMusic);
            if (FragmentMusicSelector.getMusicListener(this.adapter.selector) != null) {
                FragmentMusicSelector.getMusicListener(this.adapter.selector).onMusicChanged();
            }
        }
    }

    @Override
    public int getSecondaryButtonId()
    {
        // The secondary button is identified by the folder view id.
        return CameraResources.IdIds.rl_folder;
    }

    @Override
    public int getClickTargetId()
    {
        // The click target is the same view as the primary button.
        return getPrimaryButtonId();
    }
}
