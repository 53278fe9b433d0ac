/*
 * Reuses the product row for vehicles and changes only how the image file is found.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.text.TextUtils;
import android.view.View;

import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;

import java.io.File;

public class VehicleHolder extends ProductHolder {
    public VehicleHolder(View view) {
        super(view);
    }

    /**
     * Static, so the file can be resolved for a vehicle without a holder. When logo and images are
     * both empty, the empty logo goes to getVehicleDir as it is.
     */
    public static File fileFor(Vehicle vehicle) {
        String logo = vehicle.getLogo();
        if (TextUtils.isEmpty(logo)) {
            // without a logo, use the first of the pipe-separated images
            String images = vehicle.getImages();
            if (!TextUtils.isEmpty(images)) {
                // The pipe is escaped because split takes a regular expression; "a.jpg|b.jpg"
                // gives "a.jpg".
                logo = images.split("\\|")[0];
            }
        }
        return StorageManager.INSTANCE.getVehicleDir(logo);
    }

    @Override
    protected File getFile(Item item) {
        return fileFor((Vehicle) item);
    }
}
