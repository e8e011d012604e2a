package com.renvozo.meitupic.modularembellish.filter.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.modularembellish.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout to show limit filter tips.
 */

public class LimitTipsLayout extends RelativeLayout {

    private static final String TAG = LimitTipsLayout.class.getSimpleName();
    /**
     * Shared by all instances and written only through setIsShowing; dismiss sets it back to
     * false.
     */
    private static boolean isShowing;
    /**
     * Keyed by filter id and shared by all instances; after setTipsShown(id) the entry for that id
     * reads true.
     */
    public static Map<Long, Option> tipsShown = new HashMap<>();

    private TextView tipsText;
    private TipsKnownListener interactionListener;

    public interface TipsKnownListener {
        void onKnowClicked();
    }

    public void setInteractionListener(TipsKnownListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public LimitTipsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitTipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // A clickable RelativeLayout consumes touches itself, so taps on the tip do not reach
        // views beneath it.
        setClickable(true);
        View mParentView = View.inflate(getContext(),
                R.layout.meitu_filters__limit_tips_layout, null);
        addView(mParentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tipsText = (TextView) mParentView.findViewById(R.id.tv_tips);
        TextView tvKnown = (TextView) mParentView.findViewById(R.id.tv_i_know);
        tvKnown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the button goes through dismiss, so the listener call and the flag
                // reset always happen together.
                dismiss();
            }
        });
    }

    /**
     * Setting whether this view is showing.
     *
     * @param showing whether this view is showing.
     */
    public static void setIsShowing(boolean showing) {
        isShowing = showing;
    }

    public static void setTipsShown(long filterId) {
        // An Option that already reads true is set to true again; a missing entry or one reading
        // false is replaced with a new Option named after the id string.
        Option option = tipsShown.get(filterId);
        if (option != null && option.getBooleanValue()) {
            option.setValue(true);
        } else {
            Option newOption = new Option("" + filterId, false);
            newOption.setValue(true);
            tipsShown.put(filterId, newOption);
        }
    }

    /**
     * Notifies the listener before clearing the shared flag; nothing here hides or removes the
     * view.
     */
    public void dismiss() {
        Debug.debug(TAG, "onClick");
        if (interactionListener != null) {
            interactionListener.onKnowClicked();
        }
        LimitTipsLayout.setIsShowing(false);
    }
}
