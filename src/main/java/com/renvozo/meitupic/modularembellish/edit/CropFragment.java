/*
 * Runs the crop tool for the image editor. It shows the procedure's picture, or the cached preview
 * when one is available, in an EditCropView. Each confirmed selection cuts the working bitmap and
 * narrows a normalized rectangle relative to the entry bitmap. applyCrop scales that rectangle to
 * pixels of the entry bitmap and queues a cut step on the shared ImageProcessProcedure. The ratio,
 * reset and finish listeners share the selected-ratio view, the working bitmap, the coordinate
 * array and the cropped and confirm flags.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvozo.analytics.EventLogger;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.modularembellish.EmbellishResources;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapUtil;

import java.lang.ref.WeakReference;

/**
 * <p/>
 * 裁切界面
 *
 */
public class CropFragment extends Fragment {
    private EditCropView cropView;
    private Bitmap sourceBitmap; //进入裁切时的位图，有预览位图(ImageProcessCache.thumbnail)时优先使用预览位图
    private Bitmap workingBitmap; //在裁切过程中的当前位图
    /**
     * Gates the finish button. It is cleared when a fixed ratio is picked and set again only when
     * the crop view reports onCropFinish, so confirming waits until that adjustment has finished.
     */
    private boolean confirmEnabled = true;

    private View freeRatioView;
    private Button resetButton;
    private View finishButton;
    View selectedRatioView;
    /**
     * Normalized crop of sourceBitmap as {left, right, top, bottom, width, height}, each a
     * fraction from 0 to 1; onCreateView and reset set it to the full image {0,1,0,1,1,1}.
     */
    private float[] cropCoords = null;
    private boolean cropped = false; //是否裁切过
    /**
     * Set in onAttach only when the host is an MTImageProcessActivity; it stays null otherwise,
     * and loadSourceImage and applyCrop then do nothing with the picture.
     */
    private WeakReference<ImageProcessProcedure> procedureRef;
    /**
     * One instance is reused for every apply; setCropRect overwrites the rectangle the pipeline
     * callback will cut.
     */
    private CutProcessor cutProcessor = new CutProcessor();

    /**
     * Text logged as the crop-ratio analytics value; it starts as the free-ratio label and is
     * updated by each ratio click.
     */
    String ratioLabel = "自由";

    public CropFragment() {
    }

    /**
     * All eight ratio buttons share one listener, which tells them apart by view id; the
     * free-ratio view is kept so reset and image loading can mark it selected.
     */
    private void setupRatioButtons(View root) {
        final View host = root.findViewById(EmbellishResources.Id.activity_edit_cut);
        freeRatioView = host.findViewById(EmbellishResources.Id.cut_free);
        final RatioClickListener ratioClickListener = new RatioClickListener();
        host.findViewById(EmbellishResources.Id.cut_1_1).setOnClickListener(ratioClickListener);
        host.findViewById(EmbellishResources.Id.cut_3_2).setOnClickListener(ratioClickListener);
        host.findViewById(EmbellishResources.Id.cut_4_3).setOnClickListener(ratioClickListener);
        host.findViewById(EmbellishResources.Id.cut_2_3).setOnClickListener(ratioClickListener);
        host.findViewById(EmbellishResources.Id.cut_3_4).setOnClickListener(ratioClickListener);
        host.findViewById(EmbellishResources.Id.cut_16_9).setOnClickListener(ratioClickListener);
        host.findViewById(EmbellishResources.Id.cut_9_16).setOnClickListener(ratioClickListener);

        freeRatioView.setOnClickListener(ratioClickListener);
    }

    private void setViewEnabled(View view, boolean enabled) {
        if (view != null) view.setEnabled(enabled);
    }

