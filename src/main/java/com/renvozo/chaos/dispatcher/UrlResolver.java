/*
 * Dispatcher asks this for a second host after a 403.
 */
package com.renvozo.chaos.dispatcher;

import com.renvozo.chaos.dispatcher.url.SourceTag;

public interface UrlResolver {

    HostInfo resolve(SourceTag tag);
}
