/*
 * Builds the favourites settings page. For each content type that has data, a radio group chooses
 * how favourites of that type are sorted, and a reminder section appears only when talks are
 * available. The static table drives the sort rows. Each radio group is tagged with its content
 * class, so the shared onCheckedChanged can tell which type changed. toSortMode turns each
 * button's tag into a SortOrder, both when restoring a selection and when saving one. While
 * attached to a window the view is registered with AppContext as a change listener, and onComplete
 * then refreshes the reminder delay text.
 */
package de.teldatix.android.eyeguidecf.settings.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.ChangeListener;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favourites.db.ReminderOffset;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;

final class FavouritesSettingsView extends ScrollView
        implements
            RadioGroup.OnCheckedChangeListener,
            SettingsPage,
            ChangeListener {

    /**
     * Pairs each favourite content class with the id of its container in the layout; entry order
     * only sets the order in which rows are processed.
     */
    private static final Object[][] favouritePages = new Object[][]{
            new Object[]{Firm.class,
                    R.id.page_settings_favourites_exhibitors_container},
            new Object[]{Talk.class,
                    R.id.page_settings_favourites_talks_container},
            new Object[]{Product.class,
                    R.id.page_settings_favourites_products_container},
            new Object[]{Vehicle.class,
                    R.id.page_settings_favourites_vehicles_container},
            new Object[]{Brand.class,
                    R.id.page_settings_favourites_brands_container},
            new Object[]{PressInfosEntity.class,
                    R.id.page_settings_favourites_infos_container},
            new Object[]{ContentNode.class,
                    R.id.page_settings_favourites_themes_container},
            new Object[]{Person.class,
                    R.id.page_settings_favourites_persons_container}};

    CompoundButton reminderToggle;

    /**
     * Stays null when there is no talk content, which is why onComplete checks it before updating
     * the text.
     */
    private Button reminderDelayButton;

    TabListener listener;

    public FavouritesSettingsView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        ScrollView.inflate(getContext(), R.layout.page_settings_favourites,
                this);

        for (Object[] parts : favouritePages) {
            Class<?> pageClass = (Class<?>) parts[0];
            Integer containerResId = (Integer) parts[1];
            // Unavailable types have their whole container hidden. Available ones are wired only
            // if the container holds a RadioGroup as a direct child.
            if (AppContext.getInstance().isContentAvailable(pageClass)) {
                RadioGroup rg = findRadioGroup(containerResId);
                if (rg != null) {
                    rg.setTag(pageClass);
                    // Selection is restored before the listener is attached, so the programmatic
                    // check does not call setSortOrder with the value just read.
                    restoreSelection(pageClass, rg);
                    rg.setOnCheckedChangeListener(this);
                }
            } else {
                View pageView = findViewById(containerResId);
                pageView.setVisibility(View.GONE);
            }
        }

        // Reminders exist only for talks, so without talk content the whole reminders block is
        // hidden and reminderToggle and reminderDelayButton stay null.
        if (!AppContext.getInstance().isContentAvailable(Talk.class)) {
            FavouritesSettingsView.this.findViewById(
                    R.id.page_settings_favourites_reminders_container)
                    .setVisibility(View.GONE);
        } else {
            reminderToggle = (CompoundButton) findViewById(
                    R.id.page_settings_favourites_reminders_toggle);
            reminderToggle.setChecked(
                    AppContext.getInstance().isReminderEnabled());
            View container = findViewById(
                    R.id.page_settings_favourites_reminders_pickercontainer);
            container.setVisibility(reminderToggle.isChecked() ? View.VISIBLE : View.GONE);

            reminderToggle.setOnCheckedChangeListener(
                    new ReminderToggleListener(this));

            reminderDelayButton = (Button) findViewById(
                    R.id.page_settings_favourites_reminders_delay_button);
            if (Build.VERSION.SDK_INT >= 21) {
                // Removing the state list animator, a method present from API 21 on, stops the
                // platform's press elevation animation on this button.
                reminderDelayButton.setStateListAnimator(null);
            }
            updateReminderDelayText();

            reminderDelayButton.setOnClickListener(
                    new ReminderDelayClickListener(this));

        }
    }

    /**
     * Builds the button text from the stored offset and count. Counts above 1 use the plural label
     * array, and 0 or 1 use the singular one. The label is picked by the offset's ordinal, so both
     * arrays must follow ReminderOffset order. For AT_START only the label is shown; otherwise the
     * count is prefixed, so a count of 15 gives "15 " followed by the plural label at that
     * offset's position.
     */
    private void updateReminderDelayText() {
        final ReminderOffset offset =
                AppContext.getInstance().getReminderOffset();
        final int reminderCount = AppContext.getInstance().getReminderDelay();
        final String[] labels;
        if (reminderCount > 1) {
            labels = getResources().getStringArray(R.array.reminder_delays_plural);
        } else {
            labels = getResources().getStringArray(R.array.reminder_delays_singular);
        }
        if (offset != ReminderOffset.AT_START) {
            reminderDelayButton.setText(
                    reminderCount + " " + labels[offset.ordinal()]);
        } else {
            reminderDelayButton.setText(labels[offset.ordinal()]);
        }
    }

    @Override
    public void onComplete() {
        if (reminderDelayButton != null) {
            updateReminderDelayText();
        }
    }

    /**
     * Register for change events.
     *
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This registration is paired with the removal in onDetachedFromWindow, so the view gets
        // change callbacks only while attached and is not left registered once it leaves the
        // window.
        AppContext.getInstance().addChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The group tag is the content class set in initialize. The checked button's tag is turned
        // into a SortOrder for that class.
        Class<?> pageClass = (Class<?>) group.getTag();
        Object tagObj = group.findViewById(checkedId).getTag();

        // determine updates sortmode
        SortOrder newSortOrder = toSortMode(tagObj);

        AppContext.getInstance().setSortOrder(pageClass, newSortOrder);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        AppContext.getInstance().removeChangeListener(this);
    }

    private RadioGroup findRadioGroup(int containerId) {
        // Returns the first RadioGroup among the container's direct children, or null if there is
        // none; nested groups are not searched.
        ViewGroup container = (ViewGroup) findViewById(containerId);
        for (int i = 0, length = container.getChildCount(); i < length; ++i) {
            View child = container.getChildAt(i);
            if (child instanceof RadioGroup) {
                return (RadioGroup) child;
            }
        }
        return null;
    }

    /** Maps a radio button tag to its sort order. */
    private SortOrder toSortMode(Object tagObj) {
        // A button tag may be an Integer or text holding a number, because tags set in layout XML
        // arrive as strings. Text that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        Integer tagValue = tagObj instanceof Integer
                ? (Integer) tagObj
                : Integer.valueOf(tagObj.toString());
        // determine updated sortmode
        if (EyeGuideCFApp.getInstance().getIntegerResource(
                R.integer.static_ui_tag_sort_alpha).equals(tagValue)) {
            // The alphabetic button maps to the app-wide AppSettings.sortOrder rather than to a
            // fixed constant. Tags matching none of the four resources map to NONE.
            return AppSettings.sortOrder;
        }
        if (EyeGuideCFApp.getInstance().getIntegerResource(
                R.integer.static_ui_tag_sort_manual).equals(tagValue)) {
            return SortOrder.MANUAL;
        }
        if (EyeGuideCFApp.getInstance().getIntegerResource(
                R.integer.static_ui_tag_sort_location).equals(tagValue)) {
            return SortOrder.HALL_AND_BOOTH;
        }
        if (EyeGuideCFApp.getInstance().getIntegerResource(
                R.integer.static_ui_tag_sort_date).equals(tagValue)) {
            return SortOrder.CUSTOM;
        }
        return SortOrder.NONE;
    }

    /**
     * Restore selection for a given page class
     */
    private void restoreSelection(Class<?> pageClass, RadioGroup rg) {
        // Checks the first child whose tag maps to the stored order. If no child maps to it, the
        // group keeps the state it was inflated with.
        SortOrder newSortOrder = AppContext.getInstance().getSortOrder(
                pageClass);
        for (int i = 0, length = rg.getChildCount(); i < length; ++i) {
            View rb = rg.getChildAt(i);
            if (newSortOrder == toSortMode(rb.getTag())) {
                rg.check(rb.getId());
                break;
            }
        }
    }

    @Override
    public void onChanged(String sortOrderName, Class<?> valueName,
            Integer valueType) {
        // the page changed some data, no further handling
    }

    @Override
    public void onReset() {
    }

    @Override
    public void setListener(TabListener listener) {
        this.listener = listener;
    }

}
