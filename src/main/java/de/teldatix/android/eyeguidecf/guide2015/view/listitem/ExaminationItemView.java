/*
 * Shows one appointment row. The container takes the detail's gender color, and the text fields
 * show the subtitle, full title and date range. Title and date turn grey once the end date has
 * passed, and the icon and category color follow the event type.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.appointments.Appointment;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.DateUtils;

import java.util.Date;

public class ExaminationItemView extends FavoritableItemView {
    final ImageView image;
    final TextView categoryText;
    final TextView titleText;
    final TextView dateText;
    final LinearLayout container;

    public ExaminationItemView(View v) {
        // Passes view type 16 to the base class.
        super(v, 16);

        container = (LinearLayout)v.findViewById(R.id.list_item_examination_main_container);
        image = (ImageView)v.findViewById(R.id.list_item_examination_image);
        categoryText = (TextView)v.findViewById(R.id.list_item_examination_category);
        titleText = (TextView)v.findViewById(R.id.list_item_examination_title);
        dateText = (TextView)v.findViewById(R.id.list_item_examination_date);
    }

    /**
     * Opaque mid grey, used for appointments whose end lies in the past.
     */
    private static final int greyColor = Color.argb(255, 128, 128, 128);
    @Override
    public void bind(Item entity) {
        Appointment appt = (Appointment)entity;

        container.setBackgroundColor(EyeGuideCFApp.getInstance().getResources().getColor(
                appt.getDetail().getGenderColor()));
        categoryText.setText(appt.getSubtitle());
        titleText.setText(appt.getFullTitle());
        dateText.setText(DateUtils.formatDateRange(appt.getStartDate(), appt.getEndDate()));

        Date today = new Date();
        // Compared with the current time at bind. A row is not refreshed as time passes, only when
        // it is bound again.
        if (appt.getEndDate().before(today)) {
            titleText.setTextColor(greyColor);
            dateText.setTextColor(greyColor);
        } else {
            // Both branches set the text colors because a recycled view may still hold the grey of
            // an earlier row.
            titleText.setTextColor(Color.argb(255, 0, 0, 0));
            dateText.setTextColor(Color.argb(255, 0, 0, 0));
        }

        // These defaults are kept when the subtitle is null or the event type matches none of the
        // three cases below. For example, a null subtitle keeps this icon and dark red even for a
        // vaccination.
        int picture = R.drawable.noun_88647;
        int color = Color.argb(255, 128, 0, 0);

        // The event type is only consulted when a subtitle exists.
        if (appt.getSubtitle() != null) {
            if (appt.getEventType() == Appointment.EventType.ETExamination) {
                picture = R.drawable.noun_977658;
                color = Color.argb(255, 0, 0, 255);
            } else if (appt.getEventType() == Appointment.EventType.ETEXaminationPregnancy) {
                picture = R.drawable.noun_1407355;
                color = Color.argb(255, 0, 125, 0);
            } else if (appt.getEventType() == Appointment.EventType.ETVaccination) {
                picture = R.drawable.noun_1720546;
                color = Color.argb(255, 255, 0, 0);
            }
        }

        image.setImageDrawable(EyeGuideCFApp.getInstance().getResources().getDrawable(picture));
        categoryText.setTextColor(color);
    }

    @Override
    protected void bindLogo(Item entity) {

    }
}
