/*
 * Sends HTTPS requests through HttpsURLConnection with TLS built from the platform defaults. post
 * returns its outcome in an HttpResponse, while get and postAsync report theirs to an HttpCallback
 * on the calling thread. Each method reuses the injected connection when one is set, or else opens
 * one for the URL. It then tries to connect up to maxRetries times with a connect timeout that
 * grows on each attempt. Failures give code -1 plus a stage number: 3 when every connect attempt
 * timed out, 4 for a later socket timeout, 2 for other I/O errors, 1 for anything else, and 0 for
 * a finished exchange.
 */
package com.renvozo.library.analytics.http;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.renvozo.library.analytics.device.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpsClient extends HttpClient2{

	/**
	 * When non-null, every method uses this connection and ignores its URL argument.
	 */
	@VisibleForTesting
	private HttpsURLConnection connection;

	@Override
	public HttpResponse post(String url, byte[] data) {
		HttpsURLConnection conn = null;
		SSLContext sc = null;
		DataOutputStream output = null;
		BufferedInputStream input = null;
		ByteArrayOutputStream bos = null;
		HttpResponse result = new HttpResponse();
		try {
			if (null != connection) {
				conn = connection;
			} else {
				conn = (HttpsURLConnection) new URL(url).openConnection();
			}
			// Passing null managers and a null random source makes init use the default key
			// managers, trust store and SecureRandom.
			sc = SSLContext.getInstance("TLS");
			sc.init(null, null, null);
			conn.setSSLSocketFactory(sc.getSocketFactory());
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setReadTimeout(readTimeout);

			// Try to set connection timeout for many times.
			for (int i = 0; i < maxRetries; i++) {
				try {
					// Attempt i waits connectTimeout*(i+1), so 5000 ms with three retries gives
					// waits of 5000, 10000 and 15000 ms. Only a SocketTimeoutException leads to
					// another attempt; other connect errors fall to the outer catches. With
					// maxRetries of 0 the loop is skipped, and getOutputStream below connects
					// implicitly.
					conn.setConnectTimeout(connectTimeout * (i + 1));
					conn.connect();
					break;
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					if (i == maxRetries - 1) {
						result.code = -1;
						result.duration = 3;
						return result;
					}
				}
			}

			output = new DataOutputStream(conn.getOutputStream());
			// A null data array throws here and is reported as code -1 with stage 1.
			output.write(data);
			output.close();

			bos = new ByteArrayOutputStream();
			// For a status of 400 or above, getInputStream throws, so such replies end in the
			// IOException branch with code -1 and no body.
			input = new BufferedInputStream(conn.getInputStream());
			byte[] buffer = new byte[64];
			int len;
			while ((len = input.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			result.code = conn.getResponseCode();
			result.duration = 0;
			result.body = bos.toByteArray();
			return result;
		} catch (SocketTimeoutException e) {
			result.code = -1;
			result.duration = 4;
			return result;
		} catch (IOException e) {
			result.code = -1;
			result.duration = 2;
			return result;
		} catch (Exception e) {
			result.code = -1;
			result.duration = 1;
			return result;
		} finally {
			// Runs on every return path, including the early return after all connect attempts
			// time out.
			IoUtils.closeQuietly(input, output, bos);
		}
	}

	@Override
	public void get(String url, HttpCallback callback) {
		InputStreamReader reader = null;
		HttpsURLConnection conn = null;
		SSLContext sc = null;
		try {
			// onFinish is reported before any network work, onStart only once connected, and
			// onRetry from the finally block, so every call ends with onRetry, even after the
			// early timeout return.
			if (callback != null) {
				callback.onFinish();
			}

			if (null != connection) {
				conn = connection;
			} else {
				conn = (HttpsURLConnection) new URL(url).openConnection();
			}
			sc = SSLContext.getInstance("TLS");
			sc.init(null, null, null);
			conn.setSSLSocketFactory(sc.getSocketFactory());
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(connectTimeout);
			// Both timeouts start from connectTimeout; the loop below raises only the connect
			// timeout on each attempt.
			conn.setReadTimeout(connectTimeout);

			// Try to set connection timeout for many times.
			for (int i = 0; i < maxRetries; i++) {
				try {
					Log.d("HttpsClient", "Try connect ro resource: " + i);
					conn.setConnectTimeout(connectTimeout * (i + 1));
					conn.connect();
					break;
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					if (i == maxRetries - 1) {
						if (callback != null) {
							callback.onError(-1, null, 3);
						}
						return;
					}
				}
			}
			if (callback != null) {
				callback.onStart();
			}

			reader = new InputStreamReader(conn.getInputStream());
			BufferedReader bufReader = new BufferedReader(reader);
			StringBuilder builder = new StringBuilder();
			String line = null;
			// readLine strips line breaks, so a body of "a\nb" is delivered as "ab".
			while((line = bufReader.readLine()) != null) {
				builder.append(line);
			}
            int statusCode = conn.getResponseCode();
            // Only exactly 200 counts as success; other statuses that get this far go to onError
            // with the body and stage 0.
            if (statusCode == 200) {
                if (callback != null) {
                    callback.onSuccess(statusCode, builder.toString(), 0);
                }
            } else {
                if (callback != null) {
                    callback.onError(statusCode, builder.toString(), 0);
                }
            }
		} catch (SocketTimeoutException e) {
			if (callback != null) {
				callback.onError(-1, null, 4);
			}
		} catch (IOException e) {
			if (callback != null) {
				callback.onError(-1, null, 2);
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onError(-1, null, 1);
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (callback != null) {
				callback.onRetry();
			}
		}
	}

	@Override
	public void postAsync(String targetUrl, byte[] data, HttpCallback callback) {
		HttpsURLConnection conn = null;
		SSLContext sc = null;
		InputStreamReader reader = null;
		DataOutputStream output = null;
		try {
			if (callback != null) {
				// Follows the same callback order as get: onFinish first, onStart once connected,
				// onRetry always last.
				callback.onFinish();
			}

			if (connection != null) {
				conn = connection;
			} else {
				conn = (HttpsURLConnection) new URL(targetUrl).openConnection();
			}
			sc = SSLContext.getInstance("TLS");
			sc.init(null, null, null);
			conn.setSSLSocketFactory(sc.getSocketFactory());
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setReadTimeout(readTimeout);

			// Try to set connection timeout for many times.
			for (int i = 0; i < maxRetries; i++) {
				try {
					conn.setConnectTimeout(connectTimeout * (i + 1));
					conn.connect();
					break;
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					if (i == maxRetries - 1) {
						if (callback != null) {
							// The message string names the failed stage alongside the numeric
							// stage code.
							callback.onError(-1, "Connect timeout", 3);
						}
						return;
					}
				}
			}
			if (callback != null) {
				callback.onStart();
			}

			output = new DataOutputStream(conn.getOutputStream());
			// A null data array throws here and is reported as "Unknown exception" with stage 1.
			output.write(data);
			output.flush();
			output.close();

			reader = new InputStreamReader(conn.getInputStream());
			BufferedReader bufReader = new BufferedReader(reader);
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line=bufReader.readLine()) != null) {
				builder.append(line);
			}
			int statusCode = conn.getResponseCode();
			if (statusCode == 200) {
				if (callback != null) {
					callback.onSuccess(statusCode, builder.toString(), 0);
				}
			} else {
				if (callback != null) {
					callback.onError(statusCode, builder.toString(), 0);
				}
			}
		} catch (SocketTimeoutException e) {
			if (callback != null) {
				callback.onError(-1, "Read timeout", 4);
			}
		} catch (IOException e) {
			if (callback != null) {
				callback.onError(-1, "IO exception", 2);
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onError(-1, "Unknown exception", 1);
			}
		} finally {
			try {
				if (output != null)  {
					output.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			if (callback != null) {
				callback.onRetry();
			}
		}
	}

}
