/*
 * Glide target that completes Contact.loadPhoto once the photo file has been fetched or the fetch
 * has failed. In both cases the contact is filled from the stored JSON, with the file's bytes only
 * on success. onDone runs from a finally block even when reading or parsing fails.
 */
package de.teldatix.android.eyeguidecf.matchmaking2;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.StorageManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class PhotoLoadCallback extends SimpleTarget<File>
{
	final Contact contact;
	final JSONObject json;
	final Runnable onDone;

	PhotoLoadCallback(Contact contact, JSONObject json, Runnable onDone)
    {
        this.contact = contact;
        this.json = json;
        this.onDone = onDone;
    }

    // on successful load of the photo
    @Override
    public void onResourceReady(File resource, Transition<? super File> glideAnimation) {
        try {
        	byte[] photo = null;
        	try {
        		// A failed read is logged, and the contact is still filled, without a photo.
        		photo = StorageManager.INSTANCE.readBytes(resource);
        	} catch (Exception e) {
        		AppLogger.logException(e);
        	}
        	contact.fromJson(json, photo);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		finally
        {
            onDone.run();
        }
    }

    // on failure to load the photo
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        try {
            // On a failed fetch the fields are filled without a photo.
            contact.fromJson(json, null);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        finally
        {
            onDone.run();
        }
    }
}
