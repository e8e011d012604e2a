/*
 * Runs a two-tab feedback chat screen with a ViewPager of per-tab chat fragments, a contact field,
 * a content field, and buttons to attach a picture or submit text. Both fields go through watchers
 * that cap their weighted length. onClick then checks the throttle, the network and a non-blank
 * contact before it opens the picture picker or sends text through SuggestRequest. Picked pictures
 * come back in onActivityResult and go to ChatUploader, whose Chat events reach the EventBus
 * subscriber registered in onCreate and removed in onDestroy. currentPage is the shared state that
 * routes every fragment call, so onCreate sets it before initViews.
 */
package com.renvozo.feedback.feedback;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.feedback.bean.Chat;
import com.renvozo.feedback.network.FeedbackInfo;
import com.renvozo.feedback.network.ListCallback;
import com.renvozo.feedback.network.SuggestRequest;
import com.renvozo.feedback.feedback.util.ChatUploader;
import com.renvozo.feedback.feedback.util.TimeFormatter;
import com.renvozo.feedback.feedback.util.FeedbackSettings;
import com.renvozo.feedback.feedback.util.NullDefaults;
import com.renvozo.feedback.feedback.util.StringEscapes;
import com.renvozo.feedback.util.RequestThrottle;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.activity.BaseFragmentActivity;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.dialog.CommonDialog;
import com.renvozo.library.uxkit.util.insets.StatusBarUtils;
import com.renvozo.library.uxkit.widget.DotImageView;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.pushagent.getui.api.ErrorBean;
import com.renvozo.pushagent.getui.oauth.AuthManager;
import com.renvozo.util.DebugModeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnPhotoClickListener so the full-size preview fragment can close itself by popping
 * the back stack.
 */
