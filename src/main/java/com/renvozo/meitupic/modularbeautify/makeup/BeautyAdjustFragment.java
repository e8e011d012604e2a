/*
 * Lets the user drag the landmark points of one face on a MultiFaceView through a
 * MakeupPointLayer, with up to ten undo steps and a redo list. newInstance stores the face index
 * and pupil flag, onCreate reads them, and onCreateView builds the views and then loads that
 * face's points from FaceInfoManager. Each finished drag runs an UpdateMakeupTask, which snapshots
 * the previous state, writes the new points back to FaceInfoManager, and asks the host activity,
 * as MakeUpListener, to refresh its preview. Cancel restores the points saved at load time through
 * SaveMakeupTask, and OK reports makeupChanged to the host.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.framework.common.HelpLauncher;
import com.renvozo.meitupic.modularbeautify.FaceInfoManager;
import com.renvozo.meitupic.modularbeautify.LandmarkPoint;
import com.renvozo.meitupic.modularbeautify.R;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.view.MultiFaceBaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyAdjustFragment extends Fragment implements View.OnClickListener,
        MakeupPointLayer.SelectionListener,
        MultiFaceBaseView.BeautyMakeupViewListener {
    public static String TAG = "BeautyAdjustFragment";
    /**
     * Which face's landmarks in FaceInfoManager are edited; onCreate reads it from the "face"
     * argument and otherwise leaves it at 0.
     */
    private int faceIndex = 0;
    /**
     * Read from "isEyePupil" and handed to makeupManager.setUseSubset before the points are set.
     */
    private boolean eyePupil = false;

    //编辑3D点界面相关成员
    private UpdateMakeupTask updateTask;//更新脸部
    private SaveMakeupTask saveTask;
    private ApplyScaleTask scaleTask;
    /**
     * Merged landmark map for the face; recordMakeup overlays each non-null normalized point on it
     * and publishes the result.
     */
    private HashMap<String, LandmarkPoint> makeupMap = new HashMap<>();
    /**
     * Copy taken at load time, which cancel writes back when makeupChanged is set.
     */
    private HashMap<String, LandmarkPoint> savedMakeupMap = new HashMap<>();
    /**
     * Snapshot of the points currently shown; a recording update pushes it onto undoStack before
     * replacing it, and undo moves it onto redoStack.
     */
    HashMap<String, LandmarkPoint> currentMakeup = new HashMap<>();
    /**
     * Oldest snapshot at index 0 and newest at the end, capped at maxHistory entries.
     */
    private ArrayList<HashMap<String, LandmarkPoint>> undoStack = new ArrayList<>();
    private ArrayList<HashMap<String, LandmarkPoint>> redoStack = new ArrayList<>();
    private Bitmap originalBitmap;//原图
    private ImageView backButton;//左上角返回
    private ImageView nextButton;//左上角下一步

    /**
     * Set by onPointSelected; decides whether cancel restores savedMakeupMap, and OK passes it to
     * onAdjustFinished.
     */
    private boolean makeupChanged = false;

    /**
     * True from onPointSelected until onPointCleared; while it is set, onClick ignores every
     * button.
     */
    private boolean locked = false;
    private MakeUpListener makeUpListener;
    private MakeupPointLayer makeupManager;
    private MultiFaceView faceView;
    private Bitmap tempBitmapA, tempBitmapB;
    private boolean enabled = true;
    /**
     * When the stack already holds 10 entries, the oldest is dropped before a new one is added.
     */
    private int maxHistory = 10;
    private boolean operable = true;

    private List<MaskBean> maskBeans = new ArrayList<>();

    private List<MaskBean> pendingMaskBeans = new ArrayList<>();
    /**
     * When true, OK asks for updatePreview(0) before onApplyBegin.
     */
    private boolean delayUpdate = false;
    /**
     * Chooses the zoom target in ApplyScaleTask: 2 zooms to the nose at 0.5, 5 to the mouth at 0.8
     * and 4 to the left eye at 0.8, and any other value leaves the view as it is.
     */
    private int faceMode = 2;
    /**
     * Any entry here makes SaveMakeupTask report a change.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    private int[] tabTypes = new int[]{5, 7, 11, 10};


    /**
     * The values go into the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can read them back.
     */
    public static BeautyAdjustFragment newInstance(int faceIndex, boolean pupil) {

        BeautyAdjustFragment instance = new BeautyAdjustFragment();
        Bundle arg = new Bundle();
        arg.putInt("face", faceIndex);
        arg.putBoolean("isEyePupil", pupil);
        instance.setArguments(arg);
        return instance;
    }

    /**
     * Registers the point layer on faceView under MakeupPointLayer.TAG and subscribes to its
     * selection events, so drags reach onPointSelected and onPointCleared. loadMakeup needs
     * makeupManager and faceView, so this must run first.
     */
    private void initViews(View view) {
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        backButton = (ImageView) view.findViewById(R.id.v3_beauty_adjust_operate_back);
        backButton.setOnClickListener(this);
        nextButton = (ImageView) view.findViewById(R.id.v3_beauty_adjust_operate_next);
        nextButton.setOnClickListener(this);

        faceView = (MultiFaceView) view.findViewById(R.id.v3_beauty_adjust_v);

        faceView.setIsSupportGlass(true);
        faceView.setBeautyMakeupViewListener(this);
        makeupManager = new MakeupPointLayer(faceView);
        makeupManager.addListener(this);
        faceView.addMask(MakeupPointLayer.TAG, makeupManager);
        if (makeUpListener != null)
            makeUpListener.onCreateEnd();

        view.findViewById(R.id.tip_tv).setOnClickListener(this);
    }

    //将当前的人脸数据缓存到内存中
    private void recordMakeup(boolean record) {

        // Pushes a clone of the state before this edit; at capacity, index 0 is removed first, so
        // with maxHistory 10 the stack stays at 10. This runs on the executor thread of
        // UpdateMakeupTask.
        if (record && undoStack != null) {//记录历史的时候-----用于记录
            if (undoStack.size() < maxHistory) {
                HashMap<String, LandmarkPoint> map = (HashMap<String, LandmarkPoint>) currentMakeup.clone();
                undoStack.add(map);
            } else if (undoStack.size() >= maxHistory) {
                undoStack.remove(0);
                HashMap<String, LandmarkPoint> map = (HashMap<String, LandmarkPoint>) currentMakeup.clone();
                undoStack.add(map);
            }
        }
        HashMap<String, LandmarkPoint> map = makeupManager.getNormalizedPoints();
        // When the layer has no points, the method returns before makeupMap, FaceInfoManager and
        // currentMakeup change.
        if (map == null || map.isEmpty())//防止未点
            return;
        for (Map.Entry<String, LandmarkPoint> entry : map.entrySet()) {//用于记录
            String key = entry.getKey();
            LandmarkPoint point = entry.getValue();
            // A null point, or a key missing from the new map, leaves the earlier entry in
            // makeupMap in place.
            if (point != null) {
                makeupMap.put(key, point);
            }
        }
        FaceInfoManager.getInstance().setLandmarks(makeupMap, faceIndex);
        // currentMakeup takes the layer's new map, not the merged one, and the next recording
        // pushes that map onto undoStack.
        currentMakeup = map;
    }

    // 加载这张人脸的点信息
    private void loadMakeup() {
        makeupMap = FaceInfoManager.getInstance().getLandmarks(faceIndex);
        // HashMap.clone is shallow, so both copies share their LandmarkPoint objects with
        // makeupMap.
        savedMakeupMap = (HashMap<String, LandmarkPoint>) makeupMap.clone();

        currentMakeup = (HashMap<String, LandmarkPoint>) makeupMap.clone();
        makeupManager.setUseSubset(eyePupil);
        makeupManager.setPoints(makeupMap);
        faceView.invalidate();
    }

    /**
     * onPreExecute calls onMakeupBegin, doInBackground records the points off the UI thread, and
     * onPostExecute refreshes the back button and then calls applyToPreview, updatePreview(0) and
     * onMakeupEnd on the host.
     */
    public class UpdateMakeupTask extends AsyncTask<Void, Void, Void> {
        private boolean record = false;

        protected void onPreExecute() {
            if (makeUpListener != null)
                makeUpListener.onMakeupBegin();
        }

        public UpdateMakeupTask(boolean record) {
            this.record = record;
        }

        protected Void doInBackground(Void... params) {
            recordMakeup(record);
            return null;
        }

        protected void onPostExecute(Void v) {
            // The back button is enabled only while undoStack holds at least one snapshot.
            if (undoStack != null && undoStack.size() > 0) {
                backButton.setEnabled(true);
                backButton.setImageResource(R.drawable.meitu_makeup__return);
            } else {
                backButton.setEnabled(false);
                backButton.setImageResource(R.drawable.meitu_makeup__return_unfocus);
            }
            if (makeUpListener != null) {
                makeUpListener.applyToPreview(faceIndex);//放到预览上的
                makeUpListener.updatePreview(0);
                makeUpListener.onMakeupEnd();
            }
        }
    }

    /**
     * Shows the newest undo snapshot through a non-recording update, so restoring it adds no undo
     * entry. For example, with undo [A, B] and C on screen, the view shows B afterwards, undo is
     * [A] and redo is [C].
     */
    private void undo() {
        if (redoStack == null)
            redoStack = new ArrayList<>();
        if (undoStack != null && undoStack.size() > 0) {//还可以撤销
            HashMap<String, LandmarkPoint> map = undoStack.get(undoStack.size() - 1);
            // The state shown before this undo becomes the redo target. It is taken before the
            // update task starts, because the task replaces currentMakeup with the restored state.
            redoStack.add(currentMakeup);
            makeupManager.setPoints(map);
            startUpdate();
            undoStack.remove(undoStack.size() - 1);
            if (undoStack.size() <= 0) {
                backButton.setEnabled(false);
                backButton.setImageResource(R.drawable.meitu_makeup__return_unfocus);
            }

            if (redoStack.size() > 0) {
                nextButton.setEnabled(true);
                nextButton.setImageResource(R.drawable.meitu_makeup__next);
            } else {//没有可以回复了
                nextButton.setEnabled(false);
                nextButton.setImageResource(R.drawable.meitu_makeup__next_unfocus);
            }
        }
    }

    /**
     * Shows the newest redo entry through a recording update, so the state being left is pushed
     * onto undoStack and the redo can be undone. For example, with undo [A], redo [C] and B on
     * screen, the result is C shown, undo [A, B] and redo empty.
     */
    private void redo() {
        if (redoStack != null && redoStack.size() > 0) {
            HashMap<String, LandmarkPoint> map = redoStack.get(redoStack.size() - 1);
            makeupManager.setPoints(map);
            startRecordUpdate();
            redoStack.remove(redoStack.size() - 1);
            // The back button is refreshed by the update task's onPostExecute, so only the next
            // button is handled here.
            if (redoStack.size() <= 0) {
                nextButton.setEnabled(false);
                nextButton.setImageResource(R.drawable.meitu_makeup__next_unfocus);
            }
        }
    }

    private void openTip() {
        HelpLauncher.openHelp(getActivity(), 0x6a8);
    }

    /**
     * The two starters differ only in whether the task pushes a snapshot onto undoStack; each
     * replaces updateTask, so onDestroy can cancel only the latest one.
     */
    public void startUpdate() {
        updateTask = new UpdateMakeupTask(false);
        updateTask.executeOnExecutor(TaskExecutor.getExecutor());
    }

    public void startRecordUpdate() {

        updateTask = new UpdateMakeupTask(true);
        updateTask.executeOnExecutor(TaskExecutor.getExecutor());
    }

    /**
     * The value goes into faceMode, which picks the zoom region in ApplyScaleTask; faceIndex comes
     * only from the arguments.
     */
    public void setFaceIndex(int index) {
        this.faceMode = index;
    }

    public void setPreviewBitmap(Bitmap bitmap, boolean updateScale) {
        // Before onCreateView has created faceView, the call does nothing and the bitmap is not
        // kept.
        if (faceView != null) {
            originalBitmap = bitmap;
            faceView.setBitmap(bitmap, updateScale);
        }
    }

    /**
     * With reset true (cancel), the restore runs in SaveMakeupTask. With false (OK), the host is
     * told directly and onAdjustFinished receives makeupChanged.
     */
    private void applyMakeup(boolean reset) {
        if (reset) {
            saveTask = new SaveMakeupTask();
            saveTask.executeOnExecutor(TaskExecutor.getExecutor());
        } else {
            if (selectedIds != null && selectedIds.size() > 0) {
            }

            if (makeUpListener != null) {
                if (delayUpdate) {
                    makeUpListener.updatePreview(0);
                }
                makeUpListener.onApplyBegin();
                makeUpListener.onAdjustFinished(makeupChanged);
            }
        }
    }

    /**
     * When a point was selected in this session, doInBackground restores the load-time landmarks
     * and calls applyToPreview from the executor thread. In either case onPostExecute passes false
     * to onAdjustFinished, after updatePreview(0) on a change or after onMakeupEnd otherwise.
     */
    public class SaveMakeupTask extends AsyncTask<Void, Void, Boolean> {

        protected void onPreExecute() {
            if (makeUpListener != null)
                makeUpListener.onMakeupBegin();
        }

        protected Boolean doInBackground(Void... params) {

            // Without a host nothing is restored, and the false result leads onPostExecute to its
            // no-change branch.
            if (makeUpListener == null)
                return false;

            boolean hasChanged = false;
            if (makeupChanged) {

                FaceInfoManager.getInstance().setLandmarks(savedMakeupMap, faceIndex);
                makeUpListener.applyToPreview(faceIndex);//放到预览上的
                hasChanged = true;
            }
            if (selectedIds != null && selectedIds.size() > 0) {

                for (Integer ignored : selectedIds) {
                    hasChanged = true;
                }
            }
            return hasChanged;
        }

        protected void onPostExecute(Boolean hasChanged) {
            if (hasChanged) {
                if (makeUpListener != null) {
                    makeUpListener.updatePreview(0);
                    makeUpListener.onAdjustFinished(false);
                }

            } else {
                if (makeUpListener != null) {
                    makeUpListener.onMakeupEnd();
                }
                if (makeUpListener != null) {
                    makeUpListener.onAdjustFinished(false);
                }

            }
        }
    }

    @Override
    public void onPointSelected() {
        makeupChanged = true;
        locked = true;
    }

    @Override
    public void onPointCleared() {
        locked = false;
        updateTask = new UpdateMakeupTask(true);
        updateTask.executeOnExecutor(TaskExecutor.getExecutor());
        if (redoStack != null) {//堆栈不为空的时候
            redoStack.clear();
            nextButton.setEnabled(false);
            nextButton.setImageResource(R.drawable.meitu_makeup__next_unfocus);
        }
    }

    /**
     * Locks faceView and runs the zoom 400 ms later; onDestroy removes the callback if it is still
     * pending.
     */
    public void scheduleScaleUpdate() {
        faceView.setLock(true);
        scaleTask = new ApplyScaleTask();
        faceView.postDelayed(scaleTask, 400);
    }

    private class ApplyScaleTask implements Runnable {

        @Override
        public void run() {

            if (faceMode == 2) {
                faceView.setScaleSize(0.5f);
                faceView.focusOn(FaceInfoManager.getInstance().getNoseRect(faceIndex));
                faceView.invalidate();
            } else if (faceMode == 5) {
                faceView.setScaleSize(0.8f);
                faceView.focusOn(FaceInfoManager.getInstance().getMouthRect(faceIndex));
                faceView.invalidate();
            } else if (faceMode == 4) {
                faceView.setScaleSize(0.8f);
                faceView.focusOn(FaceInfoManager.getInstance().getLeftEyeRect(faceIndex));
                faceView.invalidate();
            }
        }
    }

    public void onPlaceholder() {
    }


    /*********Android生命周期********/
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Only a MakeUpActivity host becomes the listener; otherwise it stays null and every
            // listener call in this class is skipped by its null check.
            if (activity instanceof MakeUpActivity) {
                makeUpListener = (MakeUpActivity) activity;
            }
        } catch (Exception e) {
            Debug.printException(e);
            makeUpListener = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The lock also blocks cancel, OK and the help tip while a point is selected.
        if (locked)
            return;
        if (v.getId() == R.id.btn_cancel) {
            EventLogger.onEvent(AnalyticsConfig.MAKEUP_ADJUST_CANCEL);
            this.applyMakeup(true);
        } else if (v.getId() == R.id.btn_ok) {
            EventLogger.onEvent(AnalyticsConfig.MAKEUP_ADJUST_OK);
            this.applyMakeup(false);
        } else if (v.getId() == R.id.v3_beauty_adjust_operate_back) {
            if (operable)
                undo();
        } else if (v.getId() == R.id.v3_beauty_adjust_operate_next) {
            if (operable)
                redo();
        } else if (v.getId() == R.id.tip_tv) {
            openTip();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            faceIndex = getArguments().getInt("face");
            eyePupil = getArguments().getBoolean("isEyePupil");
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The animation is loaded for both enter and exit transitions, and its end always triggers
        // onApplyEnd on the host.
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (makeUpListener != null)
                    makeUpListener.onApplyEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.meitu_makeup__v3_beauty_adjust_fragment, container, false);
        // initViews must come before loadMakeup, which sets points on the layer it creates.
        initViews(v);
        loadMakeup();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so no task can update the buttons
            // or call the host after destruction.
            updateTask.cancel(true);
            updateTask = null;
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        BitmapUtil.recycleBitmap(tempBitmapA);
        BitmapUtil.recycleBitmap(tempBitmapB);
        // Dropping the listener makes any later callback paths skip the host.
        if (makeUpListener != null)
            makeUpListener = null;
        if (scaleTask != null && faceView != null) {
            faceView.removeCallbacks(scaleTask);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }
}
