/*
 * Lets the user pick background music for a video from the camera music materials, including a "no
 * music" entry. It plugs into the material center's base fragment through a category adapter, a
 * MusicMaterialChecker, a MusicMaterialSelector and MusicItemClickListener. A tap goes from the
 * listener to applyMusic, which records the choice in selectedMusic, starts or stops the
 * MusicMediaPlayer preview and redraws the list. playingPosition, appliedPosition and
 * musicSelected are shared with the list classes through the static accessors. The host gives the
 * starting music through newInstance and reads the result through getSelectedMusic, getMusicVolume
 * and getMusicOffset.
 */
package com.renvozo.app.meitucamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.renvozo.app.meitucamera.CameraResources.IdIds;
import com.renvozo.app.meitucamera.CameraResources.LayoutIds;
import com.renvozo.app.meitucamera.event.MusicAppliedEvent;
import com.renvozo.app.video.music.MusicMediaPlayer;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraMusic;
import com.renvozo.meitupic.materialcenter.fragment.BaseCategoryAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;

import java.io.File;
import java.util.List;

/**
 * Background music picker of the video confirm screen: the camera music materials in one list
 * after a "no music" row. A tap applies the music (and previews it while the panel is open);
 * the host reads the choice through {@link #getSelectedMusic()}.
 */
public class FragmentMusicSelector extends MaterialBaseFragment {

    /**
     * Told whenever the applied music changes.
     */
    public interface MusicListener {
        /**
         * MusicItemClickListener calls this after each applied tap, both for "no music" and for a
         * music.
         */
        void onMusicChanged();
    }

    /**
     * Shared with MusicListRefreshRunnable, which reads adapter directly, so the adapter must be
     * set before any refresh is executed.
     */
    static final class ListHolder {
        RecyclerView recyclerView;
        MusicListAdapter adapter;
    }

    /** Material id that stands for "no music". */
    private static final long NO_MUSIC_ID = 20039000L;

    final ListHolder listHolder = new ListHolder();
    /**
     * Filled by MusicMaterialSelector.findSubCategoryIdOf from the arguments, and replaced each
     * time that runs.
     */
    private MusicAppliedEvent appliedEvent;
    /**
     * Stays null until the first applyMusic; getSelectedMusic then falls back to appliedEvent.
     */
    private MusicAppliedEvent selectedMusic;
    /**
     * -1 means no row is playing; otherwise it is the adapter index of the row being previewed.
     */
    private int playingPosition = -1;
    /**
     * The adapter index of the last applied item, or -1 when the item is not in the list or there
     * is no adapter yet.
     */
    private int appliedPosition = -1;
    /**
     * Gates the volume bar through refreshMusicState: false for "no music", true for a music.
     */
    private boolean musicSelected;
    /**
     * A percentage from 0 to 100 on the seek bar; it is divided by 100 before it goes to the
     * player, so 50 becomes 0.5.
     */
    private int musicVolume;
    private int musicOffset;
    private MusicMediaPlayer musicPlayer;
    private MusicListener musicListener;
    private SeekBar volumeBar;
    /**
     * Row text colors that the list adapter reads through the accessors below.
     */
    private final int selectedTextColor = Color.parseColor("#FF4965");
    private final int normalTextColor = Color.WHITE;

