/*
 * Shows the media-store albums (buckets) in a list and passes taps on rows, back, cancel, the
 * right toolbar button and the empty view to a BucketListener. That listener is the host activity
 * when it implements the interface, or one given to setListener. BucketLoadTask loads on a
 * background thread: it first looks up defaultBucket again by id, then by path as a merged bucket,
 * then fetches the full list. On the main thread it replaces the adapter items and shows or hides
 * the empty view. Creation options travel in the arguments bundle and go through saved state, and
 * refresh reloads when any bucket folder's timestamp has changed.
 */
package com.renvozo.album2.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.album2.adapter.AlbumListAdapter;
import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.util.MediaStoreBuckets;
import com.renvozo.resources.AppResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.device.DeviceChecks;
import com.renvozo.library.uxkit.util.insets.StatusBarUtils;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.util.DialogGuard;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

public class BucketListFragment extends BaseGridFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Bucket passed in at creation; the load task replaces it with the bucket found by either
     * lookup, so after a load it may be a different instance.
     */
    private BucketInfo defaultBucket;
    /**
     * Caller mode read from FromTo; 0, which the video overload always sets, stops onStart from
     * loading, so such callers must call loadBuckets themselves.
     */
    private int fromTo;
    private boolean needShowVideo = false;
    private boolean needFitStatusBar = false;
    private View backButton = null;
    private View cancelButton = null;
    private boolean backEnabled = true;
    private BucketListener listener;
    private ListView listView;
    private View emptyView;
    private AlbumListAdapter adapter;
    private BucketInfo selectedBucket;
    /**
     * Last non-null list from the load task; it stays null until the first load finishes, and
     * while null refresh does nothing.
     */
    private List<BucketInfo> buckets;
    /**
     * Most recently started load; showLoading acts only on this one.
     */
    private BucketLoadTask loadTask;
    private boolean showCameraEntrance = true;

    /**
     * These keys must match the ones read in onCreate; the defaults there (FromTo 1, camera
     * entrance true) apply only when a key is absent.
     */
    public static BucketListFragment newInstance(BucketInfo defaultBucket, int fromTo, boolean showCameraEntrance) {

        Bundle args = new Bundle();
        args.putParcelable("DefaultBucket", defaultBucket);
        args.putInt("FromTo", fromTo);
        args.putBoolean("key_show_camera_entrance", showCameraEntrance);

        BucketListFragment fragment = new BucketListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picker variant: fromTo is forced to 0 so onStart does not load, the camera entrance is
     * hidden, and status bar fitting is decided now from the device check and then kept through
     * saved state.
     */
    public static BucketListFragment newInstance(BucketInfo defaultBucket, boolean needShowVideo) {

        Bundle args = new Bundle();
        args.putParcelable("DefaultBucket", defaultBucket);
        args.putInt("FromTo", 0);
        args.putBoolean("key_show_camera_entrance", false);
        args.putBoolean("NeedShowVideo", needShowVideo);
        args.putBoolean("NeedFitStatusBar", DeviceChecks.needFitStatusBar());

        BucketListFragment fragment = new BucketListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Walks every bucket, filling a missing bucket path from the parent folder of its thumbnail,
     * then compares the folder's lastModified with the stored time. Any mismatch sets changed, and
     * a single reload runs after the loop; for example a stored 1000 against a folder now at 2000
     * reloads, while all-equal times reload nothing. An exception, such as from a null thumbnail
     * path, ends the walk and is only printed.
     */
    @Override protected void refresh() {
        if (buckets == null) {
            return;
        }

        int i = 0;
        int size = buckets.size();

        try {
            boolean changed = false;
            for (; i < size; i++) {
                if (buckets.get(i).getBucketPath() == null) {
                    buckets.get(i).setBucketPath(new File(buckets.get(i).getThumbPath()).getParent());
                }

                if (buckets.get(i).getBucketPath() != null) {
                    File bucketFile = new File(buckets.get(i).getBucketPath());
                    // The stored date is overwritten every time, so the next refresh compares
                    // against this value and does not detect the same change twice.
                    changed |= buckets.get(i).getDateModified() != bucketFile.lastModified();
                    buckets.get(i).setDateModified(bucketFile.lastModified());
                }
            }

            if (changed) {
                loadBuckets();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** False while the camera keeps this album hidden under its preview: taps on the list are not taken. */
    private boolean albumActive = true;

    public void setAlbumActive(boolean active) {
        albumActive = active;
    }

    public void setListener(@Nullable BucketListener listener) {
        this.listener = listener;
    }

    /**
     * Each call creates a new task on its own single-thread executor, so overlapping calls run
     * side by side and the one finishing last sets buckets.
     */
    public void loadBuckets() {
        loadTask = new BucketLoadTask();
        loadTask.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Shows the waiting dialog only while the current task is still loading; before any load, or
     * after it finishes, this does nothing.
     */
    public void showLoading() {
        if (loadTask != null) {
            loadTask.showDialog();
        }
    }

    /**
     * Callback from parent activity
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //是否启用返回键
        backEnabled = getActivity().getIntent().getBooleanExtra("back_enable", true);
        // Needs onCreateView to have set backButton and cancelButton. A hidden back button is
        // INVISIBLE and keeps its space, while a disabled cancel button is GONE.
        if (backEnabled) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
        //是否启用取消键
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
        // A listener set earlier through setListener is replaced only when the activity implements
        // BucketListener; onDetach clears it either way.
        if (activity instanceof BucketListener) {
            listener = (BucketListener) activity;
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();

        if (id == AppResources.Ids.btn_back) {
            if (listener != null) {
                listener.onBack3();
            }
        } else if (id == AppResources.Ids.btn_toolbar_right_navi || id == AppResources.Ids.album_empty_view) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == AppResources.Ids.btn_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore both buckets come from saved state, so the selection may differ from the
        // default; on first creation the selection starts as the default bucket.
        if (savedInstanceState != null) {
            selectedBucket = savedInstanceState.getParcelable("SaveSelectedBucket");
            defaultBucket = savedInstanceState.getParcelable("SaveDefaultBucket");
            fromTo = savedInstanceState.getInt("SaveFromTo", 1);
            showCameraEntrance = savedInstanceState.getBoolean("key_show_camera_entrance", true);
            needShowVideo = savedInstanceState.getBoolean("NeedShowVideo", false);
            needFitStatusBar = savedInstanceState.getBoolean("NeedFitStatusBar", false);
        } else {
            selectedBucket = getArguments().getParcelable("DefaultBucket");
            defaultBucket = selectedBucket;
            fromTo = getArguments().getInt("FromTo", 1);
            showCameraEntrance = getArguments().getBoolean("key_show_camera_entrance", true);
            needShowVideo = getArguments().getBoolean("NeedShowVideo", false);
            needFitStatusBar = getArguments().getBoolean("NeedFitStatusBar", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layouts.fragment_bucket, container, false);
        listView = (ListView) view.findViewById(AppResources.Ids.album_list);
        emptyView = view.findViewById(AppResources.Ids.album_empty_view);
        listView.setOnItemClickListener(this);
        adapter = new AlbumListAdapter();
        listView.setAdapter(adapter);
        backButton = view.findViewById(AppResources.Ids.btn_back);
        backButton.setOnClickListener(this);
        cancelButton = view.findViewById(AppResources.Ids.btn_cancel);
        cancelButton.setOnClickListener(this);
        TextView title = (TextView) view.findViewById(AppResources.Ids.tv_toolbar_title);
        title.setText(AppResources.MaterialCenterStrings.album_name);

        View rightNaviButton = view.findViewById(AppResources.Ids.btn_toolbar_right_navi);
        // With the camera entrance off, the right button stays INVISIBLE with no listener and the
        // empty view gets no click handler, so neither can reach onConfirm.
        if (showCameraEntrance) {
            emptyView.setOnClickListener(this);
            rightNaviButton.setVisibility(View.VISIBLE);
            rightNaviButton.setOnClickListener(this);
        } else {
            rightNaviButton.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!albumActive) {
            return;
        }
        // The tapped row's bucket becomes the selection that onSaveInstanceState keeps, then goes
        // to the listener.
        selectedBucket = (BucketInfo) parent.getItemAtPosition(position);
        listener.onBucketSelected(selectedBucket);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("SaveSelectedBucket", selectedBucket);
        outState.putParcelable("SaveDefaultBucket", defaultBucket);
        outState.putInt("SaveFromTo", fromTo);
        outState.putBoolean("key_show_camera_entrance", showCameraEntrance);
        outState.putBoolean("NeedShowVideo", needShowVideo);
        outState.putBoolean("NeedFitStatusBar", needFitStatusBar);
    }

    @Override public void onStart() {
        super.onStart();

        // Mode 0 skips the automatic load on every start.
        if (fromTo != 0) {
            loadBuckets();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fitting happens only when both the stored flag and the device check at this moment are
        // true.
        if (needFitStatusBar) {
            final boolean isHuawei = DeviceChecks.needFitStatusBar();
            if (isHuawei) {
                ViewGroup viewGroup = (ViewGroup) view.findViewById(AppResources.Ids.topbar);
                StatusBarUtils.fitStatusBar(viewGroup);
            }
        }
    }

    /**
     * Implemented by the host to receive bucket taps and toolbar actions; onConfirm serves both
     * the right toolbar button and the empty view.
     */
    public interface BucketListener {
        void onBucketSelected(BucketInfo bucketInfo);

        void onConfirm();

        void onCancel();

        void onBack3();
    }

    /**
     * Runs its query on the executor thread and updates views on the main thread; defaultBucket is
     * written from the background thread, while buckets is written only in onPostExecute.
     */
    private class BucketLoadTask extends AsyncTask<Void, Void, List<BucketInfo>> {
        private WaitingDialog progressDialog;

        /**
         * True from onPreExecute until dismissDialog, so a showDialog call after the result has
         * arrived does nothing.
         */
        private boolean loading;

        @Override protected List<BucketInfo> doInBackground(Void... params) {
            BucketInfo temp = null;
            // The merged lookup runs only when the id lookup returns null, and defaultBucket is
            // left unchanged if both return null.
            if (defaultBucket != null) {
                // get the bucket of defaultBucket
                temp = MediaStoreBuckets.getBucketById(BaseApplication.getApplication(), defaultBucket.getBucketId(), needShowVideo);
                if (temp == null) {
                    // if failed, get the merged bucket
                    BucketInfo bucket = MediaStoreBuckets.getMergedBucketByPath(BaseApplication.getApplication(), defaultBucket.getBucketPath(), needShowVideo);
                    if (bucket != null) {
                        defaultBucket = bucket;
                    }
                } else {
                    defaultBucket = temp;
                }
            }
            // The list fetch does not depend on the lookups above; they only update defaultBucket.
            return MediaStoreBuckets.getBuckets(BaseApplication.getApplication(), needShowVideo, canLoadImages());
        }

        public void showDialog() {
            // Skips when not loading, when DialogGuard blocks dialogs, or when a dialog is already
            // showing, so repeated calls do not stack dialogs. Errors while creating or showing
            // the dialog are printed and ignored.
            if (loading && !DialogGuard.isBlocked() && (progressDialog == null || !progressDialog.isShowing())) {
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

        @Override protected void onPostExecute(List<BucketInfo> result) {
            showBuckets(result);
        }

        protected void showBuckets(List<BucketInfo> result) {
            // A null result keeps the previous list and adapter contents, while an empty list
            // replaces them.
            if (adapter != null && result != null) {
                buckets = result;
                adapter.replaceItems(buckets);
            }
            // The dialog is dismissed before the empty check, so it closes whether or not the
            // result is usable.
            dismissDialog();
            // Null and empty results both show the empty view.
            if (result == null || result.size() == 0) {
                if (listView != null && emptyView != null) {
                    listView.setEmptyView(emptyView);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }

        public void dismissDialog() {
            loading = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override protected void onPreExecute() {
            loading = true;
            showDialog();
        }

    }
}
