/*
 * Describes one user action on a cloud effect: a name, group and effect ids, an optional user id,
 * an action type and extra fields. The action can travel between Android components as a Parcel
 * and can be turned into a JSON record. Instances are made once with the fixed ids and then
 * stamped per event with copyWith, which leaves the source bean untouched. toJson returns null for
 * any bean that isInvalid rejects. writeToParcel and the Parcel constructor must keep the same
 * six-string order.
 */
package com.renvozo.library.cloudbeautify.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvozo.library.cloudbeautify.log.CloudLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionBean implements Parcelable {

    public static final Creator<ActionBean> CREATOR = new Creator<ActionBean>() {
        @Override
        public ActionBean[] newArray(final int size) {
            return new ActionBean[size];
        }

        @Override
        public ActionBean createFromParcel(final Parcel source) {
            return new ActionBean(source);
        }
    };

    /**
     * Set only through copyWith or the Parcel, so a bean built by the public constructor has null
     * uid, type and fields and stays invalid until it is copied with a type.
     */
    private String      uid;

    private final String name;
    private final String groupId;
    private final String effectId;
    private String       type;
    /**
     * Extra key/value data, kept by reference from copyWith and written to a Parcel as its JSON
     * text; null when absent or when the parceled text fails to parse.
     */
    private JSONObject   fields;

    /**
     * Reads the strings in exactly the order writeToParcel writes them: name, groupId, effectId,
     * uid, type, then the fields text; a null fields string leaves fields null.
     */
    protected ActionBean(final Parcel in) {
        name = in.readString();
        groupId = in.readString();
        effectId = in.readString();
        uid = in.readString();
        type = in.readString();
        final String json = in.readString();
        // A malformed fields string is logged and skipped, so the bean still restores with fields
        // left null and the whole read does not fail.
        if (json != null) {
            try {
                fields = new JSONObject(json);
            } catch (final JSONException e) {
                CloudLogger.logDebug("StatisticUserAction read fields failed." + e);
            }
        }
    }

    public ActionBean(final String name, final String groupId, final String effectId) {
        super();
        this.name = name;
        this.groupId = groupId;
        this.effectId = effectId;
    }

    /**
     * Same as the three-argument form with no extra fields.
     */
    public ActionBean copyWith(final String uid, final String type) {
        return copyWith(uid, type, null);
    }

    /**
     * Builds a new bean that shares this one's name and ids; the passed JSON object is stored as
     * is, so later changes to it show up in the copy.
     */
    public ActionBean copyWith(final String uid, final String type, final JSONObject json) {
        final ActionBean bean = new ActionBean(name, groupId, effectId);
        bean.uid = uid;
        bean.type = type;
        bean.fields = json;
        return bean;
    }

    // Only named "save" and "share" actions are valid.
    public boolean isInvalid() {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type) && (type.equals("save") || type.equals("share"))) {
            return false;
        }

        return true;
    }

    public JSONObject toJson() {
        // Invalid beans yield null, not an empty object, so callers must check the result.
        if (isInvalid()) {
            return null;
        }

        final JSONObject json = new JSONObject();
        try {
            json.put("", name);
            // A null or empty uid, groupId or effectId is left out of the record, while name and
            // data_type are always written for a valid bean.
            if (!TextUtils.isEmpty(uid)) {
                json.put("uid", uid);
            }
            json.put("data_type", type);

            if (!TextUtils.isEmpty(groupId)) {
                json.put("groupId", groupId);
            }
            if (!TextUtils.isEmpty(effectId)) {
                json.put("effectId", effectId);
            }

            // Fields go in as a nested object only when present and non-empty; an empty object is
            // omitted.
            if (fields != null && fields.length() != 0) {
                json.put("fields", fields);
            }
        } catch (final JSONException e) {
            // A put failure is logged and the partly filled object is still returned.
            CloudLogger.logDebug("StatisticUserAction build Json failed." + e);
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor; a new field has to be added at the same
     * position in both.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(groupId);
        dest.writeString(effectId);
        dest.writeString(uid);
        dest.writeString(type);
        dest.writeString(fields == null ? null : fields.toString());
    }
}
