/*
 * Lists the jobs of one company: the query selects the list or detail columns of JOBS where
 * FIRMA_ID equals the given id, sorted by S_ORDER, and the inherited JobQuery.createItem turns
 * each row into a Job.
 */
package de.teldatix.android.eyeguidecf.jobs;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

public class CompanyJobLoader extends JobQuery {

  final String companyId;

  public CompanyJobLoader(String companyId) {
    this.companyId = companyId;
  }

  @Override
  protected SqlStatement buildQuery(ContentKind k) {
    SqlBuilder b = new SqlBuilder();

    b.select();
    b.append(getColumns(k));
    b.from();
    b.append("JOBS");
    b.append("where");
    b.append(CursorHelper.qualify("JOBS","FIRMA_ID"));
    b.append("=");
    b.appendLast(companyId);

    b.orderBy("JOBS", "S_ORDER");
    return b.build();
  }

}
