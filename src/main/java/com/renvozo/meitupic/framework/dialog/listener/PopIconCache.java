/*
 * Caches entry icons delivered by push and hands them to UI code. There are two separate lists.
 * popIcons, filled from server data by updateIcons or from saved JSON by loadIconsFromCache with
 * module 6 removed, serves getIconForModule. cachedIcons, set through setCachedIcons, serves
 * getIconById and preloadIcons. saveIconsJson only writes preferences, so loadIconsFromCache must
 * run before getIconForModule can see that data. Icon images are warmed by asking Glide for the
 * file, delivered to a target that does nothing with it.
 */
package com.renvozo.meitupic.framework.dialog.listener;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.json.GsonProvider;
import com.renvozo.pushagent.bean.PopIcon;
import com.renvozo.pushagent.helper.PushSwitchHelper;
import com.renvozo.util.prefs.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 一些需要从推送中获取而展示在美图秀秀某些模块的入口图标
 *
 * @see PopIcon
 */
public class PopIconCache {

    private static final String TAG = PopIconCache.class.getSimpleName();

    private static List<PopIcon> popIcons; // 过滤后的图标
    private static List<PopIcon> cachedIcons; // 内存中缓存的图标

    /**
     * 获取某一特定module的入口图标对象，同一module下的对象随机获取
     *
     * @param module 模块
     * @return 入口图标对象
     */
    public static PopIcon getIconForModule(int module) {
        //禁用
        if (PushSwitchHelper.isDisabled()) {
            // When push is switched off, no icon is returned even if some are cached.
            return null;
        }

        if (popIcons != null) {
            // Collects every icon of the module, so an icon repeated in the data has a higher
            // chance of being picked.
            List<PopIcon> tempList = new ArrayList<>();
            for (PopIcon popIcon : popIcons) {
                if (popIcon.module == module) {
                    tempList.add(popIcon);
                }
            }
            if (!tempList.isEmpty()) {
                // Uniform random pick: with three matching icons, each is returned with
                // probability one third on every call.
                return tempList.get(new Random().nextInt(tempList.size()));
            }
        }
        return null;

    }

