/*
 * Shows up to two recently used text watermarks as previews in a panel that the host activity can
 * reuse. setRecentEntities stores the list, and refreshRecentWatermarks places its entries on the
 * previews when the view is created and each time the fragment is shown again. Tapping a preview
 * hides the panel, switches the host's tab to 0, resets the entity's temporary options and hands
 * it to the activity's StickerFactoryUser; the close button only hides the panel and switches the
 * tab.
 */
package com.renvozo.meitupic.modularembellish.text;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.meitupic.modularembellish.widget.WatermarkPreview;

import java.util.ArrayList;

public class RecentWatermarkFragment extends Fragment {
    private static final String TAG = RecentWatermarkFragment.class.getSimpleName();
    /**
     * Set in onAttach only when the activity implements the interface; while null, preview taps do
     * nothing.
     */
    StickerEntity.StickerFactoryUser stickerFactoryUser = null;
    ArrayList<TextEntity> recentEntities;
    WatermarkPreview recentWatermark1;
    WatermarkPreview recentWatermark2;
    ImageButton closeButton;
    TextBubbleMenuFragment.MenuListener watermarkCallback;

    /**
     * The preview's stored index selects the entity; an index outside the list, a null list or a
     * null entry ends the click without hiding the panel.
     */
    private View.OnClickListener watermarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stickerFactoryUser == null) {
                return;
            }
            if (v instanceof WatermarkPreview) {
                int recentWatermarkPosition = ((WatermarkPreview) v).getRecentStickerIndex();
                // Example: with two entities the valid indexes are 0 and 1, so an index of 2 fails
                // the upper check and is ignored.
                if (recentEntities == null || recentWatermarkPosition > recentEntities.size() - 1
                        || recentWatermarkPosition < 0) {
                    return;
                }
                TextEntity clickWatermarkTextEntity = recentEntities.get(recentWatermarkPosition);
                if (clickWatermarkTextEntity == null) {
                    return;
                }
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.meitu_embellish__mosaic_adapter_show,
                        R.anim.meitu_embellish__mosaic_adapter_dismiss);
                transaction.hide(RecentWatermarkFragment.this);
                // commitAllowingStateLoss lets the hide run even after the activity has saved its
                // state, at the cost that the hide may not survive a state restore.
                transaction.commitAllowingStateLoss();
                if (watermarkCallback != null) {
                    watermarkCallback.setTabSelected(0);
                }
                // Temporary user options are reset before the entity is handed on, so the sticker
                // starts from its saved settings.
                clickWatermarkTextEntity.resetUserOptTempParams();
                stickerFactoryUser.useStickerFactory(RecentWatermarkFragment.this, clickWatermarkTextEntity);
            }
        }
    };

    /**
     * Needs the previews from onCreateView. With one entity only the first preview is set; with
     * two, entity 1 goes to the first preview and entity 0 to the second, so the later list item
     * shows first; a null list or any other size clears both previews. Each preview keeps its
     * entity's list index for the click listener.
     */
    public void refreshRecentWatermarks() {
        int recentEntitiesSize = recentEntities == null ? 0 : recentEntities.size();
        if (recentEntitiesSize == 1) {
            TextEntity textEntity = recentEntities.get(0);
            textEntity.initExtraParamsIfNeed();
            recentWatermark1.setTextEntity(textEntity);
            recentWatermark1.setRecentStickerIndex(0);
        } else if (recentEntitiesSize == 2) {
            TextEntity textEntity = recentEntities.get(1);
            textEntity.initExtraParamsIfNeed();
            recentWatermark1.setTextEntity(recentEntities.get(1));
            recentWatermark1.setRecentStickerIndex(1);
            textEntity = recentEntities.get(0);
            textEntity.initExtraParamsIfNeed();
            recentWatermark2.setTextEntity(recentEntities.get(0));
            recentWatermark2.setRecentStickerIndex(0);
        } else {
            recentWatermark1.setTextEntity(null);
            recentWatermark2.setTextEntity(null);
        }
    }

    /**
     * Only stores the reference; the previews change on the next refresh, when the view is created
     * or the fragment is shown again.
     */
    public void setRecentEntities(ArrayList<TextEntity> validRecentEntities) {
        recentEntities = validRecentEntities;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each callback is resolved on its own, so the activity may implement either, both or
        // neither.
        if (activity instanceof StickerEntity.StickerFactoryUser) {
            stickerFactoryUser = (StickerEntity.StickerFactoryUser) activity;
        }
        if (activity instanceof TextBubbleMenuFragment.MenuListener) {
            watermarkCallback = (TextBubbleMenuFragment.MenuListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View menuView = inflater.inflate(R.layout.meitu_text__fragment_recent_watermark, container, false);
        closeButton = (ImageButton) menuView.findViewById(R.id.btn_close_recent);
        // Closing hides the panel and returns the host to tab 0 without using any watermark.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.hide(RecentWatermarkFragment.this).commitAllowingStateLoss();
                if (watermarkCallback != null) {
                    watermarkCallback.setTabSelected(0);
                }
            }
        });
        recentWatermark1 = (WatermarkPreview) menuView.findViewById(R.id.recent_watermark_1);
        recentWatermark1.setOnClickListener(watermarkClickListener);
        recentWatermark2 = (WatermarkPreview) menuView.findViewById(R.id.recent_watermark_2);
        recentWatermark2.setOnClickListener(watermarkClickListener);
        refreshRecentWatermarks();
        return menuView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshing on show picks up a list set by setRecentEntities while the panel was hidden.
        if (!hidden) {
            refreshRecentWatermarks();
        }
    }
}
