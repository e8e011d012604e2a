/*
 * Parses one effect entry of a group's JSON into a bean holding its ids, name, extra text and two
 * sets of image parameters. GroupBean.fromJson calls fromJson for each entry, passing the group's
 * id and the group's own two ImageParams as fallbacks. An entry without its own params object
 * shares the group's ImageParams instance. An entry with such an object gets a separate instance
 * filled over the class defaults.
 */
package com.renvozo.library.cloudbeautify.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectBean {

    private String      groupId;
    private String      effectId;
    /**
     * Starts from ImageParams defaults (maxPixels 1200, quality 95, both flags 0); replaced by the
     * group's shared instance when the entry has no matching object.
     */
    private ImageParams wifiParams  = new ImageParams();
    private ImageParams extraParams = new ImageParams();
    private String      name;
    private String      extra;

    /**
     * Returns null when effectId is missing or not a string, since getString throws and the
     * exception is caught here; name and extra become empty strings when absent.
     */
    public static EffectBean fromJson(final JSONObject jsonObj, final String groupId, final ImageParams defWifiParams, final ImageParams defExtraParams) {

        try {
            final String effectId = jsonObj.getString("effectId");
            final String name = jsonObj.optString("name");
            final String extra = jsonObj.optString("extra");
            final EffectBean effectBean = new EffectBean();
            effectBean.setEffectId(effectId);
            effectBean.setGroupId(groupId);
            effectBean.setName(name);
            effectBean.setExtra(extra);
            final JSONObject wifiParams = jsonObj.optJSONObject("wifi");
            if (wifiParams != null) {
                // Keys missing from the entry's object fall back to this bean's own defaults, not
                // to the group's values: a group with maxPixels 800 and an effect object holding
                // only quality 80 gives the effect maxPixels 1200 and quality 80.
                ImageParams.readFrom(wifiParams, effectBean.getWifiParams());
            } else {
                // Assigns the group's object itself, so a later change to that object is seen by
                // the group and every effect sharing it.
                effectBean.setWifiParams(defWifiParams);
            }
            // The second params set follows the same rule: its own instance when the object
            // exists, otherwise the group's instance.
            final JSONObject extraParams = jsonObj.optJSONObject("");
            if (extraParams != null) {
                ImageParams.readFrom(extraParams, effectBean.getExtraParams());
            } else {
                effectBean.setExtraParams(defExtraParams);
            }
            return effectBean;
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getEffectId() {
        return effectId;
    }

    public void setWifiParams(final ImageParams imageParams) {
        wifiParams = imageParams;
    }

    public void setEffectId(final String effectId) {
        this.effectId = effectId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    public void setExtraParams(final ImageParams imageParams) {
        extraParams = imageParams;
    }

    public ImageParams getWifiParams() {
        return wifiParams;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public ImageParams getExtraParams() {
        return extraParams;
    }

    public void setExtra(final String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }
}
