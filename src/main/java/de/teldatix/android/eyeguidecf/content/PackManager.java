/*
 * Talks to the update server. fetchPackages fills the local content timestamps into the configured
 * check URL and turns the JSON reply into ContentItem download entries. downloadPackage streams
 * one package to a file through XorFileOutputStream. Both methods are synchronized on the
 * singleton, so a version check and a download never overlap. Press-version preferences add a
 * suffix to the names used in URLs and can replace the database timestamp with zeros.
 */
package de.teldatix.android.eyeguidecf.content;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.HttpClient;
import de.teldatix.android.eyeguidecf.util.HttpResponse;
import de.teldatix.android.eyeguidecf.util.PermissionResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PackManager {

  private static PackManager instance = null;

  private PackManager() {
  }

  /**
   * When switchToPressVersion is exactly "true" (case-sensitive), the database version is reported
   * as zeros; other kinds, and the database otherwise, use the stored content timestamp.
   */
  private String getVersionFor(ContentKind kind) {
    switch (kind) {
    case DATABASE:
      String switchToPress = EyeGuideCFApp.getInstance().getStringPrefOrDefault("switchToPressVersion", "false");
      if (switchToPress.equals("true"))
        return "00000000000000";
      else
        return EyeGuideCFApp.getInstance().getContentTimestamp(kind);
    default:
      return EyeGuideCFApp.getInstance().getContentTimestamp(kind);
    }
  }

  public static PackManager getInstance() {
    if (instance == null)
      instance = new PackManager();
    return instance;
  }

  /**
   * Returns null for status 404, -1 or any other non-200 code (the last case is logged), for an
   * empty body and for a cancelled request. It throws when the body contains "error:", and
   * fetchPackages passes the null on as "no update info".
   */
  private String fetchVersionInfo() throws Exception {
    EyeGuideCFApp app = EyeGuideCFApp.getInstance();

    String versionUrl = app.updateCheckUrl;

    String appName = getAppVersion();
    // Only German is passed through; every other language is sent as "en".
    String lang = Locale.getDefault().getLanguage();
    if (!lang.equalsIgnoreCase("de"))
      lang = "en";

    versionUrl = versionUrl.replace("$(APP_NAME)", appName)
        .replace("$(LANGUAGE)", lang)
        .replace("$(VERSIONDATA)", getVersionFor(ContentKind.DATABASE))
        .replace("$(VERSIONPICS)", getVersionFor(ContentKind.PICTURES))
        .replace("$(VERSIONWEB)", getVersionFor(ContentKind.WEB));
    StringBuffer sb = new StringBuffer();
    HttpResponse response = HttpClient.get(versionUrl, sb, false);

    int code = response.getStatusCode();
    if (code == 404 || code == -1)
      return null;

    if (code != 200) {
      AppLogger.logInfo("Version check request failed with status: "
          + Integer.toString(code) + "\r\n" +
          (sb.length() > 0 ? "Response: " + sb.toString() : ""));
      return null;
    }

    if (sb.length() == 0) {
      AppLogger.logInfo("Version check with empty response!");
      return null;
    }

    // remove last symbol if it's newline
    if (sb.charAt(sb.length() - 1) == '\n')
      sb.deleteCharAt(sb.length() - 1);

    String respStr = sb.toString();
    // The error check runs before the cancel check, so a cancelled request whose body holds an
    // error still throws.
    if (respStr.contains("error:")) {
      throw new Exception("Request failed, server returned error: " + respStr);
    }

    if (response.isCancelled())
      return null;

    return respStr;
  }

  /**
   * Both name helpers add "p" when pressVersion is "true" in any letter case; the product name
   * forms a URL directory, and the app name is used in the check URL and in file names.
   */
  private String getProductVersion() {
    String pressVersionStr = EyeGuideCFApp.getInstance().getStringPrefOrDefault("pressVersion", "false");
    EyeGuideCFApp app = EyeGuideCFApp.getInstance();
    String appNameStr = app.appNameBase;
    if (pressVersionStr.equalsIgnoreCase("true"))
      appNameStr += "p";
    return appNameStr;
  }

  private String getAppVersion() {
    String pressVersionStr = EyeGuideCFApp.getInstance().getStringPrefOrDefault("pressVersion", "false");
    EyeGuideCFApp app = EyeGuideCFApp.getInstance();
    String appNameStr = app.appKeyPrefix;
    if (pressVersionStr.equalsIgnoreCase("true"))
      appNameStr += "p";
    return appNameStr;
  }

  /**
   * Throws JSONException when "text", "packagelist", any package name, or a kept package's version
   * or size is missing. Packages whose name maps to UNDEFINED are skipped, and the top-level text
   * is copied into every item.
   */
  private List<ContentItem> parsePackageList(String source) throws JSONException {
    JSONObject jobject = new JSONObject(source);
    String text = jobject.getString("text");
    JSONArray array = jobject.getJSONArray("packagelist");
    List<ContentItem> result = new LinkedList<ContentItem>();

    for (int i = 0; i < array.length(); ++i) {
      JSONObject jpack = array.getJSONObject(i);
      ContentKind kind = DataUpdater.kindFromName(jpack.getString("package"));
      if (kind != ContentKind.UNDEFINED) {
        // package url: downloadUrl + "/" + productVersion + "/" + serverVersion + "/"
        // + appPrefix + "_" + packagename + "_" + contentVersion + "_" + serverVersion + ".zip"
        String url = EyeGuideCFApp.getInstance().updateDownloadUrl + "/"
            + getProductVersion() + "/" + jpack.getString("version") + "/" + getAppVersion() + "_" + jpack.getString("package")
            + "_" + getVersionFor(kind) + "_" + jpack.getString("version") + ".zip";
        ContentItem item = new ContentItem(jpack.getString("version"),
            jpack.getLong("size"), jpack.getString("package"), text, url);
        result.add(item);
      }
    }

    return result;
  }

  /**
   * Returns null when the server gave no usable answer; request and JSON exceptions propagate to
   * the caller.
   */
  public synchronized List<ContentItem> fetchPackages() throws Exception {
    String versionInfo = fetchVersionInfo();

    if (versionInfo != null) {
      return parsePackageList(versionInfo);
    }

    return null;
  }

  /**
   * Synchronized, so calls on this instance download one at a time. A non-200 status throws before
   * the stream is flushed; the stream is closed in any case.
   */
  public synchronized void downloadPackage(ContentItem item, File target,
      PermissionResultListener<Integer> listener) throws Exception {
    // This name is used only in the log line; the data is written to target.
    String name = item.getPackageName() + "_" + item.getVersion() + ".zip";
    AppLogger.logInfo("ECCPackManager downloadPackage " + name);

    String key = "XOR_KEY_PLACEHOLDER";
    // The stream transforms the body unless its first byte marks it as plain, and FileOutputStream
    // truncates an existing target file.
    FileOutputStream stream = new XorFileOutputStream(target, key);
    try {
      HttpResponse response = HttpClient.download(item.getDownloadUrl(), stream, listener, false);

      int code = response.getStatusCode();
      if (code != 200) {
        throw new Exception("downloadPackage failed with code " + code);
      }

      stream.flush();
    } finally {
      stream.close();
    }
    AppLogger.logInfo("ECCPackManager download complete");
  }
}
