/*
 * Shows the filter material center screen. onCreate sets the filter sub-module id, then initViews
 * reads the show type from the intent, builds one filter fragment with its tab title, and prepares
 * a cancellable loading dialog. loadMaterials then starts a background catalog load. Its listener
 * callbacks move to the main thread to push the tabs into the tab controller, hand the catalog to
 * the fragment and dismiss the dialog. The callbacks share dataLoaded: once onModuleUpdated has
 * run, later result codes neither clear the list nor show an error.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;

import java.util.ArrayList;
import java.util.List;

public class ActivityFilterMaterialCenter extends AbsWebviewH5Activity implements View.OnClickListener {


    /**
     * Read from the intent in initViews; 1 selects load type 8 in loadMaterials, any other value
     * load type 2, and 0 also selects the effect title and fragment reuse after recreation.
     */
    private int showType = 0;
    /**
     * Parallel to tabTitles: the title at index i labels the fragment at index i, and setupTabs
     * passes both lists together.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();

    private MaterialTabController pagerAdapter;
    WaitingDialog loadingDialog;
    /**
     * Set only by onModuleUpdated; once true, onResult stops clearing the fragment's catalog and
     * showLoadError returns at once.
     */
    boolean dataLoaded = false;

    Long subModuleId;

    public boolean isAutoCloseActivity() {
        return true;
    }

    private void loadMaterials() {

        loadingDialog.show();
        MaterialCatalog catalog;
        int loadType;

        // Example: showType 1 gives loadType 8, while showType 0 or any other value gives 2; each
        // branch passes a new MaterialCatalog to the request.
        switch (showType) {

            case 1: {
                loadType = 8;

                catalog = new MaterialCatalog();
                break;
            }
            default:
                loadType = 2;

                catalog = new MaterialCatalog();
        }

        // The callbacks are wrapped in runOnMainThread before touching views, the dialog or the
        // fragment.
        MaterialCenterDataManager.runInBackground(catalog, loadType, subModuleId, new MaterialCenterDataManager.MaterialCenterListener() {
            @Override
            public void onResult(int result) {
                runOnMainThread(() -> {
                    setupTabs();
                    // A result that arrives before any catalog was shown clears the fragment's
                    // catalog, so an empty list shows instead of stale data.
                    if (!dataLoaded) {
                        materialFragment.setCatalog(null);
                    }
                    showLoadError(result);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onModuleUpdated(MaterialCatalog updatedCatalog) {
                // 使用请求时传入的分类对象刷新列表
                runOnMainThread(() -> {
                    dataLoaded = true;
                    setupTabs();
                    materialFragment.setCatalog(catalog);
                    // After the catalog is shown, the sub-module's new-material flag is set to
                    // false.
                    MaterialCenterDataManager.updateSubModuleNew(subModuleId, false);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onNewStatusChanged(boolean newMaterialExist) {
                // The dialog is dismissed here only when no new material exists; otherwise it
                // stays up until onResult or onModuleUpdated.
                if (!newMaterialExist) {
                    runOnMainThread(() -> {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
        });
    }


    private void showLoadError(int result) {
        if (dataLoaded) {
            return;
        }
        // Result 1 shows the network error with code -2, result 2 shows the unknown-error toast,
        // and any other code shows nothing.
        switch (result) {
            case 1:
                NetworkUtil.showNetworkError(this, -2);
                break;
            case 2:
                ToastUtil.show(R.string.meitu_material_center__unkwonError);
                break;
            default:
                break;
        }
    }

    MaterialFilterFragment materialFragment;

    private void initViews(Bundle savedInstanceState) {
        showType = getIntent().getIntExtra("key_enter_from_value_for_show_type", 0);
        findViewById(R.id.Material_Top).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        pagerAdapter = new MaterialTabController(this, getSupportFragmentManager());
        if (showType == 0) {
            title.setText(getString(R.string.mainmenu_effect));
            // After recreation the tab controller is asked for the fragment at position 0, so the
            // restored instance is reused; if none is found, a new one is created below.
            if (savedInstanceState != null) {
                materialFragment = (MaterialFilterFragment) pagerAdapter.getFragment(0);
            }
            if (materialFragment == null) {
                materialFragment = MaterialFilterFragment.newInstance(showType);
            }
            fragments.add(materialFragment);
            tabTitles.add(getString(R.string.meitu_material_center__filter_material_tab_category));
        } else {
            // The restore lookup is skipped for non-zero show types, so materialFragment is still
            // null on this first call and a fresh fragment is always created.
            title.setText(getString(R.string.more_filter));
            if (materialFragment == null) {
                materialFragment = MaterialFilterFragment.newInstance(showType);
            }
            fragments.add(materialFragment);
            tabTitles.add(getString(R.string.meitu_material_center__filter_material_tab_category));
        }


        loadingDialog = new WaitingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        // Cancelling the dialog, by the back key or otherwise, clears the module cache for
        // subModuleId.
        loadingDialog.setOnCancelListener(dialog -> MaterialCenterDataManager.clearModuleCache(subModuleId));
        // 返回键取消加载并关闭页面
        loadingDialog.setOnKeyListener((dialog, keyCode, event) -> {
            // Back while loading cancels the dialog, which triggers the cache clear above, then
            // closes the screen; returning false leaves the key event unconsumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog.isShowing()) {
                try {
                    loadingDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
            return false;
        });
    }


    /**
     * Called by both onResult and onModuleUpdated, so the same lists may be set more than once;
     * page 1 and shadow removal apply only with two or more fragments, which initViews never adds.
     */
    final void setupTabs() {
        pagerAdapter.setData(tabTitles, fragments);
        if (fragments != null && fragments.size() > 1) {
            pagerAdapter.setCurrentPage(1);
        }
        if (fragments.size() >= 2) {
            removeToolbarShadow();
        }
    }

    private void removeToolbarShadow() {
        // setElevation exists only from API 21, so older devices keep the shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.Material_Top).setElevation(0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_material_center__activity_material_category);
        // Must be set before loadMaterials, which passes it to the data manager and later to
        // updateSubModuleNew and clearModuleCache.
        subModuleId = SubModule.FILTER.getSubModuleId();

        initViews(savedInstanceState);
        loadMaterials();
    }

}
