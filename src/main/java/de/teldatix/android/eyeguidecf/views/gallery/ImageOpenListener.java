package de.teldatix.android.eyeguidecf.views.gallery;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.util.FileIntentUtils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImageOpenListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> av, View view, int i, long l) {
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            // Views with no String tag are ignored, so a tap does nothing unless the adapter
            // stored the path in the tag. Any exception, including a missing viewer activity, is
            // only logged.
            if (iv.getTag() instanceof String) {
                try {
                    String path = (String) iv.getTag();
                    File filed = new File(path);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    FileIntentUtils.setFileDataAndType(intent, iv.getContext(), "image/*", filed, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    iv.getContext().startActivity(intent);
                } catch (Exception ex) {
                    Logger.getLogger(ImageOpenListener.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
