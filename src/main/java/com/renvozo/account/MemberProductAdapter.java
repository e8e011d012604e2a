/*
 * Shows membership products in a selectable RecyclerView list and reports taps on a product's
 * action button. onBindViewHolder lays out each row by the adapter's mode: mode 2 shows the
 * product id with text in two sizes plus a struck-through price, mode 3 shows a static arrow, and
 * any other value plays a Lottie arrow. One click listener is given to each ItemViewHolder and to
 * each action button. It reads the position from the tag set during binding and moves the
 * selection. For the action button it also calls OnProductClickListener. Product is the data
 * holder each row is built from.
 */
package com.renvozo.account;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renvozo.analytics.EventLogger;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.SelectableAdapter;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

import java.util.List;

/**
 * 会员套餐adapter
 */
public class MemberProductAdapter extends SelectableAdapter<MemberProductAdapter.ProductViewHolder, MemberProductAdapter.Product> {
    private Context context;
    // 1: 动画箭头, 2: 价格文字, 3: 静态箭头
    private int mode = 1;


    /**
     * Notified only for action-button clicks; while it is null those clicks still move the
     * selection but report nothing.
     */
    private OnProductClickListener listener;

    public int getMode() {
        return mode;
    }

    /**
     * Does not notify the adapter; rows already bound keep their old layout until they are bound
     * again.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The list and initial selected position go to SelectableAdapter; the context is kept to load
     * the tick drawable when binding.
     */
    public MemberProductAdapter(Context context, List<Product> data, int selected) {
        super(data, selected);
        this.context = context;
    }

    public void setOnProductClickListener(OnProductClickListener listener) {
        this.listener = listener;
    }

    /**
     * 会员套餐viewholder
     */
    public class ProductViewHolder extends ItemViewHolder {
        private TextView idText, strikePriceText, descriptionText, actionButton;
        private View divider;
        private LottieAnimationView lottieView;
        private View staticIcon;

