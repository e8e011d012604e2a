/*
 * Declares callbacks, each keyed by a track id, for a connection with its address and socket
 * count, a speed reading in kbps, and an error.
 */
package com.renvozo.e.listener;

import java.net.InetAddress;

public interface DownloadListener {

    public void onConnected(String trackId, InetAddress inetAddress, int socketNum);

    public void onSpeed(String trackId, float kbps);

    public void onError(String trackId, Exception e);
}