    /**
     * Prefers the shared preview thumbnail when it is a usable bitmap and otherwise takes the
     * procedure's full processed image. That bitmap becomes both the source and the working
     * bitmap, and the free ratio is selected.
     */
    private void loadSourceImage() {
        ImageProcessProcedure procedure = null;
        if (procedureRef != null) procedure = procedureRef.get();
        if (procedure != null) {
            if (BitmapUtil.isAvailable(ImageProcessCache.thumbnail)) //预览图
                sourceBitmap = ImageProcessCache.thumbnail;
            else { //直接使用大图
                sourceBitmap = procedure.getProcessedImage().getImage();
            }
            // With no bitmap to crop the tool cannot continue, so the user is told and the host
            // activity is finished.
            if (sourceBitmap == null) {
                ToastUtil.showToast(EmbellishResources.Strings.img_recommend_restart_after_failed);
                getActivity().finish();
                return;
            }

            workingBitmap = sourceBitmap;

            freeRatioView.setSelected(true);
            selectedRatioView = freeRatioView;

            cropView.setTargetBitmap(sourceBitmap);
            cropView.setDisplayRatio((float) sourceBitmap.getWidth() / sourceBitmap.getWidth());
            // The smallest crop side is one eighth of the shorter image side; for a 1200x800
            // bitmap that is 800 / 8 = 100 pixels.
            int minSide = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            cropView.setMinimumCropLength(minSide / 8);
        } else
            ToastUtil.showToast(EmbellishResources.Strings.meitu_edit__img_init_cut_failed);
    }

    /**
     * Maps the crop view's rectangle on workingBitmap into the source-relative fractions by
     * scaling it with the current width and height fractions. Example: from {0,1,0,1,1,1}, a
     * 1000-wide bitmap with left 200 and right 700 gives left 0.2, right 0.7 and width 0.5. A
     * later 500-wide bitmap cut at 100..400 then gives left 0.2 + 0.2 × 0.5 = 0.3 and right 0.7 -
     * 0.2 × 0.5 = 0.6.
     */
    private void updateCropCoords() {
        RectF rect = cropView.getRealRect();
        cropCoords[0] = cropCoords[0] + rect.left / workingBitmap.getWidth() * cropCoords[4];
        cropCoords[1] = cropCoords[1] - (1 - rect.right / workingBitmap.getWidth()) * cropCoords[4];
        cropCoords[2] = cropCoords[2] + rect.top / workingBitmap.getHeight() * cropCoords[5];
        cropCoords[3] = cropCoords[3] - (1 - rect.bottom / workingBitmap.getHeight()) * cropCoords[5];
        cropCoords[4] = cropCoords[1] - cropCoords[0];
        cropCoords[5] = cropCoords[3] - cropCoords[2];
    }

