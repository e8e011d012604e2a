/*
 * Shows a horizontal RecyclerView of font thumbnails for the text editor, keeps one font
 * highlighted, and turns taps into selection, download start, pause or resume through the
 * FontDownloadManager singleton. onCreate takes the fonts from that manager, and the adapter draws
 * each row from its online flag, its selection and its download state (0 not downloaded, 1
 * downloaded, 2 downloading, 3 paused). A long press on a downloaded font enters delete mode:
 * collapseFontList hides every font that is not a downloaded online font into removedFonts, the
 * remaining rows jiggle, and taps open a delete dialog. expandFontList then puts the hidden fonts
 * back at their old indices and restores a selection. Results go out through
 * FontSelectionCallback, FontMenuListener and TipsListener, which onAttach takes from the host,
 * while a network receiver and an EventBus subscriber live from onCreate to onDestroy.
 */
package com.renvozo.meitupic.modularembellish.text;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvozo.analytics.EventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.uxkit.util.handler.FragmentHandler;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.RecyclerViewScroller;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager2;
import com.renvozo.meitupic.materialcenter.core.fonts.FontInfo;
import com.renvozo.meitupic.modularembellish.IMGTextActivity;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.util.prefs.SharedPrefs;
import com.mt.ui.dialog.DialogUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文字的字体选择界面,横向排列
 */
public class TextFontMenuFragment extends Fragment {

    /**
     * Event posted on the default EventBus after a font is deleted, carrying the font's name and a
     * state; the delete path posts state 0.
     */
    public class FontEvent {
        String fontName;
        int state = 0;

        public FontEvent(String fontName, int state) {
            this.fontName = fontName;
            this.state = state;
        }
    }

    private static final String TAG = TextFontMenuFragment.class.getSimpleName();

    /**
     * Message code that FontMenuHandler handles by matching the remembered font name against the
     * current list again and redrawing every row.
     */
    private static final int MSG_SELECTION_REFRESHED = 1;

    /**
     * Same list object the adapter holds, because onCreate takes it from FontDownloadManager and
     * onCreateView hands it to the adapter. Removals and insertions made here are what the
     * RecyclerView shows, and indices passed in from outside are indices into this list.
     */
    private List<FontInfo> fonts = null;
    /**
     * Font to highlight. It is set from the arguments or by selectFont even before the view
     * exists, and onCreateView reads it to choose the first selection.
     */
    private String initialFontName = null;
    private int initialTextColor = Color.WHITE; //当前被编辑文字的颜色
    /**
     * When false, onCreateView clears the highlight after it has picked the initial font.
     */
    private boolean selectedWhenInit = true;
    /**
     * Fragment-side copy of the highlighted row. selectPosition(-1) leaves it untouched while the
     * adapter's selectedIndex drops to -1, so expandFontList and applySelectedFont can still use
     * the old row.
     */
    private int selectedPosition = -1;

    private RecyclerView previewList;
    private FontListAdapter adapter;
    private FontSelectionCallback callback = null;

    private final FontEventSubscriber eventSubscriber;
    private final Handler handler;

    private boolean stopped;

    private FontMenuListener menuListener;
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;

    private View currentColorView;
    /**
     * One animator shared by every row drawn in delete mode; it swings the rows between -2 and 2
     * degrees.
     */
    private ValueAnimator rotateAnimator = ValueAnimator.ofFloat(-2, 2);
    /**
     * Cleared when the collapse animation ends and set again after expand, so a second long press
     * cannot start delete mode while it is already on.
     */
    private boolean longPressEnabled = true;
    /**
     * Finger lifts seen in delete mode, capped at 1 by the row touch listener. A tap opens the
     * delete dialog only once this is at least 1, and expandFontList resets it to 0.
     */
    private int clickCount = 0;

    ConstraintLayout thumbLayout;
    private RelativeLayout currentColorLayout;
    /**
     * True while rows show the delete overlay; setEditMode sets it and redraws every row.
     */
    private boolean deleteMode = false;
    /**
     * True while collapse or expand runs, and settable through setAnimating; clicks and long
     * presses are ignored while it is set.
     */
    private boolean animating = false;
    /**
     * Built by stashNonSelectedFonts in original list order: each hidden font sits at its old
     * index and a null marks each font that stayed visible.
     */
    private List<FontInfo> removedFonts;

    /**
     * The click and long-click listeners are made once here and shared by every view holder, so
     * they read the fragment's current state at event time.
     */
    public TextFontMenuFragment() {
        super();
        eventSubscriber = new FontEventSubscriber(this);
        handler = new FontMenuHandler(this);
        stopped = false;
        clickListener = new ItemClickListener();
        longClickListener = new ItemLongClickListener();
    }

