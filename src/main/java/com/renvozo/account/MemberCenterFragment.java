/*
 * Shows the membership screen: the user's avatar, name and VIP expiry, a banner, and a list of
 * purchasable packages whose visibility follows a loading, content or error state. Product clicks
 * start task chains through TaskRunner. A logged-in user goes straight to purchase; anyone else
 * runs user info, charge-home data, VIP package loading and then purchase. One shared listener
 * turns each task's result into member-state changes, package updates, toasts, dialogs and
 * analytics events, and posts state changes on EventBus as StatusCode events. Data can arrive
 * before the view exists, so the setters store it and initViews replays it once isViewCreated
 * turns true.
 */
package com.renvozo.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvozo.account.member.ChargeHomeData;
import com.renvozo.analytics.EventLogger;
import com.renvozo.library.billing.model.PackageItem;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.widget.CircleImageView;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.workflow.MemberInfoTask;
import com.renvozo.meitupic.framework.account.workflow.PurchaseTask;
import com.renvozo.meitupic.framework.account.workflow.UserInfoTask;
import com.renvozo.meitupic.framework.account.workflow.VipWorkflowTask;
import com.renvozo.meitupic.framework.account.workflow.bean.MemberPackageData;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.mtxx.common.locale.LocaleUtil;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.util.workflow.AbsTask;
import com.renvozo.util.workflow.TaskRunner;
import com.mt.ui.dialog.DialogUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <b>description</b>:  member center fragment.
 */
public class MemberCenterFragment extends Fragment implements View.OnClickListener, MemberProductAdapter.OnProductClickListener {

    public static final String TAG = MemberCenterFragment.class.getSimpleName();

    /**
     * Guards every view update; stays false until initViews has looked up all views, so setters
     * called earlier only store their data.
     */
    private boolean isViewCreated = false;

    // data model
    // 1: not logged in, 2: logged in, 3: vip
    private int memberState = 1;
    /**
     * Last charge-home payload, kept so updateBanner can apply it once the views exist.
     */
    private ChargeHomeData chargeHomeData;
    /**
     * Member info last passed to updateMemberInfo, replayed by initViews when memberState is 3.
     */
    private UserMemberInfo memberInfo;
    /**
     * One product per package, built by updateProducts; the same list object is handed to the
     * adapter, so edits show after notifyDataSetChanged.
     */
    private List<MemberProductAdapter.Product> products;

    // 1: loading, 2: content, 3: error
    private int contentState = 1;

    //views.
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView loginButton;
    private View expireContainer;
    private TextView expireTextView;
    private TextView agreementButton;

    private LottieAnimationView lottieView;
    private View actionView;
    private TextView bannerNameView;
    private View statusView;
    private TextView footerText;
    private ImageView bannerImage;
    private RecyclerView recyclerView;

    private MemberProductAdapter productAdapter;

    /**
     * Used to build the layout manager and the adapter in initViews.
     */
    private Context context;

