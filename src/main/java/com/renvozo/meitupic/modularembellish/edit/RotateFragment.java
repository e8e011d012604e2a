/*
 * Runs the rotate and flip tool for the image editor, using a RotateView for the animation and for
 * the final apply. Four angle fields follow each quarter turn so the next animation starts and
 * ends at the right angles, and the scale changes direction depending on whether the image sits at
 * 90/270 or at 0/180. Flips choose their mirror axes from the same angle. Reset animates back to 0
 * and restores the defaults. apply asks the view to apply its rotation only when the view reports
 * a change.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvozo.analytics.EventLogger;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.ui.ViewUtils;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.modularembellish.EmbellishResources;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

import java.lang.ref.WeakReference;

/**
 * <p/>
 * 旋转界面
 *
 */
public class RotateFragment extends Fragment implements View.OnClickListener, RotateView.RotateListener {

    private RotateView rotateView;
    private Button resetButton;

    /**
     * These four keep rotationAlt = rotation - 90, savedRotation = rotation and savedRotationAlt =
     * rotation + 90; the defaults 0, -90, 0 and 90 satisfy this.
     */
    private float rotation = 0.0f; //旋转角度
    private float rotationAlt = -90.0f; //逆时针旋转的目标角度
    private float savedRotation = 0.0f; //顺时针旋转的起始角度
    private float savedRotationAlt = 90.0f; //顺时针旋转的目标角度

    /**
     * Set and cleared inside the same call, so it only blocks a call made while a rotate or flip
     * method is still running.
     */
    private boolean rotating = false; //标记是否正在旋转（即旋转、上下、左右翻转）图像，旋转时不接受按钮点击事件
    private WeakReference<ImageProcessProcedure> procedureRef;

    public RotateFragment() {
    }

    /**
     * 逆时针旋转图像
     */
    private void rotateLeft() {
        if (rotating) return;
        rotating = true;
        // Java's float % keeps the sign, so both -90/-270 and 90/270 are tested. At a quarter turn
        // the scale animates from the view's multiple to 1, otherwise from 1 to the multiple.
        if ((rotation % 360f) == -90f || (rotation % 360f) == -270f || (rotation % 360f) == 90f || (rotation % 360f) == 270f) { //当前旋转了90或270度
            rotateView.rotate(rotation, rotationAlt, rotateView.getMidX(), rotateView.getMidY(), rotateView.getMultiple(), 1, true);
        } else //当前旋转了0或180度
            rotateView.rotate(rotation, rotationAlt, rotateView.getMidX(), rotateView.getMidY(), 1, rotateView.getMultiple(), true);
        rotateView.setRealAngle(-90f);
        // Example: from 0 the animation runs 0 to -90 and the fields become rotation -90,
        // rotationAlt -180, savedRotation -90 and savedRotationAlt 0.
        savedRotation = rotation - (float) 90;
        savedRotationAlt = rotationAlt + (float) 90;
        rotation -= 90f;
        rotationAlt -= 90f;
        rotating = false;
    }

    /**
     * 顺时针旋转图像
     */
    private void rotateRight() {
        if (rotating) return;
        rotating = true;
        if ((rotation % 360f) == -90f || (rotation % 360f) == -270f || (rotation % 360f) == 90f || (rotation % 360f) == 270f) { //当前旋转了90或270度
            // Animates from savedRotation to savedRotationAlt, which equals rotation to rotation +
            // 90; from -90 this runs -90 to 0.
            rotateView.rotate(savedRotation, savedRotationAlt, rotateView.getMidX(), rotateView.getMidY(), rotateView.getMultiple(), 1, true);
        } else //当前旋转了0或180度
            rotateView.rotate(savedRotation, savedRotationAlt, rotateView.getMidX(), rotateView.getMidY(), 1, rotateView.getMultiple(), true);
        rotateView.setRealAngle(90f);
        rotation = savedRotation + (float) 90;
        rotationAlt = savedRotationAlt - 90f;
        savedRotation += 90f;
        savedRotationAlt += 90f;
        rotating = false;
    }

    /**
     * 上下翻转图像
     */
    private void flipVertical() {
        if (rotating) return;
        rotating = true;
        // When the image sits at a quarter turn the mirror factors are swapped, so each flip acts
        // on the axis the user sees.
        if ((rotation % 360) == -90 || (rotation % 360) == -270 || (rotation % 360) == 90 || (rotation % 360) == 270) //旋转90或270度
            rotateView.mirror(-1, 1);
        else //旋转180或0度
            rotateView.mirror(1, -1);
        rotateView.setMirror(2);
        rotating = false;
    }

    /**
     * 左右翻转图像
     */
    private void flipHorizontal() {
        if (rotating) return;
        rotating = true;
        if ((rotation % 360) == -90 || (rotation % 360) == -270 || (rotation % 360) == 90 || (rotation % 360) == 270) //旋转90或270度
            rotateView.mirror(1, -1);
        else
            rotateView.mirror(-1, 1);
        rotateView.setMirror(1);
        rotating = false;
    }

