/*
 * Declares one method that receives a context, two boolean flags, a scheme string and an
 * ad_idea_id string.
 */
package com.renvozo.business.ads.meitu.callback.listener;

import android.content.Context;

public interface StatusListener {
    void notifyStatus(Context context, boolean status, String scheme, String ad_idea_id, boolean key);
}