    /**
     * Returns true only when the procedure is still reachable and accepts the cut step;
     * ensureProcess is called only after the step is appended.
     */
    public boolean applyCrop() {
        ImageProcessProcedure procedure = null;
        if (procedureRef != null) procedure = procedureRef.get();
        if (procedure != null) {
            updateCropCoords();
            // The ratio is logged here only while the finish button is enabled.
            if (finishButton.isEnabled()) EventLogger.onEvent(AnalyticsConfig.EDIT_CROP_RATIO, "裁剪比例", ratioLabel);

            // Fractions become pixel edges of sourceBitmap in Rect order (left, top, right,
            // bottom); for a 2000x1000 bitmap and fractions {0.3,0.6,0.1,0.9} this gives 600, 100,
            // 1200, 900.
            final int[] cropCords = new int[4];
            cropCords[0] = (int) (sourceBitmap.getWidth() * cropCoords[0]);
            cropCords[1] = (int) (sourceBitmap.getHeight() * cropCoords[2]);
            cropCords[2] = (int) (sourceBitmap.getWidth() * cropCoords[1]);
            cropCords[3] = (int) (sourceBitmap.getHeight() * cropCoords[3]);

            //处理本地图像
            final boolean appended = procedure.appendProcess(cutProcessor.setCropRect(new Rect(cropCords[0], cropCords[1], cropCords[2], cropCords[3])));
            if (appended) {
                procedure.ensureProcess();
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the host skip queueing a cut when the user never confirmed a selection.
     */
    public void applyCropIfCropped() {
        if (isCropped()) {
            applyCrop();
        }
    }

    public boolean isCropped() {
        return cropped;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MTImageProcessActivity) {
            // The procedure is held weakly, so each later use must check that get() is not null.
            procedureRef = new WeakReference<ImageProcessProcedure>(((MTImageProcessActivity) activity).getProcedure());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(EmbellishResources.Layout.meitu_edit__layout_fragment_img_cut, container, false);
        cropView = (EditCropView) view.findViewById(EmbellishResources.Id.view_editcut);

        // The view reports an image too small to crop; the user sees the same message a locked
        // ratio click shows.
        cropView.setOnEditCropViewErrorListener(new EditCropView.OnCropErrorListener() {
            @Override
            public void onError() {
                ToastUtil.showToast(EmbellishResources.Strings.meitu_edit__img_too_small_to_cut);
            }
        });
        // Any manual adjustment makes reset and finish usable again.
        cropView.setOnViewEditCutTouchListener(new EditCropView.OnCutTouchListener() {
            @Override
            public void onAdjustStart() {
                setViewEnabled(resetButton, true);
                finishButton.setEnabled(true);
            }

            @Override
            public void onCropFinish() {
                confirmEnabled = true;
            }
        });
        finishButton = view.findViewById(EmbellishResources.Id.edit_cut_finish);
        finishButton.setOnClickListener(new FinishClickListener());

        resetButton = (Button) view.findViewById(EmbellishResources.Id.cut_reset);
        setViewEnabled(resetButton, false);
        resetButton.setOnClickListener(new ResetClickListener());

        // Starts with the full image: left 0, right 1, top 0, bottom 1, width 1, height 1.
        cropCoords = new float[]{0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f};
        setupRatioButtons(view);
        // Until the editor's worker has copied the hub's picture there is none to show: the editor
        // then shows this tool anew (IMGEditActivity.onProcedureReady).
        if (((MTImageProcessActivity) getActivity()).isBitmapReady()) {
            loadSourceImage();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        cropView = null;
        System.gc();
        // Clearing the shared thumbnail means the next loadSourceImage uses the procedure's
        // processed image unless a new thumbnail is set.
        ImageProcessCache.thumbnail = null;
        super.onDestroyView();
    }

    /**
     * Pipeline step that cuts the pipeline's current image to the rectangle given by setCropRect.
     */
    private class CutProcessor implements ImageProcessProcedure.PipelineCallback {
        Rect cropRect = null;

        CutProcessor setCropRect(Rect rect) {
            cropRect = rect;
            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            // Does nothing when there is no pipeline, no rectangle yet, or no valid current image.
            if (pipeline == null || cropRect == null || !BitmapUtils.isValid(pipeline.current())) return;
            ImageEditProcessor.cut(pipeline.current(), cropRect);
        }
    }

    /**
     * Restores the entry bitmap and the full-image coordinates while keeping the crop view's
     * current ratio, and moves the selected highlight back to the free ratio.
     */
    private class ResetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            EventLogger.onEvent(AnalyticsConfig.EDIT_CLICK, "点击", "裁剪重置");

            System.gc();
            setViewEnabled(resetButton, false);
            finishButton.setEnabled(true);

            workingBitmap = sourceBitmap;
            final Point tempRatio = cropView.getCropRatio();
            cropView.setTargetBitmap(sourceBitmap);
            // The ratio is read before setTargetBitmap so it can be passed back into reset.
            cropView.reset(false, tempRatio);
            cropView.invalidate();
            //把缩放比例重新计算
            cropCoords = new float[]{0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f};

            cropped = false;

            // The highlight is moved only when another view is selected, so an already-selected
            // free view is left as it is.
            if (selectedRatioView != freeRatioView) {
                if (selectedRatioView != null) selectedRatioView.setSelected(false);
                freeRatioView.setSelected(true);
                selectedRatioView = freeRatioView;
            }
        }
    }

    /**
     * Maps each ratio button to a pair of numbers and a log label and asks the crop view to
     * switch. The free button keeps both numbers at 0.
     */
    private class RatioClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A locked view cannot change ratio, so the click only shows a message and changes
            // nothing else.
            if (cropView.isLocked()) {
                ToastUtil.showToast(EmbellishResources.Strings.meitu_edit__img_too_small_to_cut);
                return;
            }

            int heightRate = 0, widthRate = 0;
            final int id = v.getId();
            if (id == EmbellishResources.Id.cut_1_1) {
                heightRate = 1;
                widthRate = 1;
                ratioLabel = "1:1";
            } else if (id == EmbellishResources.Id.cut_2_3) {
                heightRate = 2;
                widthRate = 3;
                ratioLabel = "2:3";
            } else if (id == EmbellishResources.Id.cut_3_2) {
                heightRate = 3;
                widthRate = 2;
                ratioLabel = "3:2";
            } else if (id == EmbellishResources.Id.cut_3_4) {
                heightRate = 3;
                widthRate = 4;
                ratioLabel = "3:4";
            } else if (id == EmbellishResources.Id.cut_4_3) {
                heightRate = 4;
                widthRate = 3;
                ratioLabel = "4:3";
            } else if (id == EmbellishResources.Id.cut_9_16) {
                heightRate = 9;
                widthRate = 16;
                ratioLabel = "9:16";
            } else if (id == EmbellishResources.Id.cut_16_9) {
                heightRate = 16;
                widthRate = 9;
                ratioLabel = "16:9";
            } else if (id == EmbellishResources.Id.cut_free) {
                ratioLabel = "自由";
            }

            final boolean succeeded = cropView.switchCropRatio(heightRate, widthRate);
            // When the switch is refused, the highlight and the buttons stay as they were;
            // ratioLabel has already been updated.
            if (!succeeded) return;

            if (selectedRatioView != v) {
                if (selectedRatioView != null) selectedRatioView.setSelected(false);
                v.setSelected(true);
                selectedRatioView = v;
            }

            // Only a fixed ratio enables reset and blocks confirming until the crop view calls
            // onCropFinish.
            if (id != EmbellishResources.Id.cut_free) {
                setViewEnabled(resetButton, true);
                confirmEnabled = false;
            }
            setViewEnabled(finishButton, true);
        }
    }

