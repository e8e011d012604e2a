/*
 * Rejects hostnames by regular expression before the rest of the chain sees them. A blacklist
 * match or a whitelist miss returns an error answer; any other hostname is passed on unchanged.
 */
package com.renvozo.fastdns.service.internal;

import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns.Answer;
import com.renvozo.fastdns.log.Logger2;
import com.renvozo.fastdns.service.BaseService;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.ServiceChain;

import java.util.regex.Pattern;

/**
 * hostname的过滤服务
 */
public class HostnameFilterService extends BaseService {

    private Pattern whiteListPattern;
    private Pattern blackListPattern;

    public HostnameFilterService(String whiteList, String blackList) {
        Logger2.debug("hostname whiteListed: %s, blackListed: %s", whiteList, blackList);
        // An empty or invalid pattern leaves that list unset, so a bad expression turns filtering
        // by it off instead of failing construction.
        if (!TextUtils.isEmpty(whiteList)) {
            try {
                whiteListPattern = Pattern.compile(whiteList);
            } catch (Throwable throwable) {
                whiteListPattern = null;
                Logger2.error(throwable);
            }
        }
        if (!TextUtils.isEmpty(blackList)) {
            try {
                blackListPattern = Pattern.compile(blackList);
            } catch (Throwable throwable) {
                blackListPattern = null;
                Logger2.error(throwable);
            }
        }
    }

    @Override
    public Answer lookup(String hostname, int netId, int serviceIndex, ServiceChain chain, DnsProfile profile) {
        // The blacklist is checked before the whitelist. matches() needs the whole hostname to
        // match, so a whitelist of api\..* accepts api.host but not cdn.api.host.
        if (blackListPattern != null && blackListPattern.matcher(hostname).matches()) {
            return Answer.ofError("Hostname in blackListed!","HostnameFilterService");
        }
        if (whiteListPattern != null && !whiteListPattern.matcher(hostname).matches()) {
            return Answer.ofError("Hostname not in whitList!", "HostnameFilterService");
        }
        return chain.lookup(hostname, netId, serviceIndex, profile);
    }
}
