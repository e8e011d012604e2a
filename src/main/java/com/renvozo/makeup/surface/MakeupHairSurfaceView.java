/*
 * Lets the user paint a hair mask by touch and pinch-zoom the picture, passing the work to the
 * base view's renderer. A single finger that lands on the image is mapped to image coordinates and
 * sent to the renderer as press, move and release; the release also asks the listener to save the
 * mask. A second finger switches to zoom mode, where the view matrix is scaled and panned, and
 * adjustBitmap is called when the fingers lift. The GestureInterface listener shows and hides the
 * motion path and is told when an undo has no path to load.
 */
package com.renvozo.makeup.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.render.MakeupHairRender;

public class MakeupHairSurfaceView extends CommonGlSurView{
	private GestureInterface mListener;
	public MakeupHairSurfaceView(Context context) {
		super(context);
	}

	public MakeupHairSurfaceView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	private void actionMove(float destX, float destY) {
		// 将点击位置坐标由当前屏幕坐标系转换为转换后的图片所在坐标
		if (mRenderer != null) {
			// A null result from mappedToImage counts as a point outside the image and is skipped,
			// though a render is still requested.
			final PointF toPoint = mappedToImage(destX, destY);
			if (toPoint != null)
				mRenderer.actionMove(toPoint.x, toPoint.y);
			requestRender();
		}
	}

	public void loadHairMaskFile(String hairMaskPath) {
		if (TextUtils.isEmpty(hairMaskPath)) {
			return;
		}
		if (mRenderer != null) {
			mRenderer.loadHairMaskFile(hairMaskPath);
		}
		requestRender();
	}

	public void loadImage(Bitmap bitmap, Bitmap faceBitmap,
			Bitmap hairMaskBitmap, Bitmap mTwitterHairOpenGLUnitTexture) {
		// The bitmap is kept on the view even when no renderer is set.
		this.mBitmap = bitmap;
		if (mRenderer != null)
			mRenderer.LoadImage(bitmap, faceBitmap, hairMaskBitmap, mTwitterHairOpenGLUnitTexture);
	}

	private void pressDown(float destX, float destY) {
		if (mRenderer != null) {
			final PointF toPoint = mappedToImage(destX, destY);
			if (toPoint != null)
				mRenderer.pressDown(toPoint.x, toPoint.y);
		}
	}

