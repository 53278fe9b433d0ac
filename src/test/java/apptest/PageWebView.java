package apptest;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's WebView, which also keeps the page that a WebView shows apart from the scripts
 * that the app runs in it with loadUrl("javascript:..."). Named in robolectric.properties.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

  private String page;
  private final List<String> scripts = new ArrayList<>();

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
    // (loadUrl(url) comes here too)
    if (url != null && url.startsWith("javascript:")) {
      scripts.add(url);
    }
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

  /** The scripts run with loadUrl("javascript:...") so far, oldest first. */
  public List<String> getScripts() {
    return scripts;
  }
}
