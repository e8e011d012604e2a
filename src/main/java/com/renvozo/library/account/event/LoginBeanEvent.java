/*
 * Event carrying a login connect bean in a public field, stored as passed.
 */
package com.renvozo.library.account.event;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;

public class LoginBeanEvent {
    public AccountSdkLoginConnectBean loginBean;


    public LoginBeanEvent(AccountSdkLoginConnectBean loginBean) {
        this.loginBean = loginBean;
    }

}
