/*
 * Shows a board of share buttons for one saved picture and sends each tap to a platform share. A
 * click is debounced, logged to analytics with a platform label, and passed to prepareAndShare
 * with a message code taken from a drawable id. Once a file exists at picturePath, that code and
 * the path are posted to ShareHandler. ShareHandler reads the code, calls ShareManager, the Meipai
 * path, the ibon upload activity or a system chooser, and then asks the hosting
 * ActivityPicturePostProcess to close the fragment. The caption fields set through the setters are
 * read only when the handler builds the Qzone, Weibo and Meipai texts, and setPicturePath must be
 * called before a share button does anything.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.facebook.FacebookSdk;
import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.controller.postprocess.picture.PictureSaveController;
import com.renvozo.app.meitucamera.widget.PreviewLayoutAdjuster;
import com.renvozo.ibon.UploadToServerAcitivity;
import com.renvozo.ibon.utils.IbonPullAgent;
import com.renvozo.libmtsns.Facebook.PlatformFacebook;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.handler.FragmentHandler;
import com.renvozo.library.uxkit.util.storage.FileUtils;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.framework.media.BitmapUtils;
import com.renvozo.meitupic.framework.share.ShareManager;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.mtxx.config.app.StoragePaths;
import com.renvozo.pushagent.helper.IbonHelper;
import com.mt.common.file.FileTools;
import com.mt.mtxx.mtxx.share.ShareDialog2;
import com.mt.mtxx.mtxx.share.ShareTextUtils;
import com.mt.mtxx.mtxx.share.ShareUtils;
import com.renvozo.util.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShareFragment extends BaseFragment
  implements View.OnClickListener
{
  public static final String TAG = ShareFragment.class.getSimpleName();
  /**
   * Every share result, including failure code 1, comes back through this handler, so the platform
   * call and the closing of the fragment both happen in onMessage.
   */
  private Handler handler = new ShareHandler(this);
  /**
   * Time of the last click seen by isRapidClick, read and written only while holding this
   * fragment's lock.
   */
  private long lastClickTime;
  private String meipaiText;
  /**
   * Path of the picture to share; the click handlers pass it to prepareAndShare both as the file
   * to check and as the target that a re-encoded copy is written to.
   */
  private String picturePath;
  private String qzoneText;
  /**
   * Built on first use by shareToPlatform from the current activity, then reused for later Meipai
   * shares and by the not-installed dialog.
   */
  private ShareUtils shareHelper;
  private String weiboText;

  /**
   * Makes sure a file exists at filePath, then posts message what with the path to the handler. If
   * the file is already there, the message is sent at once. Otherwise the picture is rebuilt in
   * execute2 of a BaseDialog, which sends the message, or code 1 on failure. An empty path ends
   * here silently, with no toast and no message, so the fragment stays open.
   */
  private void prepareAndShare(final int what, final String filePath, final boolean saveToGallery, boolean unusedFlag)
  {
    // A negative available size ends the share with a storage toast before anything is checked or
    // written.
    if (StorageUtils.getAvailableSize() < 0L)
    {
      ToastUtil.showToast(CameraResources.StringIds.storage_no_enough);
      return;
    }
    if (TextUtils.isEmpty(filePath))
      return;
    if (FileTools.isFileExist(filePath))
    {
      Debug.d(TAG, "FileTools.isFileExist");
      this.handler.obtainMessage(what, filePath).sendToTarget();
      return;
    }
    Activity activity = getSafeActivity();
    if (activity == null)
      return;
    new BaseDialog(activity, false)
    {
      @Override
      public void execute2()
      {
        // Creates the output and work directories; if either call reports failure, code 1 is
        // posted to the handler.
        if ((!FileUtils.createDirectory(StoragePaths.getOutputDirectory())) || (!FileUtils.createDirectory(StoragePaths.getWorkDirectory())))
          ShareFragment.this.handler.sendEmptyMessage(1);
        boolean saved = false;
        // With no picture path nothing is decoded and saved stays false, which leads to code 1
        // below.
        if (!TextUtils.isEmpty(ShareFragment.this.picturePath))
        {
          File pictureFile = new File(ShareFragment.this.picturePath);
          if (!pictureFile.exists())
          {
            // The picture is gone, so save it again from the post-process screen
            PictureSaveController saveController = ShareFragment.this.getPicturePostProcess();
            if (saveController != null)
              ShareFragment.this.picturePath = saveController.saveImage();
          }
          // Decodes with a pixel limit of 1000 by 1000, then writes a JPEG to filePath. saved
          // becomes true only if the bitmap is valid and the write succeeds. Because saveImage may
          // have replaced picturePath, the source here can differ from filePath.
          Bitmap bitmap = BitmapUtils.decodeBitmapWithPixelLimit(ShareFragment.this.picturePath, 1000, 1000);
          if ((BitmapUtil.isBitmapValid(bitmap)) && (BitmapUtil.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG)))
            saved = true;
        }
        if (saved)
        {
          if (saveToGallery)
          {
            // If the activity is gone by now, no message is posted at all, so neither the share
            // nor the close in onMessage happens.
            Activity currentActivity = ShareFragment.this.getSafeActivity();
            if (currentActivity == null)
              return;
            StorageUtils.addToMediaStore(filePath, currentActivity);
            StorageUtils.notifyMediaScanner(filePath, currentActivity);
          }
          ShareFragment.this.handler.obtainMessage(what, filePath).sendToTarget();
          return;
        }
        ShareFragment.this.handler.sendEmptyMessage(1);
      }
    }
    .show2();
  }

  /**
   * Calls prepareAndShare with saveToGallery false, so the media store and scanner step there is
   * skipped for every button.
   */
  private void shareImage(int what, String filePath)
  {
    prepareAndShare(what, filePath, false, true);
  }

  /**
   * Meipai path reached from the handler. It checks the file again, creates shareHelper if needed,
   * and passes a MeipaiShareCallback so that a missing Meipai app can be handled with a dialog.
   * Without an activity the helper cannot be built and the share is dropped.
   */
  private void shareToPlatform(String filePath, String shareText)
  {
    if (!isFileValid(filePath))
      return;
    if (this.shareHelper == null)
    {
      Activity activity = getSafeActivity();
      if (activity == null)
        return;
      this.shareHelper = new ShareUtils(activity);
    }
    MeipaiShareCallback callback = new MeipaiShareCallback(this, filePath, shareText);
    this.shareHelper.shareToMeipai(filePath, shareText, callback, 3, true);
  }

  public static ShareFragment newInstance()
  {
    return new ShareFragment();
  }

  // Ignores a click that follows the previous one within 600 ms
  private boolean isRapidClick()
  {
    synchronized (this)
    {
      boolean rapid = false;
      long elapsed = System.currentTimeMillis() - this.lastClickTime;
      if (elapsed < 600L)
        rapid = true;
      // The time is stored even for a rejected click. Taps at 0, 500 and 1000 ms therefore reject
      // both later taps, because each gap is 500 ms, under the 600 ms window.
      this.lastClickTime = System.currentTimeMillis();
      return rapid;
    }
  }

  /**
   * Casts the host to ActivityPicturePostProcess, so any other host activity makes the cast throw
   * ClassCastException; a null activity makes this a no-op.
   */
  private void returnToPostProcess()
  {
    ActivityPicturePostProcess process = (ActivityPicturePostProcess)getSafeActivity();
    if (process != null)
      process.closeShareFragment();
  }

  /**
   * Returns false and shows the share failure toast for an empty path or a path with no file.
   */
  private boolean isFileValid(String filePath)
  {
    if (TextUtils.isEmpty(filePath))
    {
      ToastUtil.showToast(getString(CameraResources.StringIds.share_request_failed));
      return false;
    }
    if (!new File(filePath).exists())
    {
      ToastUtil.showToast(getString(CameraResources.StringIds.share_request_failed));
      return false;
    }
    return true;
  }

  @Nullable
  private PictureSaveController getPicturePostProcess()
  {
    ActivityPicturePostProcess process = (ActivityPicturePostProcess)getSafeActivity();
    if (process != null)
      return process.getPictureSaveController();
    return null;
  }

  /**
   * Opens the system chooser with an image SEND intent for the more button, after the same empty
   * and missing file checks as isFileValid.
   */
  private void shareViaIntent(String filePath)
  {
    if (TextUtils.isEmpty(filePath))
    {
      ToastUtil.showToast(getString(CameraResources.StringIds.share_request_failed));
      return;
    }
    File file = new File(filePath);
    if (!file.exists())
    {
      ToastUtil.showToast(getString(CameraResources.StringIds.share_request_failed));
      return;
    }
    Intent intent = new Intent("android.intent.action.SEND");
    // From Android N on, a file Uri passed to another app can throw FileUriExposedException, so a
    // content Uri from FileProvider is used. Its authority, the package name plus .fileProvider,
    // must match a provider the app declares, or getUriForFile throws.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    {
      intent.setFlags(1);
      Uri uri = FileProvider.getUriForFile(BaseApplication.getApplication(), BaseApplication.getApplication().getPackageName() + ".fileProvider", file);
      intent.putExtra("android.intent.extra.STREAM", uri);
    }
    else
    {
      intent.setFlags(268435456);
      Uri uri = Uri.fromFile(file);
      intent.putExtra("android.intent.extra.STREAM", uri);
    }
    intent.setType("image/*");
    Intent chooser = Intent.createChooser(intent, getString(CameraResources.StringIds.share_more2));
    startActivity(chooser);
  }

  @Override
  public void onClick(View view)
  {
    // The debounce runs before every button, cancel included.
    if (isRapidClick())
      return;
    // Analytics parameters for this click: the first entry names the feature, and each platform
    // branch adds its own label before logging.
    HashMap params = new HashMap();
    params.put("功能", "AR相机");
    int id = view.getId();
    // Cancel and more are the only buttons handled without logging a platform click event.
    if (id == CameraResources.IdIds.btn_cancel)
    {
      returnToPostProcess();
      return;
    }
    if (id == CameraResources.IdIds.btn_meipai)
    {
      Debug.d(TAG, "btn_meipai clicked!!!");
      params.put("各分享平台icon点击", "美拍");
      EventLogger.logEventWithParams(AnalyticsConfig.SHARE_PLATFORM_CLICK, params);
      // The drawable id doubles as the handler message code, so onMessage must compare against the
      // same id to pick the platform.
      shareImage(CameraResources.DrawableIds.save_and_share__meipai_released, this.picturePath);
      return;
    }
    if (id == CameraResources.IdIds.btn_weixin)
    {
      params.put("各分享平台icon点击", "微信好友");
      EventLogger.logEventWithParams(AnalyticsConfig.SHARE_PLATFORM_CLICK, params);
      shareImage(CameraResources.DrawableIds.save_and_share__weixin_released, this.picturePath);
      return;
    }
    if (id == CameraResources.IdIds.btn_weixin_circle)
    {
      params.put("各分享平台icon点击", "朋友圈");
      EventLogger.logEventWithParams(AnalyticsConfig.SHARE_PLATFORM_CLICK, params);
      shareImage(CameraResources.DrawableIds.save_and_share__weixin_circle_released, this.picturePath);
      return;
    }
    if (id == CameraResources.IdIds.btn_qzone)
    {
      params.put("各分享平台icon点击", "QQ空间");
      EventLogger.logEventWithParams(AnalyticsConfig.SHARE_PLATFORM_CLICK, params);
      shareImage(CameraResources.DrawableIds.save_and_share__qzone_released, this.picturePath);
      return;
    }
    if (id == CameraResources.IdIds.btn_weibo)
    {
      params.put("各分享平台icon点击", "新浪微博");
      EventLogger.logEventWithParams(AnalyticsConfig.SHARE_PLATFORM_CLICK, params);
      shareImage(CameraResources.DrawableIds.save_and_share__weibo_released, this.picturePath);
      return;
    }
    if (id == CameraResources.IdIds.btn_qq)
    {
      params.put("各分享平台icon点击", "QQ好友");
      EventLogger.logEventWithParams(AnalyticsConfig.SHARE_PLATFORM_CLICK, params);
      shareImage(CameraResources.DrawableIds.save_and_share__qq_released, this.picturePath);
      return;
    }
    if (id == CameraResources.IdIds.btn_more)
    {
      shareMore();
      return;
    }
    if (id == CameraResources.IdIds.btn_facebook)
    {
      params.put("各分享平台icon点击", "Facebook");
      EventLogger.logEventWithParams(AnalyticsConfig.SHARE_PLATFORM_CLICK, params);
      shareImage(CameraResources.DrawableIds.save_and_share__facebook_released, this.picturePath);
      return;
    }
    if (id == CameraResources.IdIds.btn_instagram)
    {
      params.put("各分享平台icon点击", "Instagram");
      EventLogger.logEventWithParams(AnalyticsConfig.SHARE_PLATFORM_CLICK, params);
      shareImage(CameraResources.DrawableIds.save_and_share__instagram_released, this.picturePath);
      return;
    }
    if (id == CameraResources.IdIds.btn_ibon)
    {
      params.put("各分享平台icon点击", "ibon");
      EventLogger.logEventWithParams(AnalyticsConfig.SHARE_PLATFORM_CLICK, params);
      // With a network, ibon data is pulled and the picture shared. Without one, only a network
      // error toast is shown and the fragment stays open.
      if (NetworkUtil.isNetworkAvailable(BaseApplication.getApplication()))
      {
        IbonPullAgent.pullIbonData();
        shareImage(CameraResources.DrawableIds.save_and_share__btn_ibon_normal, this.picturePath);
        return;
      }
      ToastUtil.showToast(CameraResources.StringIds.feedback_error_network);
      return;
    }
    if (id == CameraResources.IdIds.btn_line)
    {
      params.put("各分享平台icon点击", "Line");
      EventLogger.logEventWithParams(AnalyticsConfig.SHARE_PLATFORM_CLICK, params);
      shareImage(CameraResources.DrawableIds.save_and_share__line_released, this.picturePath);
    }
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(CameraResources.LayoutIds.meitu_camera__fragment_share_layout, container, false);
    rootView.findViewById(CameraResources.IdIds.btn_cancel).setOnClickListener(this);
    View shareBoard = rootView.findViewById(CameraResources.IdIds.sv_share_board);
    ViewGroup.LayoutParams layoutParams = shareBoard.getLayoutParams();
    // The board fills the 4:3 bottom margin minus 48 dp. For example, a 400 px margin on a density
    // 2 screen gives 400 - 96 = 304 px.
    layoutParams.height = (PreviewLayoutAdjuster.fourThreeBottomMargin - DensityUtils.dip2px(48.0F));
    shareBoard.setLayoutParams(layoutParams);
    // 1 shows the mainland China board; 2 may also offer ibon
    int localeType = AppSettings.getInstance().getLocaleType(BaseApplication.getApplication(), true);
    if (1 == localeType)
    {
      ((ViewStub)rootView.findViewById(CameraResources.IdIds.vsb_share_board_zh_cn)).inflate();
    }
    else
    {
      ((ViewStub)rootView.findViewById(CameraResources.IdIds.vsb_share_board_other_locale)).inflate();
      // The ibon button gets a click listener only when it is made visible; the mainland board
      // branch leaves it untouched.
      if ((2 == localeType) && (IbonHelper.isIbonEnabled()))
      {
        View ibonButton = rootView.findViewById(CameraResources.IdIds.btn_ibon);
        ibonButton.setVisibility(View.VISIBLE);
        ibonButton.setOnClickListener(this);
      }
      else
      {
        rootView.findViewById(CameraResources.IdIds.btn_ibon).setVisibility(View.GONE);
      }
    }
    // These lookups run after the chosen board stub is inflated. A null result would throw here,
    // so each layout variant must contain all ten buttons.
    rootView.findViewById(CameraResources.IdIds.btn_weixin).setOnClickListener(this);
    rootView.findViewById(CameraResources.IdIds.btn_weixin_circle).setOnClickListener(this);
    rootView.findViewById(CameraResources.IdIds.btn_qq).setOnClickListener(this);
    rootView.findViewById(CameraResources.IdIds.btn_qzone).setOnClickListener(this);
    rootView.findViewById(CameraResources.IdIds.btn_weibo).setOnClickListener(this);
    rootView.findViewById(CameraResources.IdIds.btn_instagram).setOnClickListener(this);
    rootView.findViewById(CameraResources.IdIds.btn_line).setOnClickListener(this);
    rootView.findViewById(CameraResources.IdIds.btn_facebook).setOnClickListener(this);
    rootView.findViewById(CameraResources.IdIds.btn_more).setOnClickListener(this);
    rootView.findViewById(CameraResources.IdIds.btn_meipai).setOnClickListener(this);
    return rootView;
  }

  /**
   * Caption read only when the handler builds the Meipai share text.
   */
  public void setMeipaiText(String meipaiText)
  {
    this.meipaiText = meipaiText;
  }

  /**
   * Must be set before a share button is tapped; prepareAndShare may later replace it with the
   * path returned by saveImage.
   */
  public void setPicturePath(String picturePath)
  {
    this.picturePath = picturePath;
  }

  public void setQzoneText(String qzoneText)
  {
    this.qzoneText = qzoneText;
  }

  public void setWeiboText(String weiboText)
  {
    this.weiboText = weiboText;
  }

  /**
   * Shares through the system chooser like the more button, but skips the debounce because it does
   * not go through onClick.
   */
  public void shareMore()
  {
    shareImage(CameraResources.DrawableIds.save_and_share__more_released, this.picturePath);
  }

  /**
   * Handles the Meipai helper's callbacks. It holds the fragment through a WeakReference, so a
   * pending callback does not keep the fragment alive, and it keeps the path and text so it can
   * retry the same share.
   */
  private static final class MeipaiShareCallback
    implements ShareUtils.ShareCallback
  {
    private WeakReference<ShareFragment> activityRef;
    private ShareDialog2 dialog;
    private String filePath;
    private String shareText;

    public MeipaiShareCallback(ShareFragment fragment, String filePath, String shareText)
    {
      this.activityRef = new WeakReference<ShareFragment>(fragment);
      this.filePath = filePath;
      this.shareText = shareText;
    }

    /**
     * Shows a ShareDialog2 only if the fragment is still reachable and ShareUtils allows a dialog
     * for its activity.
     */
    public void onNotInstalled()
    {
      final ShareFragment fragment = this.activityRef.get();
      if (fragment == null)
        return;
      final Activity activity = fragment.getSafeActivity();
      if (!ShareUtils.canShowDialog(activity))
        return;
      this.dialog = new ShareDialog2(activity);
      this.dialog.setDialogListener(new ShareDialog2.ShareDialogListener()
      {
        public void onDialogDismiss()
        {
          Debug.d(ShareFragment.TAG, "onDialogDismiss");
          HashMap params = new HashMap();
          params.put("功能", "AR相机");
          params.put("未安装取消", "美拍");
          EventLogger.logEventWithParams(AnalyticsConfig.NOT_INSTALLED_CANCEL, params);
        }

        public void onOkPressed()
        {
          Debug.d(ShareFragment.TAG, "onOkPressed");
          // On OK, a still-missing Meipai sends the user to the download page. An installed one
          // closes the dialog and retries the share with this same callback, so another miss shows
          // the dialog again.
          if ((fragment.shareHelper != null) && (!fragment.shareHelper.isMeipaiInstalled()))
          {
            HashMap params = new HashMap();
            params.put("功能", "AR相机");
            params.put("未安装确定", "美拍");
            EventLogger.logEventWithParams(AnalyticsConfig.NOT_INSTALLED_CONFIRM, params);
            ShareUtils.goToDownload(activity);
            MeipaiShareCallback.this.dialog.dismiss();
          }
          else if (fragment.shareHelper != null)
          {
            MeipaiShareCallback.this.dialog.dismiss();
            fragment.shareHelper.shareToMeipai(MeipaiShareCallback.this.filePath, MeipaiShareCallback.this.shareText, MeipaiShareCallback.this, 3, true);
          }
        }
      });
      this.dialog.show();
    }

    public void onComplete()
    {
    }

    public void errorCall(String message)
    {
    }
  }

  /**
   * Turns each message posted by prepareAndShare into the matching platform share, then closes the
   * fragment.
   */
  private static class ShareHandler extends FragmentHandler<ShareFragment>
  {
    /**
     * One ShareManager serves every message this handler receives.
     */
    private ShareManager shareUtil = new ShareManager();

    public ShareHandler(ShareFragment fragment)
    {
      super(fragment);
    }

    @Override
    protected void onMessage(ShareFragment fragment, Message message)
    {
      // With no activity the message is dropped, and the close step at the end is skipped too.
      Activity activity = fragment.getSafeActivity();
      if (activity == null)
        return;
      // message.what is the drawable id chosen in onClick, and message.obj is the picture path
      // posted by prepareAndShare.
      if (message.what == CameraResources.DrawableIds.save_and_share__weixin_released)
      {
        this.shareUtil.shareText(activity, "WeChat_Friend", (String)message.obj, null, null, 3, true);
      }
      else if (message.what == CameraResources.DrawableIds.save_and_share__weixin_circle_released)
      {
        this.shareUtil.shareText(activity, "WeChat_Moments", (String)message.obj, null, null, 3, true);
      }
      else if (message.what == CameraResources.DrawableIds.save_and_share__qzone_released)
      {
        String qzoneShareText = ShareTextUtils.buildShareText(ShareTextUtils.getPlatformText(3, 3), fragment.qzoneText, fragment.getString(CameraResources.StringIds.share_from_mtxx_android));
        this.shareUtil.shareText(activity, "QQ_Zone", (String)message.obj, null, qzoneShareText, 3, true);
      }
      else if (message.what == CameraResources.DrawableIds.save_and_share__weibo_released)
      {
        String weiboShareText = ShareTextUtils.buildShareText(ShareTextUtils.getPlatformText(3, 0), fragment.weiboText, fragment.getString(CameraResources.StringIds.share_from_mtxx_android));
        this.shareUtil.shareText(activity, "WeiBo", (String)message.obj, null, weiboShareText, 3, true);
      }
      else if (message.what == CameraResources.DrawableIds.save_and_share__qq_released)
      {
        this.shareUtil.shareText(activity, "SHARE_ITEM_QQ", (String)message.obj, null, null, 3, true);
      }
      else if (message.what == CameraResources.DrawableIds.save_and_share__facebook_released)
      {
        // The Facebook SDK is initialised here on first use if it is not yet ready.
        if (!FacebookSdk.isInitialized())
          new PlatformFacebook(activity).initSdk();
        this.shareUtil.shareText(activity, "Facebook", (String)message.obj, null, null, 3, true);
      }
      else if (message.what == CameraResources.DrawableIds.save_and_share__more_released)
      {
        fragment.shareViaIntent((String)message.obj);
      }
      else if (message.what == CameraResources.DrawableIds.save_and_share__instagram_released)
      {
        // Instagram gets a fixed hashtag as its text.
        this.shareUtil.shareText(activity, "Instagram", (String)message.obj, null, "#SnapLab", 3, true);
      }
      else if (message.what == CameraResources.DrawableIds.save_and_share__line_released)
      {
        this.shareUtil.shareText(activity, "Line", (String)message.obj, null, null, 3, true);
      }
      else if (message.what == CameraResources.DrawableIds.save_and_share__meipai_released)
      {
        // Meipai goes through shareToPlatform so that a missing app is handled by
        // MeipaiShareCallback rather than by ShareManager.
        String meipaiShareText = ShareTextUtils.buildShareText(ShareTextUtils.getPlatformText(3, 4), fragment.meipaiText, activity.getString(CameraResources.StringIds.share_default_text));
        fragment.shareToPlatform((String)message.obj, meipaiShareText);
      }
      else if (message.what == CameraResources.DrawableIds.save_and_share__btn_ibon_normal)
      {
        Bundle bundle = new Bundle();
        // The upload activity receives the picture path under the key imagePath.
        bundle.putString("imagePath", (String)message.obj);
        Intent intent = new Intent(activity, UploadToServerAcitivity.class);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
      }
      else if (message.what == 1)
      {
        // Code 1 is the failure code posted by prepareAndShare and shows a data-lost toast.
        ToastUtil.showToast(activity.getString(CameraResources.StringIds.beauty_data_lost_and_back_home));
      }
      // Each message that gets past the activity check, whether success, failure or an unknown
      // code, closes the share fragment after its action starts.
      fragment.returnToPostProcess();
    }
  }
}
