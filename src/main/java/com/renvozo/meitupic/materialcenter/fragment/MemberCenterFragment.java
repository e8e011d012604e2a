/*
 * Starts material downloads and relays download status to the UI listener. setActivity registers
 * this object on the default EventBus and detach unregisters it, so status events arrive only
 * between those two calls. Every posted MaterialEntity is forwarded while an activity is set.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import android.app.Activity;

import com.renvozo.framework.res.MaterialCenterStrings;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;

/**
 * 素材选择界面中在线素材的下载:点击未下载的素材时开始下载,下载状态的变化转给界面。
 */
public class MemberCenterFragment {

    /** 界面:网络请求开始/失败,素材下载状态变化 */
    public interface MemberCenterListener {
        boolean onNetworkLoadResult(boolean successful);

        void onMaterialUpdated(long subCategoryId, MaterialEntity material);
    }

    /** presenter:下载完成后要自动选中的素材 */
    public interface DataListener {
        void selectPendingMaterial(MaterialEntity material, Runnable onAutoSelectRunnable);
    }

    private final SubModule subModule;
    private DataListener presenter;
    private MemberCenterListener listener;
    private Object uiListener;
    private boolean downloadOnNonWifi;
    private Activity activity;

    public MemberCenterFragment(SubModule subModule) {
        this.subModule = subModule;
    }

    public void setPresenter(DataListener presenter) {
        this.presenter = presenter;
    }

    public void setListener(MemberCenterListener listener) {
        this.listener = listener;
    }

    public void setUiListener(Object uiListener) {
        this.uiListener = uiListener;
    }

    public void setDownloadOnNonWifi(boolean downloadOnNonWifi) {
        this.downloadOnNonWifi = downloadOnNonWifi;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // EventBus rejects registering the same subscriber twice, so repeated setActivity calls
        // only replace the activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void detach(Activity activity) {
        // Only the matching activity is cleared, but unregistering always happens.
        if (this.activity == activity) {
            this.activity = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 开始下载素材;没有网络时报错。
     *
     * @return 是否开始了下载
     */
    public boolean handleDownload(Activity activity, MaterialEntity material, MaterialViewModel.ErrorCallback errorCallback) {
        // A null activity or material does nothing and reports no error.
        if (activity == null || material == null) {
            return false;
        }
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            // The caller's error callback takes precedence; the toast is used only when none is
            // given.
            if (errorCallback != null) {
                errorCallback.onError(MaterialCenterStrings.material_center_feedback_error_network);
            } else {
                ToastUtil.show(MaterialCenterStrings.material_center_feedback_error_network);
            }
            return false;
        }
        if (listener != null) {
            // The listener hears of the start before the download begins; its return value is not
            // used.
            listener.onNetworkLoadResult(true);
        }
        if (presenter != null) {
            // The material is handed over before downloading starts, so the presenter already
            // knows it when status events arrive.
            presenter.selectPendingMaterial(material, null);
        }
        // Downloads only this one material.
        MaterialDownloadManager.getInstance().download(Collections.singletonList(material));
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMaterialStatusChanged(MaterialEntity material) {
        if (listener != null && activity != null) {
            listener.onMaterialUpdated(material.getSubCategoryId(), material);
        }
    }
}
