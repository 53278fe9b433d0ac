/*
 * Runs one prepared OkHttp request on a background thread and reports the outcome to a
 * ResponseCallback on the main thread. doInBackground encodes the result by type: the body String
 * for status 200, the Integer status for any other code, or the thrown Exception. onPostExecute
 * dispatches on that type. An optional indeterminate progress dialog is shown in onPreExecute and
 * dismissed after dispatch or on cancellation. Platforms below API 21 get an explicitly built TLS
 * context.
 */
package de.teldatix.android.eyeguidecf.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.ewes.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class HttpRequestTask extends AsyncTask<String, Void, Object> {

    private ProgressDialog progressDialog;
    /**
     * Weak reference, so a pending request does not keep its Context alive. It is read only in
     * onPreExecute.
     */
    private WeakReference<Context> contextRef;
    private Request request;
    private boolean showProgress;

    private ResponseCallback callback;

    public HttpRequestTask(Context context,
                           boolean showProgress,
                           Request request,
                           ResponseCallback callback) {
        contextRef = new WeakReference<>(context);
        this.showProgress = showProgress;
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        // A task cancelled before it starts returns null, and AsyncTask then calls onCancelled
        // instead of onPostExecute.
        if (isCancelled()) {
            AppLogger.logInfo("is already cancelled");
            return null;
        }

        // create client with 15 second timeouts
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(15L, TimeUnit.SECONDS);
        // With retries off, a failed connection surfaces as an exception rather than being retried
        // silently.
        builder.retryOnConnectionFailure(false);
        // special https workaround for SDKs < 21
        if (Build.VERSION.SDK_INT < 21) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trusted certificates.
                // If any step fails, the stack trace is printed and the client keeps OkHttp's
                // defaults.
                tmf.init((KeyStore) null);
                TrustManager[] trustManagers = tmf.getTrustManagers();
                final SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustManagers, new java.security.SecureRandom());
                HostnameVerifier hv = new CheckingHostnameVerifier(this);
                builder.hostnameVerifier(hv);
                builder.sslSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        OkHttpClient client = builder.build();
        try {
            AppLogger.logInfo("request: " + request.url().toString());
            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            // The body is read for every status, but only a 200 passes it on. Other codes,
            // including other 2xx codes, reach onHttpError with a null body.
            String responseBody = (body != null) ? body.string() : "";
            Object result;
            if (response.code() == 200) {
                result = responseBody;
            } else {
                result = response.code();
            }
            return result;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onCancelled(Object t) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(Object t) {
        // The result type chooses the callback. Any value that is neither a String nor an Integer
        // is cast to Exception and logged before onException is called.
        if (t instanceof String) {
            String responseBody = (String)t;
            callback.onSuccess(responseBody);
        } else if (t instanceof Integer) {
            int responseCode = (Integer)t;
            callback.onHttpError(responseCode, null);
        } else {
            Exception e = (Exception)t;
            AppLogger.logNetworkAware(HttpRequestTask.class, e);
            callback.onException(e);
        }

        // Dismissed only after the callback has run.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        // Shown on the main thread before the request starts. Without showProgress no dialog
        // exists, and both dismiss calls skip it.
        if (contextRef != null && showProgress) {
            progressDialog = ProgressDialog.show(contextRef.get(),
                            "",
                            contextRef.get().getString(R.string.loading_text), true);
        }
        super.onPreExecute();
    }

}
