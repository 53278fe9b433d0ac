/*
 * Base query for jobs, extended by the other job loaders. It defines the two column lists once,
 * picks one per ContentKind through getColumns, and turns each row into a Job with the fill method
 * that matches those columns. buildQuery lists all jobs by S_ORDER, and buildSearchQuery fetches
 * one job by its id.
 */
package de.teldatix.android.eyeguidecf.jobs;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

import java.util.ArrayList;

public class JobQuery extends BaseQuery {

  public static final String listColumns;
  public static final String detailColumns;

  static {
    listColumns = CursorHelper.qualify("JOBS", "ID") + ","
        + CursorHelper.qualify("JOBS", "FIRMA_ID") + ","
        + CursorHelper.qualify("JOBS", "TITEL") + ","
        + CursorHelper.qualify("JOBS", "LOGO") + ","
        + CursorHelper.qualify("JOBS", "S_ORDER") + ","
        + CursorHelper.qualify("JOBS", "FLAGS");
    // The detail list starts with the list columns, so fillFromCursor finds everything
    // fillFromListCursor reads.
    detailColumns = listColumns + "," + CursorHelper.qualify("JOBS", "INFO") + ","
        + CursorHelper.qualify("JOBS", "ORT") + ","
        + CursorHelper.qualify("JOBS", "GEHALT") + ","
        + CursorHelper.qualify("JOBS", "VDATUM") + ","
        + CursorHelper.qualify("JOBS", "SDATUM") + ","
        + CursorHelper.qualify("JOBS", "URL");
  }

  public JobQuery() {
  }

  @Override
  protected Item createItem(ContentKind k, Cursor c) {
    if (k == ContentKind.LIST) {
      Job o = new Job();
      o.fillFromListCursor(c);
      return o;
    } else {
      Job o = new Job();
      o.fillFromCursor(c);
      return o;
    }
  }

  @Override
  protected SqlStatement buildSearchQuery(ContentKind k, String id) {
    SqlBuilder b = new SqlBuilder("select");

    b.append(getColumns(k));
    b.append("from");
    b.append("JOBS");
    b.append("where");
    b.append(CursorHelper.qualify("JOBS", "ID"));
    b.append("=");
    b.appendLast(id);

    return b.build();
  }

  protected String getColumns(ContentKind k) {
    // LIST selects the short column set; any other kind, null included, selects the detail set.
    return (k == ContentKind.LIST ? listColumns : detailColumns);
  }

  public final ArrayList<String> getColumnValues(String columnId) {
    return loadColumnValues(columnId, "JOBS");
  }

    @Override
    public Class getItemClass() {
        return Job.class;
    }

    @Override
    protected SqlStatement buildQuery(ContentKind k) {
        // Subclasses replace this query but keep getColumns, so the selected columns stay in step
        // with createItem.
        SqlBuilder b = new SqlBuilder("select");

        b.append(getColumns(k));
        b.append("from");
        b.append("JOBS");
        b.append("order by");
        b.append(CursorHelper.qualify("JOBS", "S_ORDER"));

        return b.build();
    }
}
