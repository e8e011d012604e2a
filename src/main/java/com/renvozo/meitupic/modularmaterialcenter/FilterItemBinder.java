/*
 * Binds one filter package's data into an existing item view and switches that item's download and
 * use buttons. The constructor looks up the child views once. bind then fills the cover, count,
 * name, description and labels from a SubCategoryEntity, choosing either a list-image layout with
 * validity text or a detail-image layout, depending on mode and type. updateButtons shows exactly
 * one of the batch download button, the progress bar or the use button, and onClick forwards taps
 * on the two buttons to the FilterActionListener. In compact mode the button views are never
 * looked up, so button updates and clicks do nothing.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.mtxx.common.locale.LocaleUtil;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryFilter;
import com.renvozo.meitupic.modularmaterialcenter.widget.MultipleTextViewGroup;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 滤镜包 Item 的视图，绘制批量下载和使用按钮
 */
public class FilterItemBinder implements View.OnClickListener {

    // UI
    private TextView nameView;
    private TextView descriptionView;
    private ImageView coverView;
    private TextView countView;
    private Button batchDownloadButton;
    private ProgressBar progressBar;
    private MultipleTextViewGroup labelGroup;
    private TextView useButton;

    /**
     * Set once by the constructor. When it is true the button views stay null, which is why
     * updateButtons checks it before touching them.
     */
    private boolean isCompact = false;

    private View rootView;
    private Context context;
    private FilterActionListener listener;

