/*
 * Base type for handlers that run one web command from its JSON parameters.
 */
package com.renvozo.library.account.webauth.parse;

import org.json.JSONObject;

public abstract class SchemeProcessor {
    /**
     * @return 命令被处理时返回 true
     */
	public abstract boolean process(JSONObject commandParams);
}
