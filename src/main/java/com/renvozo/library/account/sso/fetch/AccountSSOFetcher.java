/*
 * loadQueries returns a one-element list naming this app's package. loadBean reads the JSON that
 * AccountSSOCache saved in this app's ACCOUNT_SSO preferences and parses it with JsonUtil.
 */
package com.renvozo.library.account.sso.fetch;

import android.content.Context;

import com.renvozo.library.account.sso.AccountSSOBean;
import com.renvozo.library.account.sso.AccountSSOCache;
import com.renvozo.library.account.sso.AccountSSOQuery;
import com.renvozo.library.account.util.JsonUtil;
import com.renvozo.library.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the single sign-on logins this app can see: the one it keeps itself.
 */
public class AccountSSOFetcher {

    public List<AccountSSOQuery> loadQueries() {
        List<AccountSSOQuery> queries = new ArrayList<>();
        queries.add(new AccountSSOQuery(BaseApplication.getApplication().getPackageName()));
        return queries;
    }

    public AccountSSOBean loadBean(AccountSSOQuery query) {
        // Reads this app's own file for any query. The null default marks that nothing was saved,
        // as after clearUuid, and then null is returned without parsing.
        String json = BaseApplication.getApplication().getSharedPreferences(AccountSSOCache.PREFERENCES, Context.MODE_PRIVATE)
                .getString(AccountSSOCache.KEY_BEAN, null);
        return json == null ? null : JsonUtil.fromJson(json, AccountSSOBean.class);
    }
}
