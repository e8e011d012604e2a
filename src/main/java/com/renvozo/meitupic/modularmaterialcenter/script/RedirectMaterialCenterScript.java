/*
 * Turns a web script call into navigation to the material center. execute reads the "classifyid"
 * parameter, or "id" when that is empty, and parses it as a long. It resolves that number first as
 * a sub module id and otherwise as a category id, which it maps to its owning sub module and that
 * category's tab index. It then hands the id, tab index, entry source and localized module name to
 * openMaterialCenter. When the current activity is already ActivityMaterialCategory,
 * openMaterialCenter delegates to openMaterialsView; otherwise it starts ActivityMaterialCategory
 * with a redirect extra.
 */
package com.renvozo.meitupic.modularmaterialcenter.script;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;
import com.renvozo.library.uxkit.util.codingUtil.ActivityUtils;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.community.CommunityScript;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategory;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialsView;
import com.renvozo.meitupic.registry.PairRegistry;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.webview.core.CommonWebView;

public class RedirectMaterialCenterScript extends CommunityScript {

    public RedirectMaterialCenterScript(Activity activity, CommonWebView webView, Uri scriptUri) {
        super(activity, webView, scriptUri);
    }


    /***
     * 获取跳转到素材中心的uri字符串
     * @param classifyId 子模块id
     */
    public static String buildMaterialCenterUri(String classifyId) {
        return TextUtils.isEmpty(classifyId) ? "meituxiuxiu://materialcenter" : String.format("meituxiuxiu://materialcenter?classifyid=%s", classifyId);
    }

