/*
 * Runs the screen that places styled text on a photo. A StickerTextView over the image holds the
 * current text entity, which is a watermark or bubble material. Three radio tabs swap fragments in
 * the bottom menu: two pick materials and one picks fonts and colors. Picks from those fragments
 * come back through the listener interfaces, are written into the entity's editable pieces, and
 * the view is redrawn. A counted pause stops font downloads while the font menu is being
 * reselected, scrolled or showing its tip, and lifts the pause after a delay. On confirm, the
 * entity is saved into the image procedure and may be added to recent watermarks; analytics are
 * sent and the activity finishes with a result.
 */
package com.renvozo.meitupic.modularembellish;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.renvozo.analytics.EventLogger;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.context.PermissionCallbackAdapter;
import com.renvozo.library.uxkit.util.codingUtil.EntityValueCopyTool;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.library.uxkit.util.handler.ActivityHandler;
import com.renvozo.library.uxkit.util.weather.WeatherLocator;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.library.uxkit.widget.DragImageView;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.DownloadEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager2;
import com.renvozo.meitupic.materialcenter.core.fonts.FontInfo;
import com.renvozo.meitupic.materialcenter.core.fonts.TypefaceLoader;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerTextUtils;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerTextView;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.ui.callback.MaterialSelectionListener;
import com.renvozo.meitupic.modularembellish.text.FragmentStickerPieceEditor;
import com.renvozo.meitupic.modularembellish.text.RecentStickerManager;
import com.renvozo.meitupic.modularembellish.text.RecentWatermarkFragment;
import com.renvozo.meitupic.modularembellish.text.TextBubbleMenuFragment;
import com.renvozo.meitupic.modularembellish.text.TextFontMenuFragment;
import com.renvozo.meitupic.modularembellish.widget.MaskView;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.mtxx.data.path.PathProvider;
import com.renvozo.util.BitmapUtil;
import com.renvozo.util.UiUtils;
import com.renvozo.util.prefs.SharedPrefs;
import com.renvozo.view.TextColorPickerView;
import com.mt.util.file.FileHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文字编辑界面
 */
