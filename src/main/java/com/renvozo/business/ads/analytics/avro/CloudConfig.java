/*
 * Gson target for the cloud control JSON: a status code and the list of named switches.
 */
package com.renvozo.business.ads.analytics.avro;

import java.util.List;

public class CloudConfig {
    @Override
    public String toString() {
        return "CloudEntity{" +
                "status=" + status +
                ", msg=" + messages +
                '}';
    }

    public int status;
    public List<CloudConfigItem> messages;
}
