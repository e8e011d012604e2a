/*
 * Shows the images of one bucket full screen in a ViewPager, with a page-counter title and a
 * bottom action that either opens a menu chosen by mode or adds the current image to a multiple
 * selection. The host must implement GalleryListener and drives the fragment through setBucket and
 * switchBucket. ImageLoadTask looks the bucket up again by id or merged path, loads its images in
 * the background, and rebuilds the pager adapter on the main thread. The bucket field is shared
 * between the main thread and the task's thread, and is replaced under the fragment's monitor.
 * refresh reloads when the folder timestamp differs from the one recorded by the last load.
 */
package com.renvozo.album2.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.album2.adapter.ImagePagerAdapter;
import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.stat.StatEvents;
import com.renvozo.album2.util.ClickFilter;
import com.renvozo.album2.util.MediaStoreBuckets;
import com.renvozo.resources.AppResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.widget.WaitingDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

public class GalleryFragment extends BaseGridFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private ImagePagerAdapter imageAdapter;
    private BucketInfo bucket;
    /**
     * -1 never equals a File.lastModified result, which is 0 for a missing folder, so the first
     * refresh with a bucket reloads unless a load has already recorded the time.
     */
    private long lastModified = -1;
    private ImageInfo currentImage;
    private TextView titleView;
    private View backButton;
    /**
     * Zero-based page index, pulled into the bucket's range by clampPage.
     */
    private int currentPage;
    private GalleryListener listener;
    private int fromTo;
    /**
     * Copied from the host's multiple-selection flag in onAttach; true shows the add button and
     * removes the advance menu.
     */
    private boolean inAlbum = false;
    private boolean hideAdd = false;
    private Button addButton;
    /**
     * Selection manager of the host AlbumActivity, set in onActivityCreated; the add button asks
     * it whether more images fit.
     */
    private ImageSelection selector = null;
    private View cancelButton = null;
    private boolean showCameraEntrance = true;

    public static GalleryFragment newInstance(int fromTo, boolean showCameraEntrance) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt("FromTo", fromTo);
        args.putBoolean("key_show_camera_entrance", showCameraEntrance);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A negative page becomes 0 and a page past the end becomes the last index, so page 12 in a
     * 10-image bucket becomes 9. With no bucket only the lower bound applies, and a bucket count
     * of 0 turns page 0 into -1.
     */
    private void clampPage() {
        if (currentPage < 0) {
            currentPage = 0;
        } else if (bucket != null && currentPage >= bucket.getCount()) {
            currentPage = bucket.getCount() - 1;
        }
    }

    /**
     * Each call gets a fresh single-thread executor, so loads can overlap, and the one whose
     * onPostExecute runs last sets the pager.
     */
    private void loadImages() {
        new ImageLoadTask().executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Uses the folder time recorded by the last load; for example, recorded 1000 and now 1500
     * stores 1500 before reloading, so a second refresh before that load ends does not start
     * another.
     */
    @Override protected void refresh() {
        if (bucket != null) {
            long lastModified = new File(bucket.getBucketPath()).lastModified();
            if (this.lastModified != lastModified) {
                this.lastModified = lastModified;
                loadImages();
            }
        }
    }

    /**
     * Ignores null and the same instance; a different instance, even an equal one, resets the
     * page, clamps it against the new bucket's count and starts a load.
     */
    public void setBucket(BucketInfo newBucket, int newPage) {
        synchronized (this) {
            if (newBucket != null && bucket != newBucket) {
                bucket = newBucket;
                currentPage = newPage;
                clampPage();
                loadImages();
            }
        }
    }

    /**
     * An equal bucket only moves the pager to the clamped page without loading; any other goes
     * through setBucket. The monitor is reentrant, so the nested synchronized block in setBucket
     * does not block. Needs onCreateView to have set viewPager.
     */
    public void switchBucket(BucketInfo newBucket, int newPage) {
        synchronized (this) {
            if (newBucket != null) {
                if (newBucket.equals(bucket)) {
                    currentPage = newPage;
                    clampPage();
                    viewPager.setCurrentItem(currentPage, false);
                } else {
                    setBucket(newBucket, newPage);
                }
            }
        }
    }

    /**
     * Callback from parent activity
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // selector stays null when the host is not an AlbumActivity.
        if (AlbumActivity.class.isInstance(getActivity())) {
            selector = ((AlbumActivity) getActivity()).getSelectionManager();
        }
        boolean enableCancel = getActivity().getIntent().getBooleanExtra("enable_cancel_button", true);
        if (!enableCancel) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback from activity
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        // These flags are read at attach time, before onCreateView uses inAlbum.
        if (activity instanceof AlbumActivity) {
            inAlbum = ((AlbumActivity) activity).isMultipleSelected();
            hideAdd = ((AlbumActivity) activity).isReplace();
        }

        try {
            // Any activity that does not implement GalleryListener fails here with a
            // ClassCastException.
            listener = (GalleryListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SceneChangeListener");
        }
    }

    @Override public void onClick(View v) {
        // Clicks that ClickFilter judges too soon after the previous one are dropped for every
        // button.
        if (ClickFilter.isFastClick()) {
            return;
        }

        int id = v.getId();

        if (id == AppResources.Ids.btn_toolbar_right_navi) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == AppResources.Ids.btn_back) {
            if (listener != null) {
                listener.onBack2();
            }
        } else if (id == AppResources.Ids.ll_advance_process_menu) {
            // Every fromTo value takes the default branch, so every mode calls onAdvanceMenu with
            // the current image.
            switch (fromTo) {
                default:
                    if (listener != null) {
                        listener.onAdvanceMenu(currentImage);
                    }
                    break;
            }

        } else if (id == AppResources.Ids.add_to_puzzle) {
            // When the selection is full a toast is shown instead; the add event is logged only
            // when the listener reports the add succeeded.
            if (selector.canAddMore() && listener != null) {
                if (listener.onAddToPuzzle(bucket, currentImage, currentPage)) {
                    EventLogger.logEvent(StatEvents.ADD_PICTURE, "添加方式", "大图页确认添加");
                }
            } else if (!selector.canAddMore()) {
                ToastUtil.show(BaseApplication.getApplication(), BaseApplication.getApplication().getString(AppResources.MaterialCenterStrings.has_choosen_9));
            }
        } else if (id == AppResources.Ids.btn_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore brings back the bucket, page and image, while a first creation leaves them unset
        // until setBucket is called.
        if (savedInstanceState != null) {
            bucket = savedInstanceState.getParcelable("SaveCurrentBucket");
            currentPage = savedInstanceState.getInt("SaveCurrentPage");
            currentImage = savedInstanceState.getParcelable("SaveCurrentImage");
            fromTo = savedInstanceState.getInt("SaveFromTo", 1);
            showCameraEntrance = savedInstanceState.getBoolean("key_show_camera_entrance", true);
        } else {
            fromTo = getArguments().getInt("FromTo", 1);
            showCameraEntrance = getArguments().getBoolean("key_show_camera_entrance", true);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layouts.fragment_gallery, container, false);
        viewPager = (ViewPager) view.findViewById(AppResources.Ids.vp_gallery);
        // Keeps two pages on each side alive, with an 8 dp gap, converted to pixels, between
        // pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(DensityUtils.dip2px(getActivity(), 8.0F));
        viewPager.setOnPageChangeListener(this);
        backButton = view.findViewById(AppResources.Ids.btn_back);
        backButton.setOnClickListener(this);
        cancelButton = view.findViewById(AppResources.Ids.btn_cancel);
        cancelButton.setOnClickListener(this);

        View rightNaviButton = view.findViewById(AppResources.Ids.btn_toolbar_right_navi);
        if (showCameraEntrance) {
            rightNaviButton.setVisibility(View.VISIBLE);
            rightNaviButton.setOnClickListener(this);
        } else {
            rightNaviButton.setVisibility(View.INVISIBLE);
        }
        titleView = (TextView) view.findViewById(AppResources.Ids.tv_toolbar_title);

        LinearLayout advanceButton = (LinearLayout) view.findViewById(AppResources.Ids.ll_advance_process_menu);
        advanceButton.setOnClickListener(this);

        // The advance-menu label depends on fromTo: 0 and 9 share the camera label, 3 and 5 the
        // puzzle label, 6 to 8 the choose-picture label, and unlisted values keep the mode-1 label
        // set here.
        String menuName = getString(AppResources.MaterialCenterStrings.share_2beauty_1icon);
        switch (fromTo) {
            case 0:
                menuName = getString(AppResources.MaterialCenterStrings.album_open_camera);
                break;
            case 1:
                menuName = getString(AppResources.MaterialCenterStrings.share_2beauty_1icon);
                break;
            case 2:
                menuName = getString(AppResources.MaterialCenterStrings.share_2hairdressing_1icon);
                break;
            case 3:
            case 5:
                menuName = getString(AppResources.MaterialCenterStrings.album_continue_puzzle);
                break;
            case 4:
                menuName = getString(AppResources.MaterialCenterStrings.album_open_grid);
                break;
            case 6:
            case 7:
            case 8:
                menuName = getString(AppResources.MaterialCenterStrings.choose_pic);
                break;
            case 9:
                menuName = getString(AppResources.MaterialCenterStrings.album_open_camera);
                break;
        }
        TextView menuText = (TextView) advanceButton.findViewById(AppResources.Ids.advance_function_name);
        menuText.setText(menuName);

        addButton = (Button) view.findViewById(AppResources.Ids.add_to_puzzle);
        addButton.setOnClickListener(this);

        // In multiple selection the advance menu is removed and the add button shown; otherwise
        // the add button stays INVISIBLE.
        if (inAlbum) {
            advanceButton.setVisibility(View.GONE);
        }
        addButton.setVisibility(inAlbum ? View.VISIBLE : View.INVISIBLE);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override public void onPageScrollStateChanged(int state) {
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Sets the 1-based counter, so position 2 in a 10-image bucket shows 3/10, and sets
     * currentImage; the listener hears only of a real change of index. Uses imageAdapter, which
     * exists only after a load has finished.
     */
    @Override public void onPageSelected(int position) {
        if (bucket != null) {
            boolean changed = currentPage != position;
            currentPage = position;
            titleView.setText((position + 1) + "/" + bucket.getCount());
            currentImage = imageAdapter.getImage(position);
            if (changed && listener != null) {
                listener.onPageChanged(currentImage, position, bucket.getCount());
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SaveFromTo", fromTo);
        outState.putParcelable("SaveCurrentBucket", bucket);
        outState.putInt("SaveCurrentPage", currentPage);
        outState.putParcelable("SaveCurrentImage", currentImage);
        outState.putBoolean("key_show_camera_entrance", showCameraEntrance);
    }

    /**
     * Loads on every start, whether or not a bucket has been set.
     */
    @Override public void onStart() {
        super.onStart();
        loadImages();
    }

    /**
     * Host callbacks for the toolbar buttons, the advance menu, page changes, an empty bucket and
     * adding the current image; onAddToPuzzle returns whether the add was accepted.
     */
    public interface GalleryListener {
        void onConfirm();

        void onCancel();

        void onBack2();

        void onAdvanceMenu(ImageInfo currentImage);

        void onPageChanged(ImageInfo image, int index, int total);

        void onEmpty();

        boolean onAddToPuzzle(BucketInfo bucket, ImageInfo currentImage, int currentPage);
    }

    /**
     * Shows a blocking dialog, loads the images of the current bucket in the background, then
     * rebuilds the pager or reports an empty bucket.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, List<ImageInfo>> {
        private WaitingDialog progressDialog;

        @Override protected List<ImageInfo> doInBackground(Void... params) {
            try {
                BucketInfo requested;
                synchronized (GalleryFragment.this) {
                    requested = bucket;
                }
                if (requested != null) {
                    // Looks the bucket up again by id. If that fails, it looks it up by path as a
                    // merged bucket, and that lookup may set bucket to null. The result is stored
                    // only if the bucket has not been switched in the meantime.
                    BucketInfo mergedBucket = MediaStoreBuckets.getBucketById(getActivity(), requested.getBucketId(), false);
                    if (mergedBucket == null) {
                        mergedBucket = MediaStoreBuckets.getMergedBucketByPath(getActivity(), requested.getBucketPath(), false);
                    }
                    synchronized (GalleryFragment.this) {
                        if (bucket == requested) {
                            bucket = mergedBucket;
                        }
                    }
                }

                try {
                    // Records the folder time so refresh does not reload for the same state; a
                    // failure here is printed and the load goes on.
                    lastModified = new File(bucket.getBucketPath()).lastModified();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bucket != null) {
                    return MediaStoreBuckets.getBucketImages(BaseApplication.getApplication(), bucket.getBucketId(), false, canLoadImages());
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Debug.logError("FragmentGallery", e.toString());
            }
            return null;
        }

        @Override protected void onPostExecute(List<ImageInfo> result) {
            showImages(result);
        }

        protected void showImages(List<ImageInfo> images) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // A missing bucket, or one with id 0, goes to onEmpty while the fragment is visible,
            // and the pager is then left untouched.
            if (listener != null && !isHidden() && (bucket == null || bucket.getBucketId() == 0)) {
                listener.onEmpty();
            } else {
                if (bucket != null && backButton != null && titleView != null) {
                    clampPage();
                    titleView.setText((currentPage + 1) + "/" + bucket.getCount());
                }

                // A fresh adapter is built on every load, but it is attached only when both the
                // pager and the image list exist.
                imageAdapter = new ImagePagerAdapter();

                if (viewPager != null && images != null) {
                    imageAdapter.addItems(images);
                    viewPager.setAdapter(imageAdapter);
                    viewPager.setCurrentItem(currentPage, false);
                }

                // Page 0 is selected by hand so the title and currentImage are set for it too;
                // since currentPage is already 0, onPageSelected sees no change and does not
                // notify the listener.
                if (currentPage == 0 && imageAdapter.getCount() > 0) {
                    onPageSelected(0);
                }
            }
        }

        @Override protected void onPreExecute() {
            // Unlike the album list's task, this dialog is shown on every load with no guard;
            // showImages dismisses it.
            progressDialog = new WaitingDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

}