public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener,
        PhotoPreviewFragment.OnPhotoClickListener
{
    private static final String TAG = FeedbackActivity.class.getName();
    /**
     * Request code matched in onActivityResult; the submit callbacks also reuse it as the trace
     * tag for Debug.trace.
     */
    private final int REQUEST_PICTURE = 101;
    /**
     * Limits are in measureLength units, where a non-ASCII char counts twice, so 1000 allows 1000
     * ASCII chars or 500 wide ones.
     */
    private final int maxContentLength = 1000;
    /**
     * With the same weighting, 140 allows 140 ASCII chars or 70 wide chars in the contact field.
     */
    private final int maxBriefLength = 140;

    private FeedbackPagerAdapter pagerAdapter;

    private View rootView;
    private FragmentTransaction transaction;
    private PhotoPreviewFragment imageFragment;
    private CommonDialog dialog;

    private TabLayout tabLayout;

    /**
     * Selected tab index, 0 or 1; it picks which fragment receives chats and whether submissions
     * use the page-1 mode.
     */
    private int currentPage = 0;
    private boolean keyboardVisible = false;
    /**
     * Timestamps of the last too-long toast for each field, so each field toasts at most once
     * every 2.5 seconds.
     */
    private long lastBriefToastTime = 0;
    private long lastContentToastTime = 0;

    /**
     * Order number taken from the launching intent; it is sent with feedback only in page-1 mode.
     */
    private String feedbackOrder = "";

    public EditText briefEdit;

    protected EditText contentEdit;
    private Button submitButton;

    private ImageView attachButton;
    private RelativeLayout container;

    /**
     * Built in initViews to move the button container down by the button height and back, each
     * over 800 ms.
     */
    private ObjectAnimator slideOutAnimator;
    private ObjectAnimator slideInAnimator;

    private ViewPager viewPager;

    /**
     * Registered only when the second tab exists; it clears the badge of the tab just chosen and
     * updates currentPage so later sends and fragment calls target it.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener()
    {
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            hideTabBadge(tab);

            currentPage = tab.getPosition();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {

        }
    };

    /**
     * Page 1 wins only when page 1 has a new-update flag and page 0 has none; any page-0 flag
     * keeps the start on page 0.
     */
    private int getDefaultPage()
    {
        if (FeedbackSettings.isNewMeiyinFeedbackUpdate() && !FeedbackSettings.isNewFeedbackUpdate())
        {
            return 1;
        }

        return 0;
    }

    /**
     * Weights chars 1 to 126 as 1 and every other char, including 0, 127 and non-ASCII, as 2; for
     * example "ab中" gives 1 + 1 + 2 = 4. The sum is always whole, so the rounding returns it
     * unchanged.
     */
    public static long measureLength(CharSequence charSequence)
    {
        int length = charSequence.length();
        double len = 0;

        for(int i = 0; i < length; i++)
        {
            char item = charSequence.charAt(i);
            if (item > 0 && item < 127)
            {
                len++;
            }
            else
            {
                len+=2;
            }
        }

        return Math.round(len);
    }

    /**
     * Inflates the custom tab view; any index other than 0 or 1 gets an empty title. The badge is
     * shown only when that tab's update flag is set; otherwise it keeps its layout default.
     */
    private View createTabView(int index)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView text = (TextView) view.findViewById(R.id.custom_tab_text);

        String title = "";

        if (index == 0)
        {
            title = getString(R.string.feedback_meitu_title);
        }
        else if (index == 1)
        {
            title = getString(R.string.feedback_meiyin_title);
        }

        text.setText(title);

        DotImageView redDot = (DotImageView) view.findViewById(R.id.custom_tab_badge);

        if (FeedbackSettings.isNewFeedbackUpdate() && index == 0)
        {
            redDot.setVisibility(View.VISIBLE);
        }
        else if (FeedbackSettings.isNewMeiyinFeedbackUpdate() && index == 1)
        {
            redDot.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Null-safe for both the tab and its custom view, so it can take the result of getTabAt
     * directly.
     */
    private void hideTabBadge(TabLayout.Tab tab)
    {
        if (tab != null)
        {
            View customView = tab.getCustomView();

            if (customView != null)
            {
                customView.findViewById(R.id.custom_tab_badge).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showTabBadge(TabLayout.Tab tab)
    {
        if (tab != null)
        {
            View customView = tab.getCustomView();

            if (customView != null)
            {
                customView.findViewById(R.id.custom_tab_badge).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * getTabAt returns null for an index past the tab count, in which case no custom view is set.
     */
    private void initTab(TabLayout tabLayout, int index)
    {
        TabLayout.Tab tab = tabLayout.getTabAt(index);

        if (tab != null)
        {
            View tabView = createTabView(index);
            tab.setCustomView(tabView);
        }
    }

    private void selectTab(int index)
    {
        TabLayout.Tab tab = tabLayout.getTabAt(index);

        if (tab != null)
        {
            tab.select();
        }
    }

    /**
     * True only on page 1; it decides the request fields in sendFeedback and the flag set on
     * picture chats.
     */
    private boolean isMeiyinMode()
    {
        if (currentPage == 1)
        {
            return true;
        }

        return false;
    }

    /**
     * Shown when the content field matches the debug enable code. The positive button starts
     * MainActivity with CLEAR_TOP and SINGLE_TOP, so an existing instance is brought forward and
     * the activities above it are cleared.
     */
    private void showDebugDialog()
    {
        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(this);
        builder.setTitle("调试模式");
        builder.setMessage("\t\t请根据反馈的问题再次进行一次操作，回到示例应用首页-摇一摇手机上传错误信息。\n\n\t\t你的反馈将让示例应用变得更好。");
        builder.setMessageTextSize(16);
        builder.setPositiveButton(R.string.feedback_debug_dialog_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(FeedbackActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    private void initViews()
    {
        // The adapter owns the fragments for both pages; every getFragment(index) call in this
        // class goes through it.
        pagerAdapter = new FeedbackPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.feedback_view_pager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.feedback_tab);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.black));
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
        // set after this call.
        tabLayout.setupWithViewPager(viewPager);

        initTab(tabLayout, 0);

        // The second tab is set up only when canShowFeedbackEntry allows it; otherwise the strip
        // is hidden and currentPage stays 0, as onCreate forces.
        if (TimeFormatter.canShowFeedbackEntry())
        {
            initTab(tabLayout, 1);

            tabLayout.addOnTabSelectedListener(tabSelectedListener);
            // Tab 0 is already selected by default, so selecting it fires no onTabSelected; hiding
            // the badge explicitly covers that case.
            selectTab(currentPage);
            hideTabBadge(tabLayout.getTabAt(currentPage));
        }
        else {
            tabLayout.setVisibility(View.GONE);
        }

        View back = findViewById(R.id.iv_back);
        back.setOnClickListener(this);

        container = (RelativeLayout) findViewById(R.id.feedback_button_container);
        briefEdit = (EditText) findViewById(R.id.feedback_brief_edit);

        // When the contact field gains focus, the soft keyboard is requested as always visible.
        briefEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    FeedbackActivity.this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // Caps the contact field at maxBriefLength weighted units by reverting or trimming the
        // edit.
        briefEdit.addTextChangedListener(new TextWatcher()
        {
            private String previousText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Snapshot of the text before each edit, used to restore it when the edit goes
                // over the limit.
                previousText = briefEdit.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // The text is trimmed before measuring, so leading and trailing whitespace does
                // not count toward the limit.
                String current = editable.toString().trim();
                selectionStart = briefEdit.getSelectionStart();
                selectionEnd = briefEdit.getSelectionEnd();
                if (measureLength(current) > maxBriefLength )
                {
                    // With a range selected, it deletes from one before the selection start to its
                    // end; with a plain cursor, it restores the pre-edit snapshot. setText
                    // re-enters this watcher, which makes no further change once the text is
                    // within the limit.
                    if(selectionStart != selectionEnd)
                    {
                        editable.delete(selectionStart - 1, selectionEnd);
                        briefEdit.setText(editable.toString());
                    }
                    else
                    {
                        briefEdit.setText(previousText);
                    }
                    // setText resets the cursor, so it is moved back to the end.
                    briefEdit.setSelection(briefEdit.length());

                    // Math.abs keeps the toast gate working even if the clock moves backwards.
                    if (Math.abs(System.currentTimeMillis() - lastBriefToastTime) > 2500)
                    {
                        ToastUtil.show(FeedbackActivity.this, getString(R.string.feedback_input_too_long));
                        lastBriefToastTime = System.currentTimeMillis();
                    }
                }
            }
        });
        // Restores the saved contact; this passes through the watcher above, so an over-long saved
        // value is cut as well.
        briefEdit.setText(FeedbackSettings.getContactWay());

        slideOutAnimator = ObjectAnimator.ofFloat(container, "translationY", 0f,
                getResources().getDimension(R.dimen.feedback_button_height)).
                setDuration(800);

        slideInAnimator = ObjectAnimator.ofFloat(container, "translationY",
                getResources().getDimension(R.dimen.feedback_button_height), 0f).
                setDuration(800);

        attachButton = (ImageView) findViewById(R.id.feedback_attach_photo);
        attachButton.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(this);
        // Stays disabled until the content watcher sees non-blank text.
        submitButton.setEnabled(false);

        contentEdit = (EditText) findViewById(R.id.feedback_content_edit);
        // On touch down, the current page's chat list scrolls to the latest message. Returning
        // false lets the EditText still take focus and place the cursor.
        contentEdit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            pagerAdapter.getFragment(currentPage).scrollToLatest();
                        }
                    });
                }

                return false;
            }
        });

        // Toggles the submit button, reacts to the debug codes and caps the content at
        // maxContentLength.
        contentEdit.addTextChangedListener(new TextWatcher()
        {
            private String previousText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                previousText = contentEdit.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // The whole text is compared with the debug codes on every change. A match clears
                // the field, which re-runs afterTextChanged with empty text and disables submit.
                if (DebugModeUtil.matchesEnableCode(charSequence.toString()))
                {
                    contentEdit.setText("");
                    showDebugDialog();
                }
                else if(DebugModeUtil.matchesDisableCode(charSequence.toString()))
                {
                    contentEdit.setText("");
                    ToastUtil.show("已关闭调试模式");
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                String current = editable.toString().trim();

                // A blank-after-trim text disables submit, so whitespace alone cannot be sent from
                // here.
                if (current.length() > 0)
                {
                    submitButton.setEnabled(true);
                }
                else
                {
                    submitButton.setEnabled(false);
                }

                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();
                // Same cap-and-revert logic as the contact watcher, with its own limit and toast
                // timestamp.
                if (measureLength(current) > maxContentLength )
                {
                    if(selectionStart != selectionEnd)
                    {
                        editable.delete(selectionStart - 1, selectionEnd);
                        contentEdit.setText(editable.toString());
                    }
                    else
                    {
                        contentEdit.setText(previousText);
                    }

                    contentEdit.setSelection(contentEdit.length());

                    if (Math.abs(System.currentTimeMillis() - lastContentToastTime) > 2500)
                    {
                        ToastUtil.show(FeedbackActivity.this, getString(R.string.feedback_content_too_long));
                        lastContentToastTime = System.currentTimeMillis();
                    }
                }
            }
        });

        // The first child of the content frame is the layout root; the keyboard listener is
        // attached here and removed in onDestroy.
        rootView = ((FrameLayout) findViewById(android.R.id.content)).getChildAt(0);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * Infers keyboard visibility by comparing the root height with the visible window frame. For
     * example, root 1920 and visible 1000 give a gap of 920, above 1920 / 4 = 480, so the keyboard
     * counts as open. A 60 px status-bar gap counts as closed. Both fragments are told on every
     * layout pass.
     */
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {

        @Override
        public void onGlobalLayout()
        {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int bottom = rect.bottom;
            int top = rect.top;
            int displayHeight = bottom - top;
            int screenHeight = rootView.getRootView().getHeight();
            int heightDiff = screenHeight - displayHeight;
            if (heightDiff > screenHeight / 4)
            {
                keyboardVisible = true;
            }
            else
            {
                keyboardVisible = false;
            }

            pagerAdapter.getFragment(0).setInputAreaVisible(keyboardVisible);
            pagerAdapter.getFragment(1).setInputAreaVisible(keyboardVisible);
        }
    };

    private void showNetworkError()
    {
        ToastUtil.show(this, getString(R.string.network_bad));
    }

    /**
     * The picked picture comes back in onActivityResult under REQUEST_PICTURE.
     */
    private void openPictureSelect()
    {
        Intent intent = new Intent(this, FeedbackPictureSelectActivity.class);
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    /**
     * The content is escaped but not trimmed, while the contact is trimmed. The field is cleared
     * right after sendFeedback returns, before any reply; the callbacks keep the text through
     * their final parameter.
     */
    private void submitFeedback()
    {
        {
            String contact = briefEdit.getText().toString().trim();
            String content = StringEscapes.escapeInvalidChars(contentEdit.getText().toString());

            if (TextUtils.isEmpty(content))
            {
                ToastUtil.show(this, getString(R.string.feedback_input_empty));
                return;
            }

            sendFeedback(content, contact);
            contentEdit.setText("");
        }
    }

    private boolean isBriefEmpty()
    {
        if (TextUtils.isEmpty(briefEdit.getText().toString().trim()))
        {
            return true;
        }

        return false;
    }

    /**
     * Acts only on RESULT_OK with non-null data, reading the path from "send_path". If the contact
     * is blank, it shows the contact dialog and does not send the picture, so the user has to pick
     * it again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_PICTURE:
                    if (data != null)
                    {
                        String path = data.getStringExtra("send_path");

                        if (isBriefEmpty())
                        {
                            // The dialog field is shared by three paths and reused while non-null.
                            // Each positive button dismisses it and sets the field to null, so the
                            // next prompt builds a fresh one; then focus moves to the contact
                            // field.
                            if (dialog == null)
                            {
                                dialog = new CommonDialog.CommonDialogBuilder(this)
                                        .setMessage(getString(R.string.feedback_contact_empty))
                                        .setPositiveButton(getString(R.string.feedback_contact_empty_positive),new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                FeedbackActivity.this.dialog.dismiss();
                                                FeedbackActivity.this.dialog = null;
                                                briefEdit.requestFocus();
                                            }
                                        }).create(1);
                            }

                            dialog.show();
                        }
                        else
                        {
                            sendImageMessage(path);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Saves the contact, storing "" when blank, then builds an outgoing picture chat: role 0,
     * hasimg 1, the local path as content, upload state 0 and the current mode. It passes the
     * chat, path, contact and mode to ChatUploader.
     */
    public void sendImageMessage(String photoPath)
    {
        String contact = briefEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(contact))
        {
            FeedbackSettings.setContactWay(contact);
        }
        else
        {
            FeedbackSettings.setContactWay("");
        }

        final Chat chat = new Chat();
        chat.setRole(0);
        chat.setTime("");
        chat.setId((float) 0);
        chat.setChatFail(false);
        chat.setHasimg(1);
        chat.setContent(photoPath);
        chat.setIsMeiYin(isMeiyinMode());
        chat.setUploadState(0);

        ChatUploader.send(isMeiyinMode(), photoPath, contact, chat);
    }

    /**
     * Pops the preview fragment that showLargeImage pushed onto the back stack.
     */
    @Override
    public void onPhotoClicked()
    {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Returns early while RequestThrottle.isTooSoon(300) reports a click too close to the previous
     * one.
     */
    @Override
    public void onClick(View v) {
        if(RequestThrottle.isTooSoon(300)){
            return;
        }

        switch (v.getId()) {
            case R.id.iv_back:
            {
                // Hides the soft keyboard before finishing, but only when a focused view with a
                // window token exists.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive() && getCurrentFocus() != null)
                {
                    if (getCurrentFocus().getWindowToken() != null)
                    {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                finish();
            }
            break;

            case R.id.feedback_attach_photo:
            {
                // Attaching needs the network first, then a non-blank contact, before the picker
                // opens.
                if (!NetworkUtil.isNetworkAvailable(this))
                {
                    showNetworkError();
                    return;
                }

                if (isBriefEmpty())
                {
                    if(dialog == null)
                    {
                        dialog = new CommonDialog.CommonDialogBuilder(this)
                                .setMessage(getString(R.string.feedback_contact_empty))
                                .setShowCloseButton(false)
                                .setPositiveButton(getString(R.string.feedback_contact_empty_positive), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        FeedbackActivity.this.dialog.dismiss();
                                        FeedbackActivity.this.dialog = null;
                                        briefEdit.requestFocus();
                                    }
                                }).create(1);
                    }

                    dialog.show();
                }
                else
                {
                    openPictureSelect();
                }
            }
            break;

            case R.id.feedback_submit:
            {
                // For submit, the network is checked only in the blank-contact branch. With a
                // contact present, sendFeedback handles the offline case by adding a failed local
                // message.
                if (isBriefEmpty())
                {
                    if (!NetworkUtil.isNetworkAvailable(this))
                    {
                        showNetworkError();
                        return;
                    }

                    if (dialog == null)
                    {
                        dialog = new CommonDialog.CommonDialogBuilder(this)
                                .setMessage(getString(R.string.feedback_contact_empty))
                                .setShowCloseButton(false)
                                .setPositiveButton(getString(R.string.feedback_contact_empty_positive), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        FeedbackActivity.this.dialog.dismiss();
                                        FeedbackActivity.this.dialog = null;
                                        briefEdit.requestFocus();
                                    }
                                }).create(1);
                    }

                    dialog.show();
                }
                else
                {
                    submitFeedback();
                }

                // Runs on both branches, so the current fragment is flagged to scroll to the
                // bottom even when only the dialog was shown.
                pagerAdapter.getFragment(currentPage).setScrollToBottom(true);
            }
            break;
        }
    }

    /**
     * Order matters here. ADJUST_RESIZE makes the window shrink with the keyboard, which
     * keyboardListener measures. The bus is registered before any upload can post. currentPage is
     * settled from the extras before initViews selects the tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        StatusBarUtils.setupStatusBar(this.getWindow());

        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(R.string.help_and_feedback);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        EventBus.getDefault().register(busSubscriber);

        boolean fromMeiyin = false;

        final Intent intent = getIntent();

        if (intent != null)
        {
            // getStringExtra returns null when the extra is absent, which replaces the "" default.
            feedbackOrder = intent.getStringExtra("FEEDBACK_ORDER");
            currentPage = intent.getIntExtra("CURRENT_PAGE", 0);
            fromMeiyin = intent.getBooleanExtra("IS_FROM_MEIYIN", false);
        }

        // If the second tab is unavailable, the page is 0. If it is available and the launch is
        // not from the page-1 flow, getDefaultPage overrides CURRENT_PAGE; for example,
        // CURRENT_PAGE 1 with no update flags still lands on 0. Only the page-1 flow keeps the
        // extra.
        if (!TimeFormatter.canShowFeedbackEntry())
        {
            currentPage = 0;
        }
        else
        {
            if (!fromMeiyin)
            {
                currentPage = getDefaultPage();
            }
        }

        initViews();
    }

    /**
     * Undoes in turn the tab listener, the layout listener and the bus registration made during
     * creation.
     */
    @Override
    protected void onDestroy()
    {
        if (tabLayout != null)
        {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }

        if (keyboardListener != null)
        {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }

        EventBus.getDefault().unregister(busSubscriber);

        super.onDestroy();
    }

    /**
     * Called when an existing instance is reused. It updates the order number and currentPage from
     * the new intent, then the fragment at that page reloads its chats.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if (intent != null)
        {
            feedbackOrder = intent.getStringExtra("FEEDBACK_ORDER");
            currentPage = intent.getIntExtra("CURRENT_PAGE", 0);
        }

        pagerAdapter.getFragment(currentPage).refreshChats();
    }

    public class BusSubscriber
    {
        /**
         * A picture chat whose upload state ChatUploader changed; updateChat redraws it on the UI
         * thread, whatever thread posted it.
         */
        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onChatUploadState(final Chat chat)
        {
            pagerAdapter.getFragment(currentPage).updateChat(chat);
        }
    }

    /**
     * The same instance must be passed to both register and unregister, so it is held in a final
     * field.
     */
    private final BusSubscriber busSubscriber = new BusSubscriber();

    /**
     * Acts only on chats with hasimg 1, defaulting to 0 when null; the content is always the image
     * path. isLocal becomes false only when the upload state is not 1 and the chat has not failed.
     * Null fields default to state 2 and not failed, which gives a remote image; state 1 gives a
     * local file.
     */
    protected void showLargeImage(Chat chatBean)
    {
        String imgPath = "";
        boolean isLocal = true;
        boolean hasImg = NullDefaults.intOrDefault(chatBean.getHasimg(), 0) == 1;

        // 如果带图片
        if (hasImg) {
            boolean isFailed = NullDefaults.boolOrDefault(
                    chatBean.getChatFail(), false);

            int uploadState = NullDefaults.intOrDefault(
                    chatBean.getUploadState(), 2);
            if (uploadState == 1) {
                imgPath = chatBean.getContent();
            } else if (!isFailed) {
                imgPath = chatBean.getContent();
                isLocal = false;
            } else {
                imgPath = chatBean.getContent();
            }

            Debug.log("Test", "大图显示路径：" + imgPath + ", isLocal:" + isLocal);

            imageFragment = new PhotoPreviewFragment();

            imageFragment.setPhoto(imgPath, isLocal, FeedbackActivity.this);

            // Replaces the preview container and adds to the back stack so Back or onPhotoClicked
            // pops it. commitAllowingStateLoss avoids an exception if state was already saved.
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.feedback_image_demo_container, imageFragment,
                    PhotoPreviewFragment.TAG);
            transaction.addToBackStack(PhotoPreviewFragment.TAG);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Builds a chat marked failed with no image and adds it on the UI thread, since the network
     * callbacks call this too.
     */
    public void addLocalMessage(String content)
    {
        final Chat chat = new Chat();
        chat.setRole(0);
        chat.setTime("");
        chat.setId((float) 0);
        chat.setChatFail(true);
        chat.setHasimg(0);
        chat.setContent(content);

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                pagerAdapter.getFragment(currentPage).addChatItem(chat);
            }
        });
    }

    /**
     * When offline, it adds the content as a failed local message, saves the contact, toasts and
     * sends nothing. When online, FeedbackInfo carries the content and contact; page-1 mode also
     * adds the account token, source "1", user id and order number.
     */
    protected void sendFeedback(final String content, final String contact) {
        if (!NetworkUtil.isNetworkAvailable(this))
        {
            addLocalMessage(content);
            if (!TextUtils.isEmpty(contact))
            {
                FeedbackSettings.setContactWay(contact);
            }
            else
            {
                FeedbackSettings.setContactWay("");
            }

            showNetworkError();
            return;
        }

        FeedbackInfo feedbackInfo = new FeedbackInfo();
        feedbackInfo.init();
        feedbackInfo.setContent(content);

        if (isMeiyinMode())
        {
            feedbackInfo.setAccessToken(AccountHelper.getToken());
            feedbackInfo.setSource("1");
            feedbackInfo.setUid(String.valueOf(AccountHelper.getUserId()));
            feedbackInfo.setOrderNo(feedbackOrder);
        }

        feedbackInfo.setContact(contact);

        if (!TextUtils.isEmpty(contact))
        {
            FeedbackSettings.setContactWay(contact);
        }
        else
        {
            FeedbackSettings.setContactWay("");
        }

        new SuggestRequest(AuthManager.getOauthBean(this))
                .submit(feedbackInfo, isMeiyinMode(), new ListCallback<Chat>(getString(R.string.feedback_loading),
                        getSupportFragmentManager())
                {

                    @Override
                    public void onPostSuccess(int total, Chat chatInfo)
                    {
                        Debug.trace(REQUEST_PICTURE, total + "  " + chatInfo.getContent());

                        // The server's chat goes to the fragment for currentPage at reply time,
                        // which may differ from the page it was sent from if the tab changed.
                        pagerAdapter.getFragment(currentPage).sendChat(chatInfo);
                    }

                    // The error dialog cannot be dismissed by Back or an outside touch. Its
                    // positive button only adds the content as a failed local chat and does not
                    // call sendFeedback again; the negative button just closes it.
                    @Override
                    public void onError(ErrorBean bean)
                    {
                        super.onError(bean);
                        Debug.trace(REQUEST_PICTURE, ">>>>FeedbackAPI postAPIError");

                        new CommonDialog.CommonDialogBuilder(FeedbackActivity.this)
                                .setMessage(R.string.feedback_pull_suggestion_list_fail)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton(getString(R.string.feedback_retry),
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                addLocalMessage(content);
                                            }
                                        })
                                .setNegativeButton(getString(R.string.feedback_cancel), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                })
                                .create(1)
                                .show();
                    }

                    // On an exception, it shows a network toast and keeps the text visible as a
                    // failed local message.
                    @Override
                    public void onException()
                    {
                        super.onException();
                        Debug.trace(REQUEST_PICTURE, ">>>>FeedbackAPI postException");
                        ToastUtil.show(FeedbackActivity.this, getResources().getString(R.string.network_error));

                        addLocalMessage(content);
                    }
                });
    }
}
