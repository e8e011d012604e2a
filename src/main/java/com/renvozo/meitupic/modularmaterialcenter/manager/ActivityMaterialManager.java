/*
 * Screen for managing materials already on the device: it picks a starting page from the launching
 * intent, hosts category fragments in one container, and offers an edit mode for selecting and
 * deleting items. onCreate reads the source mode, builds the views and the
 * MaterialManagerController, and registers an EventBus receiver. Only then does it load the
 * content fragment, because that step hands the controller to the fragment as its callback.
 * Fragments report back through the CategoryCallback and OnLoadedListener methods, and deleted ids
 * collect until finish returns them to a settings caller. Pages opened from the all-categories
 * list go on the back stack, and emptying that stack drops edit mode.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.meitupic.framework.activity.MTFragmentActivity;
import com.renvozo.meitupic.framework.web.router.CommandDispatcher;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.modularmaterialcenter.OnLoadedListener;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources;
import com.renvozo.meitupic.modularmaterialcenter.script.RedirectMaterialCenterScript;
import com.renvozo.meitupic.routingannotation.ExportedMethod;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ActivityMaterialManager extends MTFragmentActivity
        implements View.OnClickListener, BaseMaterialCategoryFragment.CategoryCallback, OnLoadedListener {

    //从素材中心进
    public static final int FROM_MATERIAL_CENTER = 1000;
    /**
     * Set when the intent carries fromMaterialCenter as false. The settings path shows one
     * category and reports deletions back through the result.
     */
    public static final int FROM_SETTING = 1001;
    /**
     * Set when the clean-cache flag is present; the go-to-center button then opens the material
     * center instead of finishing.
     */
    private static final int FROM_CLEAN_CACHE = 1002;

    /**
     * Result extra holding the ids of deleted materials as strings; it is filled only for
     * FROM_SETTING.
     */
    public static final String INTENT_EXTRA_DELETED_MATERIAL_IDS = "INTENT_EXTRA_DELETED_MATERIAL_IDS";

    /**
     * True while the top page shows selectable items and the manage area is visible.
     */
    private boolean editMode = false;
    /**
     * Tracks whether every item is selected; it decides the select-all button label and what a tap
     * on that button sends to the page.
     */
    private boolean allSelected = false;

    private int sourceMode = FROM_MATERIAL_CENTER;//默认时从素材中心进入

    /**
     * Created in initViews and handed to every category fragment as its callback; on restore, the
     * saved fragment is rewired to this new instance.
     */
    private ActivityMaterialManager.MaterialManagerController controller;
    private final EventReceiver eventReceiver = new EventReceiver(this);

    private ImageButton backButton;
    private Button selectAllButton;
    private TextView titleView;
    private Button goCenterButton;
    private View manageArea;
    private TextView emptyView;
    private Button deleteButton;
    /**
     * Assigned only on a fresh start from the material center or clean cache; after a restore it
     * stays null.
     */
    private AllCategoryManagerFragment contentFragment;
    /**
     * Assigned both for the settings page and for each sub-module opened through the controller.
     */
    private MaterialSubCategoryFragment subModuleFragment;
    /**
     * Created lazily on the first deletion report, so it stays null when nothing was deleted.
     */
    private ArrayList<String> deletedMaterialIds; //存储被删除素材的id

    //新建  管理模式的fragment
    private void loadContentFragment(Bundle savedInstanceState) {
        // After a restore, the FragmentManager re-creates the page itself, so only the callback is
        // re-attached, pointing at the controller made in this run.
        if (savedInstanceState != null) {
            Fragment savedFragment = getSupportFragmentManager().findFragmentByTag("page_content_fragment_tag");
            if (savedFragment instanceof CategoryPageController) {
                ((CategoryPageController) savedFragment).setCallback(controller);
            }
        } else {
            // Both material-center and clean-cache starts show the all-categories page; its
            // boolean says whether the start came from the material center, so a clean-cache start
            // passes false.
            if (sourceMode != FROM_SETTING) {
                contentFragment = AllCategoryManagerFragment.newInstance(sourceMode == FROM_MATERIAL_CENTER);
                contentFragment.setCallback(controller);
                contentFragment.setOnLoadedListener(this);
                getSupportFragmentManager().beginTransaction().replace(MaterialCenterResources.IdRes2.fl_material_manager, contentFragment, "page_content_fragment_tag").commitAllowingStateLoss();
                controller.setTopBarElevation(true);
            } else {
                Intent intent = getIntent();
                // The settings path needs a category id in the typeId extra; without one, or if no
                // fragment can be built for it, the activity closes at once.
                long categoryId = intent.getLongExtra("typeId", Category.NON_EXIST.getCategoryId());
                if (categoryId == Category.NON_EXIST.getCategoryId()) {
                    finish();
                    return;
                }
                subModuleFragment = MaterialSubCategoryFragment.newInstanceForCategory(categoryId, false);
                if (subModuleFragment == null) {
                    finish();
                    return;
                }
                subModuleFragment.setCallback(controller);
                // The single-category page gets a flat top bar, while the all-categories page gets
                // the raised one.
                controller.setTopBarElevation(false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(MaterialCenterResources.IdRes2.fl_material_manager, subModuleFragment, "page_content_fragment_tag");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    private void readSourceMode() {
        Intent intent = getIntent();
        // fromMaterialCenter defaults to true, so an intent with neither extra keeps
        // FROM_MATERIAL_CENTER. The clean-cache flag is checked only when fromMaterialCenter is
        // true.
        boolean fromMaterialCenter = intent.getBooleanExtra("fromMaterialCenter", true);
        if (!fromMaterialCenter) {
            sourceMode = FROM_SETTING;
        } else {
            if (getIntent().getBooleanExtra("intent_key_boolean_from_clean_cache_activity", false)) {
                sourceMode = FROM_CLEAN_CACHE;
            }
        }
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(MaterialCenterResources.IdRes2.btn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(MaterialCenterResources.IdRes2.tv_toolbar_title);
        titleView.setText(MaterialCenterResources.StringRes.material_manager);

        selectAllButton = (Button) findViewById(MaterialCenterResources.IdRes2.btn_material_manage_select);
        selectAllButton.setOnClickListener(this);
        // For the camera sticker category, the select-all button and both dividers are hidden,
        // padding is removed, and the delete button is restyled at a height of 52 dp.
        boolean isCameraSticker = getIntent().getLongExtra("typeId", Category.NON_EXIST.getCategoryId()) == Category.CAMERA_STICKER.getCategoryId();
        if (isCameraSticker) {
            selectAllButton.setVisibility(View.GONE);
            findViewById(MaterialCenterResources.IdRes2.v_divider).setVisibility(View.GONE);
            findViewById(MaterialCenterResources.IdRes2.h_divider).setVisibility(View.GONE);
        }

        manageArea = findViewById(MaterialCenterResources.IdRes2.rll_material_manage_area);
        if (isCameraSticker) {
            manageArea.setPadding(0, 0, 0, 0);
        }

        emptyView = (TextView) findViewById(MaterialCenterResources.IdRes2.btn_nomaterial);

        goCenterButton = (Button) findViewById(MaterialCenterResources.IdRes2.btn_go_center);
        goCenterButton.setOnClickListener(this);

        deleteButton = (Button) findViewById(MaterialCenterResources.IdRes2.btn_material_manage_del);
        if (isCameraSticker) {
            deleteButton.setBackgroundColor(getResources().getColor(MaterialCenterResources.ColorRes2.watermelon));
            deleteButton.setTextColor(getResources().getColorStateList(MaterialCenterResources.DrawableIds.beauty_hairdressing__button_text_color_selector));
            deleteButton.setHeight(DensityUtils.dip2px(52));
            deleteButton.setPadding(0, 0, 0, 0);
        }
        deleteButton.setOnClickListener(this);

        // The controller looks up the top bar in its constructor, so it has to be made after
        // setContentView.
        controller = new MaterialManagerController(this);
    }

    private void showContentFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment topFragment = getSupportFragmentManager().findFragmentById(MaterialCenterResources.IdRes2.fl_material_manager);
        if (topFragment instanceof AllCategoryManagerFragment && topFragment.isHidden()) {
            transaction.show(topFragment);
        }
    }

    /**
     * Returns true only when edit mode was on, which lets the back key be consumed instead of
     * leaving the screen.
     */
    private boolean dismissEditMode() {
        boolean consumed = false;
        if (editMode) {
            onManageModeChanged(false);
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onManageModeChanged(boolean edtMode) {
        Fragment topFragment = getSupportFragmentManager().findFragmentById(MaterialCenterResources.IdRes2.fl_material_manager);
        // Leaving edit mode on a sub-category page (any CategoryPageController other than the
        // all-categories one) pops that page instead. editMode is left unchanged here; when the
        // pop empties the back stack, the listener from onCreate calls this method again with
        // false.
        if (!edtMode && topFragment != null && topFragment instanceof CategoryPageController && !(topFragment instanceof AllCategoryManagerFragment)) {
            controller.setTopBarElevation(true);
            onBackPressed();
            return;
        } else if (topFragment != null && topFragment instanceof CategoryPageController) {
            ((CategoryPageController) topFragment).setChildSelectable(edtMode);
        }
        // Entering edit mode resets allSelected to false and the button label to select all.
        editMode = edtMode;
        if (editMode) {
            allSelected = false;
            selectAllButton.setText(MaterialCenterResources.StringRes.meitu_material_center__select_all);
            manageArea.setVisibility(View.VISIBLE);
        } else {
            manageArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectionChanged(int mAllItemsCount, int mSelectedCount) {
        // The flag flips only when the counts cross equality: with 5 items, selecting the fifth
        // shows unselect all, and deselecting one brings back select all. Zero items with zero
        // selected also counts as all selected.
        if (allSelected && mAllItemsCount != mSelectedCount) {
            allSelected = false;
            selectAllButton.setText(MaterialCenterResources.StringRes.meitu_material_center__select_all);
        } else if (!allSelected && mAllItemsCount == mSelectedCount) {
            allSelected = true;
            selectAllButton.setText(MaterialCenterResources.StringRes.meitu_material_center__unselect_all);
        }
        // Delete is enabled only while at least one item is selected.
        if (mSelectedCount > 0) {
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
        }
    }

    @Override
    public boolean canChooseCategory() {
        if (getSafeActivity() != null) {
            Fragment topFragment = getSupportFragmentManager().findFragmentById(MaterialCenterResources.IdRes2.fl_material_manager);
            // When the top page has no selected items, the page is popped and true is returned.
            // With a selection, or without a usable activity, nothing happens and false comes
            // back.
            if (topFragment != null && topFragment instanceof CategoryPageController && !((CategoryPageController) topFragment).hasSelectedItems()) {
                onBackPressed();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onLoaded() {
        // setElevation exists only from Lollipop on, so older devices keep the bar as it is.
        if (getSafeActivity() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        findViewById(MaterialCenterResources.IdRes2.Material_Top).setElevation(0);
    }

    //删除素材的操作，记录被删除素材信息
    @Override
    public void onEntitiesChanged(List<MaterialEntity> materialEntityList) {
        if (deletedMaterialIds == null) {
            deletedMaterialIds = new ArrayList<>();
        }
        // Each deleted id is appended as a string; duplicates across reports are not filtered.
        for (MaterialEntity materialEntity : materialEntityList) {
            deletedMaterialIds.add(String.valueOf(materialEntity.getMaterialId()));
        }
    }

    @Override
    public void setLoading(boolean shouldShow) {
        // Showing the loading state hides the empty message and the go-to-center button and shows
        // the manage area; hiding it only hides the manage area.
        if (!shouldShow) {
            manageArea.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            goCenterButton.setVisibility(View.GONE);
            manageArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGoCenterClicked() {
        // Clean-cache starts open the material center through a routed URL; other sources just
        // close and return to the caller.
        if (sourceMode == FROM_CLEAN_CACHE) {
            String url = RedirectMaterialCenterScript.buildMaterialCenterUri(null);
            CommandDispatcher.dispatchUrlSimple(this, url);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // A result is set only for settings starts with at least one deletion; otherwise nothing
        // is set here before the activity closes.
        if (sourceMode == FROM_SETTING
                && deletedMaterialIds != null && deletedMaterialIds.size() > 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(INTENT_EXTRA_DELETED_MATERIAL_IDS, deletedMaterialIds);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == MaterialCenterResources.IdRes2.btn_back) {
            // Restores the raised top bar, then runs the normal back handling.
            controller.setTopBarElevation(true);
            showContentFragment();
            onBackPressed();
        } else if (id == MaterialCenterResources.IdRes2.btn_go_center) {
            onGoCenterClicked();
        } else if (id == MaterialCenterResources.IdRes2.btn_material_manage_del) {
            // Delete hands the work to the current page through refreshCurrentChild.
            Fragment cateFragment = getSupportFragmentManager().findFragmentById(MaterialCenterResources.IdRes2.fl_material_manager);
            if (cateFragment != null && cateFragment instanceof CategoryPageController) {
                ((CategoryPageController) cateFragment).refreshCurrentChild();
            }
        } else if (id == MaterialCenterResources.IdRes2.btn_material_manage_select) {
            // Toggles the flag and the label first, then tells the page to select or clear
            // everything through setChildBatchMode.
            if (!allSelected) {
                allSelected = true;
                selectAllButton.setText(MaterialCenterResources.StringRes.meitu_material_center__unselect_all);
            } else {
                allSelected = false;
                selectAllButton.setText(MaterialCenterResources.StringRes.meitu_material_center__select_all);
            }
            Fragment cateFragment = getSupportFragmentManager().findFragmentById(MaterialCenterResources.IdRes2.fl_material_manager);
            if (cateFragment != null && cateFragment instanceof CategoryPageController) {
                ((CategoryPageController) cateFragment).setChildBatchMode(allSelected);
            }
        }
    }

    @Override
    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views and before the controller
        // finds the top bar.
        setContentView(MaterialCenterResources.LayoutIds.meitu_material_center__activity_material_manage);
        getWindow().setBackgroundDrawable(null);
        readSourceMode();
        initViews();
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(eventReceiver);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Debug.logDebug("gwtest", "count:" + getSupportFragmentManager()
                        .getBackStackEntryCount());
                // When the last back-stack entry is popped, edit mode is turned off, whichever
                // route closed the sub-module page.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    onManageModeChanged(false);
                }
            }
        });
        // Must come after initViews, since it passes controller to the fragment.
        loadContentFragment(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(eventReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // The back key first leaves edit mode if it is on and stops there; a second press goes on
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showContentFragment();
            if (dismissEditMode()) { //管理模式返回键操作，取消管理模式
                return true;
            }
        }
        return super.onKeyDown(keyCode, e);
    }

    @ExportedMethod
    public static boolean startActivityMaterialManagerForResult(Activity activity, Intent intent, int requestCode) {
        // The caller's intent is retargeted in place, so its extras (fromMaterialCenter, typeId
        // and the clean-cache flag) decide the start mode. The method always returns true.
        intent.setClass(activity, ActivityMaterialManager.class);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    @ExportedMethod
    public static boolean startActivityMaterialManagerForResult(Fragment fragment, Intent intent, int requestCode) {
        // Same as the activity version, but the result is delivered to the fragment.
        intent.setClass(fragment.getContext(), ActivityMaterialManager.class);
        fragment.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Inner class, so it reads and writes the activity's fields, such as subModuleFragment and
     * sourceMode.
     */
    public class MaterialManagerController<ActivityAsCentralController extends Activity & OverlayHost>
            extends BaseActivityView {
        private View topBar;

        public MaterialManagerController(@NonNull Activity host) {
            super(host);
            topBar = findViewById(MaterialCenterResources.IdRes2.Material_Top);
        }

        public void openSubModule(SubModuleEntity entity) {
            // The new page is added on top and placed on the back stack, with the all-categories
            // page hidden under it. Popping the stack reverses both steps and brings that page
            // back.
            subModuleFragment = MaterialSubCategoryFragment.newInstance(entity.getSubModuleId(), sourceMode == FROM_MATERIAL_CENTER);
            subModuleFragment.setCallback(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment top = getSupportFragmentManager().findFragmentById(MaterialCenterResources.IdRes2.fl_material_manager);
            if (top instanceof AllCategoryManagerFragment) {
                transaction.hide(top);
            }
            transaction.add(MaterialCenterResources.IdRes2.fl_material_manager, subModuleFragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }

        public void onManageModeChanged(boolean managing) {
            ActivityMaterialManager.this.onManageModeChanged(managing);
        }

        public void setTopBarElevation(boolean needFlag) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Passing false flattens the bar to 0; true takes the elevation from the
                // top_bar_evaluation dimension. Nothing happens below Lollipop.
                int elevation = !needFlag ? 0 : ActivityMaterialManager.this.getResources().getDimensionPixelSize(MaterialCenterResources.DimenRes.top_bar_evaluation);
                topBar.setElevation(elevation);
            }
        }
    }
}
