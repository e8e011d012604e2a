/*
 * Click listener bound to one special topic when the banner is built; each click logs an event
 * carrying the topic id as a string, then dispatches the topic's scheme with the owner's activity
 * as context.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.view.View;

import com.renvozo.analytics.EventLogger;
import com.renvozo.meitupic.framework.web.router.CommandDispatcher;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

/**
 * Click on the special topic banner: logs the topic id, then opens the topic's scheme through the
 * command dispatcher.
 */
class TopicBannerClickListener implements View.OnClickListener {


    final SpecialTopicEntity entity;

    final MaterialCenterFragment owner;

    TopicBannerClickListener(MaterialCenterFragment owner,
                             SpecialTopicEntity entity) {
        this.owner = owner;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        EventLogger.logEvent(AnalyticsConfig.SPECIAL_TOPIC_BANNER_CLICK, "专题页顶部banner", String.valueOf(
                entity.getId()));
        // The scheme string goes to the dispatcher unchanged, and the dispatcher decides how to
        // interpret it.
        CommandDispatcher.dispatchUrlSimple(owner.getActivity(), entity.getScheme());
    }
}
