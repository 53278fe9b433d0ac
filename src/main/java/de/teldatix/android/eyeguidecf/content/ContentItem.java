package de.teldatix.android.eyeguidecf.content;

/**
 * One content package offered by the update server's package list: package name ("data", "pics"
 * or "web"), version, size in bytes, the list's text (the update dialog's title) and where to
 * download it.
 */
public final class ContentItem {

  private final String version;
  private final long size;
  private final String packageName;
  private final String text;
  private final String downloadUrl;

  public ContentItem(String version, long size, String packageName, String text, String downloadUrl) {
    this.version = version;
    this.size = size;
    this.packageName = packageName;
    this.text = text;
    this.downloadUrl = downloadUrl;
  }

  public String getVersion() {
    return version;
  }

  public long getSize() {
    return size;
  }

  public String getPackageName() {
    return packageName;
  }

  /** @return the text of the package list this item came with */
  public String getDate() {
    return text;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  /** @return the name of the downloaded archive, e.g. "data_20240101.zip" */
  public String getFileName() {
    return packageName + "_" + version + ".zip";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ContentItem)) {
      return false;
    }
    ContentItem other = (ContentItem) o;
    return packageName.equals(other.packageName) && version.equals(other.version);
  }

  @Override
  public int hashCode() {
    return packageName.hashCode() * 31 + version.hashCode();
  }
}
