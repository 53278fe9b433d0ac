/*
 * Loads jobs by id through EntityLoader: buildQuery picks the list or detail column set from
 * JobQuery and hands it to selectFrom with the JOBS table and its ID column, and createItem fills
 * each row with the matching Job fill method. Text search is not offered and throws.
 */
package de.teldatix.android.eyeguidecf.jobs;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.EntityLoader;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

public final class JobLoader extends EntityLoader {

  @Override
  protected Item createItem(ContentKind k, Cursor c) {
    Job job;
    if (k == ContentKind.LIST) {
      job = new Job();
      job.fillFromListCursor(c);
    } else {
      job = new Job();
      job.fillFromCursor(c);
    }
    return job;
  }

  @Override
  protected SqlStatement buildSearchQuery(ContentKind k, String q) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  protected SqlStatement buildQuery(ContentKind k) {
    String columns = (k == ContentKind.LIST ? JobQuery.listColumns : JobQuery.detailColumns);

    return selectFrom(columns, "JOBS", "ID").build();
  }

  @Override
  public Class getItemClass() {
    return Job.class;
  }

}