    /**
     * @param applied    the music the video has now (path and material id)
     * @param selectNone start with nothing selected in the list
     * @param mute       the video has no sound of its own: the music then plays at full volume
     */
    public static FragmentMusicSelector newInstance(MusicAppliedEvent applied, boolean selectNone, boolean mute) {
        Bundle args = new Bundle();
        args.putParcelable("key_music_apply_event", applied);
        args.putBoolean("arg_key_select_nothing_on_init", selectNone);
        // A muted video gets full music volume, 100; otherwise the music starts at half volume,
        // 50.
        args.putInt("key_music_volume", mute ? 100 : 50);
        args.putLong("long_arg_key_involved_sub_module", SubModule.CAMERA_MUSIC.getSubModuleId());
        args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        args.putBoolean("arg_key_animate_materials_prepared", false);
        args.putBoolean("arg_key_initial_visibility_independent", true);
        FragmentMusicSelector fragment = new FragmentMusicSelector();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is only the host context, when it implements MusicListener; otherwise it
        // stays null and taps notify no one.
        if (context instanceof MusicListener) {
            musicListener = (MusicListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, so the seek bar can start at this value.
        musicVolume = getArguments().getInt("key_music_volume");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called once the view exists, because OnlineMaterialsRequest reloads only pickers that
        // have a view when the request ends.
        OnlineMaterialsRequest.request(SubModule.CAMERA_MUSIC, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.meitu_video__fragment_music_selector, container, false);
        listHolder.recyclerView = (RecyclerView) root.findViewById(IdIds.rv_music_list);
        listHolder.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The base fragment's view model gets the same RecyclerView, so material loading fills
        // this list.
        viewModel.materialRecyclerView = listHolder.recyclerView;
        volumeBar = (SeekBar) root.findViewById(IdIds.seekbar);
        volumeBar.setProgress(musicVolume);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value is stored even when nothing is playing, so the next onPlayReady
                // applies it; for example, progress 80 gives a player volume of 0.8.
                musicVolume = progress;
                if (musicPlayer != null) {
                    musicPlayer.setVolume(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // musicSelected is still false here, so the bar starts disabled until a music is tapped.
        refreshMusicState();
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The preview stops with the panel, so it does not play over the video.
        if (hidden) {
            stopMusic();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the preview before the base fragment tears down, so the player does not keep
        // playing after the fragment is gone.
        stopMusic();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BaseCategoryAdapter createCategoryAdapter(List<SubCategoryEntity> items, int category) {
        // There is no category row, so no category adapter is built.
        return null;
    }

    @Nullable
    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity entity, int category) {
        // The adapter is kept so that applyMusic, stopMusic and the refresh runnable can reach it.
        // It is replaced on every call.
        listHolder.adapter = new MusicListAdapter(this, entity, category);
        return listHolder.adapter;
    }

    @NonNull
    @Override
    public MaterialChecker createMaterialDelegate() {
        return new MusicMaterialChecker(this);
    }

    @NonNull
    @Override
    public MaterialSelector createPresenter() {
        return new MusicMaterialSelector(this, this);
    }

    /**
     * The content directory is joined to the name without a separator, so it must end with one;
     * "/d/m1/" gives "/d/m1/music.mp3".
     */
    private static String musicFileOf(MaterialEntity material) {
        return material.getContentDir() + "music.mp3";
    }

    /**
     * A material is valid when it is "no music" or its music file is there.
     */
    public boolean isMaterialValid(MaterialEntity entity) {
        // NONE_MUSIC is matched by identity, so only that exact instance skips the file check.
        return entity == CameraMusic.NONE_MUSIC || new File(musicFileOf(entity)).isFile();
    }

    /**
     * Usable as the list's tap rule: built in, or downloaded (status 2).
     */
    public boolean isMaterialUsable(MaterialEntity entity) {
        // Built-in materials are always usable; an online material is usable only when its
        // download status is 2.
        return !entity.isOnline() || entity.getDownloadStatus() == 2;
    }

    /**
     * Applies the music the user tapped: "no music" stops any preview; a music becomes the
     * selection and plays as a preview.
     */
    public void applyMusic(CameraMusic music) {
        // indexOf uses equals on the adapter's items; with no adapter, or an item that is not
        // listed, the position is -1.
        int position = listHolder.adapter == null ? -1 : listHolder.adapter.getItems().indexOf(music);
        appliedPosition = position;
        if (music == CameraMusic.NONE_MUSIC) {
            // "No music" is recorded with a null path and NO_MUSIC_ID, so the host can tell that
            // no music was chosen.
            selectedMusic = new MusicAppliedEvent(null, NO_MUSIC_ID);
            stopMusic();
        } else {
            String path = musicFileOf(music);
            selectedMusic = new MusicAppliedEvent(path, music.getMaterialId());
            // One player is created on first use and reused for every later preview.
            if (musicPlayer == null) {
                musicPlayer = new MusicMediaPlayer();
            }
            // The row is marked as playing before playback starts, so the redraw at the end of
            // this method shows it as playing.
            playingPosition = position;
            musicPlayer.play(path, new MusicMediaPlayer.PlaybackCallback() {
                @Override
                public void onPlayPrepared() {
                }

                @Override
                public void onPlayReady() {
                    // The volume is applied once the player is ready, using the value current at
                    // that moment.
                    musicPlayer.setVolume(musicVolume / 100f);
                }

                @Override
                public void onBufferingStart() {
                }

                @Override
                public void onBufferingEnd() {
                }

                @Override
                public void onPlayError() {
                    // On a playback error the mark is cleared and the list is redrawn through
                    // execute, so the row no longer looks as if it were playing.
                    playingPosition = -1;
                    execute(new MusicListRefreshRunnable(FragmentMusicSelector.this));
                }

                @Override
                public void onPlayCompleted() {
                }
            });
        }
        if (listHolder.adapter != null) {
            // Redraws every row so the applied and playing marks move to the new item.
            listHolder.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the preview if a player exists. The list is redrawn only when a row was marked as
     * playing, so repeated calls cost nothing after the first.
     */
    public void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        if (playingPosition != -1) {
            playingPosition = -1;
            if (listHolder.adapter != null) {
                execute(new MusicListRefreshRunnable(this));
            }
        }
    }

    /**
     * The music chosen here; before any choice, the music the video came with.
     */
    public MusicAppliedEvent getSelectedMusic() {
        // Returns the choice made here if there is one, otherwise the music the video came with.
        // It can still be null if findSubCategoryIdOf has not run yet.
        return selectedMusic != null ? selectedMusic : appliedEvent;
    }

    public int getMusicVolume() {
        return musicVolume;
    }

    public int getMusicOffset() {
        return musicOffset;
    }

    /**
     * The volume can be set only while a music is selected.
     */
    private void refreshMusicState() {
        // The bar is null until onCreateView, so earlier calls change nothing.
        if (volumeBar != null) {
            volumeBar.setEnabled(musicSelected);
        }
    }

    private void displayMusicCover(ImageView imageView, CameraMusic material, boolean showPlaceholder) {
        // A thumbnail is decoded only when the material has a content directory. decodeFile gives
        // null for a missing or unreadable file, and that falls through to the placeholder branch.
        Bitmap cover = material.getContentDir() == null ? null : BitmapFactory.decodeFile(material.getThumbnailPath());
        if (cover != null) {
            imageView.setImageBitmap(cover);
        } else {
            // Without a cover, the view shows a gray placeholder or is cleared, depending on
            // showPlaceholder.
            imageView.setImageDrawable(showPlaceholder ? new ColorDrawable(Color.GRAY) : null);
        }
    }

    // Accessors for the list adapter, its click listener and the presenter.

    static int getPlayingPosition(FragmentMusicSelector selector) {
        return selector.playingPosition;
    }

    static int getAppliedPosition(FragmentMusicSelector selector) {
        return selector.appliedPosition;
    }

    static int getSelectedTextColor(FragmentMusicSelector selector) {
        return selector.selectedTextColor;
    }

    static int getNormalTextColor(FragmentMusicSelector selector) {
        return selector.normalTextColor;
    }

    /**
     * Callers set this flag and then call refreshMusicState, so the volume bar follows the new
     * value.
     */
    static void setMusicSelected(FragmentMusicSelector selector, boolean selected) {
        selector.musicSelected = selected;
    }

    static void refreshMusicState(FragmentMusicSelector selector) {
        selector.refreshMusicState();
    }

    static void displayMusicCover(FragmentMusicSelector selector, ImageView imageView, CameraMusic material, boolean showPlaceholder) {
        selector.displayMusicCover(imageView, material, showPlaceholder);
    }

    static MusicMediaPlayer getMusicPlayer(FragmentMusicSelector selector) {
        return selector.musicPlayer;
    }

    static MusicListener getMusicListener(FragmentMusicSelector selector) {
        return selector.musicListener;
    }

    static MusicAppliedEvent getAppliedEvent(FragmentMusicSelector selector) {
        return selector.appliedEvent;
    }

    static void setAppliedEvent(FragmentMusicSelector selector, MusicAppliedEvent event) {
        selector.appliedEvent = event;
    }
}
