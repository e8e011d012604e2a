/*
 * Passes a click on any view to SpecialTopicPopup.handleClick together with the owner given at
 * creation, so the popup's static handler knows which instance received it.
 */
package com.renvozo.app.meitucamera.widget;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * OnClickListener implementation that forwards the click event to its owner.
 */
final class ClickForwarder implements OnClickListener {
    private final SpecialTopicPopup owner;

    private ClickForwarder(SpecialTopicPopup owner) {
        super();
        this.owner = owner;
    }

    public static OnClickListener create(SpecialTopicPopup owner) {
        return new ClickForwarder(owner);
    }

    @Override
    public void onClick(View view) {
        SpecialTopicPopup.handleClick(owner, view);
    }
}
