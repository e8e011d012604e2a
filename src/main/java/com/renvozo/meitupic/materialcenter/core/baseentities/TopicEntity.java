/*
 * Holds share topic texts for three targets, filled by parsing the query parameters of a scheme
 * string, and can be passed as a Parcelable or serialized.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.resources.R;

import java.io.Serializable;

public class TopicEntity implements Parcelable, Serializable {

    private static final String TOPIC_SINA = "sina";
    private static final String TOPIC_QZONE = "tencent";
    private static final String TOPIC_MEIPAI = "meipai";

    private String topicSina;
    private String topicQzone;
    private String topicMeipai;

    public TopicEntity() {
    }

    public String getTopicSina() {
        return topicSina;
    }

    public String getTopicQzone() {
        return topicQzone;
    }

    public String getTopicMeipai() {
        return topicMeipai;
    }

    /**
     * Null or empty input leaves all fields untouched; otherwise each field takes its query
     * parameter, or null when that parameter is absent. Only the meipai value is wrapped: for
     * meipai=abc it becomes the share_default_text string followed by #abc#. Returns this so the
     * call can be chained after construction.
     */
    public TopicEntity processTopicScheme(String topicScheme) {
        if (!TextUtils.isEmpty(topicScheme)) {
            Uri uri = Uri.parse(topicScheme);
            if (uri != null) {
                topicSina = uri.getQueryParameter(TOPIC_SINA);
                topicQzone = uri.getQueryParameter(TOPIC_QZONE);
                topicMeipai = uri.getQueryParameter(TOPIC_MEIPAI);
                if (!TextUtils.isEmpty(topicMeipai)) {
                    topicMeipai = BaseApplication.getApplication().getString(R.string.share_default_text) + "#" + topicMeipai + "#";
                }
            }
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three strings in the same order the Parcel constructor reads them, so both sides
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.topicSina);
        dest.writeString(this.topicQzone);
        dest.writeString(this.topicMeipai);

    }

    public TopicEntity(Parcel in) {
        this.topicSina = in.readString();
        this.topicQzone = in.readString();
        this.topicMeipai = in.readString();

    }

    public static final Creator<TopicEntity> CREATOR = new Creator<TopicEntity>() {
        @Override
        public TopicEntity createFromParcel(Parcel source) {
            return new TopicEntity(source);
        }

        @Override
        public TopicEntity[] newArray(int size) {
            return new TopicEntity[size];
        }
    };

}
