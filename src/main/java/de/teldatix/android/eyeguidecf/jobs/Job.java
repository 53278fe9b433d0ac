/*
 * Holds one job row and fetches related data on demand. fillFromListCursor reads the job list
 * columns and fillFromCursor reads those plus the detail columns, so the cursor must carry the
 * columns of the fill method used. The company, logo path, logo URL and search text are computed
 * on first request and kept in fields; logo path and URL store an empty string when nothing is
 * found, so the lookup runs once and callers get null.
 */
package de.teldatix.android.eyeguidecf.jobs;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.core.data.model.base.Flaggable;
import de.teldatix.android.eyeguidecf.core.data.model.base.Titled;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;

import java.util.Date;

public final class Job extends BaseEntity2 implements Titled, Flaggable {

  private String companyId = "";
  private String jobTitle = "";
  private String info = "";
  private String logoName = "";
  protected String sortOrder = "";
  private String location = "";
  private String salary = "";
  private String url = "";
  /**
   * For this field and cachedLogoPath, null means not yet looked up and an empty string means
   * looked up and absent.
   */
  private String logoUrl;
  private String cachedLogoPath;
  private Firm company;
  private Date startDate = null;
  private Date endDate = null;
  private String searchText = null;

  public Job() {
    extra = null;
  }

  public String getCachedLogoPath() {
    if (cachedLogoPath == null) {
      ContentLoader loader = new ContentLoader();
      cachedLogoPath = loader.getCachedLogoPath(id);
      if (cachedLogoPath == null) {
        cachedLogoPath = "";
      }
    }
    // Returns null rather than the empty marker.
    return (TextUtils.isEmpty(cachedLogoPath) ? null : cachedLogoPath);
  }

  public String getLocation() {
    return location;
  }

  public String getLogoName() {
    return logoName;
  }

  public String getSalary() {
    return salary;
  }

  public String getJobTitle() {
    return jobTitle;
  }

  public String getUrl() {
    return url;
  }

  public Job fillFromCursor(Cursor c) {
    // The list columns are read first, so a detail fill yields a complete job.
    fillFromListCursor(c);

    // JOBS: ID, FIRMA_ID, TITEL, LOGO, S_ORDER, FLAGS, INFO, ORT, GEHALT, VDATUM,
    // SDATUM, URL
    info = CursorHelper.getString(c, "INFO", "");
    location = CursorHelper.getString(c, "ORT", "");
    salary = CursorHelper.getString(c, "GEHALT", "");
    url = CursorHelper.getString(c, "URL", "");
    // SDATUM fills the start date and VDATUM the end date.
    startDate = CursorHelper.parseDate(CursorHelper.getString(c, "SDATUM", ""));
    endDate = CursorHelper.parseDate(CursorHelper.getString(c, "VDATUM", ""));

    return this;
  }

  public Job fillFromListCursor(Cursor c) {
    // "select JOBS.ID, JOBS.FIRMA_ID, JOBS.TITEL, JOBS.LOGO, JOBS.S_ORDER, JOBS.FLAGS from JOBS
    // order by JOBS.S_ORDER"
    id = CursorHelper.getString(c, "ID", "");
    companyId = CursorHelper.getString(c, "FIRMA_ID", "");
    jobTitle = CursorHelper.getString(c, "TITEL", "");
    logoName = CursorHelper.getString(c, "LOGO", "");
    sortOrder = CursorHelper.getString(c, "S_ORDER", "");
    flags = CursorHelper.getInt(c, "FLAGS", 0);

    return this;
  }

  @Override
  public String getTitle() {
    return getJobTitle();
  }

  @Override
  public String getSearchText() {
    // Built once and reused while non-empty: the job title, then the company's name and
    // description when the company can be loaded.
    if (TextUtils.isEmpty(searchText)) {
      searchText = getJobTitle();
      if (getCompany() != null) {
        searchText = appendSearchTerm(searchText, getCompany().getName());
        searchText = appendSearchTerm(searchText, getCompany().getDescription());
      }
    }
    return searchText;
  }

  @Override
  public String getSortKey() {
    return sortOrder;
  }

  @Override
  public Class getItemType() {
    return Job.class;
  }

  @Override
  public boolean hasDetails() {
    return true;
  }

  public Firm getCompany() {
    // Loads only when a company id is set; if the load returns null the field stays null and the
    // next call tries again.
    if ((company == null) && (!TextUtils.isEmpty(getCompanyId()))) {
      company = DetailLoaders.loadCompany(getCompanyId());
    }
    return company;
  }

  public String getCompanyId() {
    return companyId;
  }

  public String getLogoUrl() {
    if (logoUrl == null) {
      ContentLoader loader = new ContentLoader();
      logoUrl = loader.getLogoUrl(id);
      if (logoUrl == null) {
        logoUrl = "";
      }
    }
    return (TextUtils.isEmpty(logoUrl) ? null : logoUrl);
  }

  public Date getStartDate() {
    return startDate;
  }

  public String getInfo() {
    return info;
  }

}