        /**
         * The same clickListener goes to ItemViewHolder and to the action button, so a tap on
         * either one reaches onClick with that view's own position tag.
         */
        public ProductViewHolder(View itemView) {
            super(itemView, clickListener);
            idText = (TextView) itemView.findViewById(R.id.product_id);
            strikePriceText = (TextView) itemView.findViewById(R.id.product_strike_price);
            strikePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            descriptionText = (TextView) itemView.findViewById(R.id.product_description);
            divider = itemView.findViewById(R.id.divider);
            actionButton = (TextView) itemView.findViewById(R.id.action);
            actionButton.setOnClickListener(clickListener);
            lottieView = (LottieAnimationView) itemView.findViewById(R.id.arrow);
            staticIcon = itemView.findViewById(R.id.iv_arrow);
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_account_item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductViewHolder viewHolder, int position) {
        // A null item returns before any tag or text is set for this position.
        Product product = getItems().get(position);
        if (product == null) {
            return;
        }
        // Both views get the position because either one can be the clicked view that
        // clickListener reads the tag from.
        viewHolder.itemView.setTag(position);
        viewHolder.actionButton.setTag(position);
        String title = product.getProductId();
        viewHolder.descriptionText.setText(product.getDescription());
        // The tick follows the product's own selected flag, while the divider below follows the
        // adapter's selected position.
        if (product.isSelected()) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.meitu_account_icon_tick);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.descriptionText.setCompoundDrawables(null, null, drawable, null);
        } else {
            viewHolder.descriptionText.setCompoundDrawables(null, null, null, null);
        }
        viewHolder.divider
                .setVisibility(position == getSelectedPosition() ? View.VISIBLE : View.GONE);
        if (mode == 2) {
            viewHolder.lottieView.cancelAnimation();
            viewHolder.lottieView.setVisibility(View.GONE);
            viewHolder.staticIcon.setVisibility(View.GONE);
            viewHolder.idText.setVisibility(View.VISIBLE);
            viewHolder.strikePriceText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                SpannableString spannableString = new SpannableString(title);
                // 第一个数字之前用小字号，之后用大字号
                int index = 0;
                // Finds the first digit: for "VIP12" index becomes 3, so "VIP" gets 16dp and "12"
                // gets 20dp; with no digit, or a digit first, index stays 0 and the whole text
                // gets 20dp.
                for (int i = 0; i < title.length(); i++) {
                    char c = title.charAt(i);
                    if ((c >= '0' && c <= '9')) {
                        index = i;
                        break;
                    }
                }
                spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(20, true), index, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                viewHolder.idText.setText(spannableString);
            } else {
                viewHolder.idText.setText(title);
            }
            viewHolder.strikePriceText.setText(product.getPrice());
        } else {
            // Outside mode 2 the id and price are hidden; mode 3 shows the static icon and stops
            // the animation, any other mode shows and plays the Lottie arrow.
            viewHolder.idText.setVisibility(View.GONE);
            viewHolder.strikePriceText.setVisibility(View.GONE);
            if (mode == 3) {
                viewHolder.lottieView.setVisibility(View.GONE);
                viewHolder.staticIcon.setVisibility(View.VISIBLE);
                viewHolder.lottieView.cancelAnimation();
            } else {
                viewHolder.lottieView.setVisibility(View.VISIBLE);
                viewHolder.staticIcon.setVisibility(View.GONE);
                viewHolder.lottieView.playAnimation();
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A click that ClickThrottle treats as too fast is dropped before the selection
            // changes.
            if(ClickThrottle.isFastClick()){
                return;
            }
            Object object = view.getTag();
            // Only views tagged during binding are handled; the tag holds the adapter position.
            if (object != null) {
                int position = (int) view.getTag();
                // The selection moves for both the row and the button; only the action button goes
                // on to the listener.
                setSelectedPosition(position, true);
                if (view.getId() == R.id.action && listener != null) {
                    // Outside mode 2 the listener receives null; in mode 2 it receives the item at
                    // this position, after a package category event is logged with its
                    // description.
                    Product product = null;
                    if (mode == 2) {
                        product = getItems().get(position);
                        if (product != null) {
                            EventLogger.logEvent(AnalyticsConfig.PACKAGE_CATEGORY_CLICK, "\u5957\u9910\u7c7b\u522b", product.getDescription());
                        }
                    }
                    listener.onProductSelected(product);
                }
            }
        }
    };

    /**
     * 商品点击事件监听器
     */
    public interface OnProductClickListener {
        /**
         * product is null unless the adapter was in mode 2 when the action button was clicked.
         */
        void onProductSelected(Product product);
    }

    /**
     * 商品数据
     */
    public static class Product {
        /**
         * Plain per-row values; getProductId also serves as the mode 2 title text, and selected
         * decides whether the tick is drawn.
         */
        private String productId, title, price, badge, note, label, description;
        private boolean selected;
        private int rank;
        /**
         * 商品排列的优先级编号
         *
         */
        public void setRank(int rank) {
            this.rank = rank;
        }

        /**
         * 获取商品ID
         */
        public String getProductId() {
            return productId;
        }

        /**
         * 设置商品ID
         */
        public void setProductId(String productId) {
            this.productId = productId;
        }

        /**
         * 获取商品标题
         */
        public String getTitle() {
            return title;
        }

        /**
         * 设置商品标题
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * 获取商品价格，用于显示
         */
        public String getPrice() {
            return price;
        }

        /**
         * 设置商品价格，用于显示
         */
        public void setPrice(String price) {
            this.price = price;
        }

        /**
         * 设置商品描述
         */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * 查看商品是否已被选择
         */
        public boolean isSelected() {
            return selected;
        }

        /**
         * 获取商品描述
         */
        public String getDescription() {
            return description;
        }

        /**
         * 设置商品角标
         */
        public void setBadge(String badge) {
            this.badge = badge;
        }

        /**
         * 获取商品角标
         */
        public String getBadge() {
            return badge;
        }

        /**
         * 设置备注
         */
        public void setNote(String note) {
            this.note = note;
        }

        /**
         * 获取备注
         */
        public String getNote() {
            return note;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getRank() {
            return rank;
        }

        public String getLabel() {
            return label;
        }
    }
}
