package apptest;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * Robolectric's WebView, which also keeps the page that a WebView shows apart from the scripts
 * that the app runs in it with loadUrl("javascript:..."). Named in robolectric.properties.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

  private String page;

  @Implementation
  @Override
  protected void loadUrl(String url) {
    super.loadUrl(url);
    keep(url);
  }

  @Implementation
  @Override
  protected void loadUrl(String url, Map<String, String> headers) {
    super.loadUrl(url, headers);
    keep(url);
  }

  private void keep(String url) {
    if (url != null && !url.startsWith("javascript:")) {
      page = url;
    }
  }

  /** The URL of the page loaded last, or null. */
  public String getPage() {
    return page;
  }
}
