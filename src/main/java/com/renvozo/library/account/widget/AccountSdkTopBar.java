/*
 * Top bar with a left menu (text, icon and a sub item), a title and an optional bottom divider,
 * inflated from a layout and styled from global AccountSdkSettings. The title is kept centred on
 * the screen. A layout listener on the left menu container records its width, and a Handler
 * message then sets the title's left margin so the title sits between two strips of that width.
 * setTitle posts the same message at once. release removes pending messages and the listener.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.account.util.AccountSdkSettings;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.library.util.display.DensityUtils;

/**
 * 自定义topbar
 */
public class AccountSdkTopBar extends RelativeLayout {

    /**
     * title 左侧位置
     */
    private static final int MESSAGE_LEFT_SET_WIDTH = 1;
    private View rootView;
    private RelativeLayout topBarLayout;
    /**
     * Last title given to setTitle, or read from the view by the layout listener; it is used to
     * recompute the margin.
     */
    private CharSequence title;
    private TextView titleView = null;
    private TextView leftMenu = null;
    private ImageView leftMenuIcon = null;
    /**
     * 左侧子菜单
     */
    private TextView leftSubView;
    private ViewGroup leftMenuContainer;
    private RelativeLayout leftMenuLayout;
    /**
     * Width in px of the left menu container at its latest layout; adjustTitleMargin reserves this
     * width on both sides of the title.
     */
    private int layoutWidth;
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 标题和LeftMenu之间的默认边距
     */
    private float defaultTitleMargin;
    /**
     * 左侧菜单的布局id
     */
    public final static int leftMenuLayoutId = AccountResources.Id.tvw_leftmenu_rl;
    public final static int leftSubId = AccountResources.Id.tvw_leftmenu_sub;

