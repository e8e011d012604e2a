/*
 * Shows the fonts held by FontDownloadManager as a vertical list, with per-row download controls,
 * progress and a selection marker, and reports each selection to a listener found in onAttach. A
 * tap on an online font starts, pauses or restarts its download through the manager, or selects it
 * once its state allows; offline fonts are selected at once. onCreate registers a connectivity
 * receiver and an EventBus subscriber, and onDestroy unregisters both. The handler's message 1
 * hands the fragment's list back to the adapter and recomputes the selection from the last
 * searched name. updateItemAt writes download progress into the shared list and redraws that one
 * row.
 */
package com.renvozo.meitupic.modularembellish.text;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.uxkit.util.handler.FragmentHandler;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.RecyclerViewScroller;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;
import com.renvozo.meitupic.materialcenter.core.fonts.FontInfo;
import com.renvozo.meitupic.modularembellish.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class FontMenuFragment extends Fragment {
    private static final String TAG = FontMenuFragment.class.getSimpleName();

    /**
     * Fetched from FontDownloadManager in onCreate; the adapter holds the same list reference, so
     * progress written here by updateItemAt shows up on the next bind.
     */
    private List<FontInfo> fontList = null;
    /**
     * Read from the "extra_key_initial_font_name" argument or set by selectFontByName; when
     * non-null, onCreateView selects by name instead of reapplying selectedPosition.
     */
    private String initialFontName = null;
    /**
     * -1 means no selection; kept across view recreation because onCreateView reapplies it to the
     * new adapter.
     */
    private int selectedPosition = -1;
    private RecyclerView previewRecyclerView;
    private FontAdapter fontAdapter;
    private OnFontSelectedListener fontSelectedListener = null;

    public interface OnFontSelectedListener {
        void onFontSelected(int index, FontInfo fontInfo);
    }

    /**
     * On each connectivity broadcast, a network type other than "wifi" resumes downloads through
     * the manager; otherwise the type is read again and destroy() is called on the manager only if
     * that second read is "wifi".
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                String networkType = NetworkUtil.getNetworkType(getActivity());
                if (!"wifi".equals(networkType)) {
                    FontDownloadManager.getInstance().resumeDownloads(getActivity());
                } else {
                    if ("wifi".equals(NetworkUtil.getNetworkType(getActivity()))) {
                        FontDownloadManager.getInstance().destroy();
                    }
                }
            }
        }
    };

    private IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private Handler handler = new FontMessageHandler(this);
    private FontDownloadManager.FontDownloadState downloadState = null;

    private final EventSubscriber eventSubscriber = new EventSubscriber(this);
    private ItemClickListener itemClickListener = new ItemClickListener();

    /**
     * Shared by every row holder; the row is found from the clicked view, so one listener serves
     * all positions.
     */
    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int adapterPosition = previewRecyclerView.getChildAdapterPosition(v);
            // getChildAdapterPosition gives a negative value when the view is no longer bound to a
            // position, so such taps are ignored.
            if (adapterPosition >= 0) {
                RecyclerViewScroller.smoothScrollToPosition(
                        (LinearLayoutManager) previewRecyclerView.getLayoutManager(), previewRecyclerView, adapterPosition);
                FontInfo info = fontAdapter.fonts.get(adapterPosition);
                if (info.isOnline()) {
                    // Download state 0 or 3 requests a download with a network check, 2 pauses,
                    // and 1 selects the font like an offline one; any other value does nothing
                    // beyond the scroll.
                    switch (info.getDownloadState()) {
                        case 0:
                            FontDownloadManager.getInstance().downloadFontWithNetworkCheck(getActivity(), adapterPosition);
                            break;
                        case 2:
                            // At 100 percent the font is being unzipped, as the log says, so a
                            // pause request is not sent.
                            if (info.getDownloadProgress() < 100) {
                                FontDownloadManager.getInstance().pauseDownload(adapterPosition, true);
                            } else {
                                Debug.d(TAG, "## Unzipping font zip, ignore pause.");
                            }
                            break;
                        case 1:
                            setSelectedPosition(adapterPosition);
                            if (fontSelectedListener != null) {
                                fontSelectedListener.onFontSelected(adapterPosition, info);
                            }
                            break;
                        case 3:
                            FontDownloadManager.getInstance().downloadFontWithNetworkCheck(getActivity(), adapterPosition);
                            break;
                    }
                } else {
                    setSelectedPosition(adapterPosition);
                    if (fontSelectedListener != null) {
                        fontSelectedListener.onFontSelected(adapterPosition, info);
                    }
                }
            }
        }
    }

    /**
     * Keeps its own list reference and selected index apart from the fragment's selectedPosition;
     * query remembers the last searched name so setFonts can find the selection again after a
     * reload.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontViewHolder> {
        private List<FontInfo> fonts;
        private String query;
        private int selectedIndex = -1;

        public FontAdapter(List<FontInfo> fonts, int selectedIndex) {
            this.fonts = fonts;
            this.selectedIndex = selectedIndex;
        }

        // Matches the exact font name or a case-insensitive part of the display name; falls back to 0.
        public int findFontPosition(String fontName) {
            // The first matching row wins. Example: display names "Sans Bold" and "Serif" with
            // query "serif": row 0 does not contain "serif", row 1 does, so selectedIndex and the
            // result become 1. A non-empty name with no match returns 0 but leaves selectedIndex
            // unchanged; an empty name or a null list sets selectedIndex to 0.
            int newSelectedPosition = 0;
            query = fontName;
            if (!TextUtils.isEmpty(fontName) && fonts != null) {
                for (int i = 0; i < fonts.size(); i++) {
                    if (fontName.equals(fonts.get(i).getFontName()) ||
                            fonts.get(i).getDisplayName().toLowerCase().contains(fontName.toLowerCase())) {
                        selectedIndex = i;
                        newSelectedPosition = i;
                        break;
                    }
                }
            } else {
                selectedIndex = 0;
            }
            return newSelectedPosition;
        }

        /**
         * Replaces the list and reruns the last query; if no name was ever searched, query is null
         * and the selection falls back to row 0.
         */
        public int setFonts(List<FontInfo> fontList) {
            this.fonts = fontList;
            int newSelectedPosition = findFontPosition(query);
            return newSelectedPosition;
        }

        @Override
        public int getItemCount() {
            return fonts == null ? 0 : fonts.size();
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(parent.getContext(), R.layout.meitu_text__preview_font_list_item, null);

            FontViewHolder itemViewHolder = new FontViewHolder(itemView);

            itemViewHolder.previewImage = (ImageView) itemView.findViewById(R.id.font_preview);
            itemViewHolder.selectedIndicator = (ImageView) itemView.findViewById(R.id.selected_indicator);
            itemViewHolder.downloadUi = itemView.findViewById(R.id.download_ui);
            itemViewHolder.stateOverlay = (CircleProgressBar) itemView.findViewById(R.id.state_overlay);
            // Fixed ring color and path type for the progress overlay, set once per holder rather
            // than on each bind.
            itemViewHolder.stateOverlay.setSurroundingPathColor(Color.parseColor("#FD4965"));
            itemViewHolder.stateOverlay.setSurroundingPathType(2);
            itemViewHolder.downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
            itemViewHolder.packageSizeText = (TextView) itemView.findViewById(R.id.font_packageSize);
            itemViewHolder.pauseIndicator = (TextView) itemView.findViewById(R.id.pause_indicator);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            final FontViewHolder holderFinal = holder;
            FontInfo info = fonts.get(position);
            String packageSize = info.getFontSize();
            holder.packageSizeText.setText(String.format("(%s)", packageSize));
            if (info.getDownloadState() == 0) {
                holderFinal.downloadUi.setVisibility(View.VISIBLE);
                holderFinal.selectedIndicator.setVisibility(View.INVISIBLE);
                holderFinal.stateOverlay.setVisibility(View.INVISIBLE);
                holderFinal.downloadIcon.setImageResource(R.drawable.meitu_text__icon_sticker_font_download);
                holderFinal.pauseIndicator.setVisibility(View.INVISIBLE);
                holderFinal.downloadIcon.setVisibility(View.VISIBLE);
                holderFinal.packageSizeText.setVisibility(View.VISIBLE);
                int downloadProgress = info.getDownloadProgress();
                holderFinal.stateOverlay.setProgress(downloadProgress);
            } else if (info.getDownloadState() == 2) {
                int downloadProgress = info.getDownloadProgress();
                holderFinal.downloadUi.setVisibility(View.VISIBLE);
                holderFinal.selectedIndicator.setVisibility(View.INVISIBLE);
                holderFinal.stateOverlay.setProgress(downloadProgress);
                holderFinal.stateOverlay.setVisibility(View.VISIBLE);
                holderFinal.pauseIndicator.setVisibility(View.INVISIBLE);
                holderFinal.downloadIcon.setVisibility(View.INVISIBLE);
                holderFinal.packageSizeText.setVisibility(View.VISIBLE);
            } else if (info.getDownloadState() == 3) {
                holderFinal.downloadUi.setVisibility(View.VISIBLE);
                holderFinal.selectedIndicator.setVisibility(View.INVISIBLE);
                holderFinal.stateOverlay.setVisibility(View.INVISIBLE);
                holderFinal.downloadIcon.setImageResource(R.drawable.meitu_text__icon_sticker_font_pause);
                holderFinal.pauseIndicator.setVisibility(View.VISIBLE);
                holderFinal.downloadIcon.setVisibility(View.VISIBLE);
                holderFinal.packageSizeText.setVisibility(View.VISIBLE);
                int downloadProgress = info.getDownloadProgress();
                holderFinal.stateOverlay.setProgress(downloadProgress);
            } else {
                holderFinal.downloadUi.setVisibility(View.INVISIBLE);
                holderFinal.pauseIndicator.setVisibility(View.INVISIBLE);
                holderFinal.packageSizeText.setVisibility(View.INVISIBLE);
                if (position == selectedIndex) {
                    holderFinal.selectedIndicator.setVisibility(View.VISIBLE);
                } else {
                    holderFinal.selectedIndicator.setVisibility(View.INVISIBLE);
                }
            }

            String thumbnailPath = info.getThumbnailGray();
            String thumbnailChecked = info.getThumbnailBlue();
            String accessPath = info.getUnzipDir();
            // Records the gray thumbnail this holder was last bound to; the Glide callback
            // compares it with its own request to detect a holder that was rebound meanwhile.
            holder.previewImage.setTag(R.id.tag_font_picker, thumbnailPath);
            // The selected row uses the checked thumbnail: an online font with a non-empty unzip
            // directory loads from that path with disk caching off, an online font without one
            // loads the blue thumbnail URL, and an offline font resolves the name as a drawable
            // resource.
            if (position == selectedIndex) {
                if (info.isOnline()) {
                    if (!accessPath.equals("")) {
                        GlideHelper.withRetriever(getContext()).load(accessPath).apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).into(holder.previewImage);
                    } else {
                        GlideHelper.withRetriever(getContext()).load(thumbnailChecked).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.meitu_text__font_loading).error(R.drawable.meitu_text__font_error_blue)).into(holder.previewImage);
                    }
                } else {
                    // getIdentifier returns 0 when no drawable has that name.
                    int resId = getResources().getIdentifier(thumbnailChecked, "drawable", getActivity().getPackageName());
                    holder.previewImage.setImageResource(resId);
                }
            } else {
                if (info.isOnline()) {
                    GlideHelper.withRetriever(getContext()).load(thumbnailPath).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.meitu_text__font_loading)
                            .error(R.drawable.meitu_text__font_error_gray)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide show its error drawable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Only acts when the view's font tag no longer matches this request
                            if (holderFinal.previewImage.getTag(R.id.tag_font_picker).equals(thumbnailPath)) {
                                return false;
                            }
                            Activity activity = getActivity();
                            // Resources and the package name need a live activity, and isDestroyed
                            // exists only from API 17, hence the version check.
                            if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                                return false;
                            }
                            int resId = getResources().getIdentifier(holderFinal.previewImage.getTag(R.id.tag_font_picker).toString(), "drawable", getActivity().getPackageName());
                            holderFinal.previewImage.setImageResource(resId);
                            return false;
                        }
                    }).into(holder.previewImage);
                } else {
                    int resId = getResources().getIdentifier(thumbnailPath, "drawable", getActivity().getPackageName());
                    holder.previewImage.setImageResource(resId);
                }
            }
        }

        /**
         * Does not notify the adapter; callers must refresh the rows themselves, as
         * setSelectedPosition does.
         */
        public boolean setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return true;
        }
    }

    /**
     * Only message 1 is handled: it passes the fragment's current fontList to the adapter, stores
     * the recomputed position in selectedPosition and rebinds every row; other message codes are
     * ignored.
     */
    private static class FontMessageHandler extends FragmentHandler<FontMenuFragment> {
        public FontMessageHandler(FontMenuFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onMessage(FontMenuFragment fragment, Message msg) {
            switch (msg.what) {
                case 1:
                    fragment.selectedPosition = fragment.fontAdapter.setFonts(fragment.fontList);
                    fragment.fontAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * The click listener is attached once per holder when it is created, not on each bind.
     */
    private class FontViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        public ImageView selectedIndicator;
        public View downloadUi;
        public CircleProgressBar stateOverlay;
        public ImageView downloadIcon;
        public TextView packageSizeText;
        public TextView pauseIndicator;

        public FontViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Skipped while the fragment is not active; otherwise the position must be valid in fontList.
     * Only that row is rebound, and with change animations turned off in onCreateView it redraws
     * in place.
     */
    void updateItemAt(int position, int progress) {
        if (!isFragmentActive()) {
            return;
        }
        FontInfo info = fontList.get(position);
        info.setDownloadProgress(progress);
        fontAdapter.notifyItemChanged(position);
    }

    private boolean isFragmentActive() {
        // True only when the fragment is added, not detached and not being removed.
        return !(isRemoving() || isDetached() || !isAdded());
    }

    /**
     * Does nothing before onCreateView builds the adapter, so an early call does not even store
     * the position. All rows are rebound because both the old and new rows change.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (fontAdapter != null) {
            this.selectedPosition = selectedPosition;
            fontAdapter.setSelectedIndex(selectedPosition);
            fontAdapter.notifyDataSetChanged();
        }
    }

    public void selectFontByName(String initFontName) {
        // Stored even before the adapter exists, so onCreateView applies the name when the view is
        // built.
        initialFontName = initFontName;
        if (fontAdapter != null) {
            selectedPosition = fontAdapter.findFontPosition(initFontName);
            fontAdapter.notifyDataSetChanged();
            if (previewRecyclerView != null) {
                // Failures while scrolling are printed and swallowed so a bad scroll cannot stop
                // the selection change.
                try {
                    RecyclerViewScroller.scrollLinearToPosition((LinearLayoutManager) previewRecyclerView.getLayoutManager(), previewRecyclerView, selectedPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is preferred as listener, then the parent fragment; if neither
        // implements the interface, selections are not reported.
        if (context instanceof OnFontSelectedListener) {
            fontSelectedListener = (OnFontSelectedListener) context;
        } else {
            Fragment fragment = getParentFragment();
            if (fragment == null) {
                return;
            }
            if (fragment instanceof OnFontSelectedListener) {
                fontSelectedListener = (OnFontSelectedListener) fragment;
            }
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            initialFontName = args.getString("extra_key_initial_font_name", null);
        }
        // The receiver is registered on the activity here and unregistered in onDestroy, so the
        // two calls must stay paired across the fragment's lifetime.
        getActivity().registerReceiver(connectivityReceiver, connectivityFilter);
        fontList = FontDownloadManager.getInstance().getFontList();
        EventBus.getDefault().register(eventSubscriber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.meitu_text__fragment_text_font_menu, container, false);
        previewRecyclerView = (RecyclerView) view.findViewById(R.id.font_preview_list);
        // Keeps at most one off-screen row bound outside the recycled pool.
        previewRecyclerView.setItemViewCacheSize(1);
        fontAdapter = new FontAdapter(fontList, -1);
        MTLinearLayoutManager layoutManager = new MTLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setScrollSpeed(500.0f);
        previewRecyclerView.setLayoutManager(layoutManager);
        // Without change animations, progress updates through notifyItemChanged redraw the row in
        // place instead of crossfading it.
        if (previewRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) previewRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        previewRecyclerView.addItemDecoration(new DividerDecoration(getActivity(),
                layoutManager.getOrientation(), Color.parseColor("#26ffffff"), 1));
        previewRecyclerView.setAdapter(fontAdapter);
        // A pending name wins over a stored position, so selectFontByName calls made before the
        // view existed still take effect.
        if (initialFontName == null) {
            setSelectedPosition(selectedPosition);
        } else {
            selectFontByName(initialFontName);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FontDownloadManager.getInstance().releaseDialog();
        getActivity().unregisterReceiver(connectivityReceiver);
        EventBus.getDefault().unregister(eventSubscriber);
    }
}
