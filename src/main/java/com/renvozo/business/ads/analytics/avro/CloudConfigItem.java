/*
 * One named on/off switch inside the cloud control message list.
 */
package com.renvozo.business.ads.analytics.avro;

public class CloudConfigItem {
    public String name;
    public boolean enabled;
}
