/*
 * Shows a non-cancellable list of permission usages with a single OK button. Callers add
 * PermissionUsage entries and an optional confirm listener before the first show. The rows are
 * built once in onCreate, so entries added later are not drawn. Clicking OK runs the listener,
 * then dismisses the dialog.
 */
package com.renvozo.library.uxkit.context;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.res.AppResources;
import com.renvozo.library.application.BaseApplication;

/**
 * 权限说明弹窗
 *
 */

public class PermissionUsageDialog extends AlertDialog implements View.OnClickListener {
    /**
     * ArraySet drops an entry that is already present (by equals, which PermissionUsage leaves as
     * identity). It orders entries by hash code, so rows need not follow the order they were added
     * in.
     */
    private final ArraySet<PermissionUsage> usages = new ArraySet<>();
    private View.OnClickListener confirmListener;

    public PermissionUsageDialog(Context context) {
        super(context, AppResources.style.material_style_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.uxkit_widget__major_permissions_usages_dialog);
        populateUsages();
        //设置点击盲区不消失
        setCanceledOnTouchOutside(false);
        //设置物理返回按键不消失
        setCancelable(false);
    }

    private void populateUsages() {
        ViewGroup container = (ViewGroup) findViewById(AppResources.id.ll_items);
        for (int i = 0; i < usages.size(); i++) {
            // Inflating with a parent attaches the row and returns the parent, so the row is read
            // back by index; this relies on ll_items starting empty.
            View.inflate(BaseApplication.getApplication(), AppResources.layout.uxkit_widget__major_permissions_usages_item, container);
            View item = container.getChildAt(i);
            PermissionUsage usage = usages.valueAt(i);
            ((ImageView) item.findViewById(AppResources.id.iv_icon)).setBackgroundResource(usage.iconRes);
            ((TextView) item.findViewById(AppResources.id.tv_title)).setText(usage.titleRes);
            ((TextView) item.findViewById(AppResources.id.tv_content)).setText(usage.contentRes);

            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) item.getLayoutParams();
            // 42 dp converted to pixels, e.g. 84 px at density 2.0.
            lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f, BaseApplication.getApplication().getResources().getDisplayMetrics());
            item.setLayoutParams(lp);
        }
        findViewById(AppResources.id.btn_ok).setOnClickListener(this);
    }

    public void setConfirmListener(@Nullable View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void addUsage(@Nullable PermissionUsage usage) {
        usages.add(usage);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only btn_ok is wired to this listener, and the confirm listener runs before dismiss.
        if (v.getId() == AppResources.id.btn_ok) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            dismiss();
        }
    }

    /**
     * Resource ids for one row's icon, title and content; each defaults to 0 if never set.
     */
    public static class PermissionUsage {
        public int iconRes;
        public int titleRes;
        public int contentRes;
    }
}
