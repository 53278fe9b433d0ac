/*
 * Loads the resources attached to one lecture through VORTRAEGE_RESSOURCEN_REL.
 * ResourceLoader.buildQuery calls getColumns, getTables, addFilter and addOrder in that order to
 * form the statement, and parseRow reads each row into a Resource.
 */
package de.teldatix.android.eyeguidecf.resource;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

public class LectureResourceLoader extends ResourceLoader
{

    /**
     * Matched against VORTRAEGE_RESSOURCEN_REL.VORTRAG_ID in addFilter.
     */
    private final String lectureId;

    public LectureResourceLoader(String lectureId)
    {
        super();
        this.lectureId = lectureId;
    }

    @Override
    protected void addFilter(SqlBuilder builder)
    {

        // The link condition comes first, so resource rows pair only with their own relation rows,
        // and then only relation rows of this lecture remain.
        builder.column("EXTERNE_RESSOURCEN", "ID");
        builder.append("=");
        builder.column("VORTRAEGE_RESSOURCEN_REL", "RESSOURCE_ID");
        builder.join();
        builder.filter("VORTRAEGE_RESSOURCEN_REL", "VORTRAG_ID", lectureId);

    }

    @Override
    protected String[] getTables()
    {
        return new String[]{"EXTERNE_RESSOURCEN", "VORTRAEGE_RESSOURCEN_REL"};
    }

    @Override
    protected String[] getColumns()
    {
        // The two relation columns appear in the result but do not reach the Resource, whose
        // fromCursor reads only ID, NAME, URL, GROESSE and THUMBNAIL.
        return new String[]{
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "ID"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "NAME"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "GROESSE"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "THUMBNAIL"),
                CursorHelper.qualify("EXTERNE_RESSOURCEN", "URL"),
                CursorHelper.qualify("VORTRAEGE_RESSOURCEN_REL", "VORTRAG_ID"),
                CursorHelper.qualify("VORTRAEGE_RESSOURCEN_REL", "S_ORDER")
        };
    }

    @Override
    protected void addOrder(SqlBuilder builder)
    {
        // Sorts by the relation's S_ORDER, so the same resource can sit at different positions for
        // different lectures.
        builder.orderBy("VORTRAEGE_RESSOURCEN_REL", "S_ORDER");
    }
}