    /**
     * Host callbacks; every call site checks for null, so the fragment also works without one.
     */
    private MemberCenterListener listener;
    /**
     * Tasks are created lazily and reused across runs, so parameters written on purchaseTask carry
     * over between purchases.
     */
    private UserInfoTask userInfoTask;
    private MemberInfoTask memberInfoTask;
    private VipWorkflowTask vipWorkflowTask;
    private PurchaseTask purchaseTask;
    private ChargeHomeTask chargeHomeTask;
    /**
     * Each runner is built once with a fixed task list and restarted on later clicks; all three
     * are released in onDestroy.
     */
    private TaskRunner purchaseRunner;
    private TaskRunner loginFlowRunner;
    private TaskRunner refreshRunner;
    /**
     * Set by refreshMemberInfo and cleared only through stopRefreshing.
     */
    private boolean isRefreshing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.meitu_account_fragment_member_center, container, false);

        context = getContext();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runners are created only on demand, so each may still be null here.
        if (purchaseRunner != null) {
            purchaseRunner.release();
        }

        if (loginFlowRunner != null) {
            loginFlowRunner.release();
        }

        if (refreshRunner != null) {
            refreshRunner.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    /**
     * Looks up the views and builds the product list with the current contentState as adapter
     * mode. It then replays the stored banner, content, login and member data. isViewCreated must
     * flip before these update calls, because each of them returns early while it is false.
     */
    private void initViews(View root) {
        avatarView = root.findViewById(R.id.avatar_view);
        nameView = root.findViewById(R.id.name_view);
        loginButton = root.findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        expireContainer = root.findViewById(R.id.expire_container);
        expireTextView = root.findViewById(R.id.expire_text_view);

        agreementButton = root.findViewById(R.id.agreement_button);
        agreementButton.setOnClickListener(this);

        lottieView = root.findViewById(R.id.lottie_view);
        actionView = root.findViewById(R.id.action_view);
        actionView.setOnClickListener(this);

        bannerNameView = root.findViewById(R.id.banner_name_view);
        statusView = root.findViewById(R.id.status_view);
        footerText = root.findViewById(R.id.footer_text);
        bannerImage = root.findViewById(R.id.banner_image);

        recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Creates the list if no packages arrived yet, so the adapter never gets null.
        ensureProducts();
        productAdapter = new MemberProductAdapter(context, products, 0);
        productAdapter.setMode(contentState);
        productAdapter.setOnProductClickListener(this);
        recyclerView.setAdapter(productAdapter);

        updateBanner();

        isViewCreated = true;

        updateContentState();
        updateLoginState();
        // updateLoginState shows a logged-in header but hides the expiry row; for a VIP the stored
        // info is applied on top to show the expiry date.
        if (memberState == 3) {
            updateMemberInfo(memberInfo);
        }
    }

    /**
     * Stores info even before the view exists; once it does, marks the user as VIP, hides login
     * and shows the expiry row. With null info the expiry text keeps whatever updateLoginState
     * set.
     */
    private void updateMemberInfo(UserMemberInfo info) {
        memberInfo = info;
        if (isViewCreated) {
            memberState = 3;
            // set visibilities.
            loginButton.setVisibility(View.GONE);

            if (info != null) {
                // The expiration time is in seconds; 1000L turns it into long milliseconds for
                // Date. A value of 0 gives 0, which clears the text.
                long expireTime = info.getExpirationTime() * 1000L;
                if (expireTime > 0) {
                    SimpleDateFormat format;
                    Locale locale = LocaleUtil.getLocale();
                    // Locale.equals compares every field, so only a locale equal to Locale.ENGLISH
                    // (language en, no country) gets the day-first pattern; all others, including
                    // en_US, get year-first.
                    if (Locale.ENGLISH.equals(locale)) {
                        format = new SimpleDateFormat("dd-MM-yyyy");
                    } else {
                        format = new SimpleDateFormat("yyyy-MM-dd");
                    }

                    Date date = new Date(expireTime);
                    String time = format.format(date);
                    expireTextView.setText(getString(R.string.meitu_account_member_your_status_gold_expiration_desc, time));
                } else {
                    expireTextView.setText(null);
                }
            }

            expireContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds products from packages and price items. It returns without changes on any null
     * list, on an empty list, or when the item count is not exactly three per package; for
     * example, 2 packages need 6 items. Each package yields one product with its type as rank,
     * preselected when recommend is 1.
     */
    private void updateProducts(List<PackageItem> items, List<MemberPackageData> packages) {
        if (items == null || products == null || packages == null) {
            return;
        }

        int count = items.size();
        int size = packages.size();
        if (size > 0 && count > 0) {
            // every package is expected to have three items
            if (count != size * 3) {
                return;
            }
            // Cleared only after the count check, so a mismatched response keeps the previous
            // products.
            products.clear();
            for (MemberPackageData data : packages) {
                MemberProductAdapter.Product product = new MemberProductAdapter.Product();
                product.setRank(data.getType());
                product.setSelected(data.getRecommend() == 1);
                products.add(product);
            }
            // Each named item is matched against every package in order; the first package whose
            // current, normal or origin name equals it receives the item, and matching moves on to
            // the next item.
            for (int i = 0; i < items.size(); i++) {
                PackageItem item = items.get(i);
                String name = item.getName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                for (int j = 0; j < size; j++) {
                    MemberPackageData data = packages.get(j);
                    // find package with expected rank.
                    MemberProductAdapter.Product product = null;
                    // Products are found by rank; with duplicate package types, the first product
                    // of that rank receives the data.
                    for (MemberProductAdapter.Product p : products) {
                        if (p.getRank() == data.getType()) {
                            product = p;
                            break;
                        }
                    }

                    // A package whose rank has no product stops the search for this item.
                    if (product == null) {
                        break;
                    }

                    // find Current Tag.
                    if (name.equals(data.getCurrent())) {
                        // A current match fills badge, description and product id; if the same
                        // name is also the normal one, the normal fields get the same values.
                        product.setBadge(item.getName());
                        product.setDescription(item.getDescription());
                        product.setProductId(item.getProductId());
                        if (name.equals(data.getNormal())) {
                            product.setNote(item.getName());
                            product.setLabel(item.getDescription());
                            product.setTitle(item.getProductId());
                        }
                        break;
                    }
                    // find Normal Tag.
                    if (name.equals(data.getNormal())) {
                        // Normal fields are kept as a fallback that refreshProductState copies
                        // back into the current fields.
                        product.setNote(item.getName());
                        product.setLabel(item.getDescription());
                        product.setTitle(item.getProductId());
                        break;
                    }
                    // find Origin Tag.
                    if (name.equals(data.getOrigin())) {
                        // For the origin item, the product id, not the name, is stored as the
                        // price.
                        product.setPrice(item.getProductId());
                        break;
                    }
                }
            }
        }
    }

    private void ensureProducts() {
        if (products == null) {
            products = new ArrayList<>();
        }
    }

    /**
     * Redraws the header from AccountHelper and hides the expiry row, which updateMemberInfo shows
     * again for a VIP.
     */
    private void updateLoginState() {
        if (!isViewCreated) {
            return;
        }

        expireContainer.setVisibility(View.INVISIBLE);

        if (!AccountHelper.isLoggedIn()) {
            // set state.
            memberState = 1;

            // set user info.
            nameView.setText(getString(R.string.meitu_account_login_before_share));
            avatarView.setImageResource(R.drawable.meitu_account_ic_avatar_default);

            // set visibilities.
            loginButton.setVisibility(View.VISIBLE);

            // set expire desc.
            expireTextView.setText(getString(R.string.meitu_account_member_have_not_login));
        } else {
            // Keeps an existing VIP state so a logged-in redraw does not lower it to 2.
            if (memberState != 3) {
                memberState = 2;
            }

            // set user info.
            UserBean user = AccountHelper.getUserBean();
            nameView.setText(user.getScreen_name());

            // Glide shows the default avatar while loading and on failure.
            GlideHelper.with(this)
                    .load(user.getAvatar_url())
                    .apply(new RequestOptions().placeholder(R.drawable.meitu_account_ic_avatar_default)
                            .error(R.drawable.meitu_account_ic_avatar_default))
                    .into(avatarView);

            // set visibilities.
            loginButton.setVisibility(View.GONE);

            // set expire desc.
            expireTextView.setText(getString(R.string.meitu_account_member_have_not_buy_gold));
        }
    }

    /**
     * Maps contentState to visibilities. State 1 shows the status area with the playing animation,
     * state 2 shows only the product list, and state 3 shows the status area with the action view
     * and footer. Other values leave the views unchanged.
     */
    private void updateContentState() {
        if (!isViewCreated) {
            return;
        }

        switch (contentState) {
            case 1:
                statusView.setVisibility(View.VISIBLE);
                // Played only in the loading state; states 2 and 3 cancel it.
                lottieView.playAnimation();
                lottieView.setVisibility(View.VISIBLE);
                actionView.setVisibility(View.INVISIBLE);
                footerText.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.GONE);
                break;
            case 2:
                statusView.setVisibility(View.GONE);
                lottieView.cancelAnimation();
                lottieView.setVisibility(View.GONE);
                actionView.setVisibility(View.GONE);
                footerText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            case 3:
                statusView.setVisibility(View.VISIBLE);
                lottieView.cancelAnimation();
                lottieView.setVisibility(View.GONE);
                actionView.setVisibility(View.VISIBLE);
                footerText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Applies chargeHomeData when present; an empty name or url leaves the current text or image
     * untouched.
     */
    private void updateBanner() {
        if (chargeHomeData != null) {
            String name = chargeHomeData.getBannerName();
            if (!TextUtils.isEmpty(name)) {
                bannerNameView.setText(name);
            }
            String url = chargeHomeData.getBannerUrl();
            if (!TextUtils.isEmpty(url)) {
                // Banner height scales a 360-by-88 design to the screen width, plus 8dp; a 1080 px
                // wide screen gives 1080 / 360 * 88 = 264 px before the padding.
                int height = (int) (DensityUtils.getScreenWidth() / 360f * 88f);
                ViewGroup.LayoutParams layoutParams = bannerImage.getLayoutParams();
                layoutParams.height = height + DensityUtils.dip2px(8f);
                bannerImage.setLayoutParams(layoutParams);
                GlideHelper.with(this)
                        .load(url)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                                // The image is made visible only once a drawable arrives, so a
                                // failed load leaves it as the layout set it.
                                bannerImage.setImageDrawable(drawable);
                                bannerImage.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }
    }

    private void openAgreement() {
        startActivity(new Intent(getActivity(), ReadVipAgreementActivity.class));
    }

    /**
     * Runs the refresh runner, built once with only userInfoTask. Its listener reports errors to
     * the host. When a MemberInfoTask completes, it applies the member info as state 3 or 2 and
     * posts the matching StatusCode.
     */
    private void refreshMemberInfo() {
        isRefreshing = true;
        if (refreshRunner == null) {
            if (userInfoTask == null) {
                userInfoTask = new UserInfoTask();
            }
            refreshRunner = new TaskRunner(getActivity(), new TaskRunner.TaskListener() {
                @Override
                public void onTaskError(AbsTask task, int errorCode) {
                    // Callbacks can arrive after the activity is gone; nothing is touched then.
                    Activity activity = getSafeActivity();
                    if (activity == null) {
                        return;
                    }

                    if (listener != null) {
                        listener.onTaskFinish();
                    }
                }

                @Override
                public void onTaskComplete(AbsTask task, boolean isSuccess) {
                    Activity activity = getSafeActivity();
                    if (activity == null) {
                        return;
                    }

                    if (task instanceof MemberInfoTask) {
                        if (listener != null) {
                            listener.onTaskFinish();
                        }

                        UserMemberInfo info = ((MemberInfoTask) task).getMemberInfo();
                        if (info != null) {
                            boolean isVip = info.getIsVip();
                            setMemberState(isVip ? 3 : 2, info);
                            EventBus.getDefault().post(new StatusCode(isVip ? 3 : 2));
                            return;
                        }
                    }
                }

                @Override
                public void onTaskCancel(AbsTask task, int errorCode) {
                }
            }, true, userInfoTask);
        }

        refreshRunner.start();
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that come too soon after the previous one.
        if (ClickThrottle.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.button_login: {
                EventLogger.onEvent(AnalyticsConfig.MEMBER_LOGIN_CLICK);
                // The login button starts the refresh runner rather than a purchase.
                refreshMemberInfo();
                break;
            }
            case R.id.action_view: {
                if (listener != null) {
                    listener.onBackRequested();
                }
                break;
            }
            case R.id.agreement_button: {
                EventLogger.onEvent(AnalyticsConfig.MEMBER_AGREEMENT_CLICK);
                openAgreement();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onProductSelected(MemberProductAdapter.Product product) {
        if (product == null) {
            if (listener != null) {
                listener.onBackRequested();
            }
            return;
        }

        if (userInfoTask == null) {
            userInfoTask = new UserInfoTask();
        }
        if (memberInfoTask == null) {
            memberInfoTask = new MemberInfoTask();
        }
        if (purchaseTask == null) {
            purchaseTask = new PurchaseTask();
        }

        if (chargeHomeTask == null) {
            chargeHomeTask = new ChargeHomeTask();
        }

        if (vipWorkflowTask == null) {
            vipWorkflowTask = new VipWorkflowTask();
        }

        // write task params.
        purchaseTask.setProductId(product.getBadge());
        // The rank lets the VipWorkflowTask completion re-point the product id after packages
        // reload.
        purchaseTask.setRank(product.getRank());

        if (AccountHelper.isLoggedIn()) {
            if (listener != null) {
                listener.onReadyToPurchase();
            }

            // A runner's task list is fixed when first built; later calls reuse it with the
            // updated purchaseTask parameters.
            if (purchaseRunner == null) {
                purchaseRunner = new TaskRunner(getActivity(), taskListener, true,
                        purchaseTask);
            }
            purchaseRunner.start();
        } else {
            // ChargeHomeTask's completion handler feeds vipWorkflowTask its products, so it is
            // listed ahead of it.
            if (loginFlowRunner == null) {
                loginFlowRunner = new TaskRunner(getActivity(), taskListener, true,
                        userInfoTask, chargeHomeTask, vipWorkflowTask, purchaseTask);
            }
            loginFlowRunner.start();
        }
    }

    /**
     * Shared by purchaseRunner and loginFlowRunner; dispatches on the task's type. Every error
     * first reports onTaskFinish to the host.
     */
    private TaskRunner.TaskListener taskListener = new TaskRunner.TaskListener() {
        @Override
        public void onTaskError(AbsTask task, int errorCode) {
            Activity activity = getSafeActivity();
            if (activity == null) {
                return;
            }

            if (listener != null) {
                listener.onTaskFinish();
            }

            // For member info, charge-home and purchase errors, an invalid token logs the user out
            // locally: state 1, a StatusCode(1) post and a verify-failed toast.
            if (task instanceof MemberInfoTask) {
                if (AccountHelper.isTokenInvalid(errorCode)) {
                    setMemberState(1, null);
                    EventBus.getDefault().post(new StatusCode(1));
                    ToastUtil.show(getString(R.string.meitu_account_member_verify_failed));
                } else {
                    ToastUtil.show(R.string.meitu_account_network_error);
                }

            } else if (task instanceof ChargeHomeTask) {
                if (AccountHelper.isTokenInvalid(errorCode)) {
                    setMemberState(1, null);
                    EventBus.getDefault().post(new StatusCode(1));
                    ToastUtil.show(getString(R.string.meitu_account_member_verify_failed));
                } else {
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                }

            } else if (task instanceof VipWorkflowTask) {
                // Unknown package data switches the screen to the error state.
                ToastUtil.show(R.string.meitu_account_member_state_error_unknown_packages);
                contentState = 3;
                updateContentState();

            } else if (task instanceof PurchaseTask) {
                if (AccountHelper.isTokenInvalid(errorCode)) {
                    setMemberState(1, null);
                    EventBus.getDefault().post(new StatusCode(1));

                    ToastUtil.show(getString(R.string.meitu_account_member_verify_failed));
                    return;
                }

                // Any other error code shows an OK dialog and logs a failure; 142857 logs only the
                // aborted event.
                if (errorCode != 142857) {
                    DialogUtils.showDialog(activity,
                            getString(R.string.meitu_account_ok),
                            getString(R.string.meitu_account_member_state_error_app_now),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    EventLogger.onEvent(AnalyticsConfig.MEMBER_PURCHASE_FAILED);
                } else {
                    EventLogger.onEvent(AnalyticsConfig.MEMBER_PURCHASE_ABORTED);
                }
            }
        }

        @Override
        public void onTaskComplete(AbsTask task, boolean isSuccess) {
            Activity activity = getSafeActivity();
            if (activity == null) {
                return;
            }

            // UserInfoTask finishing means the login step passed, so the host is told purchase is
            // about to start.
            if (task instanceof UserInfoTask) {
                if (listener != null) {
                    listener.onReadyToPurchase();
                }
            } else if (task instanceof MemberInfoTask) {
                UserMemberInfo info = ((MemberInfoTask) task).getMemberInfo();
                if (info != null) {
                    boolean isVip = info.getIsVip();
                    setMemberState(isVip ? 3 : 2, info);
                    EventBus.getDefault().post(new StatusCode(isVip ? 3 : 2));
                }

            } else if (task instanceof ChargeHomeTask) {
                ChargeHomeData data = ((ChargeHomeTask) task).getData();
                if (data != null) {
                    UserMemberInfo info = data.getUser();
                    if (info != null) {
                        boolean isVip = info.getIsVip();
                        setMemberState(isVip ? 3 : 2, info);
                        EventBus.getDefault().post(new StatusCode(isVip ? 3 : 2));
                    }

                    vipWorkflowTask.setProducts(data.getProducts());
                }

                // A null response is stored too, which leaves the banner as it is.
                setChargeHomeData(data);
            } else if (task instanceof VipWorkflowTask) {
                VipWorkflowTask workflowTask = (VipWorkflowTask) task;

                // State 2 rebuilds and shows the product list.
                updateVipPackages(workflowTask.getItems(), 2, workflowTask.getPackages());

                // point the purchase at the product of the chosen rank.
                if (products != null) {
                    for (MemberProductAdapter.Product product : products) {
                        if (product == null) {
                            continue;
                        }
                        // Rebuilt products may carry new badges, so the purchase id is taken again
                        // from the product with the chosen rank.
                        if (product.getRank() == purchaseTask.getRank()) {
                            purchaseTask.setProductId(product.getBadge());
                            break;
                        }
                    }
                }
            } else if (task instanceof PurchaseTask) {
                if (listener != null) {
                    listener.onTaskFinish();
                }

                // A finished purchase shows a processing dialog; VIP state is applied only if the
                // returned info says VIP.
                DialogUtils.showDialog(activity,
                        getString(R.string.meitu_account_member_state_error_payment_process),
                        getString(R.string.meitu_account_member_state_error_payment_process_desc),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                String productId = ((PurchaseTask) task).getProductId();
                if (products != null) {
                    for (MemberProductAdapter.Product product : products) {
                        // Logs a success event, with the description, for each product whose badge
                        // equals the purchased id.
                        if (productId != null && productId.equals(product.getBadge())) {
                            EventLogger.logEvent(AnalyticsConfig.MEMBER_PURCHASE_SUCCESS, "套餐类别", product.getDescription());
                        }
                    }
                }

                UserMemberInfo info = ((PurchaseTask) task).getMemberInfo();
                if (info != null && info.getIsVip()) {
                    setMemberState(3, info);
                    EventBus.getDefault().post(new StatusCode(3));
                    return;
                }
            }
        }

        @Override
        public void onTaskCancel(AbsTask task, int errorCode) {

        }
    };

    /**
     * Returns the activity only while it is attached and not finishing. On API 17 and above, where
     * isDestroyed exists, it must also not be destroyed. Otherwise returns null.
     */
    protected Activity getSafeActivity() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isDestroyed()))) {
            return activity;
        }
        return null;
    }

    /**
     * For the product whose badge equals productId, copies the normal fields back into the current
     * ones (badge from note, id from title, description from label) and refreshes the list. A null
     * id changes nothing.
     */
    public void refreshProductState(String productId) {
        if (products != null) {
            for (MemberProductAdapter.Product product : products) {
                if (productId != null && productId.equals(product.getBadge())) {
                    product.setBadge(product.getNote());
                    product.setProductId(product.getTitle());
                    product.setDescription(product.getLabel());
                    if (productAdapter != null) {
                        productAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Sets the content state; only state 2 rebuilds products. Adapter mode and items follow, then
     * the visibilities. Called before the view exists, it only stores the state and products for
     * initViews.
     */
    public void updateVipPackages(List<PackageItem> items, int state, List<MemberPackageData> packages) {
        this.contentState = state;
        if (this.contentState == 2) {
            ensureProducts();
            updateProducts(items, packages);
        }
        if (productAdapter != null) {
            productAdapter.setMode(contentState);
            productAdapter.setItems(products);
            productAdapter.notifyDataSetChanged();
        }
        updateContentState();
    }

    public void stopRefreshing() {
        isRefreshing = false;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * True while the adapter is in mode 1, the loading state; false when there is no adapter yet.
     */
    public boolean isProductModeOne() {
        if (productAdapter != null) {
            return productAdapter.getMode() == 1 ? true : false;
        }
        return false;
    }

    /**
     * Forwards results to every runner that exists, so whichever one started an activity receives
     * its result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseRunner != null) {
            purchaseRunner.onActivityResult(requestCode, resultCode, data);
        }
        if (loginFlowRunner != null) {
            loginFlowRunner.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * State 3 goes through updateMemberInfo; 1 and 2 redraw the login header. State 3 with null
     * info still marks VIP but leaves the expiry text as it is.
     */
    public void setMemberState(int state, UserMemberInfo info) {
        memberState = state;
        if (memberState == 3) {
            updateMemberInfo(info);
        } else {
            updateLoginState();
        }
    }

    public void setListener(MemberCenterListener listener) {
        this.listener = listener;
    }

    /**
     * Always stored; the banner is redrawn only once views exist, otherwise initViews applies it.
     */
    public void setChargeHomeData(ChargeHomeData data) {
        this.chargeHomeData = data;
        if (isViewCreated) {
            updateBanner();
        }
    }

    /**
     * Marks the user as logged in without VIP and notifies EventBus subscribers.
     */
    public void onLoginSuccess() {
        setMemberState(2, null);
        EventBus.getDefault().post(new StatusCode(2));
    }

    /**
     * Callbacks to the hosting screen for purchase start, task end, charge-home load failure and
     * back navigation.
     */
    public interface MemberCenterListener {
        void onReadyToPurchase();

        void onTaskFinish();

        void onLoadFailed();

        void onBackRequested();
    }
}
