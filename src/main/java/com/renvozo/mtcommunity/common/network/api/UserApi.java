package com.renvozo.mtcommunity.common.network.api;

import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtcommunity.common.bean.impl.ResponseBean;
import com.renvozo.mtcommunity.common.network.api.impl.ResponseCallback;

/**
 * The community's user API. The community service is not part of this app, so a request is
 * answered with a failure.
 */
public class UserApi {

    public void requestUserInfo(ResponseCallback<UserBean> callback) {
        callback.handleFailure(new ResponseBean(-1, null, "community service unavailable"));
    }
}