public class IMGTextActivity extends MTImageProcessActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OverlayHost, MaterialSelectionListener,
        StickerEntity.StickerFactoryUser, FragmentStickerPieceEditor.OnPieceColorListener,
        FragmentStickerPieceEditor.OnStickerPieceEditorListener, TextFontMenuFragment.FontMenuListener,
        TextFontMenuFragment.FontSelectionCallback, TextFontMenuFragment.TipsListener,
        TextBubbleMenuFragment.MenuCallback,TextBubbleMenuFragment.MenuListener, TextBubbleMenuFragment.ContainerProvider,
        MaskView.OnMaskViewClickListener, MaskView.OnMaskViewLongClickListener {

    /**
     * Tab checked when nothing else is chosen. It is set in the static block below, and onCreate
     * and mapCategoryToTab fall back to it.
     */
    private static final int defaultTabId;
    /**
     * Radio group for the bubble, watermark and font tabs. It is only looked up after any saved
     * state is restored, so that the first check uses the restored tab id.
     */
    private RadioGroup stickerGroup;
    private RadioButton stickerTabButton;
    private RadioButton watermarkTabButton;
    private RadioButton fontTabButton;
    /**
     * Normal bottom menu area. Font edit mode slides it down by its own height, and hideColorPanel
     * slides it back.
     */
    private RelativeLayout bottomLayout;
    /**
     * Bar shown while a font is in long-press edit mode. It moves in step with bottomLayout, and
     * tapping it leaves edit mode.
     */
    private RelativeLayout bottomLongClickLayout;
    /**
     * Set by onCategorySelected when a category chooses a different tab. showWatermarkCategory
     * then resets the menu once and clears the flag.
     */
    private boolean tabChanged = false;
    /**
     * Prompt that shows short state messages. It is passed to the font download manager as its
     * toast callback and to new watermark fragments, and it is destroyed in onDestroy.
     */
    private AnimatedTextTip statePrompt;

    /**
     * Turns fragment messages about missing material into a text prompt on this activity;
     * onMessage is given the activity with each message.
     */
    private static final class MaterialMessageHandler extends ActivityHandler<IMGTextActivity> {

        public MaterialMessageHandler(IMGTextActivity activity) {
            super(activity);
        }

        /**
         * Messages with any other what value are ignored. So are messages that come before
         * onCreate has built statePrompt.
         */
        @Override
        protected void onMessage(IMGTextActivity activity, Message msg) {
            if (msg.what == MaterialBaseFragment.MESSAGE_WHAT && activity.statePrompt != null) {
                // arg1 > 0 时提示线上素材缺失，否则提示本地素材缺失
                activity.statePrompt.showText(
                        msg.arg1 > 0 ? R.string.material_online_missed : R.string.material_inline_missed);
            }
        }
    }

    /**
     * EventBus subscriber kept apart from the activity. It reaches the activity only through a
     * WeakReference, so the bus registration made in onCreate does not itself hold the activity.
     * onDestroy unregisters it.
     */
    private static final class MaterialEventListener {

        /**
         * Weak link back to the activity. get() returns null once the activity has been collected.
         */
        private final WeakReference<IMGTextActivity> textActivity;

        private MaterialEventListener(IMGTextActivity textActivity) {
            this.textActivity = new WeakReference<IMGTextActivity>(textActivity);
        }

        /**
         * Receives DownloadMaterialsEvent on the main thread, as the ThreadMode.MAIN subscription
         * asks.
         */
        @SuppressWarnings({"UnusedDeclaration", "unused"})
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(DownloadMaterialsEvent event) {
        }

    }

    static {
        defaultTabId = R.id.tab_watermark;
    }

    /**
     * Id of the checked tab. It is saved in onSaveInstanceState and restored in onCreate, and -1
     * is treated as no choice and replaced by defaultTabId.
     */
    private int currentCheckedId = defaultTabId;
    /**
     * Bottom fragment for both the bubble and watermark categories, added under the tag
     * "waterMark". It is looked up by that tag before a new one is made, so a fragment restored by
     * the system is reused.
     */
    private TextBubbleMenuFragment watermarkFragment;
    /**
     * Button area for recent watermarks. setTabSelected controls whether it is visible, and
     * setAddClickListener gives it a click handler.
     */
    private ViewGroup recentButtonContainer;
    /**
     * True after onFontListReset has paused downloads for a tip that may appear. onTipsRequested
     * then skips its own pause so the count does not rise twice, and onFontPanelToggled clears the
     * flag.
     */
    private boolean fontPending = false;
    /**
     * Set by onScrollStarted so that the next onFontListReset skips its pause once, then clears
     * itself.
     */
    private boolean skipNextShow = false;
    /**
     * Cached font list, filled lazily by loadDownloadedFontIndexes on its first call.
     */
    private List<FontInfo> fontList;
    /**
     * True until the first tab check. The tab chosen at startup (posted in onCreate) therefore
     * sends no click analytics; only later tab changes by the user do.
     */
    private boolean firstSelection = true;
    /**
     * True while the drag view reports no selected text (onDragViewChange with a negative
     * position). Several font callbacks then send a synthetic ACTION_UP to the view.
     */
    private boolean stickerEditing = false;
    /**
     * Font name to show in the font tab. Until the font fragment exists, it is kept here and
     * passed as that fragment's initial arguments.
     */
    private String currentFontName = null;
    /**
     * Color passed with currentFontName when the font fragment is first made. It is updated by
     * every color change.
     */
    private int currentTextColor = Color.WHITE;
    private TextFontMenuFragment fontFragment;
    private ViewGroup colorBar;
    private FragmentStickerPieceEditor stickerPieceEditor;
    private StickerTextView controlView;
    /**
     * Handler returned by getUiHandler. It also runs the delayed download-resume tasks and the
     * delayed hide of the progress overlay.
     */
    private final Handler uiHandler = new MaterialMessageHandler(this);
    /**
     * Analytics parameters built up during confirm. onClick and saveAndFinish fill it, and
     * reportTextEvent sends it.
     */
    HashMap<String, String> eventParams = new HashMap<>();
    private final MaterialEventListener eventListener = new MaterialEventListener(this);
    /**
     * Text color of the first piece when the entity was applied. On save, each piece's color is
     * compared with it to report a default or changed color.
     */
    private int initialTextColor;

    public boolean isAutoCloseActivity() {
        return true;
    }

    /**
     * Rejects clicks less than 400 ms after the previous one, across all instances, because the
     * timestamp is static. The time is recorded even when a click is rejected. Example: taps at
     * 1000, 1300 and 1600 ms give false, true, true, since each gap is 300 ms measured from the
     * tap just before.
     */
    public static boolean isRapidClick() {
        synchronized (IMGTextActivity.class) {
            boolean is = System.currentTimeMillis() - lastClickTime < 400;
            lastClickTime = System.currentTimeMillis();
            return is;
        }
    }

    private static long lastClickTime;

    /**
     * Current text entity of the drag view, or null before the view is bound.
     */
    @Override
    public TextEntity getActiveEntity() {
        if (controlView != null) {
            return controlView.getCurrentTextEntity();
        }
        return null;
    }

    /**
     * Called when the piece editor closes. It syncs the font tab to the piece edited last, pausing
     * downloads while the font menu moves and resuming them one second after the selection is
     * ready.
     */
    @Override
    public void onEditorHidden() {
        controlView.refreshDragImage(false);

        TextEntity textEntity = getActiveEntity();
        if (textEntity != null) {
            //退出编辑界面,把字体颜色颜色置成当前颜色
            currentFontName = textEntity.userOptEditableTextPieces.get(textEntity.lastEditingTextPieceIndex).fontName;
            currentTextColor =
                    textEntity.userOptEditableTextPieces.get(textEntity.lastEditingTextPieceIndex).textColor;
            if (fontFragment != null && currentFontName != null) {
                fontIndexes = loadDownloadedFontIndexes();
                pauseFontDownloads(fontIndexes);
                // A font that is not ready in the download manager's list cannot be shown, so the
                // menu falls back to "SystemFont". Both branches resume downloads the same way.
                if (FontDownloadManager2
                        .isFontReady(FontDownloadManager.getInstance().getFontList(), currentFontName)) {
                    fontFragment.selectFontThen(currentFontName, new TextFontMenuFragment.SelectionReadyListener() {
                        @Override
                        public void onSelectionReady() {
                            resumeFontDownloads(fontIndexes, 1000);
                        }
                    });
                } else {
                    fontFragment.selectFontThen("SystemFont", new TextFontMenuFragment.SelectionReadyListener() {
                        @Override
                        public void onSelectionReady() {
                            resumeFontDownloads(fontIndexes, 1000);
                        }
                    });
                }
                // The color is set even when the font fell back, because the piece keeps its own
                // color either way.
                fontFragment.setCurrentColor(currentTextColor);
            }
        }
    }

    /**
     * Called before the font tab shows its tip. If onFontListReset has already paused downloads
     * (fontPending), the pause is not taken again, which keeps fontLoadCount balanced.
     */
    @Override
    public void onTipsRequested() {
        if (!fontPending) {
            fontIndexes = loadDownloadedFontIndexes();
            pauseFontDownloads(fontIndexes);
        }
    }

    /**
     * A scroll of the font list ends the tip's pause. skipNextShow stops the list reset that
     * follows from pausing again.
     */
    @Override
    public void onScrollStarted() {
        skipNextShow = true;
        resumeFontDownloads(fontIndexes, 1000);
        if (fontFragment != null) {
            fontFragment.finishScroll();
        }
    }

    public boolean isStickerEditing() {
        return stickerEditing;
    }

    /**
     * The argument is a View visibility value, not a tab id. Hiding values (4 is View.INVISIBLE)
     * always apply. View.VISIBLE (0) applies only on the watermark tab when at least one recent
     * sticker exists. Example: setTabSelected(0) on the bubble tab leaves the container as it was.
     */
    @Override
    public void setTabSelected(int visibility) {
        if (recentButtonContainer != null) {
            if (visibility != View.VISIBLE) {
                recentButtonContainer.setVisibility(visibility);
            } else if (watermarkTabButton != null && watermarkTabButton.isChecked()
                    && RecentStickerManager.getRecentCount() > 0) {
                recentButtonContainer.setVisibility(visibility);
            }
        }
    }

    /**
     * A color from the piece editor updates the font tab's swatch and the color used the next time
     * the font fragment is made.
     */
    @Override
    public void onColorChanged(int index, int color) {
        applyFontTextColor(color);
        currentTextColor = color;
    }

    /**
     * Places the delete-font tip over the pressed font cell. x is the screen width and y centers
     * the mask circle vertically in the bottom menu. paddingLeft (55 dp) and offset (half of 64 dp
     * minus the circle width) move the touch x to the center of the cell.
     */
    @Override
    public void showTips(int state, int position, float localX, float localY) {
        MaskView mMaskView = (MaskView) findViewById(R.id.tips_mask);
        mMaskView.setTipsText(getResources().getString(R.string.meitu_text__tips_delete_font));
        mMaskView.setOnMaskViewClickListener(this);
        mMaskView.setOnMaskViewLongClickListener(this);
        // Display width in pixels. The tip text goes left when the circle's center is past the
        // middle of the screen.
        float x = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        float y = (findViewById(R.id.bottom_sub_men).getHeight() / 2) - mMaskView.getInnerCircleWidth() / 2;
        float paddingLeft = dpToPx(this, 55);
        float offset = ((float) dpToPx(this, 64) - mMaskView.getInnerCircleWidth()) / 2;
        // In state 3 the text side is chosen. Example with density 2, width 1080 and a circle 80
        // px wide: offset is (128-80)/2 = 24 and paddingLeft is 110, so localX 400 becomes 534.
        // The center 574 is more than 540, so the text sits 300 px (150 dp) to the left, or 200 dp
        // for the last font.
        if (state == 3) {
            localX += offset;
            localX += paddingLeft;
            if (((mMaskView.getInnerCircleWidth() / 2) + localX) > x / 2) {
                if (fontFragment.getFontCount() - 1 == position) {
                    mMaskView.setTipsTextLeftToLine(dpToPx(this, 200));
                } else {
                    mMaskView.setTipsTextLeftToLine(dpToPx(this, 150));
                }
            } else {
                mMaskView.setTipsTextLeftToLine(dpToPx(this, 50));
            }
        } else {
            localX += paddingLeft;
            localX += offset;
        }
        mMaskView.showAt((int) localX, (int) findViewById(R.id.bottom_sub_men).getY() + (int) y);
        mMaskView.setVisibility(View.VISIBLE);
        // Marks the tip as shown. From then on, onFontListReset releases its pause at once.
        SharedPrefs.putBoolean(this, "5.3_show_tips_delete_font", false);
    }

    /**
     * Tapping the delete-font tip closes it, and the downloads paused for it (onTipsRequested) go
     * on.
     */
    @Override
    public void onMaskViewClicked() {
        findViewById(R.id.tips_mask).setVisibility(View.GONE);
        resumeFontDownloads(fontIndexes, 1000);
    }

    /**
     * A long press on the tip closes it and long-presses the font under it, which enters font edit
     * mode as a long press on the font itself does.
     */
    @Override
    public void onMaskViewLongClicked() {
        // Runs the plain click path first, so the mask is gone and downloads resume before the
        // long press opens edit mode.
        onMaskViewClicked();
        if (fontFragment != null) {
            fontFragment.performLongClickOnSelected();
        }
    }

    /**
     * Enters font edit mode. The mask over the text view blocks touches, and both bottom layouts
     * slide down by bottomLayout's height as the animator goes from 0 to 1.
     */
    @Override
    public void onFontLongPressed(int index, FontInfo font) {
        bottomLongClickLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.img_text_control_view_mask).setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        // The height is read once, before the animation starts. Every frame uses the same distance
        // even if the layout changes later.
        final int height = bottomLayout.getHeight();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = (float) valueAnimator.getAnimatedValue();
                bottomLongClickLayout.setTranslationY(fraction * height);
                bottomLayout.setTranslationY(fraction * height);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Edit mode is turned on when the animation starts, and the animating flag is held
                // until it ends, so the font list knows a transition is running.
                if (fontFragment != null) {
                    fontFragment.setAnimating(true);
                    fontFragment.setEditMode(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (fontFragment != null) {
                    fontFragment.setAnimating(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    /**
     * Leaves font edit mode, in reverse of onFontLongPressed. The translation goes from the full
     * height back to 0, the font list is expanded again, and the mask and long-press bar are
     * removed only after the slide ends.
     */
    private void hideColorPanel() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        final int height = bottomLayout.getHeight();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = (float) valueAnimator.getAnimatedValue();
                bottomLongClickLayout.setTranslationY(height - height * fraction);
                bottomLayout.setTranslationY(height - fraction * height);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (fontFragment != null) {
                    fontFragment.setAnimating(true);
                    fontFragment.expandFontList();
                    fontFragment.setEditMode(false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (fontFragment != null) {
                    fontFragment.setAnimating(false);
                }
                findViewById(R.id.img_text_control_view_mask).setVisibility(View.GONE);
                // Resumes the download pause taken when the long press began. Without it,
                // fontLoadCount would stay raised after edit mode.
                resumeFontDownloads(fontIndexes, 1000);
                bottomLongClickLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    /**
     * Switches tabs from a material category code. Unknown codes (-1 from mapCategoryToTab) leave
     * the tab unchanged. A real change sets tabChanged so the watermark menu resets when it is
     * shown next.
     */
    @Override
    public void onCategorySelected(long functionCode) {
        Debug.log("IMGTextActivity", "### Function code: " + functionCode);
        int tabId = mapCategoryToTab(functionCode);
        if (tabId != -1) {
            if (tabId != currentCheckedId) {
                tabChanged = true;
            }
            currentCheckedId = tabId;
            if (stickerGroup != null) {
                stickerGroup.check(currentCheckedId);
            }
        }
    }

    /**
     * Redraws the text over the processed bitmap when it arrives. If the view cannot compose onto
     * it, the activity asks for a restart and finishes.
     */
    @Override
    protected void setProcessedBitmap(Bitmap processedBitmap) {
        super.setProcessedBitmap(processedBitmap);
        if (controlView != null && !controlView.composeDragTexts(processedBitmap)) {
            toastOnUIThread(getString(R.string.img_recommend_restart_after_failed));
            finish();
        }
    }

    /**
     * Applies an entity without adding it to the watermark fragment's list.
     */
    public void showTextEntity(Fragment fragment, TextEntity textEntity) {
        applyTextEntity(fragment, textEntity, false);
    }

    /**
     * Depth of the font-download pause. Each pauseFontDownloads raises it by one and each
     * resumeFontDownloads lowers it by one. Downloads are turned off only when it rises from 0,
     * and turned back on only by the delayed task of a resume that found it at 1.
     */
    int fontLoadCount = 0;

    /**
     * Loads an entity into the drag view and syncs the font tab to its first piece. When record is
     * true and the caller is a TextBubbleMenuFragment, the entity is also added to that fragment.
     */
    public void applyTextEntity(final Fragment fragment, TextEntity textEntity, boolean record) {
        if (textEntity != null) {
            if (textEntity.userOptEditableTextPieces != null && textEntity.userOptEditableTextPieces.size() > 0) {
                String fontName = textEntity.userOptEditableTextPieces.get(0).fontName;
                if (FontDownloadManager2.isFontReady(FontDownloadManager.getInstance().getFontList(), fontName)) {
                    if (fontFragment != null) {
                        fontFragment.selectFont(fontName);
                    } else {//首次进入，存储该字体
                        currentFontName = fontName;
                    }
                } else {
                    if (fontFragment != null) {
                        fontFragment.selectFont("SystemFont");
                    } else {
                        currentFontName = "SystemFont";
                    }
                }
                if (fontFragment != null) {
                    fontFragment.setCurrentColor(textEntity.userOptEditableTextPieces.get(0).textColor);
                }
                // This is the baseline for the default/changed color analytics sent on save.
                initialTextColor = textEntity.userOptEditableTextPieces.get(0).textColor;
                currentTextColor = textEntity.userOptEditableTextPieces.get(0).textColor;
            }

            // For an entity with no background image but with pieces, the first piece gets the
            // guide hint as its default text, and the flip control image is turned off. Other
            // entities get the flip control.
            if (textEntity.backgroundImagePath == null && (textEntity.userOptEditableTextPieces != null && textEntity.userOptEditableTextPieces.size() > 0)) {
                textEntity.userOptEditableTextPieces.get(0).defaultText = defaultInputHint;
                controlView.setNeedHorizontalFlipControlImage(false);
            } else {
                controlView.setNeedHorizontalFlipControlImage(true);
            }
            // Static reference to the entity being edited. It is also set at the end of onCreate
            // and cleared in onDestroy.
            IMGTextActivity.editingTextEntity = textEntity;
            controlView.applyAfterImageReady(isBitmapReady(), getBackPressChecker(), textEntity, true);

            //记录当前设定改变的操作
            StickerEntity.recordSingleCompareBaseHash(textEntity.hashCode());

            // Entities in the watermark category log the watermark material event. All others log
            // the bubble event.
            AbstractMap.SimpleEntry eventType = textEntity.getCategoryId() == Category.WORD_WATER_MARK.getCategoryId() ? AnalyticsConfig.TEXT_WATERMARK_MATERIAL : AnalyticsConfig.TEXT_BUBBLE_MATERIAL;
            EventLogger.logEvent(eventType, "素材ID", String.valueOf(textEntity.getMaterialId()));
            if (record && fragment instanceof TextBubbleMenuFragment) {
                hasWatermarkEntity((TextBubbleMenuFragment) fragment, textEntity);
            }
        }
    }

    /**
     * True only when the fragment exists and addTextEntity accepts the entity.
     */
    private boolean hasWatermarkEntity(TextBubbleMenuFragment watermarkFragment, TextEntity textEntity) {
        if (watermarkFragment != null && watermarkFragment.addTextEntity(textEntity)) {
            return true;
        }
        return false;
    }

    @Override
    public int getContainerId() {
        return R.id.recent_water_mark_menu;
    }

    @Override
    public void setAddClickListener(View.OnClickListener listener) {
        if (recentButtonContainer != null) {
            recentButtonContainer.setOnClickListener(listener);
        }
    }

    /**
     * When a recent watermark is picked, the full entity with that material id is fetched from the
     * watermark fragment. Its temporary edits are reset and the user's saved choices are copied in
     * from the recent copy before it is applied and recorded. Other sources are ignored, and the
     * method always returns false.
     */
    @Override
    public boolean useStickerFactory(Object source, TextEntity entity) {
        if (source instanceof RecentWatermarkFragment) {
            TextEntity entity1 = watermarkFragment.findTextEntityById(entity.getMaterialId());
            entity1.initExtraFieldsIfNeed();
            entity1.resetUserOptTempParams();
            entity1.copyUserOptPrefFieldsFrom(entity);
            applyTextEntity(watermarkFragment, entity1, true);
        }
        return false;
    }

    /**
     * Applies one picked color to every piece of the current entity, in both the piece data and
     * the rendered text, then redraws once.
     */
    public void onTextColorPicked(TextColorPickerView View, int index) {
        if (controlView != null) {
            TextEntity textEntity = controlView.getCurrentTextEntity();
            if (textEntity != null && textEntity.userOptEditableTextPieces != null) {
                for (int i = 0; i < textEntity.userOptEditableTextPieces.size(); i++) {
                    StickerEntity.InnerPiece piece = textEntity.userOptEditableTextPieces.get(i);
                    if (piece != null) {
                        piece.textColor = View.getColor(index);
                        StickerTextUtils.getInstance().setTextColor(textEntity, i, View.getColor(index));
                    }
                }
                controlView.refreshDragImage(false);
            }
            currentTextColor = View.getColor(index);
        }
    }

    /**
     * Posted with runOnUiThread so the progress UI can be changed from any thread.
     */
    @Override
    public void showLoading(final boolean show, @Nullable final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressWithMessage(show, message);
            }
        });
    }

    /**
     * Acts only when the bar is INVISIBLE. A GONE or already visible bar is left alone, so the
     * show animation never plays twice.
     */
    public void showColorBar() {
        if (colorBar.getVisibility() != View.INVISIBLE) {
            return;
        }
        colorBar.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.meitu_embellish__mosaic_adapter_show);
        colorBar.startAnimation(anim);
    }

    /**
     * Toggles the color bar. The picker takes touches only while the bar is visible, which stops
     * picks on the hidden bar.
     */
    @Override
    public void onCurrentColorClicked() {
        if (colorBar == null) {
            return;
        }
        if (colorBar.getVisibility() != View.VISIBLE) {
            ((TextColorPickerView) findViewById(R.id.text_color_picker)).setTouchable(true);
            showColorBar();
            return;
        }
        ((TextColorPickerView) findViewById(R.id.text_color_picker)).setTouchable(false);
        hideColorBar();
    }

    @Override
    public ImageProcessProcedure createProcedure() {
        return new ImageProcessProcedure("文字", AppConstants.PROCEDURE_TEXT, 0x82, 0, false);
    }

    /**
     * Applies the chosen font to every piece of the current entity. If the font's path still
     * points to a temporary download file, the final .ttf and then the .otf under FONT_DIR, named
     * by the download URL, are used when either exists.
     */
    @Override
    public void onFontSelected(final int position, final FontInfo font) {
        final TextEntity textEntity;
        if (controlView != null) {
            textEntity = controlView.getCurrentTextEntity();
        } else {
            textEntity = null;
        }

        if (textEntity != null && textEntity.editableTextPieces != null && textEntity.editableTextPieces.size() > 0) {
            if (font.getFontPath() != null && font.getFontPath().contains("_temp")) {
                if (new File(FontDownloadManager.FONT_DIR + font.getDownloadUrl() + ".ttf").exists()) {
                    font.setFontPath(FontDownloadManager.FONT_DIR + font.getDownloadUrl() + ".ttf");
                } else if (new File(FontDownloadManager.FONT_DIR + font.getDownloadUrl() + ".otf").exists()) {
                    font.setFontPath(FontDownloadManager.FONT_DIR + font.getDownloadUrl() + ".otf");
                }
            }

            if (textEntity.userOptEditableTextPieces != null && textEntity.userOptEditableTextPieces.size() > 0) {
                for (int i = 0; i < textEntity.userOptEditableTextPieces.size(); i++) {
                    StickerEntity.InnerPiece piece = textEntity.userOptEditableTextPieces.get(i);
                    if (piece != null) {//调用修改方法
                        piece.fontName = font.getFontName();
                        piece.fontPath = font.getFontPath();
                        // An empty path means a built-in font that is looked up by name. Any other
                        // path is loaded from its file.
                        StickerTextUtils.getInstance().setTextTypeface(textEntity, i, font.getFontPath().equals("") ? TypefaceLoader
                                .getSystemTypeface(font.getFontName()) : TypefaceLoader.loadByPath(font.getFontPath()));
                    }
                }
                controlView.refreshDragImage(false);

                // A non-negative position adds the entity to the watermark fragment; a negative
                // one only resets that fragment's menu.
                if (position >= 0) {
                    hasWatermarkEntity(watermarkFragment, textEntity);
                } else {
                    collapseWatermarkMenu(watermarkFragment);
                }
            }
        }
    }

    /**
     * Hides the progress overlay after delayInMs, posted on uiHandler.
     */
    @Override
    public void hideOverlay(long delayInMs) {
        getUiHandler().postDelayed(() -> showProgress(false), delayInMs);
    }

    @Override
    public void showLoadingDelayed(final long delayInMs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressAfterDelay(delayInMs);
            }
        });
    }

    /**
     * A different material replaces the current entity. Tapping the material already shown selects
     * it and syncs the font tab to its first piece instead.
     */
    @Override
    public void onTextEntitySelected(Fragment fragment, TextEntity entity) {
        Debug.log("gwtest", "onStyledTextStickerItemClick: " + entity.getMaterialId());
        TextEntity current = controlView.getCurrentTextEntity();
        if (current == null || current.getMaterialId() != entity.getMaterialId()) {
            showTextEntity(fragment, entity);
        } else {
            controlView.setSelectedMode(true);
            setStickerEditing(false);
            if (current.userOptEditableTextPieces != null && current.userOptEditableTextPieces.size() > 0) {
                String fontName = current.userOptEditableTextPieces.get(0).fontName;
                if (!FontDownloadManager2.isFontReady(FontDownloadManager.getInstance().getFontList(), fontName)) {
                    if (fontFragment != null) {
                        fontFragment.selectFont("SystemFont");
                    } else {
                        currentFontName = "SystemFont";
                    }
                } else {
                    if (fontFragment != null) {
                        fontFragment.selectFont(
                                current.userOptEditableTextPieces.get(0).fontName);
                    } else {//首次进入，存储该字体
                        currentFontName = fontName;
                    }
                }
            }
        }
    }

    /**
     * Called when the font list becomes empty or non-empty. An empty list ends edit mode. Any
     * piece with a non-default font that is no longer downloaded is switched to "SystemFont" with
     * a null path, so it never refers to a missing file.
     */
    @Override
    public void onFontListEmptyChanged(boolean fontListEmpty) {
        if (fontListEmpty) {
            hideColorPanel();
        }
        final TextEntity textEntity;
        if (controlView != null) {
            textEntity = controlView.getCurrentTextEntity();
        } else {
            textEntity = null;
        }
        if (textEntity != null && textEntity.userOptEditableTextPieces != null && textEntity.userOptEditableTextPieces.size() > 0) {
            for (int i = 0; i < textEntity.userOptEditableTextPieces.size(); i++) {
                StickerEntity.InnerPiece piece = textEntity.userOptEditableTextPieces.get(i);
                if (piece != null) {//当前字体不能使用
                    if (!FontDownloadManager2.isDefaultFont(piece.fontName)) {
                        if (!FontDownloadManager2.isFontDownloaded(piece.fontName)) {//调用方法将字体替换成默认字体
                            StickerTextUtils.getInstance().setTextTypeface(textEntity, i, TypefaceLoader.getSystemTypeface(
                                    "SystemFont"));
                            piece.fontName = "SystemFont";
                            piece.fontPath = null;
                        }
                    }
                }
            }
            controlView.refreshDragImage(false);
        }
        // The synthetic ACTION_UP (time 0, point 0,0) ends the touch state the drag view is in
        // while no text is selected.
        if (stickerEditing) {
            controlView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0));
        }
    }

    /**
     * Clears the font selection when the panel is shown and always leaves edit mode. It also
     * releases the pause that onFontListReset took for a pending tip.
     */
    @Override
    public void onFontPanelToggled(boolean show) {
        if (show && fontFragment != null) {
            fontFragment.clearSelection();
        }
        if (fontFragment != null) {
            fontFragment.exitEditMode();
        }
        if (stickerEditing) {
            controlView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0));
            // With no text selected, the list is left with no highlighted position.
            fontFragment.selectPosition(-1);
        }
        resumeFontDownloads(fontIndexes, 1000);
        if (fontPending) {
            fontPending = false;
        }
    }

    /**
     * First pause: when fontIndexes is non-null, downloads are turned off before the count goes
     * from 0 to 1. The finally block raises the count even if the call throws. Nested pauses only
     * raise the count.
     */
    private void pauseFontDownloads(List<Integer> fontIndexes) {
        if (fontLoadCount == 0) {
            if (fontIndexes != null) {
                try {
                    FontDownloadManager.getInstance().setDownloadEnabled(false);
                } catch (Exception e) {
                } finally {
                    ++fontLoadCount;
                }
            } else {
                ++fontLoadCount;
            }
        } else {
            ++fontLoadCount;
        }
    }

    /**
     * Indexes of online fonts gathered when a pause starts. A non-null value tells the delayed
     * resume to turn downloads back on; the resume task clears it.
     */
    private List<Integer> fontIndexes;

    /**
     * Only the resume that finds the count at 1 turns downloads back on, after the delay, and the
     * count drops inside that task. Example: pause, pause gives 2; resume gives 1 at once; a
     * second resume posts the task, which lowers the count to 0 after 1000 ms.
     */
    private void resumeFontDownloads(final List<Integer> fontIndexes, int delayed) {
        if (fontLoadCount == 1) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (fontIndexes != null) {
                            FontDownloadManager.getInstance().setDownloadEnabled(true);
                        }
                        IMGTextActivity.this.fontIndexes = null;
                    } catch (Exception e) {
                    } finally {
                        --fontLoadCount;
                    }
                }
            }, delayed);
        } else {
            --fontLoadCount;
        }
    }

    private void hideWatermarkEditor() {
        if (watermarkFragment != null) {
            watermarkFragment.hideEditor();
        }
    }

    /**
     * Mirrors a color into the font tab's swatch, if the tab exists.
     */
    private void applyFontTextColor(int color) {
        if (fontFragment != null) {
            fontFragment.setCurrentColor(color);
        }
    }

    public void setStickerEditing(boolean stickerEditing) {
        this.stickerEditing = stickerEditing;
    }

    @Override
    public void setLoadingVisible(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(show);

            }
        });
    }

    /**
     * Returns the list positions of online fonts whose download state is 2. An empty list comes
     * back when the manager has no list yet.
     */
    private List<Integer> loadDownloadedFontIndexes() {
        if (fontList == null) {
            fontList = FontDownloadManager.getInstance().getFontList();
        }
        List<Integer> indexes = new ArrayList<Integer>();
        if (fontList == null) {
            return indexes;
        }
        for (int i = 0; i < fontList.size(); i++) {
            FontInfo fontInfo = fontList.get(i);
            if (fontInfo.isOnline() && fontInfo.getDownloadState() == 2) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    /**
     * Converts dp to whole pixels with the display density, rounding half up. Example: density 3
     * and 55 dp give 165 + 0.5 = 165.5, cast to 165.
     */
    private static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Opens the piece editor over the preview for the given piece, after a 10 ms vibration. The
     * keyboard is shown unless the request came from the font side. Nothing happens when the
     * current entity has no editable pieces.
     */
    private void showPieceEditor(int indexToEdit, boolean fromFont) {
        final TextEntity current;
        if (controlView != null) {
            current = controlView.getCurrentTextEntity();
        } else {
            current = null;
        }

        if (current == null || current.editableTextPieces == null || !(current
                .editableTextPieces.size() > 0)) {
            return;
        }
        hideWatermarkEditor();
        if (fromFont) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(10);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The editor uses the empty tag "", and onBackPressed and onCreate look it up by the same
        // tag. An existing one is reused and just moved to the new piece.
        stickerPieceEditor = (FragmentStickerPieceEditor) getSupportFragmentManager().findFragmentByTag("");

        // -1 is what the top-right button passes, and here it means the first piece.
        if (indexToEdit < 0) {
            indexToEdit = 0;
        }
        if (stickerPieceEditor == null) {
            stickerPieceEditor = FragmentStickerPieceEditor
                    .newInstance(indexToEdit, true);
            fragmentTransaction
                    .replace(R.id.frame_text_preview, stickerPieceEditor, "");
        } else {
            stickerPieceEditor.setEditPosition(indexToEdit);
            fragmentTransaction.show(stickerPieceEditor);
        }
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Shows the watermark fragment on the given category and hides the font fragment in one
     * transaction. The color bar is set to INVISIBLE so that showColorBar can bring it back later.
     */
    private void showWatermarkCategory(final Category category) {
        if (colorBar != null) {
            colorBar.setVisibility(View.INVISIBLE);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (watermarkFragment == null) {
            watermarkFragment = (TextBubbleMenuFragment) getSupportFragmentManager()
                    .findFragmentByTag("waterMark");
        }
        if (watermarkFragment == null) {
            watermarkFragment = TextBubbleMenuFragment
                    .newInstance(SubModule.WORD.getSubModuleId(), category.getDefaultSubCategoryId(), true);
            // Only a newly made fragment gets the prompt. A reused one keeps the prompt it was
            // given.
            watermarkFragment.menuHelper.setStatePrompt(statePrompt);
            transaction
                    .add(R.id.bottom_sub_men, watermarkFragment, "waterMark");
        } else {
            if (watermarkFragment.isHidden()) {
                transaction.show(watermarkFragment);
            }
            watermarkFragment.getMenuController().switchCategory(category, true);
        }
        if (tabChanged) {
            watermarkFragment.getMenuController().resetMenu();
            tabChanged = false;
        }
        if (fontFragment == null) {
            fontFragment = (TextFontMenuFragment) getSupportFragmentManager()
                    .findFragmentByTag("fragment_tag_font");
        }
        if (fontFragment != null) {
            transaction.hide(fontFragment);
        }
        transaction.commitAllowingStateLoss();
        // Runs after the commit call, on the fragment kept in the field.
        watermarkFragment.refreshMenu();
    }

    private void setFontColorPosition(TextFontMenuFragment fontFragment, int position) {
        if (fontFragment == null) {
            return;
        }
        fontFragment.selectPosition(position);
    }

    /**
     * Guide text for pieces that have no text. It is set from a string resource in onCreate before
     * any entity is applied.
     */
    public static String defaultInputHint; //默认为选项中不带文本时，在此处将其填充为带有引导感的新值

    public static TextEntity editingTextEntity;

    /**
     * Maps category codes to tab ids: 0 and 109 give the default tab, 1011 the bubble tab and 1013
     * the watermark tab, and anything else gives -1.
     */
    private int mapCategoryToTab(long categoryId) {

        if (categoryId == 0) {
            return defaultTabId;
        } else if (categoryId == 1011) {
            return R.id.styled_text_sticker;
        } else if (categoryId == 1013) {
            return R.id.tab_watermark;
        } else if (categoryId == 109) {
            return defaultTabId;
        } else {
            return -1;
        }
    }

    /**
     * Resets the fragment's menu state; null is ignored.
     */
    private void collapseWatermarkMenu(TextBubbleMenuFragment fragment) {
        if (fragment == null) {
            return;
        }
        fragment.getMenuController().resetMenu();
    }

    /**
     * Logs a back event. A different event is used when the screen was opened from the third-party
     * source.
     */
    @Override
    protected void onBeforeBack() {
        super.onBeforeBack();

        if (isFromThirdBeautyPlus()) {
            EventLogger.onEvent(AnalyticsConfig.TEXT_BACK_FROM_THIRD);
        } else {
            EventLogger.onEvent(AnalyticsConfig.TEXT_BACK);
        }
    }

    /**
     * Asks for confirmation only when there is an entity with editable pieces. Material id
     * 10139000 needs confirmation only after text has been typed into its first piece. Example:
     * that id with empty text gives false, and any other id gives true.
     */
    @Override
    public boolean shouldConfirmExit() {
        if (controlView == null) {
            return false;
        }
        TextEntity entity = controlView.getCurrentTextEntity();
        if (entity == null) {
            return false;
        }
        if (entity.userOptEditableTextPieces.isEmpty()) {
            return false;
        }

        if (controlView.getCurrentTextEntity().getMaterialId() != 10139000) {
            return true;
        }

        // 空白水印只有输入了文字才需要确认退出
        return !TextUtils.isEmpty(entity.userOptEditableTextPieces.get(0).text);
    }

    /**
     * Back first closes the color bar, then the layer on top: font edit mode, then an open piece
     * editor, then the recent-watermark list. Only when none of these is open does the normal back
     * run.
     */
    @Override
    public void onBackPressed() {
        hideColorBar();
        stickerPieceEditor = (FragmentStickerPieceEditor) getSupportFragmentManager()
                .findFragmentByTag("");
        if (findViewById(R.id.img_text_control_view_mask).getVisibility() == View.VISIBLE) {
            hideColorPanel();
        } else if (stickerPieceEditor != null && !stickerPieceEditor.isHidden()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(stickerPieceEditor);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            RecentWatermarkFragment watermarkFragment = (RecentWatermarkFragment)
                    getSupportFragmentManager().findFragmentByTag("fragment_tag_recent_water_mark");
            if (watermarkFragment != null && !watermarkFragment.isHidden()) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(watermarkFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                fragmentTransaction.commitAllowingStateLoss();
                // 0 is View.VISIBLE, so the recent button comes back on the watermark tab once its
                // list closes.
                setTabSelected(0);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Runs only for the button being checked; the call for the button being unchecked is skipped.
     * Each tab swaps the bottom fragment, stores the id and sets the recent button's visibility (4
     * hides it, 0 may show it).
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
        if (radioButton == null || radioButton.isChecked()) {
            if (checkedId == R.id.styled_text_sticker) {
                showWatermarkCategory(Category.WORD_BUBBLE);
                currentCheckedId = checkedId;
                setTabSelected(4);
                if (firstSelection) {
                    firstSelection = false;
                } else {
                    EventLogger.logEvent(AnalyticsConfig.TEXT_CLICK, "点击", "会话气泡");
                }
            } else if (checkedId == R.id.tab_watermark) {
                showWatermarkCategory(Category.WORD_WATER_MARK);
                currentCheckedId = checkedId;
                setTabSelected(0);
                if (firstSelection) {
                    firstSelection = false;
                } else {
                    EventLogger.logEvent(AnalyticsConfig.TEXT_CLICK, "点击", "水印");
                }
            } else if (checkedId == R.id.tab_font) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (fontFragment == null) {
                    fontFragment = (TextFontMenuFragment) getSupportFragmentManager()
                            .findFragmentByTag("fragment_tag_font");
                }
                if (fontFragment == null) {
                    fontFragment = new TextFontMenuFragment();
                    // The initial font, color and selected state are passed only when a font name
                    // is already known. Otherwise the fragment starts with its own defaults.
                    if (currentFontName != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_key_initial_font_name", currentFontName);
                        bundle.putInt("sp_key_horizontal_text_color_picker_init_color", currentTextColor);
                        bundle.putBoolean("sp_key_horizontal_font_selected_when_init", controlView.isSelectedMode());
                        fontFragment.setArguments(bundle);
                    }
                    fragmentTransaction.add(R.id.bottom_sub_men, fontFragment, "fragment_tag_font");
                } else {
                    if (fontFragment.isHidden()) {
                        fragmentTransaction.show(fontFragment);
                    }
                }
                // The color bar opens on the font tab only while the font tab click count stored
                // in preferences is still 0.
                int fontTabClickCount = SharedPrefs.getInt(
                        BaseApplication.getApplication(), "sp_key_font_label_click_count", 0);
                if (fontTabClickCount <= 0) {
                    colorBar.setVisibility(View.VISIBLE);
                } else {
                    colorBar.setVisibility(View.INVISIBLE);

                }
                currentCheckedId = checkedId;
                if (watermarkFragment == null) {
                    watermarkFragment = (TextBubbleMenuFragment) getSupportFragmentManager()
                            .findFragmentByTag("waterMark");
                }
                if (watermarkFragment != null) {
                    fragmentTransaction.hide(watermarkFragment);
                }
                fragmentTransaction.commitAllowingStateLoss();
                // Called after the commit call, so the fragment just added or shown decides
                // whether to show its tip.
                fontFragment.showTipsIfNeeded();
                setTabSelected(4);
                if (firstSelection) {
                    firstSelection = false;
                } else {
                    EventLogger.logEvent(AnalyticsConfig.TEXT_CLICK, "点击", "字体");
                }
            }
        }
    }

    /**
     * Handles all clicks on this screen under a lock on the activity, and rapid clicks are dropped
     * first. The confirm button chooses between saving, finishing with no change, and returning
     * the result as it stands.
     */
    @Override
    public void onClick(View v) {
        synchronized (this) {
            if(isRapidClick()){
                return;
            }
            int id = v.getId();
            if (id == R.id.btn_ok) {
                //应用统计—文字保存
                ModuleLauncher.reportAppsFlyerEvent(IMGTextActivity.this, "mh_textyes");

                if (fontFragment != null) {
                    int fontTabClickCount = SharedPrefs.getInt(BaseApplication.getApplication(), "sp_key_font_label_click_count", 0);
                    if (fontTabClickCount > 0) {
                        Debug.log("IMGTextActivity", "action ok: hide color bar");
                        hideColorBar();
                    }
                }

                // A current entity with a non-zero material id goes through the save path. Without
                // one, the activity returns the result intent at once.
                if (controlView != null && controlView.getCurrentTextEntity() != null && (controlView
                        .getCurrentTextEntity().getMaterialId() != 0)) {
                    TextEntity lv_text_entity = controlView.getCurrentTextEntity();
                    String str = String.valueOf(controlView.getCurrentTextEntity().getMaterialId());
                    String str_for_vb394 = str;
                    final HashMap<String, String> text_event = new HashMap<>();
                    String categoryId = String.valueOf(controlView.getCurrentTextEntity().getCategoryId());
                    int lv_topic_type = -1;
                    // The category id is compared as a string: "1011" gives type 1 and "1013"
                    // gives type 0. Any other category leaves -1, and no material parameter is
                    // added.
                    switch (categoryId) {
                        case "1011": //会话气泡
                        {
                            lv_topic_type = 1;
                            break;
                        }
                        case "1013": //水印
                        {
                            lv_topic_type = 0;
                            break;
                        }
                    }
                    switch (lv_topic_type) {
                        case 0: {
                            // For 10139000, the save event records whether text was entered. When
                            // none was, the style events get no watermark entry, because
                            // str_for_vb394 is null.
                            if (str.equals("10139000")) {
                                if (controlView.getCurrentTextEntity().userOptEditableTextPieces.get(0).text != null) {
                                    str = "无（有编辑文字）";
                                    str_for_vb394 = "无";
                                } else {
                                    str = "无（未编辑无效果）";
                                    str_for_vb394 = null;
                                }
                            }
                            eventParams.put("水印", str);
                            if (str_for_vb394 != null) {
                                text_event.put("水印", str_for_vb394);
                            }
                            break;
                        }
                        case 1: {
                            eventParams.put("会话气泡", str);
                            text_event.put("会话气泡", str);
                            break;
                        }
                        default:{}
                    }

                    // Saving happens when there is more than one piece, no pieces, a background
                    // image, or text in the first piece. A single empty text-only piece finishes
                    // without saving and reports that no recent watermark was made.
                    if (lv_text_entity == null || lv_text_entity.userOptEditableTextPieces == null) {
                        saveAndFinish();
                    } else if (lv_text_entity.userOptEditableTextPieces.size() > 1 || (
                            lv_text_entity.userOptEditableTextPieces.size() <= 0)||
                            (lv_text_entity.backgroundImagePath != null) || (!TextUtils.isEmpty(
                            lv_text_entity.userOptEditableTextPieces.get(0).text))
                            ) {
                        TextEntity text_entity = controlView.getCurrentTextEntity();
                        for (StickerEntity.InnerPiece piece : text_entity.userOptEditableTextPieces) {
                            HashMap<String, String> event_params = new HashMap<>();
                            if (piece != null) {
                                String fontName = piece.fontName;
                                // Fonts that are empty, not ready, or the built-in "SystemFont"
                                // are all reported as the default font.
                                if (TextUtils.isEmpty(fontName) || !FontDownloadManager2
                                        .isFontReady(FontDownloadManager.getInstance().getFontList(), piece.fontName)) {
                                    fontName = "默认字体";
                                } else if (fontName.equals("SystemFont")) {
                                    fontName = "默认字体";
                                }
                                event_params.put("字体", fontName);
                                if (piece.textColor == initialTextColor) {
                                    event_params.put("颜色", "默认");
                                } else {
                                    event_params.put("颜色", "非默认");
                                }
                                event_params.put("透明度", String.valueOf(piece.textAlpha));
                            }
                            //统计文字样式选择
                            event_params.putAll(text_event);
                            // One style event is sent per piece, with the material entry from
                            // text_event merged in.
                            EventLogger
                                    .logEventWithParams(AnalyticsConfig.TEXT_STYLE, event_params);
                        }
                        saveAndFinish();
                    } else {
                        eventParams.put("是否生成最近水印", "无");
                        reportTextEvent();
                        finish();
                    }
                } else {
                    setResult(RESULT_OK, buildResultIntent());
                    finish();
                }
            } else if (id == R.id.btn_cancel) {
                if (!tryShowExitDialog()) {
                    onExitConfirmed();
                }
            } else if (id == R.id.styled_text_sticker || id == R.id.tab_watermark) {
                //do nothing
            } else if (id == R.id.tab_font) {
                // The first click raises the stored count from 0 to 1 and shows the color bar.
                // After that, clicks hide it, which matches what onCheckedChanged does for the
                // tab.
                int clickCount = SharedPrefs.getInt(BaseApplication.getApplication(), "sp_key_font_label_click_count", 0);
                if (clickCount > 0) {
                    if (colorBar != null) {
                        colorBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    SharedPrefs
                            .putInt(BaseApplication.getApplication(), "sp_key_font_label_click_count", clickCount + 1);
                    if (colorBar != null) {
                        colorBar.setVisibility(View.VISIBLE);
                    }
                }
            } else if (id == R.id.rl_bottom_long_click) {
                if (findViewById(R.id.img_text_control_view_mask).getVisibility() == View.VISIBLE) {
                    hideColorPanel();
                }
            } else if (id == R.id.main_view) {
                hideWatermarkEditor();
            }
        }
    }

    /**
     * Saves the edit under a dialog. The finally block always dismisses it, sets RESULT_OK and
     * finishes, even when saving throws; in that case the result intent may be null.
     */
    private void saveAndFinish() {
        new BaseDialog(this, false) {
            @Override
            public void execute2() {
                Intent resultIntent = null;
                try {
                    TextEntity entity = null;
                    if (controlView != null) {
                        entity = controlView.getCurrentTextEntity();
                    }

                    boolean changed = false;
                    if (entity != null) {
                        // User preference fields are reset to defaults before the hash comparison,
                        // so they do not count as a change.
                        entity.setUserPreFieldsToDefault();
                        changed = StickerEntity.hasChangedFromSingleCompareBase(entity);
                    }
                    //将有改动或有内容的水印存入水印最近使用素材中
                    if (entity != null && (changed || !entity.isEditableContentEmpty()
                            || entity.fromRecentPosition >= 0)) {
                        entity.setUserInputTextFromDefaultIfEmpty();
                        String resId = String.valueOf(entity.resID);
                        String categoryId = null;
                        // The first four digits of resID are used as the category. Example: a
                        // resID of 10131234 gives "1013", and only that category, with a watermark
                        // fragment present, is stored as recent.
                        if (resId.length() >= 4) {
                            categoryId = resId.substring(0, 4);
                        }
                        if (String.valueOf(1013L).equals(categoryId)
                                && watermarkFragment != null) {
                            eventParams.put("是否生成最近水印", "是");
                            // The copy constructor is followed by field copies for the
                            // MaterialEntity and DownloadEntity fields, so the stored recent entry
                            // has those values too.
                            StickerEntity copy = new StickerEntity(entity);
                            EntityValueCopyTool.copyFields(entity, copy, MaterialEntity.class);
                            EntityValueCopyTool.copyFields(entity, copy, DownloadEntity.class);
                            try {
                                RecentStickerManager.addRecentSticker(copy);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (controlView != null &&
                            (controlView.getCurrentTextEntity().getCategoryId() == 1013L)) {
                        eventParams.put("是否生成最近水印", "否");
                    }
                    reportTextEvent();
                    if (controlView != null) {
                        // A failed write into the procedure shows a toast on the UI thread. The
                        // result intent is still built and returned.
                        if (!controlView.saveToProcedure(entity)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(R.string.account_saveFailed);
                                }
                            });
                        }
                        resultIntent = buildResultIntent();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismiss();
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }


        }.show2();
    }

    /**
     * Sends the gathered eventParams, under a separate event name when the screen was opened from
     * the third-party source.
     */
    private void reportTextEvent() {

        if (isFromThirdBeautyPlus()) {
            EventLogger.logEventWithParams(AnalyticsConfig.TEXT_SAVE_FROM_THIRD, eventParams);
        } else {
            EventLogger.logEventWithParams(AnalyticsConfig.TEXT_SAVE, eventParams);
        }

    }

    /**
     * Exits without saving. It logs the back event, empties the "style" folder under the root
     * path, and finishes.
     */
    @Override
    public void onExitConfirmed() {
        if (fontFragment != null) {
            int fontTabClickCount = SharedPrefs
                    .getInt(BaseApplication.getApplication(), "sp_key_font_label_click_count", 0);
            if (fontTabClickCount > 0) {
                hideColorBar();
            }
        }
        onBeforeBack();
        FileHelper.clearDirectory(PathProvider.getRootPath() + "/style");
        finish();
    }


    /**
     * Acts only on a visible bar. The view is set INVISIBLE before the dismiss animation starts on
     * it.
     */
    @Override
    public void hideColorBar() {
        if (colorBar.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.meitu_embellish__mosaic_adapter_dismiss);
        colorBar.setVisibility(View.INVISIBLE);
        colorBar.startAnimation(anim);
    }


    /**
     * Builds the screen. It wires the buttons, the prompt and the color picker, binds the drag
     * view to the procedure, and draws the text onto whichever bitmap is available. It restores or
     * requests state, and posts the first tab check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_text__activity_words);
        UiUtils.setupDecorView(getWindow().getDecorView());
        Debug.log("gwtest", "onCreate: ");
        System.gc();

        //设置顶部标题点击监听
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.main_view).setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        bottomLongClickLayout = (RelativeLayout) findViewById(R.id.rl_bottom_long_click);
        bottomLongClickLayout.setOnClickListener(this);
        // The prompt is handed to the font download manager at once; onDestroy takes it back by
        // passing null.
        statePrompt = new AnimatedTextTip<>(this, R.id.state_prompt);
        FontDownloadManager.getInstance().setToastCallback(statePrompt);
        ((TextColorPickerView) findViewById(R.id.text_color_picker)).setListener(new TextColorPickerView.OnColorPickListener() {
            @Override
            public void onPickStart() {
                EventLogger.logEvent(AnalyticsConfig.TEXT_COLOR_ADJUST, "调节位置", "字体tab");
            }

            @Override
            public void onColorPicked(TextColorPickerView view, int index) {
                // A picked color goes both to the text pieces and to the font tab's swatch.
                onTextColorPicked(view, index);
                applyFontTextColor(view.getColor(index));
            }
        });
        colorBar = (ViewGroup) findViewById(R.id.text_color_control_bar);
        recentButtonContainer = (ViewGroup) findViewById(R.id.btn_recent);
        //初始化RadioGroup
        stickerTabButton = (RadioButton) findViewById(R.id.styled_text_sticker);
        stickerTabButton.setOnClickListener(this);
        watermarkTabButton = (RadioButton) findViewById(R.id.tab_watermark);
        watermarkTabButton.setOnClickListener(this);
        fontTabButton = (RadioButton) findViewById(R.id.tab_font);
        fontTabButton.setOnClickListener(this);
        controlView = (StickerTextView) findViewById(R.id.img_text_control_view);
        // Binds the view to this activity's procedure before any bitmap is composed onto it.
        controlView.bindProcedure(getProcedure(), 1001);
        controlView.setOnClickListener(this);
        controlView.setmIsStickerText(true);

        controlView.setBottomRightImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.meitu_embellish__text_top_pnt_a));
        controlView.setTopLeftImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.meitu_embellish__text_horizontal_flip));
        controlView.setTopRightImage(
                BitmapFactory.decodeResource(getResources(), R.drawable.meitu_text__right_top_control));

        controlView.setOnTopRightImageTouchListener(new DragImageView.OnTopRightImageTouchListener() {
            @Override
            public void onClickTopRight() {
                Debug.log("IMGTextActivity", "onClickTopRight");
                showPieceEditor(-1, false);
                //点击输入框点击右上角按钮
                EventLogger.logEvent(AnalyticsConfig.TEXT_CLICK, "点击", "点击输入框右上角快捷键");
            }
        });

        controlView.setOnTopLeftImageTouchListener(new DragImageView.OnTopLeftImageTouchListener() {
            @Override
            public void onClickHorizontalFlip() {
                Debug.log("IMGTextActivity", "onClickHorizontalFlip");
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(10);
                controlView.toggleHorizontalFlip(false);
            }
        });

        // In async mode, before the full bitmap is ready, the text is drawn over the cached
        // thumbnail. A condition lock then waits for the view's display image. When the full
        // bitmap arrives, setProcessedBitmap composes again.
        if (procedure.isModeAsyncInitialize()) {
            if (!isBitmapReady()) {
                controlView.composeDragTexts(getPreviewBitmap());
                setConditionLock(controlView.getCondition(
                        "condition__display_image_initialized"),
                        controlView.getConditionCoordinateLock());
            } else {
                controlView.composeDragTexts(getProcessedBitmap());
            }
        } else {
            controlView.composeDragTexts(getProcessedBitmap());
        }

        controlView.setOnDragViewTouchListener(new DragImageView.OnDragViewTouchListener() {
            @Override
            public void onDragViewReleased() {
            }

            @Override
            public void onTouchDown(float[] downPoint) {
            }

            // A non-negative position means a text is selected. It is added to the watermark
            // fragment and the font tab is synced to the piece edited last. A negative one resets
            // the menu, marks no text selected and clears the font highlight.
            @Override
            public void onDragViewChange(int position) {
                Debug.log("IMGTextActivity", "onDragViewChange position: " + position);
                TextEntity textEntity = controlView.getCurrentTextEntity();
                if (textEntity != null) {
                    if (position < 0) {
                        collapseWatermarkMenu(watermarkFragment);
                    } else {
                        hasWatermarkEntity(watermarkFragment, textEntity);
                    }
                }
                if (position >= 0) {
                    if (watermarkFragment != null) {
                        watermarkFragment.hideEditor();
                    }
                    if (fontFragment != null && textEntity != null && textEntity.userOptEditableTextPieces != null && textEntity.userOptEditableTextPieces.size() > 0) {
                        fontFragment.setCurrentColor(
                                textEntity.userOptEditableTextPieces.get(textEntity.lastEditingTextPieceIndex).textColor);
                        String fontName =
                                textEntity.userOptEditableTextPieces.get(textEntity.lastEditingTextPieceIndex).fontName;
                        if (!FontDownloadManager2
                                .isFontReady(FontDownloadManager.getInstance().getFontList(), fontName)) {
                            if (fontFragment != null) {
                                fontFragment.selectFont("SystemFont");
                            } else {
                                currentFontName = "SystemFont";
                            }
                        } else {
                            // Downloads pause while the menu moves to the font, and they resume 2
                            // s after the selection is ready, through a resume with its own 1 s
                            // delay, so they come back about 3 s later.
                            if (fontFragment != null) {
                                fontIndexes = loadDownloadedFontIndexes();
                                pauseFontDownloads(fontIndexes);
                                fontFragment.selectFontThen(fontName,
                                        new TextFontMenuFragment.SelectionReadyListener() {
                                            @Override
                                            public void onSelectionReady() {
                                                uiHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        resumeFontDownloads(fontIndexes,
                                                                1000);
                                                    }
                                                }, 2000L);
                                            }
                                        });
                            } else {//首次进入，存储该字体
                                currentFontName = fontName;
                            }
                        }

                    }
                    hideColorBar();
                    setStickerEditing(false);
                } else {
                    setStickerEditing(true);
                    if (fontFragment != null) {
                        setFontColorPosition(fontFragment, -1);
                        hideColorBar();
                        return;
                    }
                }
            }

            @Override
            public void onTouchBegan() {
                Debug.log("IMGTextActivity", "onTouchBegan");
                hideColorBar();
            }

            @Override
            public void onClickDragView(int editBorderPosition) {
                Debug.log("IMGTextActivity", "onClickDragView editBorderPosition: " + editBorderPosition);
                showPieceEditor(editBorderPosition, false);
                EventLogger.logEvent(AnalyticsConfig.TEXT_CLICK, "点击", "点击文字输入区");
            }

            @Override
            public void onTouchUp(float[] downPoint) {

            }

            @Override
            public void onTouchEnded() {
            }

            @Override
            public void onTouchMove(float[] moveps) {
            }

            @Override
            public void onDragViewCancelled() {

            }

        });

        // A touch down on the bottom area closes the color bar. Returning false lets the children
        // still get the touch.
        findViewById(R.id.rl_bottom).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        hideColorBar();
                        break;
                    }
                    default: {
                    }
                }
                return false;
            }
        });

        // The hint must be set before any entity is applied, because applyTextEntity copies it
        // into text-only pieces.
        defaultInputHint = getString(R.string.meitu_embellish__img_click_input_text);
        EventBus.getDefault().register(eventListener);
        // After a restart, the piece editor fragment (tag "") is removed so it does not come back
        // over the preview. The view state and the checked tab are restored from the bundle.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("");
            if (fragment != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
            }
            controlView.restoreInstanceState(savedInstanceState);
            controlView.restoreInstanceState(savedInstanceState);
            currentCheckedId = savedInstanceState.getInt("currentGroupCheckedId");
        } else {
            // On a fresh start, coarse location is requested. Both the granted path and the
            // rationale path start the weather locator.
            PermissionCallbackAdapter permissionListener = new PermissionCallbackAdapter() {
                @Override
                public void onPermissionsGranted(@NonNull String[] permission) {
                    new WeatherLocator().locate(IMGTextActivity.this, true);
                }

                @Override
                public boolean shouldShowRationale(@NonNull String[] permission) {
                    new WeatherLocator().locate(IMGTextActivity.this, true);
                    return false;
                }
            };
            checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, permissionListener);
        }
        stickerGroup = (RadioGroup) findViewById(R.id.sticker_group);
        stickerGroup.setOnCheckedChangeListener(this);
        // Only -1 is replaced; any other restored id is used as it is.
        if (currentCheckedId == -1) {
            currentCheckedId = defaultTabId;
        }
        final RadioButton radioButton = (RadioButton) findViewById(currentCheckedId);
        // Posted, so the check and the onCheckedChanged it fires run after the views are attached.
        // firstSelection keeps this check out of analytics.
        radioButton.post(new Runnable() {
            @Override
            public void run() {
                radioButton.setChecked(true);
            }
        });
        FontDownloadManager.getInstance().loadFontListAsync();
        // The static reference starts as the view's entity.
        editingTextEntity = controlView.getTextEntity();
    }


    /**
     * The cached thumbnail when BitmapUtil reports it usable, otherwise null.
     */
    public Bitmap getPreviewBitmap() {
        if (BitmapUtil.isAvailable(ImageProcessCache.thumbnail)) {
            return ImageProcessCache.thumbnail;
        }
        return null;
    }

    /**
     * Off Wi-Fi, all font downloads are paused as the screen closes. Listeners, the prompt and the
     * static entity are released, the view is released, and the cached thumbnail is cleared before
     * the superclass runs.
     */
    @Override
    public void onDestroy() {
        if (!"wifi".equals(NetworkUtil.getNetworkType(this))) {
            FontDownloadManager.getInstance().pauseAll(true);
        }
        EventBus.getDefault().unregister(eventListener);
        FontDownloadManager.getInstance().setToastCallback(null);
        if (statePrompt != null) {
            statePrompt.destroy();
        }
        try {
            editingTextEntity = null;
            controlView.release();
            System.gc();
        } catch (Exception e) {
            Debug.logException(e);
        }
        ImageProcessCache.thumbnail = null;
        super.onDestroy();

    }

    /**
     * Stores the drag view's state and the checked tab. A -1 tab is saved as the bubble tab.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (controlView != null) {
            controlView.onSaveInstance(outState);
        }
        controlView.saveInstanceState(outState);
        outState.putInt("currentGroupCheckedId", currentCheckedId != -1 ? currentCheckedId : R.id.styled_text_sticker);
    }

    /**
     * Ends any touch in progress on the drag view with a synthetic ACTION_UP when the font list
     * comes back.
     */
    @Override
    public void onFontListRestored() {
        controlView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0));
    }

    /**
     * Pauses downloads while the font list is reshown, unless onScrollStarted asked to skip this
     * one. If the delete-font tip was already shown, the pause is released at once, since no tip
     * will take it over.
     */
    @Override
    public void onFontListReset() {
        if (!skipNextShow) {
            fontIndexes = loadDownloadedFontIndexes();
            pauseFontDownloads(fontIndexes);
            // Marks the pause as owned by the pending tip. onTipsRequested then does not take a
            // second one.
            fontPending = true;
        } else {
            skipNextShow = false;
        }

        if (!SharedPrefs.getBoolean(this, "5.3_show_tips_delete_font", true)) {
            resumeFontDownloads(fontIndexes, 1000);
            fontPending = false;
        }
    }

    /**
     * Same lookup as getActiveEntity; null before the drag view exists.
     */
    @Override
    public TextEntity getTextEntity() {
        if (controlView != null) {
            return controlView.getCurrentTextEntity();
        } else {
            return null;
        }
    }

    @Override
    public void onMoreMaterialsRequested() {
    }


}