    private void resetRotation() {
        resetButton.setEnabled(false);
        // rotation / 90 % 2 is ±1 at an odd number of quarter turns. At -270 it is -1, so the view
        // animates from -90 to 0 while the scale returns from the multiple to 1.
        if (Math.abs((rotation / (float) 90) % 2) == 1) { // 旋转了90度的奇数倍
            int rotate = (int) ((rotation / (float) 90) % 2); //转回原点
            rotateView.rotate(rotate * 90, 0f, rotateView.getMidX(), rotateView.getMidY(), rotateView.getMultiple(), 1, true);
        } else if (Math.abs(rotation % 360) == 180) { // 旋转了180度
            int rotate = (int) (rotation % 360);
            rotateView.rotate(rotate, 0f, rotateView.getMidX(), rotateView.getMidY(), 1, 1, true);
        }
        // The fields go back to the defaults, which keep the rotation invariants.
        rotateView.reset();
        //恢复默认值
        rotation = 0.0f;
        rotationAlt = -90.0f;
        savedRotation = 0.0f;
        savedRotationAlt = 90.0f;
    }

    /**
     * 是否可以进行旋转等操作，旋转视图的图片是否有效
     */
    public boolean canRotate() {
        return (rotateView != null && rotateView.isImageValid());
    }

    /**
     * 是否修改过旋转视图的图片
     */
    public boolean isModified() {
        // False when the view is gone or holds no valid image, even if the user rotated.
        return (canRotate() && rotateView.isModified());
    }

    /**
     * Applies the rotation and flips to the picture when there are any.
     */
    public void apply() {
        if (isModified()) {
            rotateView.applyRotation();
        }
    }

    @Override
    public void onRotateStart() { //实现RotateView.RotateListener
        // Called by the view when a rotation starts, so reset becomes available without a button
        // click.
        if (!resetButton.isEnabled()) resetButton.setEnabled(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MTImageProcessActivity) {
            // Weak and null when the host is not an MTImageProcessActivity; it is passed to the
            // rotate view in onCreateView.
            procedureRef = new WeakReference<>(((MTImageProcessActivity) context).getProcedure());
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == EmbellishResources.Id.btn_reset) {
            EventLogger.onEvent(AnalyticsConfig.EDIT_CLICK, "点击", "旋转重置");
            resetRotation();
        } else if (id == EmbellishResources.Id.rotateLeft) {
            // Each rotate or flip enables reset before acting, so the user can undo it.
            resetButton.setEnabled(true); //一开始是false
            EventLogger.onEvent(AnalyticsConfig.EDIT_CLICK, "点击", "逆时针");
            rotateLeft();
        } else if (id == EmbellishResources.Id.rotateRight) {
            resetButton.setEnabled(true); //一开始是false
            EventLogger.onEvent(AnalyticsConfig.EDIT_CLICK, "点击", "顺时针");
            rotateRight();
        } else if (id == EmbellishResources.Id.rotateVertical) {
            resetButton.setEnabled(true); //一开始是false
            EventLogger.onEvent(AnalyticsConfig.EDIT_CLICK, "点击", "上下翻转");
            flipVertical();
        } else if (id == EmbellishResources.Id.rotateHorizontal) {
            resetButton.setEnabled(true);//一开始是false
            EventLogger.onEvent(AnalyticsConfig.EDIT_CLICK, "点击", "左右翻转");
            flipHorizontal();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(EmbellishResources.Layout.meitu_edit__layout_fragment_img_rotate, container, false);
        resetButton = ((Button) view.findViewById(EmbellishResources.Id.btn_reset));
        resetButton.setOnClickListener(this);
        resetButton.setEnabled(false);

        view.findViewById(EmbellishResources.Id.rotateLeft).setOnClickListener(this);
        view.findViewById(EmbellishResources.Id.rotateRight).setOnClickListener(this);
        view.findViewById(EmbellishResources.Id.rotateHorizontal).setOnClickListener(this);
        view.findViewById(EmbellishResources.Id.rotateVertical).setOnClickListener(this);

        rotateView = (RotateView) view.findViewById(EmbellishResources.Id.view_editrotate);
        rotateView.setImageProcessProcedureRef(procedureRef);
        // The view calls back through this host, as onRotateStart, to enable reset.
        rotateView.setHost(this); //用于将是否可按重置按钮的事件回调给此类
        ViewUtils.enableSoftwareLayer(rotateView);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The view's bitmap is recycled before the reference is dropped, so canRotate and
        // isModified report false afterwards.
        rotateView.recycleBitmap();
        rotateView = null;
        super.onDestroyView();
    }
}