    /**
     * Returns true when an id was given and the activity is non-null, or when no id was given and
     * a new category screen was started; it returns false for a null activity, or for no id while
     * already on ActivityMaterialCategory.
     */
    private boolean openMaterialCenter(final Activity activity, Integer enterFrom, Long redirectSubModuleId, Integer subCategoryIndex, String moduleName) {
        boolean result = false;
        if (activity != null) {

            if (redirectSubModuleId != null) {
                //已经在素材中心  换入具体SubMoule
                if (ActivityMaterialCategory.class.getName().equals(activity.getClass().getName())) {
                    openMaterialsView(activity, enterFrom, redirectSubModuleId, subCategoryIndex, moduleName);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, ActivityMaterialCategory.class);
                    // When the registry reports this activity/"materialcenter" pair as new,
                    // TypeOpenFragmentActivity.finishAllActivities runs before the category screen
                    // is started.
                    boolean isNewSubSceneFromMaterialCenter = PairRegistry.isPairNew(activity.getClass().getSimpleName(), "materialcenter");
                    if (isNewSubSceneFromMaterialCenter) {
                        TypeOpenFragmentActivity.finishAllActivities();
                    }
                    SubModule subModule = SubModule.getSubModule(redirectSubModuleId);
                    // Zero means no category was resolved; the same REDIRECT_SUB_MODULE key then
                    // carries the sub module id instead of a category id.
                    long softCategoryId = 0;
                    if (subModule != null && subCategoryIndex != null) {
                        // Assumes subCategoryIndex is within the sub module's category array; an
                        // out-of-range one throws, and a null index leaves no category resolved.
                        softCategoryId = subModule.getSubCategoryTypes()[subCategoryIndex].getCategoryId();
                    }
                    if (softCategoryId != 0) {
                        intent.putExtra("REDIRECT_SUB_MODULE", softCategoryId);
                    } else {
                        intent.putExtra("REDIRECT_SUB_MODULE", redirectSubModuleId);
                    }
                    activity.startActivity(intent);
                }
                result = true;
            } else if (!ActivityMaterialCategory.class.getName().equals(activity.getClass().getName())) {//不在素材中心
                Intent intent = new Intent();
                intent.setClass(activity, ActivityMaterialCategory.class);
                boolean isNewSubSceneFromMaterialCenter = PairRegistry.isPairNew(activity.getClass().getSimpleName(), "materialcenter");
                if (isNewSubSceneFromMaterialCenter) {
                    TypeOpenFragmentActivity.finishAllActivities();
                }
                activity.startActivity(intent);
                result = true;
            }
        }
        return result;
    }

    private void openMaterialsView(Activity activity, Integer enterFrom, Long redirectSubModuleId, Integer subCategoryIndex, String moduleName) {
        // The filter sub module opens the separate material center from ModuleLauncher with
        // request code 237; other sub modules open ActivityMaterialsView.
        if (redirectSubModuleId != null && redirectSubModuleId.longValue() == SubModule.FILTER.getSubModuleId()) {
            Intent intent = ModuleLauncher.obtainMaterialCenterIntent(activity, Category.FILTER, true);
            if (intent != null) {
                activity.startActivityForResult(intent, 237);
            } else {
                Toast.makeText(activity, "素材中心模块不存在", Toast.LENGTH_SHORT).show();
            }
            // Clears the sub module's new flag even when no intent was available and only the
            // toast was shown.
            MaterialCenterDataManager.updateSubModuleNew(redirectSubModuleId, false);
        } else {
            Intent intent = new Intent(activity, ActivityMaterialsView.class);
            if (redirectSubModuleId != null && redirectSubModuleId.longValue() == SubModule.NEW_PUZZLE_POSTER.getSubModuleId()) {
                intent.putExtra("intent_extra_use_scrollable_tab", true);
            }
            // enterFrom, subCategoryIndex and moduleName may be null here, for example after an
            // unresolved id in execute.
            intent.putExtra("key_enter_from_value_for_show_type", enterFrom);
            intent.putExtra("tabbarSelected", subCategoryIndex);
            intent.putExtra("intent_extra_sub_module_id", redirectSubModuleId);
            intent.putExtra("extra_title", moduleName);
            activity.startActivity(intent);
        }
    }

    @ExportedMethod
    public static CommunityScript getRedirectMaterialCenterScriptInstance(Activity activity, CommonWebView webview, Uri uri) {
        return new RedirectMaterialCenterScript(activity, webview, uri);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean execute() {
        Activity activity = getActivity();
        // A dead activity yields false without touching the parameters.
        if (!ActivityUtils.isAlive(activity)) {
            return false;
        }
        String classifyId = getParam("classifyid");
        if (TextUtils.isEmpty(classifyId)) {
            classifyId = getParam("id");
        }

        Long subModuleId = null;
        // An unparsable id is logged and leaves subModuleId null, so navigation falls back to just
        // opening the category screen.
        try {
            if (!TextUtils.isEmpty(classifyId)) {
                subModuleId = Long.parseLong(classifyId);
            }
        } catch (Exception e) {
            Debug.b(e);
        }

        SubModule subModule = null;
        String moduleName = null;
        Integer subCategoryIndex = null;
        Integer enterFrom = null;
        if (subModuleId != null) {
            subModule = SubModule.getSubModule(subModuleId);
            subCategoryIndex = 0;//default
            enterFrom = 0;//default
            // Neither lookup matched: enterFrom becomes 2 and no tab is chosen, but the raw id is
            // still passed on as the redirect id.
            if (subModule == null || SubModule.NON_EXIST.equals(subModule)) {
                subModule = SubModule.getSubModuleByCategoryId(subModuleId);
                if (subModule == null || SubModule.NON_EXIST.equals(subModule)) {
                    enterFrom = 2;
                    subCategoryIndex = null;
                } else {
                    // the parsed id is a category id here; keep it before switching to the sub module id
                    long categoryId = subModuleId;
                    subModuleId = subModule.getSubModuleId();
                    // Finds the tab index of the category. With categories 11, 12, 13 and a parsed
                    // id of 12, i stops at 1 and enterFrom is 0. If no category matches, i equals
                    // the length, enterFrom stays null and subCategoryIndex keeps its default of
                    // 0.
                    int i = 0;
                    enterFrom = null;
                    for (Category subCategory : subModule.getSubCategoryTypes()) {
                        if (subCategory.getCategoryId() == categoryId) {
                            enterFrom = 0;//default
                            break;
                        }
                        i++;
                    }
                    if (i < subModule.getSubCategoryTypes().length) {
                        subCategoryIndex = i;
                    }
                }
            }
        }

        // Also runs when subModule is the NON_EXIST value kept from a failed lookup.
        if (subModule != null) {
            moduleName = activity.getString(subModule.getSubModuleNameId());
        }
        return openMaterialCenter(activity, enterFrom, subModuleId, subCategoryIndex, moduleName);
    }

    @Override public boolean isNeedProcessInterval() {
        return true;
    }

}