    /**
     * initViews runs here, so rootView must already contain the item layout's child views when the
     * binder is built.
     */
    public FilterItemBinder(Context context, View rootView, FilterActionListener listener, boolean isCompact) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;
        this.isCompact = isCompact;
        initViews();
    }

    private void initViews() {
        coverView = (ImageView) rootView.findViewById(MaterialCenterResources.IdRes.filter_cover);
        countView = (TextView) rootView.findViewById(MaterialCenterResources.IdRes.filter_count);
        nameView = (TextView) rootView.findViewById(MaterialCenterResources.IdRes.filter_name);
        descriptionView = (TextView) rootView.findViewById(MaterialCenterResources.IdRes.filter_description);
        labelGroup = (MultipleTextViewGroup) rootView.findViewById(MaterialCenterResources.IdRes.filter_label);
        // Compact layouts skip the button lookups and click registration, so batchDownloadButton,
        // progressBar and useButton stay null.
        if (!isCompact) {
            batchDownloadButton = (Button) rootView.findViewById(MaterialCenterResources.IdRes.batch_download_filter_btn);
            batchDownloadButton.setOnClickListener(this);
            progressBar = (ProgressBar) rootView.findViewById(MaterialCenterResources.IdRes.batch_download_filter_bar);
            useButton = (TextView) rootView.findViewById(MaterialCenterResources.IdRes.use_filter_btn);
            useButton.setOnClickListener(this);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void bind(SubCategoryEntity subCategory) {
        // A null entity returns at once and leaves the views as they were.
        if (subCategory == null) {
            return;
        }

        // 滤镜封面，滤镜包数量，滤镜包有效期
        if(isCompact || !(subCategory instanceof SubCategoryFilter)) {
            // The cover height keeps a 284:160 ratio to the screen width. For a 1080px screen,
            // 1080 / 284 * 160 = 608.45, which is truncated to 608px.
            int defaultCoverHeight = (int) (DensityUtils.getScreenWidth() / 284f * 160);
            LayoutParams coverLayoutParams = coverView.getLayoutParams();
            coverLayoutParams.height = defaultCoverHeight;
            coverView.setLayoutParams(coverLayoutParams);
            final String coverUrl = subCategory.getListImageUrl();
            GlideHelper.withRetriever(context)
                    .loadString(coverUrl)
                    .applyPlaceholderRes(MaterialCenterResources.DrawableIds.meitu_material_center__material_preview_item_bg_transparent_one_column)
                    .applyErrorRes(MaterialCenterResources.DrawableIds.meitu_material_center__material_preview_item_bg_transparent_one_column)
                    .into(coverView);

            // The category is dereferenced below without a null check, so the sub-category's
            // category id must map to a known Category.
            Category category = Category.getCategory(subCategory.getCategoryId());
            String endTimeStr;
            // The end time is stored in seconds and converted to milliseconds for Date; the 1000L
            // literal keeps the multiplication in long arithmetic. Zero means there is no end time
            // and selects the no-limit text.
            long endTime = subCategory.getEndTime() * 1000L;

            if (endTime != 0) {
                Locale localeStt = LocaleUtil.getLocale();
                SimpleDateFormat time;
                // Locale.equals needs an exact match, so only a locale equal to Locale.ENGLISH
                // (language en, no country) gets day-first dd.MM.yyyy. Every other locale gets
                // year-first yyyy.MM.dd.
                if (Locale.ENGLISH.equals(localeStt)) {
                    time = new SimpleDateFormat("dd.MM.yyyy");
                } else {
                    time = new SimpleDateFormat("yyyy.MM.dd");
                }
                Date date = new Date(endTime);
                // Six leading spaces separate the validity text from the count text it is appended
                // to in the same view.
                endTimeStr = "      " + context.getString(MaterialCenterResources.StringRes.meitu_material_center__material_use_end_time) +
                        context.getString(MaterialCenterResources.StringRes.meitu_material_center__material_use_to) + time.format(date);
            } else {
                endTimeStr = "      " + context.getString(MaterialCenterResources.StringRes.meitu_material_center__material_use_end_time) +
                        context.getString(MaterialCenterResources.StringRes.meitu_material_center__material_use_no_limit);
            }

            Locale local = LocaleUtil.getLocale();
            String categoryName;
            // English puts the count first by plain concatenation, so 12 materials gives "12
            // <category name> <total-count string>". Other locales pass the count as a format
            // argument to the total-count string and then append the category name.
            if (Locale.ENGLISH.equals(local)) {
                categoryName = subCategory.getMaterials().size() + " " + context.getString(category.getCategoryNameResId()) + " " +
                        context.getString(MaterialCenterResources.StringRes.meitu_material_center__member_material_total_count);
            } else {
                categoryName = context.getString(MaterialCenterResources.StringRes.meitu_material_center__member_material_total_count, subCategory.getMaterials().size()) +
                        context.getString(category.getCategoryNameResId());
            }
            countView.setText(categoryName + endTimeStr);
        } else {
            // Non-compact SubCategoryFilter items use the detail image URL and do not change the
            // cover height here.
            final String coverUrl = ((SubCategoryFilter) subCategory).getDetailImageUrl();
            GlideHelper.withRetriever(context)
                    .loadString(coverUrl)
                    .applyPlaceholderRes(MaterialCenterResources.DrawableIds.meitu_material_center__material_preview_item_bg_transparent_one_column)
                    .applyErrorRes(MaterialCenterResources.DrawableIds.meitu_material_center__material_preview_item_bg_transparent_one_column)
                    .into(coverView);
            // The material count is passed as a format argument, and no validity text is shown in
            // this layout.
            countView.setText(context.getString(MaterialCenterResources.StringRes.meitu_material_center__filter_material_total_count, subCategory.getMaterials().size()));
        }

        // 滤镜包名称
        nameView.setText(subCategory.getName());

        // 滤镜包详情描述
        String subCategoryDesc = subCategory.getDetailDescription();
        // An empty or null description hides the view rather than showing blank text.
        if (!TextUtils.isEmpty(subCategoryDesc)) {
            descriptionView.setText(subCategoryDesc);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // 滤镜包标签
        String label = subCategory.getDetailLabel();
        if (TextUtils.isEmpty(label)) {
            labelGroup.setVisibility(View.GONE);
        } else {
            // Labels arrive as one comma-separated string, so "a,b,c" becomes three entries handed
            // to the label group.
            String[] labelText = label.split(",");
            if (labelText != null) {
                labelGroup.setTextViews(Arrays.asList(labelText));
            }
        }
    }


    /**
     * 切换按钮状态
     *
     * @param btnDownload 显示可点击的批量下载按钮
     * @param downloading 显示下载进度
     * @param enabled     显示使用按钮
     * @param isLoading   显示加载进度
     */
    public void updateButtons(Boolean btnDownload, Boolean downloading, Boolean enabled, Boolean isLoading) {
        // The arguments are boxed Booleans that get unboxed, so a null flag that is reached in the
        // if chain throws NullPointerException. Compact binders have no buttons and return before
        // any of that.
        if(isCompact){
            return;
        }
        // The flags are checked in priority order: btnDownload wins over downloading, then
        // enabled, then isLoading. All false falls through to the disabled download button.
        if (btnDownload) {
            /*可点击的批量下载按钮**/
            batchDownloadButton.setBackgroundResource(MaterialCenterResources.DrawableIds.meitu_material_center__filter_batch_download_btn_bg);
            batchDownloadButton.setVisibility(View.VISIBLE);
            batchDownloadButton.setClickable(true);
            progressBar.setVisibility(View.GONE);
            useButton.setVisibility(View.GONE);
        } else if (downloading) {
            /*批量下载中**/
            batchDownloadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.GONE);
        } else if (enabled) {
            /*下载完成后使用状态*/
            batchDownloadButton.setVisibility(View.GONE);
            useButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if (isLoading) {
            /* loading */
            batchDownloadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.GONE);
        } else {
            /*批量下载按钮不可用*/
            batchDownloadButton.setBackgroundResource(MaterialCenterResources.DrawableIds.meitu_material_center__filter_btn_download_disabled);
            batchDownloadButton.setVisibility(View.VISIBLE);
            batchDownloadButton.setClickable(false);
            useButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }
    /*处理点击批量下载和点击使用状态的回调**/

    @Override
    public void onClick(View view) {
        // Dispatch is by view id, so only the two buttons registered in initViews reach the
        // listener. A null listener turns taps into no-ops.
        int id = view.getId();
        if (id == MaterialCenterResources.IdRes.batch_download_filter_btn) {
            if (listener != null) {
                listener.onBatchDownloadClick();
            }
        } else if (id == MaterialCenterResources.IdRes.use_filter_btn) {
            if (listener != null) {
                listener.onUseFilterClick();
            }
        }
    }

    public interface FilterActionListener {

        /**
         * 点击批量下载 listener
         */
        void onBatchDownloadClick();

        /**
         * 点击使用 listener
         */
        void onUseFilterClick();
    }
}
