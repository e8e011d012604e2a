/*
 * Shows the images of one media bucket in a grid, with an optional banner header, and turns taps
 * and toolbar clicks into calls on an ImageSelectListener. onCreate reads its settings from the
 * factory arguments or from saved state, and onCreateView builds the grid, the adapter and the
 * banner. Loads are started by onStart (outside album mode), refresh, setBucket,
 * switchToDefaultBucket and reload. Each load runs a LoadImagesTask that looks up the buckets
 * again off the main thread, then fills the adapter and sets the title on the main thread.
 * imageBucket is shared between the UI thread and that task, so setBucket, switchToDefaultBucket
 * and the task's write all synchronize on the fragment.
 */
package com.renvozo.album2.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.album2.adapter.ImageGridAdapter;
import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.stat.StatEvents;
import com.renvozo.album2.util.MediaStoreBuckets;
import com.renvozo.album2.util.ImageLoadUtils;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.renvozo.business.ads.analytics.common.entities.bigdata.PVEntity;
import com.renvozo.business.ads.core.callback.ShowCallback;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.data.AdReporter;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.resources.AppResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.device.DeviceChecks;
import com.renvozo.library.uxkit.util.insets.StatusBarUtils;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.util.UiStateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class ImageFragment extends BaseGridFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ImageGridAdapter.OnThumbClickListener {

    /**
     * The bucket currently shown. It is volatile because LoadImagesTask reads and replaces it on a
     * worker thread.
     */
    private volatile BucketInfo imageBucket;
    /**
     * The bucket that switchToDefaultBucket returns to. It starts from the same argument as
     * imageBucket, each load looks it up again, and it becomes null if both lookups fail.
     */
    private volatile BucketInfo defaultBucket;
    /**
     * Modification time of the bucket directory at the last load. -1 never equals a
     * File.lastModified result (0 or more), so the first refresh always loads.
     */
    private long lastModified = -1L;
    /**
     * FromAlbum (0) selects album mode and allows video. FromClod (7) drops the banner and
     * showTake and pads the grid bottom. The value falls back to 1 when it is absent from the
     * bundle.
     */
    private int fromTo;
    private ImageGridAdapter adapter;
    /**
     * The most recent load; loadImages cancels it before starting the next one.
     */
    private LoadImagesTask task;
    private ImageSelectListener listener;
    /**
     * Together with adDataReady and a fromTo other than FromClod, this decides whether a banner
     * header is built; it also shows the right toolbar button.
     */
    private boolean showCameraEntrance = true;
    private MtbBaseLayout bannerLayout;
    private boolean adDataReady = false;
    private ViewGroup bannerContainer;
    private GridViewWithHeaderAndFooter gridView;
    private TextView titleView;
    /**
     * Only takes effect in album mode; see canShowVideo.
     */
    private boolean showVideo = false;

    /**
     * Packs the keys that onCreate reads back when there is no saved state. NeedShowVideo and
     * NeedFitStatusBar are left unset here, so both read back as false.
     */
    public static ImageFragment newInstance(final BucketInfo bucketInfo, final int fromTo, final boolean showCameraEntrance, final boolean adDataReady) {
        ImageFragment fragment = new ImageFragment();
        Bundle data = new Bundle();
        data.putParcelable(DefaultImageBucket, bucketInfo);
        data.putInt(FromTo, fromTo);
        data.putBoolean(ShowCameraEntrance, showCameraEntrance);
        data.putBoolean(AdDataReady, adDataReady);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Album-mode variant: fromTo 0, no camera entrance and therefore no banner, and ads marked
     * ready. Status bar fitting is requested only when the device supports a translucent status
     * bar.
     */
    public static ImageFragment newInstance(final BucketInfo bucketInfo, final boolean showVideo) {
        ImageFragment fragment = new ImageFragment();
        Bundle data = new Bundle();
        data.putParcelable(DefaultImageBucket, bucketInfo);
        data.putInt(FromTo, 0);
        data.putBoolean(ShowCameraEntrance, false);
        data.putBoolean(AdDataReady, true);
        data.putBoolean(NeedShowVideo, showVideo);
        data.putBoolean(NeedFitStatusBar, DeviceChecks.supportsTranslucentStatusBar());
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Set whenever the bucket changes; the next load with at least one item scrolls to the top and
     * then clears it.
     */
    private boolean pendingScrollToTop = false;

    /**
     * The adapter is notified only when visibility actually changes, so a repeated show callback
     * costs nothing.
     */
    private void showView(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);

            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A null or already hidden view is left alone. Otherwise the banner's ad JSON is cleared
     * before hiding and the adapter is notified.
     */
    private void hideView(final View view) {
        if (null != view && view.getVisibility() == View.VISIBLE) {

            if (bannerLayout != null) {
                bannerLayout.setAdJson("");
            }

            view.setVisibility(View.GONE);
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Needs gridView to be set first, because the container is added to it as a non-selectable
     * header. The header is 80 dp tall and starts hidden; it appears only when the banner reports
     * a show without a time reset. The return value tells onCreateView whether to skip the default
     * padding.
     */
    private boolean initBanner() {
        boolean showBanner = false;

        if (showCameraEntrance && adDataReady && fromTo != FromClod) {
            showBanner = true;
            bannerContainer = new FrameLayout(getActivity());
            bannerLayout = new MtbBaseLayout(getActivity());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(getContext(),80f));
            bannerLayout.setLayoutParams(layoutParams);
            bannerLayout.setAdConfigId("image_select_page_banner");
            bannerLayout.setShowCallback(new ShowCallback() {
                @Override
                public void onReport(String element_showtype, boolean isResetTime, int resetHintType, int showTime) {
                    // A reset-time report hides the whole container; any other report shows it.
                    if (isResetTime) {
                        hideView(bannerContainer);
                    } else {
                        showView(bannerContainer);
                    }
                }
            });
            bannerContainer.addView(bannerLayout);
            hideView(bannerContainer);
            gridView.addHeaderView(bannerContainer, null, false);
        }

        return showBanner;
    }

    /**
     * Album mode also stops onStart from loading and is passed to the adapter.
     */
    private boolean isDefaultMode() {
        return fromTo == FromAlbum;
    }

    /**
     * Example: fromTo 0 with showVideo true includes video; fromTo 7 with showVideo true does not.
     */
    private boolean canShowVideo(){
        return isDefaultMode() && showVideo;
    }

    private void loadImages() {
        // Each load gets its own single-thread executor, so loads started back to back can run at
        // the same time; an earlier one still running is cancelled, so only the newest task sets
        // the bucket and delivers its result.
        if (null != task) {
            task.cancel(false);
        }
        task = (LoadImagesTask) new LoadImagesTask().executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Reloads only when the bucket directory's time differs from the last one seen. Example:
     * stored 1000, file now 2000, so it stores 2000 and loads. Because the task also records this
     * time, a refresh right after a load finds no change. Exceptions are printed and ignored.
     */
    @Override
    protected void refresh() {
        if (null != imageBucket) {
            try {
                File file = new File(imageBucket.getBucketPath());
                long modified = file.lastModified();
                if (lastModified != modified) {
                    lastModified = modified;
                    loadImages();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onThumbClick(final int position) {
        // An empty adapter or an out-of-range position is dropped; the preview gets the current
        // bucket.
        if (null != listener && null != adapter && adapter.getCount() > 0) {
            if (position < adapter.getCount()) {
                listener.onImagePreview(imageBucket, (ImageInfo) adapter.getItem(position), position);
            }
        }
    }

    /**
     * albumHelper is set only when the host is an AlbumActivity (see onActivityCreated).
     */
    public void showPreview(final Uri image) {
        albumHelper.removeUri(image);
    }

    /**
     * A null bucket, or one equal to the current bucket, is ignored, so reselecting the shown
     * album starts no reload. Because loadImages cancels the old task while this lock is held,
     * that task's locked isCancelled check cannot overwrite the new bucket.
     */
    public void setBucket(final BucketInfo bucket) {
        synchronized (this) {
            if (null != bucket && !bucket.equals(imageBucket)) {
                imageBucket = bucket;
                pendingScrollToTop = true;
                loadImages();
            }
        }
    }

    /**
     * page is used as a grid position and must be below the grid's count; image and totalPage play
     * no part here.
     */
    public void scrollToImage(final ImageInfo image, final int page, final int totalPage) {
        if (gridView != null && page < gridView.getCount()) {
            gridView.smoothScrollToPosition(page);
        }
    }

    /** False while the camera keeps this album hidden under its preview: taps on the grid are not taken. */
    private boolean albumActive = true;

    /**
     * Only onItemClick reads this flag; thumb clicks through onThumbClick are still taken.
     */
    public void setAlbumActive(boolean active) {
        albumActive = active;
    }

    /**
     * INVISIBLE keeps the grid's layout space, unlike GONE.
     */
    public void setContentVisible(boolean visible) {
        if (gridView != null) {
            gridView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * onAttach replaces this listener when the host implements the interface, and onDetach clears
     * it.
     */
    public void setListener(@Nullable final ImageSelectListener listener) {
        this.listener = listener;
    }

    /**
     * false only empties the adapter. The bucket and lastModified stay the same, so refresh will
     * not reload it until the directory changes.
     */
    public void reload(boolean rebuild) {
        if (rebuild) {
            loadImages();
        } else if (null != adapter) {
            adapter.setItems(new ImageInfo[] {});
        }
    }

    /**
     * Runs one bucket load, showing a WaitingDialog from onPreExecute until the result or a cancel
     * arrives. A null result (bucket or activity gone, or an exception) leaves the adapter's items
     * unchanged.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, ArrayList<ImageInfo>> {
        private WaitingDialog progressDialog;
        /**
         * Guards showProgress: once dismissProgress clears it, a later showProgress builds no
         * dialog.
         */
        private boolean loading;

        @Override
        protected void onPreExecute() {
            loading = true;
            showProgress();
        }

        /**
         * Skipped when UiStateUtils reports dialogs suppressed. The dialog cannot be cancelled by
         * the user, so only dismissProgress closes it. Errors while showing it are printed and
         * swallowed.
         */
        public void showProgress() {
            if (loading && !UiStateUtils.isDialogSuppressed()) {
                try {
                    progressDialog = new WaitingDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected ArrayList<ImageInfo> doInBackground(final Void... params) {
            try {
                if (null != defaultBucket) {
                    BucketInfo newDefaultBucket = MediaStoreBuckets.getBucketById(getActivity(), defaultBucket.getBucketId(), canShowVideo());
                    if (null == newDefaultBucket) {
                        // If the path lookup also fails, defaultBucket becomes null, and
                        // switchToDefaultBucket then does nothing.
                        defaultBucket = MediaStoreBuckets.getBucketByPath(getActivity(), defaultBucket.getBucketPath(), canShowVideo());
                    } else {
                        defaultBucket = newDefaultBucket;
                    }
                }

                if (null != imageBucket) {
                    BucketInfo newImageBucket = MediaStoreBuckets.getBucketById(getActivity(), imageBucket.getBucketId(), canShowVideo());
                    if (null == newImageBucket) {
                        // newImageBucket may still be null here. onPostExecute treats a null
                        // bucket as a reason to call onBack.
                        newImageBucket = MediaStoreBuckets.getBucketByPath(getActivity(), imageBucket.getBucketPath(), canShowVideo());
                    }
                    // setBucket and switchToDefaultBucket cancel this task while holding the same
                    // lock. So a task that sees itself not cancelled here cannot overwrite a
                    // bucket that was chosen later.
                    synchronized (ImageFragment.this) {
                        if (!isCancelled()) {
                            imageBucket = newImageBucket;
                        }
                    }
                }
                // Records the directory time so that refresh reloads only after a later change.
                lastModified = new File(imageBucket.getBucketPath()).lastModified();
                final FragmentActivity activity = getActivity();

                if (null == imageBucket || null == activity) {
                    return null;
                } else {
                    return MediaStoreBuckets.getBucketImages(activity, imageBucket.getBucketId(), canShowVideo(), canLoadImages());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissProgress();
        }

        @Override
        protected void onPostExecute(ArrayList<ImageInfo> result) {
            try {

                dismissProgress();

                if (null != listener && !isHidden() && (null == imageBucket || imageBucket.getBucketId() == 0L)) {
                    listener.onBack();
                    return;
                }
                if (null != adapter && null != result) {
                    adapter.replaceItems(result);
                    if (null != gridView && adapter.getCount() > 0 && pendingScrollToTop) {
                        // Posted so that the selection runs after the grid has taken the new
                        // items. The flag is cleared only once the scroll has run.
                        gridView.post(new Runnable() {
                            @Override
                            public void run() {
                                gridView.setSelection(0);
                                pendingScrollToTop = false;
                            }
                        });
                    }
                }

                if (null != titleView && null != imageBucket) {
                    titleView.setText(imageBucket.getBucketName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Calling it a second time does nothing: a dialog that is not showing is left as it is.
         */
        public void dismissProgress() {
            loading = false;
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

    }

    /**
     * Writes static fields of ImageSelection that outlive this instance: the grid's scroll state
     * and the bucket path. onCreateView restores the scroll only for a bucket with the same path.
     * onDestroy calls this.
     */
    public void saveState() {
        if (null != gridView) {
            try {
                ImageSelection.restoredState = gridView.onSaveInstanceState();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (null != imageBucket && !TextUtils.isEmpty(imageBucket.getBucketPath())) {
            ImageSelection.lastPath = imageBucket.getBucketPath();

        }
    }

    /**
     * Posted so that the scroll state is applied after the grid has laid out with its adapter.
     */
    public void restoreState() {
        if (null != gridView && null != ImageSelection.restoredState) {
            try {
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        gridView.onRestoreInstanceState(ImageSelection.restoredState);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike setBucket, this reloads even when the current bucket already equals the default one.
     */
    public void switchToDefaultBucket() {
        synchronized (this) {
            if (null != defaultBucket) {
                imageBucket = defaultBucket;
                pendingScrollToTop = true;
                loadImages();
            }
        }
    }

    public void stopLoading() {
        // This closes the waiting dialog, not the load; a load still in progress delivers its
        // result as usual.
        if (task != null) {
            task.dismissProgress();
        }
    }

    /**
     * onAddToPuzzle returns whether the image was taken; onItemClick adds it to albumHelper only
     * when that result is true. The load task also calls onBack when the bucket disappears.
     */
    public interface ImageSelectListener {
        public boolean onAddToPuzzle(BucketInfo bucket, ImageInfo image, int currentIndex);

        public void onImagePreview(BucketInfo bucket, ImageInfo image, int currentIndex);

        public void onConfirm();

        public void onBack();

        public void onCancel();
    }

    /**
     * albumHelper comes only from an AlbumActivity host and otherwise stays null. cancelButton was
     * found in onCreateView, which runs before this method, and the intent extra
     * "enable_cancel_button" (default true) sets its visibility.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (AlbumActivity.class.isInstance(getActivity())) {
            albumHelper = ((AlbumActivity) getActivity()).getSelectionManager();
        }

        final boolean enableCancelButton = getActivity().getIntent().getBooleanExtra("enable_cancel_button", true);
        if (!enableCancelButton) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A host that implements the interface becomes the listener and replaces any listener set
     * earlier.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ImageSelectListener) {
            listener = (ImageSelectListener) activity;
        }
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        // The right toolbar button and the empty-grid image both confirm.
        if (id == AppResources.id.btn_toolbar_right_navi || id == AppResources.id.album_empty_view) {
            if (null != listener) {
                listener.onConfirm();
            }
        } else if (id == AppResources.id.btn_back) {
            if (null != listener) {
                listener.onBack();
            }
        } else if (id == AppResources.id.btn_cancel) {
            if (null != listener) {
                listener.onCancel();
            }
        }
    }

    /**
     * Saved state takes priority over the arguments. On first creation both buckets come from the
     * same argument. The four flag keys are shared with the arguments, while the buckets and
     * fromTo are stored under separate Save keys.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            imageBucket = savedInstanceState.getParcelable(SaveImageBucket);
            defaultBucket = savedInstanceState.getParcelable(SaveDefaultBucket);
            fromTo = savedInstanceState.getInt(SaveFromTo, 1);
            showCameraEntrance = savedInstanceState.getBoolean(ShowCameraEntrance, true);
            adDataReady = savedInstanceState.getBoolean(AdDataReady, false);
            showVideo = savedInstanceState.getBoolean(NeedShowVideo, false);
            fitStatusBar = savedInstanceState.getBoolean(NeedFitStatusBar, false);
        } else {
            imageBucket = getArguments().getParcelable(DefaultImageBucket);
            defaultBucket = getArguments().getParcelable(DefaultImageBucket);
            fromTo = getArguments().getInt(FromTo, 1);
            showCameraEntrance = getArguments().getBoolean(ShowCameraEntrance, true);
            adDataReady = getArguments().getBoolean(AdDataReady, false);
            showVideo = getArguments().getBoolean(NeedShowVideo, false);
            fitStatusBar = getArguments().getBoolean(NeedFitStatusBar, false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.layout.fragment_thumb, container, false);
        v.setBackgroundDrawable(null);

        ImageView emptyView;
        final boolean showTake = showCameraEntrance && fromTo != FromClod;
        gridView = (GridViewWithHeaderAndFooter) v.findViewById(AppResources.id.grid_thumbs);

        // With no banner the grid gets thumbnail spacing at top and bottom. FromClod never has a
        // banner, so the next block replaces that padding with a larger bottom value.
        if (!initBanner()) {
            int padding;
            padding = getResources().getDimensionPixelSize(AppResources.dimen.image_thumbnail_spacing);
            gridView.setPadding(0, padding, 0, padding);
        }

        if (fromTo == FromClod) {
            int padding = getResources().getDimensionPixelSize(AppResources.dimen.image_thumbnail_spacing);
            int paddingBootom = getResources().getDimensionPixelSize(AppResources.dimen.cloud_filter_bottom_fragment_height);
            gridView.setPadding(0, padding, 0, paddingBootom);
        }


        emptyView = (ImageView) v.findViewById(AppResources.id.album_empty_view);
        emptyView.setOnClickListener(this);
        gridView.setEmptyView(emptyView);

        adapter = new ImageGridAdapter(isDefaultMode());
        adapter.setOnThumbClickListener(this);

        // showTake (camera entrance shown and not FromClod) gives the adapter a row offset of 1.
        if (showTake) {
            adapter.setRowOffset(1);
        } else {
            adapter.setRowOffset(0);
        }

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(getScrollListener());

        if (!TextUtils.isEmpty(ImageSelection.lastPath) && null != imageBucket && ImageSelection.lastPath.equals(imageBucket.getBucketPath())) {
            restoreState();
        }

        v.findViewById(AppResources.id.btn_back).setOnClickListener(this);

        cancelButton = v.findViewById(AppResources.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        View rightNaviButton = v.findViewById(AppResources.id.btn_toolbar_right_navi);
        // INVISIBLE rather than GONE keeps the toolbar layout in place.
        if (showCameraEntrance) {
            rightNaviButton.setVisibility(View.VISIBLE);
            rightNaviButton.setOnClickListener(this);
        } else {
            rightNaviButton.setVisibility(View.INVISIBLE);
        }
        titleView = (TextView) v.findViewById(AppResources.id.tv_toolbar_title);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (fitStatusBar && DeviceChecks.supportsTranslucentStatusBar()) {
            StatusBarUtils.addStatusBarPadding((ViewGroup) view.findViewById(AppResources.id.topbar));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveState();
        if (bannerLayout != null) {
            bannerLayout.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (bannerLayout != null) {
                bannerLayout.refresh();
                PVEntity pvEntity = new PVEntity();
                pvEntity.page_type = "1";
                pvEntity.page_id = "ImageFragment";
                pvEntity.launch_type = -1;
                AdReporter.AdDataReporter.report(pvEntity);
            }
        } else {
            if (bannerLayout != null) {
                bannerLayout.release();
            }
            hideView(bannerContainer);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (albumActive && position < adapter.getCount()) {
            ImageInfo image = (ImageInfo) adapter.getItem(position);
            final Uri uri = image.getUri();

            if (null == albumHelper) {
                listener.onAddToPuzzle(imageBucket, image, position);
                return;
            }

            // When the selection is full, a toast is shown. Otherwise only a valid image that the
            // listener accepted is added to albumHelper with its view, and an event is logged.
            if (albumHelper.canAddMore() && null != listener) {
                boolean added = listener.onAddToPuzzle(imageBucket, image, position);
                if (ImageLoadUtils.isValidImage(image.getImagePath()) && added) {
                    albumHelper.addImageView(uri, view);
                    EventLogger.logEvent(StatEvents.ADD_PICTURE, "添加方式", "点击小图添加");
                }
            } else {
                ToastUtil.show(BaseApplication.getApplication(), BaseApplication.getApplication().getString(AppResources.MaterialCenterStrings.has_choosen_9));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerLayout != null) {
            bannerLayout.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerLayout != null) {
            bannerLayout.resume(getActivity());
            boolean hidden = isHidden();
            if (isAdded() && !hidden && !AdDataManager.PageFilter.shouldSkipResume(getActivity().getClass().getSimpleName())) {
                bannerLayout.refresh();
                PVEntity pvEntity = new PVEntity();
                pvEntity.page_type = "1";
                pvEntity.page_id = "ImageFragment";
                pvEntity.launch_type = -1;
                AdReporter.AdDataReporter.report(pvEntity);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(SaveImageBucket, imageBucket);
        outState.putParcelable(SaveDefaultBucket, defaultBucket);
        outState.putInt(SaveFromTo, fromTo);
        outState.putBoolean(ShowCameraEntrance, showCameraEntrance);
        outState.putBoolean(AdDataReady, adDataReady);
        outState.putBoolean(NeedShowVideo, showVideo);
        outState.putBoolean(NeedFitStatusBar, fitStatusBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bannerLayout != null) {
            bannerLayout.start(getActivity());
        }
        if (!isDefaultMode()) {
            loadImages();
        }
    }

    @Override
    public void onStop() {
        if (!AdDataManager.PageFilter.shouldSkipStop(getActivity().getClass().getSimpleName()) && bannerLayout != null) {
            bannerLayout.stop();
        }
        super.onStop();
    }

    private boolean fitStatusBar = false;
    /**
     * Album mode; newInstance(bucket, showVideo) always uses it.
     */
    private static final int FromAlbum = 0;
    /**
     * Compared against fromTo in initBanner and onCreateView.
     */
    private static final int FromClod = 7;
    /**
     * Set only in onActivityCreated, from an AlbumActivity host.
     */
    private ImageSelection albumHelper = null;
    private View cancelButton = null;
    private static final String NeedFitStatusBar = "NeedFitStatusBar";
    private static final String SaveImageBucket = "SaveImageBucket";
    private static final String SaveDefaultBucket = "SaveDefaultBucket";
    /**
     * Key for the factory argument; saved state uses SaveImageBucket and SaveDefaultBucket
     * instead.
     */
    private static final String DefaultImageBucket = "DefaultImageBucket";
    private static final String SaveFromTo = "SaveFromTo";
    private static final String FromTo = "FromTo";
    private static final String ShowCameraEntrance = "key_show_camera_entrance";
    private static final String NeedShowVideo = "NeedShowVideo";
    private static final String AdDataReady = "key_ad_data_ready";

}
