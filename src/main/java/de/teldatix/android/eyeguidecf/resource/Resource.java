/*
 * A downloadable external resource read from a database row. fromCursor fills the id, title, url,
 * size and thumbnail fields, and equals and hashCode compare exactly those five. Whether the
 * resource is on the device is looked up through DownloadStore by url, then checked against the
 * file system.
 */
package de.teldatix.android.eyeguidecf.resource;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.core.data.model.base.Titled;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.db.DownloadStore;

import java.io.File;
import java.io.Serializable;

public class Resource extends BaseEntity implements Titled, Serializable
{

    protected String thumbnail;
    protected String title;
    protected int size;
    protected String url;

    public Resource()
    {
    }

    public Resource fromCursor(Cursor cursor)
    {
        id = CursorHelper.get(cursor, "ID", "");
        title = CursorHelper.get(cursor, "NAME", "");
        url = CursorHelper.get(cursor, "URL", "");
        // GROESSE is an int read with -1 passed in place of the empty string used for the text
        // columns.
        size = CursorHelper.get(cursor, "GROESSE", -1);
        thumbnail = CursorHelper.get(cursor, "THUMBNAIL", "");
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Because classes are compared exactly, an EntityResource never equals a plain Resource,
        // even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        Resource resource = (Resource) o;

        if (size != resource.size) return false;
        if (id != null ? !id.equals(resource.id) : resource.id != null) return false;
        if (title != null ? !title.equals(resource.title) : resource.title != null) return false;
        if (url != null ? !url.equals(resource.url) : resource.url != null) return false;
        return !(thumbnail != null ? !thumbnail.equals(resource.thumbnail) : resource.thumbnail != null);

    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public int hashCode()
    {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        // For example, with all strings null and size 5, the result goes 0, 0, 0, 5, then 31*5+0 =
        // 155.
        result = 31 * result + size;
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        return result;
    }

    @Override
    public String getName()
    {
        // Delegates to getTitle, so an override of getTitle changes getName as well.
        return getTitle();
    }

    public boolean isDownloaded()
    {
        String path = getLocalPath();
        // A path that is recorded but whose file no longer exists counts as not downloaded.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public String getLocalPath()
    {
        // The lookup is keyed by url, so two resources with the same url share one local path.
        return DownloadStore.getInstance().getLocalPath(url);
    }

    public int getSize()
    {
        return size;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public String getUrl()
    {
        return url;
    }
}