	private void pressUp(float destX, float destY) {
		if (mRenderer != null) {
			final PointF toPoint = mappedToImage(destX, destY);
			if (toPoint != null)
				mRenderer.pressUp(toPoint.x, toPoint.y);
			if (mListener != null) {
				mListener.saveHairMask();
			}
			requestRender();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if(isLock){
			return false;
		}
		// Masking with ACTION_MASK drops the pointer index, so ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP match for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mSaveMatrix.set(mMatrix);
			mDownPos.set(event.getX(), event.getY());
			mTouchPos.set(mDownPos);
			// Painting starts only when the first touch lands inside the image; otherwise
			// single-finger moves in mode 0 change nothing.
			if (mappedToImage(event.getX(), event.getY()) != null) {
				isStateMovePoint = true;
				pressDown(mDownPos.x, mDownPos.y);
				if (mListener != null) {
					mListener.showMotionPath(event.getX(), event.getY());
				}
			} else {
				isStateMovePoint = false;
			}
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			clearPointRunnable();
			 mSaveMatrix.set(mMatrix);
			mOldDis = distanceOfTwoPoints(event);
			midPoint(mMidPoint, event);
			// mode 1 marks pinch zoom, and mDownPos now holds the starting midpoint used for
			// panning.
			mode = 1;
			mDownPos.set(mMidPoint.x, mMidPoint.y);
			if (mListener != null) {
				mListener.dismissMotionPath();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// Painting takes precedence over mode 1: if the first finger started on the image,
			// moves keep painting even after a second finger joins.
			if (isStateMovePoint) {
				if (mListener != null) {
					mListener.showMotionPath(event.getX(), event.getY());
				}
				mMovePos.set(event.getX(), event.getY());
				// mTouchPos stays unchanged on short moves, so small steps add up until they pass
				// mMinMoveDis from the last painted point.
				if (getDistance(mTouchPos, mMovePos) < mMinMoveDis) {
					return false;
				}
				actionMove(mMovePos.x, mMovePos.y);
				mIsaub = true;
				mTouchPos.set(mMovePos);
				return true;
			}
			if (mode == 1) {
				float newDist = distanceOfTwoPoints(event);
				// Ratio of the current finger spread to the starting one, for example 300 over 150
				// gives 2.
				float scale = newDist / mOldDis;
				mMatrix.set(mSaveMatrix);
				PointF mOldMidPoint = new PointF();
				midPoint(mOldMidPoint, event);
				// The pan is divided by scale because postScale about mMidPoint multiplies it
				// again. With scale 2 and the midpoint moved 40 pixels, the 20 pixel translation
				// grows back to 40, so the picture follows the fingers.
				float trX = (mOldMidPoint.x - mDownPos.x) / scale;
				float trY = (mOldMidPoint.y - mDownPos.y) / scale;
				mMatrix.postTranslate(trX, trY);// 将位移距离除以scale
				mMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
				updateBitmap();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (mListener != null) {
				mListener.dismissMotionPath();
			}
			// pressUp runs only after a move has passed the threshold, so a tap with no movement
			// sends a press but no release.
			if (mIsaub) {
				mIsaub = false;
				pressUp(event.getX(), event.getY());
			}
			if (mode == 1) {
				adjustBitmap();
			}
			mode = 0;
			clearPointRunnable();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.dismissMotionPath();
			}
			if (mIsaub) {
				mIsaub = false;
				pressUp(event.getX(), event.getY());
			}
			if (mode == 1) {
				adjustBitmap();
			}
			mode = 0;
			clearPointRunnable();
			return true;
		}

		return true;
	}

	public void saveHairMaskFile(String hairMaskPath) {
		if (mRenderer != null) {
			mRenderer.saveHairMaskFile(hairMaskPath);
		}
	}
	
	public static int DEBU_MODEL_SELECT = 1;
	public static int DEBU_MODEL_ERASER = 2;
	/**
	 * 设置画笔大小
	 * 
	 * @param mPaintSize
	 */
	public void setBrushSize(float mPaintSize) {
		if (mRenderer != null) {
			this.mPaintSize = mPaintSize;
			// The brush size is stored in view units and divided by getBitmapScale for the
			// renderer; for example 30 at scale 1.5 becomes 20.
			mRenderer.setBrushSize(mPaintSize / getBitmapScale());
		}// 完成画笔缩放
	}

	public void setDaubModel(int index) {
		if (mRenderer != null) {
			mRenderer.setDaubModel(index);
		}
	}

	public void setFaceResPoint(float[] facepoints) {
		if (facepoints==null|| mRenderer == null)
			return;
		mRenderer.setFaceResPoint(facepoints);
	}

	public void setGestureListener(GestureInterface animationListener) {
		this.mListener = animationListener;
	}

	public void setHairMakeUpInfo(MakeupData makeUpInfo) {
		if (mRenderer != null) {
			mRenderer.setHairMakeUpInfo(makeUpInfo);
		}
	}

	public void setHairMaskPoint(float[] hairMaskpoints) {
		if (hairMaskpoints==null|| mRenderer == null)
			return;
		mRenderer.setHairMaskPoint(hairMaskpoints);
	}
	
	public void setOnGLRunListener(MakeupHairRender.OnGLRunListener listener) {
		if (mRenderer != null) {
			mRenderer.setOnGLRunListener(listener);
		}
	}

	public void undo(String path) {
		// Undo reloads a saved mask file, and an empty path or missing renderer is reported to the
		// listener as an error.
		if (!TextUtils.isEmpty(path) && mRenderer != null) {
			mRenderer.loadHairMaskFile(path);
			requestRender();
		} else {
			if (mListener != null)
				mListener.error();
		}

	}

	public interface GestureInterface {
		void saveHairMask();

		void showMotionPath(float touchX, float touchY);

		void dismissMotionPath();
		
		void error();
	}

}
