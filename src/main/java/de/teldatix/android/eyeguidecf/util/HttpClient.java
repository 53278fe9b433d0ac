package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP helper for the background tasks (pack server, crash reports, reviews, push
 * registration, resource downloads). A "user:password@" in the URL is sent as Basic
 * authentication, not as part of the URL. A GET or download that gets no response yields the
 * status -1.
 */
public final class HttpClient {

	private static final int BUFFER_SIZE = 8192;

	private static OkHttpClient client;

	private HttpClient() {
	}

	private static synchronized OkHttpClient client() {
		if (client == null) {
			client = new OkHttpClient.Builder()
					.connectTimeout(15L, TimeUnit.SECONDS)
					.readTimeout(30L, TimeUnit.SECONDS)
					.writeTimeout(30L, TimeUnit.SECONDS)
					.hostnameVerifier(new PlatformHostnameVerifier())
					.build();
		}
		return client;
	}

	/**
	 * Builds the request for the URL; the URL's user info becomes an Authorization header.
	 */
	private static Request.Builder request(String url, boolean noCache) {
		HttpUrl httpUrl = HttpUrl.get(url);
		Request.Builder builder = new Request.Builder();
		if (!httpUrl.username().isEmpty() || !httpUrl.password().isEmpty()) {
			builder.header("Authorization", Credentials.basic(httpUrl.username(), httpUrl.password()));
			httpUrl = httpUrl.newBuilder().username("").password("").build();
		}
		if (noCache) {
			builder.header("Cache-Control", "no-cache");
		}
		return builder.url(httpUrl);
	}

	/**
	 * GET; the body (UTF-8) is appended to the buffer, whatever the status.
	 *
	 * @param noCache true to ask caches on the way for a fresh answer
	 */
	public static HttpResponse get(String url, StringBuffer response, boolean noCache) {
		try (Response r = client().newCall(request(url, noCache).get().build()).execute()) {
			ResponseBody body = r.body();
			if (body != null) {
				response.append(body.string());
			}
			return new HttpResponse(r.code(), false);
		} catch (InterruptedIOException e) {
			AppLogger.logInfo("GET interrupted: " + e);
			return new HttpResponse(-1, true);
		} catch (Exception e) {
			AppLogger.logInfo("GET failed: " + e);
			return new HttpResponse(-1, false);
		}
	}

	/**
	 * POSTs the data with the given content type; the response body is appended to the buffer.
	 *
	 * @return the status code
	 * @throws IOException if no response arrived, so that senders keep their data for a retry
	 */
	public static int post(String url, byte[] data, String contentType, StringBuffer response) throws IOException {
		RequestBody body = RequestBody.create(MediaType.parse(contentType), data);
		try (Response r = client().newCall(request(url, false).post(body).build()).execute()) {
			ResponseBody responseBody = r.body();
			if (responseBody != null && response != null) {
				response.append(responseBody.string());
			}
			return r.code();
		}
	}

	/**
	 * GET into the stream; only a 200 body is written. The listener (may be null) hears the bytes
	 * written so far and the length (-1 if unknown) as onPermissionResult(null, written, length).
	 * The stream is not closed.
	 */
	public static HttpResponse download(String url, OutputStream out, PermissionResultListener<Integer> listener,
			boolean noCache) {
		try (Response r = client().newCall(request(url, noCache).get().build()).execute()) {
			ResponseBody body = r.body();
			if (r.code() != 200 || body == null) {
				return new HttpResponse(r.code(), false);
			}
			long length = body.contentLength();
			InputStream in = body.byteStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			long written = 0;
			int lastPercent = -1;
			int read;
			while ((read = in.read(buffer)) != -1) {
				if (Thread.currentThread().isInterrupted()) {
					return new HttpResponse(r.code(), true);
				}
				out.write(buffer, 0, read);
				written += read;
				if (listener != null) {
					int percent = length > 0 ? (int) (written * 100 / length) : (int) (written / (64 * 1024));
					if (percent != lastPercent) {
						lastPercent = percent;
						listener.onPermissionResult(null, (int) written, (int) length);
					}
				}
			}
			return new HttpResponse(r.code(), false);
		} catch (InterruptedIOException e) {
			AppLogger.logInfo("download interrupted: " + e);
			return new HttpResponse(-1, true);
		} catch (IOException | IllegalArgumentException e) {
			AppLogger.logInfo("download failed: " + e);
			return new HttpResponse(-1, false);
		}
	}

	public static HttpResponse downloadTo(String url, OutputStream out) {
		return download(url, out, null, false);
	}

	/**
	 * @return true if the URL names a user in its user info, so a login must be given before it
	 *         is opened.
	 */
	public static boolean requiresAuth(String url) {
		if (url == null) {
			return false;
		}
		String userInfo = Uri.parse(url).getUserInfo();
		return userInfo != null && !userInfo.isEmpty();
	}
}
