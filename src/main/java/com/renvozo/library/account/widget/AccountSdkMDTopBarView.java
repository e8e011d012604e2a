/*
 * Toolbar row with a left image button, a title and an optional right image button, inflated from
 * a layout into this RelativeLayout. The constructor first applies the XML attributes for images,
 * title and title size. It then applies positive global AccountSdkSettings values, which therefore
 * replace a left image given in XML. Afterwards callers attach click listeners, change the title
 * or toggle the right button.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.account.util.AccountSdkSettings;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.library.util.display.DensityUtils;

/**
 * Toolbar视图
 */
public class AccountSdkMDTopBarView extends RelativeLayout {

    /**
     * Ids are public so callers can locate the child views of the inflated layout.
     */
    public final static int leftImageViewId = AccountResources.Id.top_bar_left_v;
    public final static int rightImageViewId = AccountResources.Id.top_bar_right_v;
    public final static int titleViewId = AccountResources.Id.top_bar_title;
    private ImageButton leftButton, rightButton;
    private TextView titleView;

    public AccountSdkMDTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the parent attaches the layout directly, so rootView is this view
        // itself.
        View rootView = View.inflate(context, AccountResources.Layout.accountsdk_mtrl_top_layout, this);
        leftButton = (ImageButton) rootView.findViewById(leftImageViewId);
        rightButton = (ImageButton) rootView.findViewById(rightImageViewId);
        titleView = (TextView) rootView.findViewById(titleViewId);
        View bottomLine = rootView.findViewById(AccountResources.Id.top_bar_line);
        // The bottom divider is forced visible only below Lollipop; on later versions it keeps the
        // visibility set in the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            bottomLine.setVisibility(VISIBLE);
        }
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AccountResources.Styleable.AccountSdkMDTopBarView);
            // -1 marks an absent attribute; any image id above -1 counts as given.
            int leftSourceId = a.getResourceId(AccountResources.Styleable.AccountSdkMDTopBarView_account_md_left_image_src, -1);
            int rightSourceId = a.getResourceId(AccountResources.Styleable.AccountSdkMDTopBarView_account_md_right_image_src, -1);
            String titleText = a.getString(AccountResources.Styleable.AccountSdkMDTopBarView_account_md_title);
            int textSize = a.getDimensionPixelSize(AccountResources.Styleable.AccountSdkMDTopBarView_account_md_label_text_size, -1);
            // The title size is applied only together with a non-empty title from XML.
            if(!TextUtils.isEmpty(titleText)) {
                titleView.setText(titleText);
                if(textSize != -1) {
                    // The attribute arrives in pixels, so it is converted back to dip with
                    // DensityUtils and applied with the dip unit stated explicitly.
                    float dipSize = DensityUtils.px2dip(context, textSize);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dipSize);
                }
            }
            if(leftSourceId > -1) {
                leftButton.setImageResource(leftSourceId);
            }
            if(rightSourceId > -1) {
                // The right button is shown only when an image is given; otherwise it keeps the
                // layout's visibility.
                rightButton.setVisibility(VISIBLE);
                rightButton.setImageResource(rightSourceId);
            }
            // Releases the TypedArray, so no attribute may be read after this.
            a.recycle();
        }
        // Settings are applied after the XML attributes, so a positive left icon id here wins over
        // the XML image.
        if (AccountSdkSettings.getLeftIconResId() > 0) {
            leftButton.setImageResource(AccountSdkSettings.getLeftIconResId());
        }
        if (AccountSdkSettings.getTitleColorResId() > 0) {
            titleView.setTextColor(ResourceUtils.getColor(AccountSdkSettings.getTitleColorResId()));
        }
        if (AccountSdkSettings.getBackgroundColorResId() > 0) {
            setBackgroundColor(ResourceUtils.getColor(AccountSdkSettings.getBackgroundColorResId()));
        }
    }

    public final void hideRightButton() {
        if (rightButton.getVisibility() != View.GONE) {
            // GONE frees the button's space, so the title area can use it.
            rightButton.setVisibility(View.GONE);
        }
    }

    public final void showRightButton() {
        if (rightButton.getVisibility() != View.VISIBLE) {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public final void setOnLeftClickListener(View.OnClickListener clickListener) {
        this.leftButton.setOnClickListener(clickListener);
    }

    public final void setOnRightClickListener(View.OnClickListener clickListener) {
        this.rightButton.setOnClickListener(clickListener);
    }

    public final void setOnTitleClickListener(View.OnClickListener clickListener) {
        this.titleView.setOnClickListener(clickListener);
    }
    public final void setTitle(String title) {
        // A null title keeps the current text, while an empty string clears it.
        if(title != null) {
            this.titleView.setText(title);
        }
    }
}