    public AccountSdkTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read once at construction; every later margin calculation measures against this value.
        screenWidth = DensityUtils.getScreenWidth(context);
        // 15 dip in px, e.g. 45 px at density 3. It is the gap after the left menu when the title
        // is too wide to centre.
        defaultTitleMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources()
                .getDisplayMetrics());

        // initViews must run before the attribute reads below, because they write into the views
        // it looks up.
        initViews(context);
        // The layout was inflated without being attached, so it is added here as the child and
        // keeps its own layout params.
        addView(rootView);
        TypedArray a = context.obtainStyledAttributes(attrs,
                AccountResources.Styleable.AccountSdkTopBar);
        // Only resource references are read from these attributes; when an attribute is absent,
        // the text becomes empty and replaces any text from the layout.
        setTextFromAttr(titleView, a, AccountResources.Styleable.AccountSdkTopBar_account_barTitle);
        setTextFromAttr(leftMenu, a, AccountResources.Styleable.AccountSdkTopBar_account_leftMenu);

        a.recycle();
    }

    /**
     * 初始化主视图
     */
    private void initViews(Context c) {
        rootView = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(AccountResources.Layout.accountsdk_top_bar, this, false);
        topBarLayout = (RelativeLayout) rootView.findViewById(AccountResources.Id.rlayout_topbar);
        leftMenu = (TextView) rootView.findViewById(AccountResources.Id.tvw_leftmenu);
        leftMenuIcon = (ImageView) rootView.findViewById(AccountResources.Id.tvw_leftmenu_iv);
        titleView = (TextView) rootView.findViewById(AccountResources.Id.tvw_title);
        leftMenuContainer = (ViewGroup) rootView.findViewById(AccountResources.Id.layout_left_menu);
        // The listener starts title centring whenever the container's width changes; release
        // removes it again.
        leftMenuContainer.addOnLayoutChangeListener(layoutChangeListener);
        leftMenuLayout = (RelativeLayout) rootView.findViewById(leftMenuLayoutId);
        leftSubView = (TextView) rootView.findViewById(leftSubId);
        // 底部分割线
        final View bottomLine = rootView.findViewById(AccountResources.Id.account_tvw_line_v);
        boolean isShowLine = AccountSdkSettings.isDividerShown();
        if (isShowLine) {
            bottomLine.setVisibility(View.VISIBLE);
            // The divider colour is applied only when the divider is shown.
            if (AccountSdkSettings.getDividerColorResId() > 0) {
                bottomLine.setBackgroundColor(ResourceUtils.getColor(AccountSdkSettings.getDividerColorResId()));
            }
        } else {
            bottomLine.setVisibility(View.GONE);
        }
        if (AccountSdkSettings.getBackgroundColorResId() > 0) {
            topBarLayout.setBackgroundColor(ResourceUtils.getColor(AccountSdkSettings.getBackgroundColorResId()));
        }
        if (AccountSdkSettings.getLeftIconResId() > 0) {
            // The global left icon is set as the icon view's background, not its image source.
            leftMenuIcon.setBackgroundResource(AccountSdkSettings.getLeftIconResId());
        }
        // The sub icon is drawn to the left of the sub text; if loading it fails, the error is
        // printed and the sub item stays without an icon.
        if (AccountSdkSettings.getLeftSubIconResId() > 0) {
            try {
                Drawable drawable = getResources().getDrawable(AccountSdkSettings.getLeftSubIconResId());
                leftSubView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        if (AccountSdkSettings.getTitleColorResId() > 0) {
            titleView.setTextColor(ResourceUtils.getColor(AccountSdkSettings.getTitleColorResId()));
        }
        // The same colour resource is applied to the menu text and the sub item, as a state list
        // when possible.
        if (AccountSdkSettings.getLeftTextColorResId() > 0) {
            applyTextColor(leftMenu, AccountSdkSettings.getLeftTextColorResId());
            applyTextColor(leftSubView, AccountSdkSettings.getLeftTextColorResId());
        }
        if (AccountSdkSettings.isLeftMenuHidden()) {
            // GONE removes the menu text from the layout, and the margin setting in the other
            // branch is then skipped.
            leftMenu.setVisibility(View.GONE);
        } else {
            if (AccountSdkSettings.getLeftMenuMargin() > 0) {
                // The cast assumes leftMenu's parent is a RelativeLayout; any other parent throws
                // ClassCastException.
                LayoutParams layoutParams = (LayoutParams) leftMenu.getLayoutParams();
                layoutParams.leftMargin = AccountSdkSettings.getLeftMenuMargin();
                leftMenu.setLayoutParams(layoutParams);
            }
        }
        if (AccountSdkSettings.getLeftLayoutMargin() > 0) {
            // The cast assumes leftMenuLayout sits in a LinearLayout. Existing params get the
            // margin in place, which takes effect at the next layout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leftMenuLayout.getLayoutParams();
            if (layoutParams == null) {
                // With no params yet, new wrap-width and match-height params carrying the margin
                // are created and set.
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.leftMargin = AccountSdkSettings.getLeftLayoutMargin();
                leftMenuLayout.setLayoutParams(layoutParams);
            } else {
                layoutParams.leftMargin = AccountSdkSettings.getLeftLayoutMargin();
            }
        }
    }

    /**
     * TextView设置状态颜色类
     */
    private void applyTextColor(TextView view, int color) {
        ColorStateList colorStateList = null;
        try {
            // The id is tried first as a ColorStateList so that state colours are kept; if that
            // throws, a single colour from the same id is used.
            colorStateList = ResourceUtils.getResources().getColorStateList(color);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        if (colorStateList != null) {
            view.setTextColor(colorStateList);
        } else {
            view.setTextColor(ResourceUtils.getResources().getColor(color));
        }
    }

    /**
     * 设置控件的字符串
     */
    private void setTextFromAttr(TextView view, TypedArray a, int id) {
        if (null == view || null == a) {
            return;
        }
        // 0 means the attribute is absent or not a resource reference, so the text stays empty.
        int resid = a.getResourceId(id, 0);
        String text = "";
        if (resid != 0) {
            text = getResources().getString(resid);
        }
        view.setText(text);
    }

    /**
     * 根据title设置小于title文本宽度的margin
     */
    private void adjustTitleMargin(CharSequence title) {
        // An empty title leaves the current margin unchanged.
        if (!TextUtils.isEmpty(title)) {
            // 直接把字符串作为一行进行处理 获得实际需要的宽度
            float titleTextWidth = StaticLayout.getDesiredWidth(title, titleView.getPaint());
            // 判断屏幕宽度去除两侧布局宽度后的剩余宽度是否小于title需要的宽度
            float alignWidth = (screenWidth - layoutWidth * 2);
            // Example with screenWidth 1080 and layoutWidth 200, which gives alignWidth 680. A 300
            // px title gets margin (680 - 300) / 2 + 200 = 390, so its centre lands at 540, the
            // screen centre. An 800 px title does not fit and gets 200 plus the 15 dip gap
            // instead.
            if (alignWidth < titleTextWidth) {
                setTitleMarginLeftValue((int) (layoutWidth + defaultTitleMargin));
            } else {
                setTitleMarginLeftValue((int) ((alignWidth - titleTextWidth) / 2 + layoutWidth));
            }
        }
    }

    /**
     * 通过Handler消息更新标题的左边距
     */
    private void postTitle(CharSequence title, boolean hasDelay) {

        // A pending update is removed and the new one is sent at once, even when hasDelay is true.
        // At most one margin update is queued, and the newest title wins.
        if (handler.hasMessages(MESSAGE_LEFT_SET_WIDTH)) {
            handler.removeMessages(MESSAGE_LEFT_SET_WIDTH);
            Message msg = handler.obtainMessage(MESSAGE_LEFT_SET_WIDTH, title);
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage(MESSAGE_LEFT_SET_WIDTH, title);
            if (hasDelay) {
                // The 400 ms delay applies only when nothing is queued; the layout listener asks
                // for it.
                handler.sendMessageDelayed(msg, 400);
            } else {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 设置title左边距的px值
     *
     * @param leftValue px值
     */
    private void setTitleMarginLeftValue(int leftValue) {
        // The cast assumes the title's parent is a RelativeLayout; while the title has no params
        // yet, nothing changes.
        LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = leftValue;
            titleView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the bar; margin updates and the posted title text all run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LEFT_SET_WIDTH:
                    CharSequence title = (CharSequence) msg.obj;
                    adjustTitleMargin(title);
                    break;
            }
        }
    };

    public void release() {
        if (handler != null) {
            // Passing null removes every pending message and posted Runnable, including a title
            // text not yet set by setTitle.
            handler.removeCallbacksAndMessages(null);
        }
        if (leftMenuContainer != null) {
            leftMenuContainer.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    /**
     * 隐藏子菜单
     */
    public final void hideLeftSub() {
        if (leftSubView.getVisibility() != View.GONE) {
            leftSubView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示子菜单
     */
    public final void showLeftSub() {
        if (leftSubView.getVisibility() != View.VISIBLE) {
            leftSubView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回topbar左边的textview
     */
    public TextView getLeftMenu() {
        return leftMenu;
    }

    /**
     * Only positive ids are applied; the drawable is loaded twice, so the root and the inner
     * layout each get their own instance.
     */
    public void setBackground(int resId) {
        if (resId > 0) {
            rootView.setBackgroundDrawable(getResources().getDrawable(resId));
            if (topBarLayout != null) {
                topBarLayout.setBackgroundDrawable(getResources().getDrawable(resId));
            }
        }
    }

    /**
     * 设置top bar的背景颜色值
     */
    @Override
    public void setBackgroundColor(int colorColor) {
        // Only the inflated root and the inner layout are recoloured; super is not called, so this
        // outer view's own background stays as it was.
        rootView.setBackgroundDrawable(new ColorDrawable(colorColor));
        if (topBarLayout != null) {
            topBarLayout.setBackgroundDrawable(new ColorDrawable(colorColor));
        }
    }

    /**
     * 设置左侧子菜单监听器
     */
    public void setOnClickLeftSubListener(OnClickListener leftMenuSubClick) {
        leftSubView.setOnClickListener(leftMenuSubClick);
    }

    @Override
    public void setOnClickListener(OnClickListener leftMenuClick) {
        // Replaces the view's normal click handling: the listener goes only to the left menu
        // layout, not to the whole bar.
        leftMenuLayout.setOnClickListener(leftMenuClick);
    }

    /**
     * @param title 会显示的title文本
     */
    public void setTitle(CharSequence title) {
        if (title != null) {
            this.title = title;
            if (titleView != null) {
                // The margin message is queued before the text Runnable, so the handler runs them
                // in that order; the margin is computed from this title, not from the view's
                // current text.
                postTitle(title, false);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        titleView.setText(title);
                    }
                });
            }
        }
    }

    /**
     * 设置title的最大字数
     *
     * @param maxEms 最大字数
     */
    public void setTitleMaxEms(int maxEms) {
        if (titleView != null) {
            titleView.setMaxEms(maxEms);
        }
    }

    private OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // 根据左侧菜单布局的宽度重新调整title的位置
            int width = right - left;
            // Only a changed width triggers recentring, so repeated layouts with the same width
            // cost nothing.
            if (layoutWidth != width) {
                layoutWidth = width;
                // titleView有可能为null
                if (titleView != null) {
                    // 主动调整
                    if (TextUtils.isEmpty(title)) {
                        // With no title set yet, the view's current text, such as one from the
                        // barTitle attribute, is used so that the margin can still be computed.
                        title = titleView.getText();
                    }
                    // Delayed by 400 ms, unless a margin update is already pending, in which case
                    // it is sent at once.
                    postTitle(title, true);
                }
            }
        }
    };

}
