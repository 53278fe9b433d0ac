package de.teldatix.android.eyeguidecf.util;

/**
 * Outcome of an HttpClient request: the HTTP status code (-1 when no response arrived) and
 * whether the request was interrupted before the body was read completely.
 */
public final class HttpResponse {

	private final int statusCode;
	private final boolean cancelled;

	HttpResponse(int statusCode, boolean cancelled) {
		this.statusCode = statusCode;
		this.cancelled = cancelled;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
