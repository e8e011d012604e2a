package com.renvozo.fastdns.probe;

import java.net.InetSocketAddress;
import java.net.Socket;

public class ReachabilityProbe implements ConnectProbe {

  @Override
  public boolean isUnreachable(String host, int port, int timeoutMs) {
    boolean unreachable = true;

    Socket socket = new Socket();
    try {
      // A timeout of zero means wait without limit, per Socket.connect.
      socket.connect(new InetSocketAddress(host, port), timeoutMs);

      unreachable = !socket.isConnected();
    } catch (Throwable t) {
      unreachable = true;
    }

    // ensure close
    try {
      // The socket is closed whether or not the connect succeeded.
      socket.close();
    } catch (Throwable t) {
      // do nothing.
    }

    return unreachable;
  }
}