    /**
     * fontIndex indexes fonts, and only that row is redrawn. Nothing happens once the fragment is
     * removing, detached or not added.
     */
    void updateDownloadProgress(int fontIndex, int progress) {
        Debug.debug(TAG, "updateDownloadProgress: position: " + fontIndex + "; progress: " + progress);
        if (!isFragmentActive()) {
            return;
        }
        fonts.get(fontIndex).setDownloadProgress(progress);
        adapter.notifyItemChanged(fontIndex);
    }

    /**
     * Each call with rotate true adds another update listener for the given view to the one shared
     * animator and starts it, so all rows bound in delete mode swing together. The end and cancel
     * listeners put the view back at 0 degrees, and expandFontList strips all these listeners when
     * delete mode ends.
     */
    private void rotateView(final View view, boolean rotate) {
        if (rotate) {
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setDuration(200);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rotation = (float) animation.getAnimatedValue();
                    view.setRotation(rotation);
                }
            });
            rotateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setRotation(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    view.setRotation(0);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            rotateAnimator.start();
        }
    }

    /**
     * First redraws every offline font, then each given index. For example, after selectPosition
     * moves the highlight from 4 to 2, calling this with 2 repaints row 2 together with all
     * offline rows.
     */
    private void notifyItemsChanged(int... indices) {
        if (adapter == null) {
            return;
        }
        // Loops up to the adapter's count but reads fonts; both refer to the same list here.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!fonts.get(i).isOnline()) {
                adapter.notifyItemChanged(i);
            }
        }
        if (indices == null || indices.length == 0) {
            return;
        }
        for (int index : indices) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Holds the views of one font row. Every holder shares the fragment's click and long-click
     * listeners.
     */
    private class FontViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        public View downloadContainer, deleteContainer;
        public CircleProgressBar progressBar;
        public ImageView downloadIcon, deleteIcon;

        public FontViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(clickListener);
            itemView.setOnLongClickListener(longClickListener);
            // Returns false so the normal click and long-click handling still runs after the count
            // is bumped on finger lift.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (clickCount < 1 && deleteMode) {
                            clickCount++;
                            Log.d("jdoe before  ", clickCount + "");
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Draws the rows from its own reference to the font list and its own selectedIndex, which is
     * separate from the fragment's selectedPosition.
     */
    private class FontListAdapter extends RecyclerView.Adapter<FontViewHolder> {

        /**
         * Row drawn with the blue, selected icon; -1 means no row is highlighted.
         */
        private int selectedIndex = -1;
        /**
         * Last name searched for; updateFonts reuses it after the list changes.
         */
        private String filterName;
        private List<FontInfo> fonts;

        public FontListAdapter(List<FontInfo> fontList, int selectedIndex) {
            this.fonts = fontList;
            this.selectedIndex = selectedIndex;
        }

        /**
         * The first font whose name equals filterName, or whose display name contains it ignoring
         * case, becomes the selected row. For example, with display names "Kai" and "Song Bold",
         * searching "song" returns 1. An empty name or a missing list selects row 0.
         */
        public int findPositionByName(String filterName) {
            this.filterName = filterName;
            if (TextUtils.isEmpty(filterName) || this.fonts == null) {
                selectedIndex = 0;
                return selectedIndex;
            }
            for (int i = 0; i < this.fonts.size(); i++) {
                if ((filterName.equals(this.fonts.get(i).getFontName()) || this.fonts.get(i).getDisplayName().toLowerCase().contains(filterName.toLowerCase()))) {
                    selectedIndex = i;
                    return selectedIndex;
                }
            }
            // 找不到时返回 0, 选中位置保持不变
            return 0;
        }


        /**
         * Swaps in a new list, then searches the remembered name in it again, so the highlight
         * follows the font rather than the index.
         */
        public int updateFonts(List<FontInfo> newFonts) {
            this.fonts = newFonts;
            return findPositionByName(filterName);
        }

        @Override
        public int getItemCount() {
            if (this.fonts == null)
                return 0;
            return this.fonts.size();
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            bindItemView(holder, position);
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        public FontViewHolder inflateItemView(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item layout's own root layout parameters are not
            // applied from a parent.
            View itemView = View.inflate(parent.getContext(), R.layout.meitu_text__preview_font_horizontal_list_item, null);
            FontViewHolder holder = new FontViewHolder(itemView);

            holder.previewImage = (ImageView) itemView.findViewById(R.id.font_preview);
            holder.downloadContainer = itemView.findViewById(R.id.download_ui);
            holder.progressBar = (CircleProgressBar) itemView.findViewById(R.id.state_overlay);
            holder.progressBar.setSurroundingPathColor(Color.parseColor("#FD4965"));
            holder.progressBar.setSurroundingPathType(2);
            holder.downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon);
            holder.deleteContainer = itemView.findViewById(R.id.delete_ui);
            holder.deleteIcon = (ImageView) itemView.findViewById(R.id.delete_icon);

            return holder;
        }

        /**
         * The row look is chosen in this order: delete mode first (and return), then selected or
         * unselected icon by online or offline source, then the download overlay from the download
         * state.
         */
        public void bindItemView(final FontViewHolder holder, int position) {
            Debug.debug(TAG, "onBindViewHolder");
            if (holder.itemView != null) {
                // The adapter position is stored as a tag so confirmDeleteFont,
                // performLongClickOnSelected and the tips code can find a visible row by index.
                holder.itemView.setTag(position);
            }

            FontInfo fontInfo = this.fonts.get(position);
            final String grayIconUrl = fontInfo.getThumbnailGray();
            final String blueIconUrl = fontInfo.getThumbnailBlue();

            final String unzipPath = fontInfo.getUnzipDir();

            // Records which gray icon this holder was last bound to; the asynchronous load below
            // compares against it to notice the holder was rebound.
            holder.previewImage.setTag(R.id.tag_font_picker, grayIconUrl);

            // Delete mode shows only the gray icon and the delete overlay and skips the download
            // overlay entirely.
            if (deleteMode) {
                rotateView(holder.itemView, true);
                holder.downloadContainer.setVisibility(View.INVISIBLE);
                holder.deleteContainer.setVisibility(View.VISIBLE);
                GlideHelper.withRetriever
                        (getContext())
                        .load(grayIconUrl)
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.meitu_text__font_loading)
                        .error(R.drawable.meitu_text__font_error_gray))
                        .into(holder.previewImage);
                return;

            }

            // Compares with the adapter's selectedIndex, not the fragment's selectedPosition.
            if (position == selectedIndex) {

                // 选中的字体显示蓝色名字icon
                if (fontInfo.isOnline()) {

                    // 已选中并被解压过的在线字体,直接显示字
                    if (!unzipPath.equals("")) {
                        GlideHelper.withRetriever
                                (getContext())
                                .load(unzipPath)
                                .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)) // 网络资源并被成功解压,才去走缓存.
                                .into(holder.previewImage);

                    // 已选中但未被解压的字体,显示该字体的蓝色名字icon
                    } else {
                        GlideHelper.withRetriever
                                (getContext())
                                .load(blueIconUrl)
                                .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.meitu_text__font_loading)
                                .error(R.drawable.meitu_text__font_error_blue))
                                .into(holder.previewImage);
                    }

                } else {
                    // For offline fonts the blue "URL" is a drawable resource name, resolved in
                    // the app package.
                    int offlineBlueResid = getResources().getIdentifier(blueIconUrl, "drawable", getActivity().getPackageName());
                    holder.previewImage.setImageResource(offlineBlueResid);
                }
            } else {
                // 没有选中的字体显示灰色名字icon
                //如果字体从网络下载 并且还没有选中
                if (fontInfo.isOnline()) {
                    // Loaded into a plain target instead of the view, so the result can be checked
                    // against the holder's current tag before it is kept.
                    GlideHelper.withRetriever
                            (getContext())
                            .load(grayIconUrl)
                            .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.meitu_text__font_loading)
                            .error(R.drawable.meitu_text__font_error_gray))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    holder.previewImage.setImageDrawable(resource);
                                    // If the tag changed, the holder was bound to another font
                                    // while this load ran. The newer tag is then looked up as a
                                    // drawable name and shown in place of the loaded image.
                                    if(!holder.previewImage.getTag(R.id.tag_font_picker).equals(grayIconUrl)){
                                        // Returns early once the activity is gone or finishing,
                                        // since getResources and getActivity need a live host;
                                        // isDestroyed is only checked on API 17 and above.
                                        if (getActivity() == null || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                                            return;
                                        }
                                        else {
                                            int offlineWhiteResid = getResources().getIdentifier(
                                                    holder.previewImage.getTag(R.id.tag_font_picker).toString(),
                                                    "drawable", getActivity().getPackageName());
                                            holder.previewImage.setImageResource(offlineWhiteResid); // 没有下载之前显示的是灰色,不能根据选中来判断
                                        }
                                    }
                                }
                            });

                //如果是离线字体 并且还没有选中
                } else {
                    // Offline fonts name their gray icon as a drawable resource.
                    int offlineWhiteResid = getResources().getIdentifier(grayIconUrl, "drawable", getActivity().getPackageName());
                    holder.previewImage.setImageResource(offlineWhiteResid); // 没有下载之前显示的是灰色,不能根据选中来判断
                }
            }
            // Outside delete mode the delete overlay is always hidden, undoing a row recycled from
            // delete mode.
            holder.deleteContainer.setVisibility(View.INVISIBLE);

            // 0:未下载 2:正在下载 3:已暂停
            if (fontInfo.getDownloadState() == 0) {
                holder.downloadContainer.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.downloadIcon.setImageResource(R.drawable.meitu_text__icon_sticker_font_download);
                holder.downloadIcon.setVisibility(View.VISIBLE);

                int progress = fontInfo.getDownloadProgress();
                holder.progressBar.setProgress(progress);

            } else if (fontInfo.getDownloadState() == 2) {
                int progress = fontInfo.getDownloadProgress();
                holder.downloadContainer.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(progress);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.INVISIBLE);

            } else if (fontInfo.getDownloadState() == 3) {
                holder.downloadContainer.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.downloadIcon.setImageResource(R.drawable.meitu_text__icon_sticker_font_pause);
                holder.downloadIcon.setVisibility(View.VISIBLE);

                int progress = fontInfo.getDownloadProgress();
                holder.progressBar.setProgress(progress);

            } else {
                holder.downloadContainer.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Only stores the index; callers must notify the rows themselves.
         */
        public boolean setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return true;
        }
    }

    /**
     * positionInPreviewList is the row index in the collapsed delete-mode list, not in the full
     * list. On confirm, the font's file and unzip folder are removed, the font is reset to not
     * downloaded, written back into removedFonts so expand restores it, and its row is removed.
     */
    void confirmDeleteFont(final FontInfo fontInfo, final int positionInPreviewList) {
        DialogInterface.OnClickListener onPositiveClickedListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Deletes only the font file path; the unzip directory is handled separately
                // below.
                File fontFile = new File(fontInfo.getFontPath());
                if (fontFile.exists()) {
                    fontFile.delete();
                }
                String unzipPath = fontInfo.getUnzipDir();
                if (!unzipPath.equals("")) {
                    File zipDirFile = new File(unzipPath);
                    if (zipDirFile.exists()) {
                        zipDirFile.delete();
                        // The stored unzip path is blanked only when the directory existed, which
                        // sends a later selected-row bind back to the blue icon URL.
                        fontInfo.setUnzipDir("");
                    }
                }

                // 统计被删除的字体
                EventLogger.logEventWithParams(AnalyticsConfig.EVENT_FONT_DELETE, "字体", fontInfo.getFontName());

                // Reset so the font returns as not downloaded, with download icon and zero
                // progress, when expandFontList reinserts it.
                fontInfo.setDownloadState(0);
                fontInfo.setDownloadProgress(0);

                // The k-th null in removedFonts stands for the k-th visible row. Example: full
                // list [A offline, B ready, C not downloaded, D ready] gives removedFonts [A,
                // null, C, null] and rows [B, D]; deleting row 1 (D) skips the null at 1 (k
                // becomes 1) and fills the null at 3, so expand rebuilds [A, B, C, D].
                int k = 0;
                for (int j = 0; j < removedFonts.size(); j++) {
                    if (removedFonts.get(j) == null) {
                        if (k == positionInPreviewList) {
                            removedFonts.set(j, fontInfo);
                            break;
                        }
                        k++;
                    }
                }
                // Finds the visible row tagged with this index and stops any view animation on it
                // before the row goes away.
                for (int i = 0; i < previewList.getChildCount(); i++)
                    if ((int) previewList.getChildAt(i).getTag() == positionInPreviewList)
                        previewList.getChildAt(i).clearAnimation();
                FontInfo removedFont = fonts.remove(positionInPreviewList);
                // Removal and its notification happen together so the adapter count matches the
                // list before the next layout.
                adapter.notifyItemRemoved(positionInPreviewList);

                EventBus.getDefault().post(new TextFontMenuFragment.FontEvent(removedFont.getFontName(), 0));
                //decide if to show no font placeholder
                if (fonts.size() == 0)
                    callback.onFontListEmptyChanged(true);
                else
                    callback.onFontListEmptyChanged(false);
                // All three dialog outcomes clear this flag so a later tap can open a new dialog.
                deleteDialogShowing = false;
            }
        };

        //用户取消删除
        DialogInterface.OnClickListener onNegativeClickedListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                deleteDialogShowing = false;
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deleteDialogShowing = false;
            }
        };
        //显示dialog
        DialogUtils.showDialog(getActivity(), getString(R.string.meitu_text__dialog_font_delete_title),
                getString(R.string.meitu_text__dialog_font_delete), getString(R.string.delete), onPositiveClickedListener, getString(R.string.cancel), onNegativeClickedListener, cancelListener, false);


    }

    /**
     * Outside delete mode a tap either selects a ready font or drives the download state machine;
     * in delete mode it only opens the delete dialog.
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = previewList.getChildAdapterPosition(v);
            // A negative position means the view is no longer tied to an adapter row, for example
            // while it animates out.
            if (position < 0) {
                return;
            }

            //判断是否在动画中
            if (animating) {
                return;
            }

            FontInfo currentFont = adapter.fonts.get(position);
            if (currentFont == null) {
                return;
            }

            //删除模式
            if (deleteMode) {
                // The first finger lift in delete mode only raises clickCount; taps open the
                // dialog once it is at least 1, and deleteDialogShowing stops a second dialog
                // while one is open.
                if (clickCount >= 1) {
                    if (!deleteDialogShowing) {
                        deleteDialogShowing = true;
                        confirmDeleteFont(currentFont, position);
                    }
                }
            } else {
                if (menuListener != null)
                    menuListener.onScrollStarted();
                // 点击字体, 退出贴纸编辑模式
                ((IMGTextActivity) getActivity()).setStickerEditing(false);

                RecyclerViewScroller.smoothScrollToPosition((LinearLayoutManager) previewList.getLayoutManager(), previewList, position);

                if (currentFont.isOnline()) {
                    int downloadState = currentFont.getDownloadState();
                    switch (downloadState) {
                        // 未下载
                        case 0:
                            currentFont.setDownloadState(2);
                            FontDownloadManager.getInstance().downloadFontWithNetworkCheck(getActivity(), position);
                            break;
                        // 已下载
                        case 1:
                            selectPosition(position);
                            if (callback != null) {
                                callback.onFontSelected(position, currentFont);
                            }
                            break;

                        // 正在下载 --> 已暂停(用户手动, 用户主动权)
                        case 2:
                            currentFont.setDownloadState(3);
                            if (currentFont.getDownloadProgress() < 100) {
                                FontDownloadManager.getInstance().pauseDownload(position, true);
                            } else {
                                // 解压中
                                Debug.debug(TAG, "## Unzipping font zip, ignore pause.");
                            }
                            break;

                        // 已暂停 --> 正在下载
                        case 3:
                            currentFont.setDownloadState(2);
                            FontDownloadManager.getInstance().downloadFontWithNetworkCheck(getActivity(), position);
                            break;

                        default:
                            break;
                    }
                } else {
                    selectPosition(position);
                    if (callback != null) {
                        callback.onFontSelected(position, currentFont);
                    }
                }

            }
        }
    }

    /**
     * Starts delete mode. It needs a valid row, no running animation, long press enabled, at least
     * one downloaded online font, and the pressed font itself downloaded. Every branch returns
     * false, so the long press is never reported as handled.
     */
    private class ItemLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            int position = previewList.getChildAdapterPosition(v);
            if (position < 0) {
                return false;
            }
            if (animating) {
                return false;
            }
            if (!longPressEnabled) {
                return false;
            }
            if (menuListener != null) {
                menuListener.onScrollStarted();
            }
            FontInfo currentFont = adapter.fonts.get(position);
            // Whether some downloaded online font exists; findSelectedIndex returns the first one,
            // not the highlighted row.
            FontInfo selectedFont = findSelectedIndex() == -1 ? null : fonts.get(findSelectedIndex());
            if (selectedFont == null || currentFont.getDownloadState() != 1) {
                return false;
            }
            // The list is collapsed before the callback runs, and the full redraw afterwards lets
            // the host's mode change appear on every remaining row.
            collapseFontList();
            callback.onFontLongPressed(position, currentFont);
            adapter.notifyDataSetChanged();
            return false;
        }

    }

    /**
     * True only while the fragment is added and is neither being removed nor detached.
     */
    private boolean isFragmentActive() {
        return !isRemoving() && !isDetached() && isAdded();
    }

    /**
     * Index of the first online font with download state 1, or -1 when there is none, including
     * when fonts is null.
     */
    private int findSelectedIndex() {
        if (fonts != null)
            for (int i = 0; i < fonts.size(); i++)
                if (fonts.get(i).isOnline())
                    if (fonts.get(i).getDownloadState() == 1)
                        return i;
        return -1;
    }

    /**
     * Long-presses the visible row tagged with the first downloaded online font's index; it does
     * nothing when that row is off screen.
     */
    public void performLongClickOnSelected() {
        for (int i = 0; i < previewList.getChildCount(); i++) {
            if ((int) previewList.getChildAt(i).getTag() == findSelectedIndex())
                previewList.getChildAt(i).performLongClick();
        }
    }

    //收缩列表以显示删除按钮
    private void collapseFontList() {
        // Animates from 0 to 1 and scrolls thumbLayout left by that share of the color swatch's
        // width, sliding the swatch out of view.
        ValueAnimator collapseAnimator = ValueAnimator.ofFloat(0, 1);
        final int width = currentColorLayout.getWidth();
        // Fonts are hidden before the animation starts, so only downloaded online fonts remain as
        // it plays.
        stashNonSelectedFonts();
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                thumbLayout.scrollTo((int) (percent * width), 0);
            }
        });
        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                // The right edge is pushed out by the same width at the start, so the layout still
                // fills its space after scrolling the swatch away; expandFontList takes it back.
                thumbLayout.setRight(thumbLayout.getRight() + width);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                longPressEnabled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        collapseAnimator.start();
    }

    //将一部分字体进行隐藏
    //保留的字体在 removedFonts 中以 null 占位
    private void stashNonSelectedFonts() {
        // Walks from the last row down, so removing row i never shifts rows not yet visited.
        // Entries are appended in reverse, and the final reverse puts removedFonts into original
        // index order.
        removedFonts = new ArrayList<>();
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            FontInfo font = adapter.fonts.get(i);
            // Only downloaded online fonts stay visible; they are marked with null.
            if (font.isOnline() && font.getDownloadState() == 1) {
                removedFonts.add(null);
            } else {
                removedFonts.add(fonts.remove(i));
                adapter.notifyItemRemoved(i);
            }
        }
        Collections.reverse(removedFonts);
    }


    /**
     * White gets its own background drawable; any other color reuses the shape drawable and tints
     * it, which assumes that resource is a GradientDrawable.
     */
    public void setCurrentColor(int color) {
        // 设置 currentColorView 的颜色块
        if (currentColorView != null) {
            if (color == Color.WHITE) {
                currentColorView.setBackgroundResource(R.drawable.meitu_text__sticker_piece_editor__current_color_view_white);
            } else {
                currentColorView.setBackgroundResource(R.drawable.shape_text_color_preview);
                GradientDrawable drawable = (GradientDrawable) currentColorView.getBackground();
                drawable.setColor(color);
            }
        }
    }



    /**
     * Handles messages for the fragment; the only code acted on re-matches the remembered name
     * against the font list and redraws all rows.
     */
    private static class FontMenuHandler extends FragmentHandler<TextFontMenuFragment> {

        public FontMenuHandler(TextFontMenuFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onMessage(TextFontMenuFragment fragment, Message msg) {
            switch (msg.what) {
                case MSG_SELECTION_REFRESHED: {
                    fragment.selectedPosition = fragment.adapter.updateFonts(fragment.fonts);
                    fragment.adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * The name is stored even without an adapter so onCreateView can apply it later. When no font
     * matches, the returned 0 drives the scroll while the adapter's highlight stays where it was.
     */
    public void selectFont(String fontName) {
        this.initialFontName = fontName;
        if (adapter == null) {
            return;
        }
        selectedPosition = adapter.findPositionByName(fontName);
        adapter.notifyDataSetChanged();
        if (previewList != null) {
            // Scroll failures are caught and printed so a layout-manager problem does not stop the
            // selection.
            try {
                RecyclerViewScroller.scrollLinearToPosition((LinearLayoutManager) previewList.getLayoutManager(), previewList, selectedPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects by name, so the highlight follows that font even if its index later changes.
     */
    private void selectFontAt(int position) {
        final FontInfo fontInfo = fonts.get(position);
        selectFont(fontInfo.getFontName());
    }

    public void selectFontThen(String fontName, SelectionReadyListener listener) {
        selectFont(fontName);
        // The listener is called right after selectFont returns, on the same thread.
        listener.onSelectionReady();
    }

    /**
     * With -1, the stored position is kept but the adapter's highlight is cleared, and the old row
     * is repainted through notifyItemsChanged. With a real position, the old row is repainted
     * before selectedPosition moves, and the new one after.
     */
    public void selectPosition(int position) {
        if (adapter == null) {
            return;
        }
        if (position != -1) {
            adapter.notifyItemChanged(selectedPosition);
            selectedPosition = position;
        }
        adapter.setSelectedIndex(position);
        notifyItemsChanged(selectedPosition);

    }

    public void setEditMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        // Redraws every row so bind switches between the delete overlay and the normal look.
        adapter.notifyItemRangeChanged(0, fonts.size());
    }

    /** Stops the list where it is, so a scroll still running does not carry on under the user's touch. */
    public void finishScroll() {
        if (previewList != null) {
            previewList.stopScroll();
        }
    }

    /** Clears the highlighted font; the stored position stays, as with selectPosition(-1). */
    public void clearSelection() {
        selectPosition(-1);
    }

    /** Leaves delete mode, giving back the fonts it hid. Does nothing outside delete mode. */
    public void exitEditMode() {
        if (deleteMode) {
            setEditMode(false);
            expandFontList();
        }
    }

    private FontDownloadManager.FontDownloadState downloadState = null;

    /**
     * Told once selectFontThen has applied the selection.
     */
    public static interface SelectionReadyListener {

        public void onSelectionReady();

    }

    /**
     * Implemented by the host activity or parent fragment. onFontListEmptyChanged reports whether
     * the list is empty after a delete, onFontListReset follows reinsertion of hidden fonts, and
     * onFontListRestored is sent only when expand falls back to row 0 during sticker editing.
     */
    public static interface FontSelectionCallback {

        public void onFontSelected(int position, FontInfo font);

        public void onFontListEmptyChanged(boolean visible);

        public void onFontLongPressed(int index, FontInfo font);

        public void onFontListReset();

        public void onFontListRestored();

    }

    /**
     * onTipsRequested is called before the list is positioned; showTips follows 100 ms later with
     * the target row's left edge and half the list's y position.
     */
    public static interface TipsListener {

        void showTips(int type, int childPosition, float x, float y);

        void onTipsRequested();

    }

    /**
     * onScrollStarted fires on a drag, a tap or a long press; onCurrentColorClicked fires from the
     * color swatch.
     */
    public static interface FontMenuListener {

        void onScrollStarted();

        void onCurrentColorClicked();

    }
    /**
     * 用来接收网络切换的广播
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a network change, any type other than "wifi" resumes downloads through the
            // manager; on "wifi" the manager is destroyed.
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (!("wifi".equals(NetworkUtil.getNetworkType(getActivity())))) {
                    //从wifi切换至2g/3g 网络
                    FontDownloadManager.getInstance().resumeDownloads(getActivity());
                } else {
                    // 从2g/3g/切换至wifi
                    if (("wifi".equals(NetworkUtil.getNetworkType(getActivity())))) {
                        FontDownloadManager.getInstance().destroy();
                    }
                }
            }
        }
    };
    /**
     * 广播的帅选器，接收网络变化的广播
     */
    private IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    /**
     * The selection callback comes from the context or else the parent fragment; menu and tips
     * listeners come only from the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FontSelectionCallback) {
            this.callback = (FontSelectionCallback) context;

        } else {
            Fragment parent = getParentFragment();
            if (parent != null && parent instanceof FontSelectionCallback) {
                callback = (FontSelectionCallback) parent;
            }
        }
        if (context instanceof FontMenuListener) {
            this.menuListener = (FontMenuListener) context;
        }
        if (context instanceof TextFontMenuFragment.TipsListener) {
            tipsListener = (TextFontMenuFragment.TipsListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the menu listener is cleared; the callback and tips listener are kept.
        this.menuListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three argument keys are optional; missing ones leave the field defaults.
        Bundle argument = this.getArguments();
        if (argument != null) {
            this.initialFontName = argument.getString("extra_key_initial_font_name", null);
            this.initialTextColor = argument.getInt("sp_key_horizontal_text_color_picker_init_color", Color.WHITE);
            this.selectedWhenInit = argument.getBoolean("sp_key_horizontal_font_selected_when_init", true);
        }
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment, not its view.
        getActivity().registerReceiver(networkReceiver, networkFilter);
        this.fonts = FontDownloadManager.getInstance().getFontList();

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(eventSubscriber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.meitu_text__fragment_text_font_menu_horizontal, container, false);


        currentColorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_current_color);
        thumbLayout = (ConstraintLayout) rootView.findViewById(R.id.thumb_layout);
        previewList = (RecyclerView) rootView.findViewById(R.id.font_preview_list_horizontal);
        // Keeps at most one off-screen row cached, so rows scrolled back in are rebound and pick
        // up current state.
        previewList.setItemViewCacheSize(1);
        adapter = new FontListAdapter(fonts, -1);

        MTLinearLayoutManager layoutManager = new MTLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Turning off change animations makes per-row updates, such as progress ticks, redraw in
        // place without a crossfade.
        if (previewList.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) previewList.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutManager.setScrollSpeed(500.0F);


        previewList.setLayoutManager(layoutManager);
        previewList.setAdapter(adapter);
        previewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (menuListener != null)
                            menuListener.onScrollStarted();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        currentColorView = rootView.findViewById(R.id.view_current_color);
        setCurrentColor(initialTextColor);
        currentColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener == null) {
                    return;
                }
                menuListener.onCurrentColorClicked();
            }
        });

        // With no initial name, selectedPosition is still -1 here, so this clears the highlight. A
        // name whose font is not ready in the manager's list falls back to "SystemFont".
        if (this.initialFontName == null) {
            selectPosition(selectedPosition);
        } else if (FontDownloadManager2.isFontReady(FontDownloadManager.getInstance().getFontList(), this.initialFontName))
            selectFont(this.initialFontName);
        else
            selectFont("SystemFont");
        // Applied last so it overrides whichever selection was made above.
        if (!selectedWhenInit) {
            selectPosition(-1);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released before the receiver and subscriber are unregistered.
        FontDownloadManager.getInstance().releaseDialog();
        getActivity().unregisterReceiver(networkReceiver);
        EventBus.getDefault().unregister(eventSubscriber);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Needs selectedPosition to be a valid index; the font is selected again by name.
     */
    public void applySelectedFont() {
        selectFont(fonts.get(selectedPosition).getFontName());
    }

    public void notifySelectedFont() {
        // The first downloaded online font is selected and reported; the position is used directly
        // as a list index, so the list must hold such a font.
        int position = findSelectedIndex();
        selectPosition(position);
        if (callback != null) {
            callback.onFontSelected(position, fonts.get(position));
        }
    }

    //恢复列表,退出删除模式
    //假定原列表顺序与内部数组顺序相同
    public void expandFontList() {
        // Animates from 0 to 1, scrolling thumbLayout from the swatch's width back to 0 so the
        // color swatch slides back in.
        ValueAnimator expandAnimator = ValueAnimator.ofFloat(0, 1);
        final int width = currentColorLayout.getWidth();
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                thumbLayout.scrollTo((int) (width - (percent * width)), 0);
            }
        });
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                // The jiggle is stopped and its listeners removed, so the next delete mode starts
                // with a clean animator.
                rotateAnimator.cancel();
                rotateAnimator.removeAllUpdateListeners();
                rotateAnimator.removeAllListeners();
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                //扩展列表安排在下一循环中执行
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 10 ms after the animation ends. It clears the delete-mode flags,
                        // takes back the width added in collapse, reinserts hidden fonts, and
                        // restores a selection.
                        animating = false;
                        longPressEnabled = true;
                        clickCount = 0;
                        thumbLayout.setRight(thumbLayout.getRight() - width);
                        // recover the font list
                        for (int i = 0; i < removedFonts.size(); i++) {
                            // Ascending inserts at each stored index rebuild the original order,
                            // because every earlier index is already filled by the time a later
                            // one is inserted.
                            if (removedFonts.get(i) != null) {
                                fonts.add(i, removedFonts.get(i));
                                adapter.notifyItemInserted(i);
                            }
                        }
                        if (callback != null)
                            callback.onFontListReset();

                        if (((IMGTextActivity) getActivity()).isStickerEditing()) {
                            // If the remembered font was deleted, so it is no longer downloaded,
                            // or there was none, row 0 is selected and reported to the host.
                            if (selectedPosition < 0 || fonts.get(selectedPosition).getDownloadState() != 1) {
                                selectedPosition = 0;
                                selectFontAt(selectedPosition);
                                if (callback != null) {
                                    callback.onFontSelected(selectedPosition, fonts.get(selectedPosition));
                                    callback.onFontListRestored();
                                }
                            }
                            // While editing a sticker, the highlight is cleared after the
                            // selection logic above.
                            selectPosition(-1);
                        } else {
                            // Outside sticker editing the remembered font is re-applied by name,
                            // so it is found again after the reinsertion moved its index.
                            if (selectedPosition < 0 || fonts.get(selectedPosition).getDownloadState() != 1) {
                                //此处，是当前选中的字体被删除了，将第一个字体设为选中
                                selectFontAt(0);
                                selectedPosition = 0;
                            } else {
                                applySelectedFont();
                            }
                        }
                        // A final full redraw makes every row match the restored list and
                        // selection.
                        adapter.notifyDataSetChanged();
                    }
                }, 10);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        expandAnimator.start();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Tips asked for before the first resume were only marked pending; they are shown here if
        // the fragment is visible and has not been stopped.
        resumed = true;
        if (tipsPending && isVisible() && !stopped) {
            showTipsIfNeeded();
        }
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    /**
     * resumed and tipsPending defer tips until onResume; deleteDialogShowing keeps only one delete
     * dialog open at a time.
     */
    private boolean resumed = false, tipsPending = false, deleteDialogShowing = false;
    private TextFontMenuFragment.TipsListener tipsListener;

    /**
     * Shown only after resume, outside delete mode, while the "5.3_show_tips_delete_font"
     * preference (default true) allows it, and when a downloaded online font exists.
     */
    public void showTipsIfNeeded() {
        if (!resumed) {
            tipsPending = true;
            return;
        }
        if (deleteMode) {
            return;
        }
        if (!SharedPrefs.getBoolean(getActivity(), "5.3_show_tips_delete_font", true))
            return;
        final int tipsType = AppSettings.getInstance().getTipsType(BaseApplication.getApplication(), true);
        final int position = findSelectedIndex();
        final LinearLayoutManager layoutManager = (LinearLayoutManager) previewList.getLayoutManager();
        //找不到在线字体，则不显示提示
        if (position < 0) {
            return;
        }
        tipsListener.onTipsRequested();
        // Type 3 scrolls the target row to the left edge; other types scroll one row earlier so
        // the target sits second.
        if (tipsType == 3) {
            layoutManager.scrollToPositionWithOffset(position, 0);
            // The 100 ms delay lets the scroll lay out before the row's left edge is read; x stays
            // 0 if no visible row carries the target tag.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    float x = 0;
                    for (int i = 0; i < layoutManager.getChildCount(); i++) {
                        if ((int) layoutManager.getChildAt(i).getTag() == position) {
                            x = layoutManager.getChildAt(i).getLeft();
                        }
                    }
                    tipsListener.showTips(tipsType, position, x, previewList.getY() / 2);
                }
            }, 100);
        } else {
            layoutManager.scrollToPositionWithOffset(position - 1, 0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    float x = 0;
                    for (int i = 0; i < layoutManager.getChildCount(); i++) {
                        if ((int) layoutManager.getChildAt(i).getTag() == position) {
                            x = layoutManager.getChildAt(i).getLeft();
                        }
                    }
                    tipsListener.showTips(tipsType, position, x, previewList.getY() / 2);
                }
            }, 100);

        }
    }


    /**
     * Counts only the fonts currently in the list, so in delete mode the hidden fonts are not
     * included.
     */
    public int getFontCount() {
        return fonts.size();
    }


}
