/*
 * Delegates each hostname check to the platform's default HttpsURLConnection verifier and returns
 * its verdict unchanged.
 */
package de.teldatix.android.eyeguidecf.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String s, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, session);
	}
}
