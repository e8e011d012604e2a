/*
 * Parses an effect group from JSON: its id, name, extra text, two sets of image parameters and the
 * effects inside it. The group's own parameters are read before the effect loop, because each
 * effect from EffectBean.fromJson may share the group's ImageParams objects. A JSONException from
 * a missing groupId or a non-object entry in effectList makes the whole parse return null.
 */
package com.renvozo.library.cloudbeautify.bean;

import com.renvozo.library.cloudbeautify.log.CloudLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBean {

    private String           groupId;
    private ImageParams      wifiParams  = new ImageParams();
    private ImageParams      extraParams = new ImageParams();
    private String           name;
    private String           extra;

    /**
     * Stays null, not an empty list, when effectList is missing, empty or yields no valid effect.
     */
    private List<EffectBean> effectList;

    public static GroupBean fromJson(final JSONObject jsonObj) {

        try {
            // groupId is required; if it is absent, getString throws and the catch turns the
            // result into null.
            final String groupId = jsonObj.getString("groupId");
            final String name = jsonObj.optString("name");
            final String extra = jsonObj.optString("extra");
            final GroupBean groupBean = new GroupBean();
            groupBean.setGroupId(groupId);
            groupBean.setName(name);
            groupBean.setExtra(extra);

            final JSONObject wifiParams = jsonObj.optJSONObject("wifi");
            // readFrom ignores a null object, so a missing params object leaves the class defaults
            // in place.
            ImageParams.readFrom(wifiParams, groupBean.getWifiParams());
            final JSONObject extraParams = jsonObj.optJSONObject("");
            ImageParams.readFrom(extraParams, groupBean.getExtraParams());

            final JSONArray effectListArray = jsonObj.optJSONArray("effectList");
            if (effectListArray != null && effectListArray.length() > 0) {
                // Sized to the array length, although entries that fail to parse are skipped.
                final List<EffectBean> effectList = new ArrayList<>(effectListArray.length());
                for (int i = 0; i < effectListArray.length(); ++i) {
                    // getJSONObject throws for a non-object element, which aborts the whole group;
                    // an effect with no effectId drops only that effect.
                    final JSONObject effectObj = effectListArray.getJSONObject(i);
                    if (effectObj != null) {
                        // The group's ImageParams are passed as fallbacks, so effects without
                        // their own params objects share them.
                        final EffectBean effect = EffectBean.fromJson(effectObj, groupId, groupBean.getWifiParams(), groupBean.getExtraParams());
                        if (effect != null) {

                            effectList.add(effect);
                            if (CloudLogger.isEnabled()) {
                                CloudLogger.logDebug(effect.getEffectId() + "_" + effect.getExtra());
                            }
                        }
                    }
                }
                // Only a list holding at least one effect is stored.
                if (effectList.size() > 0) {
                    groupBean.setEffectList(effectList);
                }
            }

            return groupBean;
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    public void setEffectList(final List<EffectBean> effectList) {
        this.effectList = effectList;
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

    public List<EffectBean> getEffectList() {
        return effectList;
    }
}