    /**
     * Confirms the current selection: narrows cropCoords, cuts workingBitmap to the selection and
     * shows the result as the new image to crop, keeping the ratio.
     */
    private class FinishClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ignored while a fixed-ratio adjustment is still in progress.
            if (!confirmEnabled) return;

            EventLogger.onEvent(AnalyticsConfig.EDIT_CLICK, "点击", "确定裁剪");
            if (cropView.isLocked()) {
                ToastUtil.showToast(EmbellishResources.Strings.meitu_edit__img_can_not_to_cut);
                return;
            } else {
                EventLogger.onEvent(AnalyticsConfig.EDIT_CROP_RATIO, "裁剪比例", ratioLabel);
            }

            if (!resetButton.isEnabled()) setViewEnabled(resetButton, true);
            // Finish stays disabled until a new adjustment or ratio change enables it, so the same
            // selection is not applied twice.
            finishButton.setEnabled(false);

            final RectF rect = cropView.getCropSelectedRectF();
            // Same mapping as updateCropCoords, but it uses the confirmed selection rectangle
            // instead of getRealRect.
            cropCoords[0] = cropCoords[0] + rect.left / workingBitmap.getWidth() * cropCoords[4];
            cropCoords[1] = cropCoords[1] - (1 - rect.right / workingBitmap.getWidth()) * cropCoords[4];
            cropCoords[2] = cropCoords[2] + rect.top / workingBitmap.getHeight() * cropCoords[5];
            cropCoords[3] = cropCoords[3] - (1 - rect.bottom / workingBitmap.getHeight()) * cropCoords[5];
            cropCoords[4] = cropCoords[1] - cropCoords[0];
            cropCoords[5] = cropCoords[3] - cropCoords[2];

            //从当前位图中裁出选区，宽高不超出位图且至少为1
            final int cropWith = (rect.left + rect.width() > workingBitmap.getWidth() ? (int) (workingBitmap.getWidth() - rect.left) : (int) (rect.width())), cropHeight = (rect.top + rect.height() > workingBitmap.getHeight() ? (int) (workingBitmap.getHeight() - rect.top) : (int) (rect.height()));
            // Width and height are clamped to the bitmap edge and to at least 1; on a 500-wide
            // bitmap with left 450 and width 80, the cut width is 500 - 450 = 50.
            workingBitmap = BitmapUtil.createBitmap(workingBitmap, (int) rect.left, (int) rect.top, (cropWith > 0 ? cropWith : 1), (cropHeight > 0 ? cropHeight : 1));
            // debug code start
            int width = workingBitmap.getWidth();
            int height = workingBitmap.getHeight();
            Debug.d("cpy", "width:" + width + " height:" + height);
            //debug code end

            final Point tempRatio = cropView.getCropRatio();
            cropView.setTargetBitmap(workingBitmap);
            // The previous ratio is passed back so the next selection on the cut bitmap keeps the
            // same shape.
            cropView.reset(true, tempRatio);
            cropView.invalidate();

            // Marks that at least one cut was confirmed, which applyCropIfCropped checks.
            cropped = true;
        }
    }
}