    /**
     * 预加载标志，可以初始化之处调用或在有图标缓存对象{@link #setCachedIcons(List)} 时调用
     */
    public static void preloadIcons() {
        // Only cachedIcons are preloaded here; popIcons are preloaded by preloadIconsForModules.
        if (cachedIcons != null && !cachedIcons.isEmpty()) {
            for (PopIcon popIcon : cachedIcons) {
                String url = popIcon.iconUrl;
                // The empty onResourceReady means the file is fetched only to fill Glide's cache.
                GlideHelper.withRetriever(BaseApplication.getApplication()).asFile().load(url).into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                    }
                });
            }
        }
    }

    public static void loadIconsFromCache(Context context) {
        String popIconJson = readIconsJson(context);
        if (!TextUtils.isEmpty(popIconJson)) {
            try {
                // TypeToken keeps the generic element type, so Gson builds PopIcon objects for the
                // list.
                List<PopIcon> popIconList = GsonProvider.getGson().fromJson(popIconJson, new TypeToken<List<PopIcon>>() {
                }.getType());
                if (popIconList != null) {
                    setPopIcons(filterVisibleIcons(popIconList));
                }
            } catch (Exception e) {
                // Bad JSON is logged and popIcons keeps its previous value.
                Debug.e(TAG, "error_server");
                e.printStackTrace();
            }
        }
    }

    /**
     * 将 json 串缓存到本地
     *
     * @param json 图标列表的 json 串
     */
    public static void saveIconsJson(Context context, String json) {
        // Locked on the class, as are readIconsJson and setPopIcons; a null json is how clearIcons
        // erases the entry.
        synchronized (PopIconCache.class) {
            SharedPrefs.putString(context.getApplicationContext(), "key_pop_icon", json);
        }
    }

    /**
     * 点击事件，按 scheme 区分特殊入口与普通入口回调
     *
     * @param popIcon 本icon对象
     */
    public static void handleIconClick(PopIcon popIcon, PopIconClickListener listener) {
        if (popIcon == null)
            return;
        String scheme = popIcon.scheme;
        if (TextUtils.isEmpty(scheme))
            return;

        // Matching is by substring anywhere in the scheme, so a scheme containing any of these
        // fragments goes to onSpecialIconClick and every other non-empty scheme goes to
        // onNormalIconClick.
        if (scheme.contains("meihua")
                || scheme.contains("meirong")
                || scheme.contains("categoryId=1010")
                || scheme.contains("meituxiuxiu://redirectModular?modularId=124")
                || scheme.contains("mtcommand://openapp")
                || scheme.contains("mtcommand://link")
                || scheme.contains("meituxiuxiu://goto_meipai")
                || scheme.contains("meiyin")
                ) {
            if (listener != null) {
                listener.onSpecialIconClick(popIcon);
            }
        } else {
            if (listener != null) {
                listener.onNormalIconClick(popIcon);
            }
        }
    }

    /**
     * 写入图标数据
     *
     * @param popIcons 图标列表
     * @see PopIcon
     */
    public static void updateIcons(List<PopIcon> popIcons) {
        if (popIcons != null) {
            // Replaces the filtered list; a null argument leaves the previous icons in place,
            // unlike clearIcons.
            PopIconCache.setPopIcons(filterVisibleIcons(popIcons));
            //预加载 module 为 8、7 的icon资源
            preloadIconsForModules(8, 7);
        }
    }

    /**
     * 预加载{@link #popIcons}资源
     *
     * @param modules 对应module
     */
    private static void preloadIconsForModules(@Nullable int... modules) {
        if (modules == null || popIcons == null || popIcons.isEmpty()) {
            return;
        }

        // Walks the icons from the end and tests each against every requested module; a module
        // listed twice would fetch a matching icon twice.
        for (int index = popIcons.size() - 1; index >= 0; index--) {
            for (int module : modules) {
                PopIcon pi = popIcons.get(index);
                if (pi.module == module) {
                    String url = pi.iconUrl;
                    GlideHelper.withRetriever(BaseApplication.getApplication()).asFile().load(url).into(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, Transition<? super File> transition) {
                        }
                    });
                }
            }
        }
    }

    /**
     * 获取缓存中 id 匹配的图标之后的下一个图标；
     * id 为 0 时返回第一个，未找到时返回第一个
     *
     * @param id 匹配的id
     */
    public static PopIcon getIconById(int id) {
        if (cachedIcons == null || cachedIcons.isEmpty()) {
            return null;
        }

        // Set once the requested id is seen, so the icon right after it is returned.
        boolean tag = false;
        for (int index = 0; index < cachedIcons.size(); index++) {
            PopIcon popIcon = cachedIcons.get(index);
            // An id of 0 returns the first icon before any comparison.
            if (id == 0) {
                return popIcon;
            }

            if (popIcon.id == id) {
                tag = true;
            } else if (tag) {
                return popIcon;
            }
        }
        // Example with ids [5, 9, 12]: id 9 returns 12, while id 12, an unknown id such as 7, and
        // id 0 all return 5.
        return cachedIcons.get(0);
    }

    /**
     * 清理icons
     */
    public static void clearIcons(Context context) {
        // Clears popIcons and the saved JSON but leaves cachedIcons untouched.
        PopIconCache.setPopIcons(null);
        PopIconCache.saveIconsJson(context.getApplicationContext(), null);
    }

    public static void setCachedIcons(List<PopIcon> cachedIcons) {
        // A null list is ignored, so cachedIcons cannot be cleared through this method; a non-null
        // list is preloaded at once.
        if (cachedIcons != null) {
            PopIconCache.cachedIcons = cachedIcons;
            preloadIcons();
        }
    }

    //--------------------------------------------------------------------------------

    /**
     * 从本地读取图标列表的 json 串
     */
    private static String readIconsJson(Context context) {
        synchronized (PopIconCache.class) {
            return SharedPrefs.getString(context.getApplicationContext(), "key_pop_icon");
        }
    }

    private static void setPopIcons(List<PopIcon> popIcons) {
        synchronized (PopIconCache.class) {
            PopIconCache.popIcons = popIcons;
        }
    }

    /**
     * 过滤掉 module 为 6 的图标
     */
    private static List<PopIcon> filterVisibleIcons(@NonNull List<PopIcon> popIcons) {
        List<PopIcon> filteredList = new ArrayList<>();
        for (PopIcon popIcon : popIcons) {
            // Module 6 icons are dropped from every list stored in popIcons, so
            // getIconForModule(6) returns null.
            if (popIcon.module != 6) {
                filteredList.add(popIcon);
            }
        }
        return filteredList;
    }

    public interface PopIconClickListener {
        void onSpecialIconClick(PopIcon popIcon);

        void onNormalIconClick(PopIcon popIcon);
    }

}
