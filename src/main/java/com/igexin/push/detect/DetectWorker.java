/*
 * Runs a probe loop for one DetectSession: it waits on the session's condition until a signal is
 * queued, then resolves the target host, opens a TCP socket with a 10-second timeout and reports
 * the connect time or the failure to the session's listener. The session's lock, signal
 * collection, running and cancelled flags and target are shared with the code that queues signals.
 */
package com.igexin.push.detect;

import com.igexin.base.core.log.Logger;
import com.igexin.base.core.net.DnsResolver;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 本类用于连接域名
 */
class DetectWorker implements Runnable {
	final DetectSession detector;
	
	DetectWorker(DetectSession session) {
		this.detector = session;
	}
	
	@Override
	public void run() {
		while(detector.running && !detector.thread.isInterrupted()) {
			Socket socket = null;
			try {
				detector.lock.lock();
				// The empty check lets a signal queued before the wait still start a probe, since
				// await releases the lock until it is signalled.
				if(detector.signals.isEmpty()) {
					detector.condition.await();
				}
				// Clearing all queued signals means several signals arriving together produce just
				// one probe.
				detector.signals.clear();
				if(detector.cancelled) {
					break;
				}
				
				if(detector.listener != null) {
					detector.listener.onDetectStart(detector.target);
				}
				
				long startTime = System.currentTimeMillis();
				String[] dns = DnsResolver.resolve(detector.target.getHost());
				socket = new Socket();
				// The lock is still held here, so other users of it can wait up to the 10000 ms
				// connect timeout.
				socket.connect(new InetSocketAddress(dns[1], detector.target.getPort()), 10000);
				
				long endTime = System.currentTimeMillis();
				String url = "socket://" + socket.getInetAddress().getHostAddress() + ":" + detector.target.getPort();
				detector.target.setConnectResult(url, endTime - startTime, endTime);
				Logger.log(DetectSession.TAG + "|detect " + detector.getDetectInfo() + "ok, time: " + detector.target.getConnectTime() + " ######");
				if(detector.listener != null && !detector.cancelled) {
					detector.listener.onDetectResult(DetectStatus.SUCCESS, detector.target);
				}
			} catch(Exception e) {
				Logger.log(DetectSession.TAG + "|detect " + detector.getDetectInfo() + "thread -->" + e.toString());
				// A cancelled session gets neither a failure mark nor a callback.
				if(!detector.cancelled) {
					detector.target.markFailed();
					if(detector.listener != null) {
						detector.listener.onDetectResult(DetectStatus.EXCEPTION, detector.target);
					}
				}
			} finally {
				// Unlock errors are swallowed so the socket close below still runs.
				try {
					detector.lock.unlock();
				} catch(Exception ignored) {
					
				}
				
				if(socket != null && !socket.isClosed()) {
					try {
						socket.close();
					} catch(Exception ignored) {
						
					}
				}
			}
		}
	}
}
