/*
 * Shows a dialog fragment where the user picks one face from a list of face rectangles.
 * newInstance puts the rectangles in the arguments bundle. onCreateView reads them back and blocks
 * the Back key. onViewCreated binds the views, then places one clickable frame per rectangle over
 * a MaskView that clears the same areas. Clicks go to the FaceChooseListener set through
 * setListener: the close button dismisses the dialog and reports onClose, and a face frame reports
 * its index. Both show overloads do nothing when the fragment is already added, and they print and
 * swallow exceptions from showing.
 */
package com.renvozo.meitupic.modularbeautify.remold;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.meitupic.modularbeautify.FaceInfoManager;
import com.renvozo.meitupic.modularbeautify.R;

import java.util.ArrayList;
import java.util.List;

public class FaceChooseDialog
  extends DialogFragment
  implements View.OnClickListener
{
  private List<RectF> faceRects;
  private FrameLayout flContentRoot;
  private MaskView maskView;
  private FaceChooseListener onFaceChoose;
  
  /**
   * Does nothing when no rectangles arrived. Each rectangle is treated as pixels inside
   * flContentRoot: its width and height become the frame size and its left and top become margins,
   * truncated to int, so left 10.7 gives a 10-pixel margin. The face at FaceInfoManager's current
   * index gets the chosen-frame background. The position in the list is stored as the view tag,
   * and onClick reads it back as the reported index.
   */
  private void addFaceViews()
  {
    if (this.faceRects == null) {
      return;
    }
    this.maskView.setRects(this.faceRects);
    int i = 0;
    while (i < this.faceRects.size())
    {
      RectF faceRect = this.faceRects.get(i);
      ImageView faceView = new ImageView(getActivity());
      if (i == FaceInfoManager.getInstance().getFaceIndex()) {
        faceView.setBackgroundResource(R.drawable.meitu_beauty__bg_choosed_face_frame);
      } else {
        faceView.setBackgroundResource(R.drawable.meitu_beauty__bg_choose_face_frame);
      }
      faceView.setScaleType(ImageView.ScaleType.FIT_XY);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)faceRect.width(), (int)faceRect.height());
      layoutParams.setMargins((int)faceRect.left, (int)faceRect.top, 0, 0);
      this.flContentRoot.addView(faceView, layoutParams);
      faceView.setTag(Integer.valueOf(i));
      faceView.setOnClickListener(this);
      i += 1;
    }
  }
  
  private void bindViews(View view)
  {
    // addFaceViews positions frames with FrameLayout margins, so this root must stay a
    // FrameLayout.
    this.flContentRoot = ((FrameLayout)view.findViewById(R.id.rl_content_root));
    this.maskView = ((MaskView)view.findViewById(R.id.mask_view));
    view.findViewById(R.id.btn_close).setOnClickListener(this);
  }
  
  /**
   * The rectangles travel in the arguments bundle, which survives fragment recreation, and
   * onCreateView reads them under the same key.
   */
  public static FaceChooseDialog newInstance(ArrayList<RectF> faceRects)
  {
    Bundle bundle = new Bundle();
    FaceChooseDialog dialog = new FaceChooseDialog();
    bundle.putParcelableArrayList("face_rect_list", faceRects);
    dialog.setArguments(bundle);
    return dialog;
  }
  
  public void onClick(View view)
  {
    // Clicks that come too fast are dropped, including on the close button.
    if (ClickThrottle.isFastClick()) {
      return;
    }
    if (view.getId() == R.id.btn_close)
    {
      dismissAllowingStateLoss();
      if (this.onFaceChoose != null) {
        this.onFaceChoose.onClose();
      }
      return;
    }
    // Any click other than close comes from a face frame, whose tag is its position in faceRects.
    // Choosing a face does not dismiss the dialog; the listener decides what happens next.
    int faceIndex = ((Integer)view.getTag()).intValue();
    if (this.onFaceChoose != null)
    {
      this.onFaceChoose.onFaceSelected(faceIndex);
      return;
    }
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setStyle(1, 16973841);
  }
  
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
  {
    // Without arguments faceRects stays null, and addFaceViews adds nothing.
    if (getArguments() != null) {
      this.faceRects = getArguments().getParcelableArrayList("face_rect_list");
    }
    // With Back swallowed, the close button is the only route this class offers for closing the
    // dialog.
    getDialog().setOnKeyListener(BackKeyListener.getInstance());
    return inflater.inflate(R.layout.meitu_reshape__dialog_fragment_choose_face, container, false);
  }
  
  public void onDismiss(DialogInterface dialog)
  {
    super.onDismiss(dialog);
  }
  
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
    addFaceViews();
  }
  
  /**
   * Returns -1 when the fragment is already added or showing throws; otherwise returns the value
   * from super.show. The isAdded guard keeps the same fragment from being added twice.
   */
  public int show(FragmentTransaction transaction, String tag)
  {
    if (isAdded()) {
      return -1;
    }
    try
    {
      int i = super.show(transaction, tag);
      return i;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return -1;
  }
  
  public void show(FragmentManager manager, String tag)
  {
    if (isAdded()) {
      return;
    }
    try
    {
      super.show(manager, tag);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public void setListener(FaceChooseListener listener)
  {
    this.onFaceChoose = listener;
  }
  
  /**
   * The index passed to onFaceSelected is the face's position in the rectangle list given to
   * newInstance.
   */
  public static abstract interface FaceChooseListener
  {
    public abstract void onClose();
    
    public abstract void onFaceSelected(int faceIndex);
  }
}
