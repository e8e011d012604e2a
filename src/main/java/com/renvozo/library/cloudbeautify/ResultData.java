/*
 * Holds a result's item groups and picture meta; setting the items also clears the effect config
 * list.
 */
package com.renvozo.library.cloudbeautify;

import com.renvozo.library.cloudbeautify.bean.EffectBean;
import com.renvozo.library.cloudbeautify.bean.GroupBean;
import com.renvozo.library.cloudbeautify.bean.ResponseMeta;

import java.util.List;

public class ResultData {

    private List<GroupBean> items;

    private List<EffectBean> configs;

    private ResponseMeta pictureInfo;

    public List<GroupBean> getItems() {
        return items;
    }

    public void setPictureInfo(ResponseMeta pictureInfo) {
        this.pictureInfo = pictureInfo;
    }

    public void setItems(List<GroupBean> items) {
        this.items = items;
        // Replacing the items always resets configs to null.
        this.configs = null;
    }

    public ResponseMeta getPictureInfo() {
        return pictureInfo;
    }

}
