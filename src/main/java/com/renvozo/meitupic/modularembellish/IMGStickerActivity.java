/*
 * Runs a sticker editing screen: a StickerImageView shows the processed bitmap and holds the
 * placed entities, while a StickerSelectorFragment in the bottom menu supplies materials.
 * onMaterialSelected sets the view's control icons and passes the entity to applyTextToView, which
 * on TaskExecutor waits on the condition made in onCreate when the bitmap isn't ready, then posts
 * the add to the view. OK logs statistics and saveAndExit draws the current entity into the image;
 * cancel goes through the exit dialog or onExitConfirmed. onStickerSwitch and slideAnimator share
 * menuExpanded and animating to slide the bottom menu away and back.
 */
package com.renvozo.meitupic.modularembellish;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import java.util.concurrent.locks.Condition;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.library.uxkit.widget.DragImageView;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerImageView;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.modularembellish.text.StickerSelectorFragment;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.mtxx.storage.dirs.RDConstants;
import com.renvozo.util.BitmapUtil;
import com.renvozo.util.DecorViewHelper;
import com.renvozo.util.prefs.SharedPrefs;
import com.mt.util.file.FileUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class IMGStickerActivity extends MTImageProcessActivity
		implements View.OnClickListener, OverlayHost, StickerSelectorFragment.StickerFragmentListener {
	
	private StickerImageView stickerView;

	/**
	 * Static, so shared by every instance; onCreate fills it from a string resource and
	 * onMaterialSelected copies it into the first editable piece of plain-text entities.
	 */
	public static String defaultInputHint;

	private StickerSelectorFragment textFragment;
	private AnimatedTextTip statePrompt;

	private ValueAnimator slideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

	/**
	 * True once onStickerSwitch has sent the bottom menu away and shown the up button; false while
	 * the menu is in place, as at start.
	 */
	private boolean menuExpanded = false;
	/**
	 * Set when a slide starts and cleared only in onAnimationEnd, so a toggle during the 100 ms
	 * delay plus 300 ms run is dropped instead of reversing the slide.
	 */
	private boolean animating = false; // 防止连续动作
	private View bottomMenu;
	private ImageView upButton;
	private float menuOffsetY = 0;

	private final Handler uiHandler = new UiHandler(this);

	/**
	 * Runs on TaskExecutor so any wait stays off the UI thread; initialized is false while the
	 * display image is still loading, in which case the add first waits on condition, and applyNow
	 * goes straight to addTextEntity.
	 */
	private void applyTextToView(final boolean initialized,
								 @NonNull final Condition condition,
								 final TextEntity entity,
								 final boolean applyNow) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (stickerView == null) {
					return;
				}
				if (!initialized) { // 添加贴纸前提前设置好锁
					// Uses the condition name that onCreate passes to obtainCondition, with a
					// 10000 ms timeout.
					stickerView.waitForCondition(condition, "condition__display_image_initialized", 10000L, TimeUnit.MILLISECONDS);
				}
				stickerView.post(new Runnable() {
					@Override
					public void run() {
						stickerView.addTextEntity(entity, applyNow);
						if (textFragment != null) {
							textFragment.canApply(entity);
						}

					}
				});
			}
		});

	}

	/**
	 * Reloads the new bitmap into stickerView; if loadBitmap reports failure, a restart hint is
	 * shown and the screen closes.
	 */
	@Override
	protected void setProcessedBitmap(Bitmap processedBitmap) {
		super.setProcessedBitmap(processedBitmap);
		if (stickerView != null) {
			if (!stickerView.loadBitmap(processedBitmap)) {
				toastOnUIThread(getString(R.string.img_recommend_restart_after_failed));
				finish();
			}
		}
	}

	/**
	 * Ignores a null entity. A plain-text entity, with no background image but with editable
	 * pieces, gets defaultInputHint and no flip control; all others get it. The top-right control,
	 * whose touch deletes the entity, is requested only when editable pieces exist.
	 */
	@Override
	public void onMaterialSelected(Fragment fragment, TextEntity entity) {
		if (entity != null) {
			entity.initExtraParamsIfNeed();
			if (entity.backgroundImagePath == null && entity.editableTextPieces != null
					&& entity.editableTextPieces.size() > 0) {
				entity.editableTextPieces.get(0).defaultText = defaultInputHint;
				stickerView.setNeedHorizontalFlipControlImage(false);
			} else {
				stickerView.setNeedHorizontalFlipControlImage(true);
			}
			if (entity.editableTextPieces != null && entity.editableTextPieces.size() > 0) {
				stickerView.setNeedTopRightControlImage(true);
			} else {
				stickerView.setNeedTopRightControlImage(false);
			}
			entity.resetUserOptTempParams();
			EventLogger.logEvent(AnalyticsConfig.STICKER_MATERIAL_SELECTED, "素材ID", String.valueOf(entity.getMaterialId()));
			applyTextToView(isBitmapReady(), getInitCondition(), entity, true);
		}
	}

	private static long lastClickTime;

	/**
	 * Updates lastClickTime on every call, rejected or not, so steady tapping stays blocked: calls
	 * at 0, 300, 600 and 1100 ms return false, true, true, false, since each gap is measured from
	 * the previous tap.
	 */
	public static synchronized boolean isRapidClick() {
		boolean flag = (System.currentTimeMillis() - lastClickTime) < 400;
		lastClickTime = System.currentTimeMillis();
		return flag;
	}

	/**
	 * Does nothing until textFragment exists. With no current entity, the temporary style folder
	 * is removed and the screen closes without a result; otherwise a BaseDialog applies the entity
	 * in execute2.
	 */
	private void saveAndExit() {
		//Nullity检查
		if (textFragment != null) {
			final TextEntity textGroup = stickerView.getCurrentTextEntity();
			if (textGroup == null) {
				FileUtils.delete(RDConstants.getTempDir() + "/style");
				finish();
			} else {
				BaseDialog dialog = new BaseDialog(this, false) {
					@Override
					public void execute2() {
						Intent intent = null;
						try {
							// A false return only shows a save-failed toast, sent through
							// runOnUiThread; the result intent is still built and RESULT_OK still
							// set.
							if (!stickerView.applyStickerToImage(textGroup)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.show(R.string.account_saveFailed);
									}
								});
							}
							intent = buildResultIntent();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The finally block closes the dialog and finishes even when an
							// exception skipped buildResultIntent, in which case RESULT_OK goes
							// out with a null intent.
							dismiss();
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				};

				dialog.show2();
			}
		}
	}

	/**
	 * Left empty, so showLoading, which only delegates here, shows nothing.
	 */
	@Override
	public void showProgressWithMessage(boolean isShow, @Nullable String message) {
	}

	@Override
	public void showLoading(boolean show, @Nullable String message) {
		showProgressWithMessage(show, message);
	}

	/**
	 * Returns at once; uiHandler's queue runs showProgress(false) after delayInMs.
	 */
	@Override
	public void hideOverlay(long delayInMs) {
		getUiHandler().postDelayed(() -> showProgress(false), delayInMs);
	}

	@Override
	public ImageProcessProcedure createProcedure() {
		return new ImageProcessProcedure("贴纸", AppConstants.STICKER_MODULE, 0x82, 0, true);
	}

	@Override
	public void showLoadingDelayed(final long delayInMilliseconds) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressAfterDelay(delayInMilliseconds);
			}
		});
	}

	@Override
	public void setLoadingVisible(final boolean isShow) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgress(isShow);
			}
		});
	}
	
	/**
	 * Releases stickerView before super.finish; any exception, including one from a null
	 * stickerView, is logged so the activity still finishes.
	 */
	@Override
	public void finish() {
		try {
			stickerView.release();
			System.gc();
		} catch (Exception e) {
			Debug.logException(e);
		}
		
		super.finish();
	}

	@Override
	public Handler getUiHandler() {
		return uiHandler;
	}

	public boolean isAutoCloseActivity() {
		return true;
	}

	@Override
	protected void onBeforeBack() {
		super.onBeforeBack();

		if (isFromThirdBeautyPlus()) {
			EventLogger.onEvent(AnalyticsConfig.STICKER_BACK_THIRD);
		} else {
			EventLogger.onEvent(AnalyticsConfig.STICKER_BACK);
		}
	}

	/**
	 * Exit needs confirmation only while stickerView has a current entity.
	 */
	@Override
	public boolean shouldConfirmExit() {
		return stickerView != null && stickerView.getCurrentTextEntity() != null;
	}
	
	/**
	 * Locks on the activity and filters through isRapidClick, so a tap within 400 ms of the
	 * previous one is ignored. stickerView is registered here too; its clicks match no branch but
	 * still refresh the timestamp.
	 */
	public void onClick(View v) {
		synchronized (this) {
			if (!isRapidClick()) { // 防双击
				final int id = v.getId();
				if (id == R.id.btn_ok) {
					ArrayList<TextEntity> list = stickerView.getTextEntities();
					if (list != null) {
						for (TextEntity t : list) {
							if (t != null && t.mStatisticsId != null) {
								if (isFromThirdBeautyPlus()) {
									EventLogger.logEvent(AnalyticsConfig.STICKER_APPLY_THIRD, "应用贴纸", t.mStatisticsId);
								} else {
									EventLogger.logEvent(AnalyticsConfig.STICKER_APPLY, "应用贴纸", t.mStatisticsId);
								}
							}
						}
					}

					if (isFromThirdBeautyPlus()) {
						EventLogger.onEvent(AnalyticsConfig.STICKER_OK_THIRD);
					} else {
						EventLogger.onEvent(AnalyticsConfig.STICKER_OK);
					}

					saveAndExit();
				} else if (id == R.id.btn_cancel) {
					if (!tryShowExitDialog()) {
						onExitConfirmed();
					}
				} else if (id == R.id.iv_sticker_fragment_up_btn) {
					if (menuExpanded) {
						onStickerSwitch();
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meitu_stickers__activity_sticker);
		DecorViewHelper.setup(getWindow().getDecorView());

		TextView titleText = (TextView) findViewById(R.id.tv_tab);
		titleText.setText(R.string.sticker_words);

		bottomMenu = findViewById(R.id.bottom_sub_menu);
		upButton = (ImageView) findViewById(R.id.iv_sticker_fragment_up_btn);

		upButton.setOnClickListener(this);
		// 228 × 0.625 = 142.5 dp, converted to pixels for the menu slide.
		menuOffsetY = DensityUtils.dip2fpx(this, 228 * 0.625f);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		statePrompt = new AnimatedTextTip<>(this, R.id.state_prompt);

		// 文字模块fragment
		textFragment = (StickerSelectorFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag_simple_text_sticker");
		// Reuses a fragment found by tag, such as one restored after recreation, so no second copy
		// is added; only a new fragment gets statePrompt as its message view.
		if (textFragment == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			textFragment = StickerSelectorFragment.newInstance();
			textFragment.viewModel.messageView = statePrompt;
			transaction.add(R.id.bottom_sub_menu, textFragment, "fragment_tag_simple_text_sticker");
			transaction.commitAllowingStateLoss();
		}

		slideAnimator.setDuration(300);
		slideAnimator.setStartDelay(100);
		slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// offset is the screen height left after stickerView and the bottom operation bar,
				// and the view moves by half of it: a 1920 px screen, 1400 px view and 200 px bar
				// give 320, so at fraction 1 the view sits 160 px lower.
				float fraction = (Float) animation.getAnimatedValue();
				float offset = DensityUtils.getScreenHeight() - stickerView.getHeight()
						- BaseApplication.getApplication().getResources()
						.getDimensionPixelOffset(R.dimen.beauty_embellish_bottom_operation_height);
				// When true the menu slides down by menuOffsetY and fades out while the up button
				// fades in; false plays the same values backwards.
				if (menuExpanded) {
					bottomMenu.setTranslationY(menuOffsetY * fraction);
					stickerView.setTranslationY(offset * fraction * 0.5f);
					bottomMenu.setAlpha(1 - fraction);
					upButton.setAlpha(fraction);
				} else {
					bottomMenu.setTranslationY((1 - fraction) * menuOffsetY);
					stickerView.setTranslationY(offset * (1 - fraction) * 0.5f);
					bottomMenu.setAlpha(fraction);
					upButton.setAlpha(1 - fraction);
				}
			}
		});

		slideAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			// Hides what was faded out: the thumbnail list after the menu leaves, the up button
			// after it returns; onStickerSwitch already made the incoming one visible. Clearing
			// animating re-enables toggling.
			@Override
			public void onAnimationEnd(Animator animation) {
				if (menuExpanded) {
					findViewById(R.id.thumb_horizontal_listview).setVisibility(View.INVISIBLE);
				} else {
					upButton.setVisibility(View.INVISIBLE);
				}

				animating = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		EventBus.getDefault().register(eventSubscriber);

		stickerView = (StickerImageView) findViewById(R.id.img_text_control_view);
		stickerView.init(getProcedure(), 1002);
		stickerView.setOnClickListener(this);
		Resources res = getResources();
		stickerView.setBottomRightImage(BitmapFactory.decodeResource(res, R.drawable.meitu_embellish__text_top_pnt_a));
		stickerView.setTopLeftImage(BitmapFactory.decodeResource(res, R.drawable.meitu_embellish__text_horizontal_flip));
		stickerView.setTopRightImage(BitmapFactory.decodeResource(res, R.drawable.meitu_stickers__text_delete));


		stickerView.setOnTopRightImageTouchListener(new DragImageView.TopRightImageTouchListener() {
			@Override
			public void topRightTouchAction() {
				// 震动
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(10);

				stickerView.deleteCurrentEntity();
				if (textFragment != null) {
					textFragment.viewModel.materialAdapter.clearSelection();
				}
			}
		});

		stickerView.setOnTopLeftImageTouchListener(new DragImageView.TopLeftImageTouchListener() {
			@Override
			public void topLeftTouchAction() {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(10);

				stickerView.toggleHorizontalFlip(false);
			}

		});


		// In async mode with the bitmap not ready, the thumbnail from afterCreate, or null, is
		// shown first and a named condition is registered so applyTextToView can wait on it;
		// otherwise the processed bitmap loads directly.
		if (procedure.isModeAsyncInitialize()) {
			if (!isBitmapReady()) {
				stickerView.loadBitmap(afterCreate());
				Condition condition = stickerView.obtainCondition("condition__display_image_initialized");
				//设置锁,如果text过早添加，将加到锁的等待队列里(异步加载主图初始化的时候，如确有文字要提前添加)
				setConditionLock(condition, stickerView.getConditionCoordinateLock());
			} else {
				stickerView.loadBitmap(getProcessedBitmap());
			}
		} else {
			stickerView.loadBitmap(getProcessedBitmap());
		}
		stickerView.setOnDragViewTouchListener(new DragImageView.DragViewTouchListener() {
			@Override
			public void dragOriginOtherTouch(int fromIndex) {
			}

			@Override
			public void dragOriginClearTouch(float[] cachedMatrix) {
			}

			@Override
			public void dragOriginReset(float[] cachedMatrix) {
			}

			@Override
			public void dragMoveOtherTouch(float[] cachedMatrix) {
			}

			@Override
			public void dragSingleTapTouch() {
			}

			@Override
			public void dragUpTouch() {
			}

			@Override
			public void dragLongPressTouch() {
			}

			// Double tap only sends the menu away; bringing it back is left to the up button.
			@Override
			public void dragDoubleTapTouch() {
				if (!menuExpanded) {
					IMGStickerActivity.this.onStickerSwitch();
				}
			}

			// Syncs the view's drag status and current entity; with an entity present, a
			// non-negative status lets the fragment mark it applicable and a negative one clears
			// the selection.
			@Override
			public void DragOtherStatus(int status) {
				IMGStickerActivity.this.stickerView.setDragStatus(status);
				TextEntity e = stickerView.getCurrentTextEntity();
				stickerView.setTextEntity(e);
				if (e != null && textFragment != null) {
					if (status >= 0) {
						textFragment.canApply(e);
					} else {
						textFragment.viewModel.materialAdapter.clearSelection();
					}
				}
			}
		});

		//设置文字素材初始化的时候显示的文字
		defaultInputHint = getString(R.string.meitu_embellish__img_click_input_text);

		if (savedInstanceState != null) {
			stickerView.restoreInstanceState(savedInstanceState);
		}
		if(!SharedPrefs.getBoolean(this, "sp_key_multiple_sticker_tips_shown",false)){
            showTip(getString(R.string.meitu_stickers__multiple_sticker_tips),0);
            SharedPrefs.putBoolean(this, "sp_key_multiple_sticker_tips_shown",true);
        }
	}

	/**
	 * 接收事件
	 */
	private final StickerEventListener eventSubscriber = new StickerEventListener(this);

	/**
	 * Undoes onCreate's setup: unregisters from EventBus, drops the animator's update listeners,
	 * destroys the prompt and releases stickerView before super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(eventSubscriber);
		slideAnimator.removeAllUpdateListeners();

		if (statePrompt != null) {
			statePrompt.destroy();
		}
		try {
			stickerView.release();
			System.gc();
		} catch (Exception e) {
			Debug.logException(e);
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (stickerView != null) {
			stickerView.onSaveInstance(outState);
		}
		stickerView.saveState(outState);
	}

	private static final class UiHandler extends ActivityHandler<IMGStickerActivity> {

		public UiHandler(IMGStickerActivity activity) {
			super(activity);
		}

		@Override
		protected void onMessage(IMGStickerActivity activity, Message msg) {
			// Handles only MaterialBaseFragment.MESSAGE_WHAT, and only once statePrompt exists;
			// arg1 > 0 shows material_online_missed, zero or less material_inline_missed.
			if (msg.what == MaterialBaseFragment.MESSAGE_WHAT &&
					activity.statePrompt != null) {
				activity.statePrompt.showText((msg.arg1 > 0) ? R.string.material_online_missed : R.string.material_inline_missed);
			}
		}
	}

	/**
	 * Logs the back event, removes the temporary style folder and finishes without setting a
	 * result, unlike the save path.
	 */
	@Override
	public void onExitConfirmed() {
		onBeforeBack();
		FileUtils.delete(RDConstants.getTempDir() + "/style");
		finish();
	}

	/**
	 * Supplies the placeholder shown while the main bitmap loads: the cached thumbnail when
	 * BitmapUtil accepts it, otherwise null.
	 */
	public Bitmap afterCreate() {
		return BitmapUtil.isAvailable(ImageProcessCache.thumbnail)
				? ImageProcessCache.thumbnail
				: null;
	}

	/**
	 * After 50 ms on the view's queue, takes stickerView out of selected mode and clears the
	 * fragment's selection; nothing happens when stickerView is null.
	 */
	@Override
	public void onOpenMaterialCenter() {
		if (stickerView != null) {
			stickerView.postDelayed(new Runnable() {

				@Override
				public void run() {
					IMGStickerActivity.this.stickerView.setSelectedMode(false);
					if (textFragment != null) {
						textFragment.viewModel.materialAdapter.clearSelection();
					}
				}
			}, 50);
		}
	}

	/**
	 * Ignored while a slide runs. menuExpanded flips before start() because the listeners read it
	 * for direction; the element fading in is made visible now, the one fading out is hidden in
	 * onAnimationEnd, and this visibility step is skipped when textFragment is null.
	 */
	@Override
	public void onStickerSwitch() {
		if (!animating) {
			animating = true;
			menuExpanded = !menuExpanded;
			slideAnimator.start();

			if (textFragment != null) {
				if (!menuExpanded) {
					findViewById(R.id.thumb_horizontal_listview).setVisibility(View.VISIBLE);
				} else {
					upButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
