package de.teldatix.android.eyeguidecf.core.data.model.talk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;

/**
 * The talks of another loader on one day: the given date, or without one the first day with
 * talks that are not over yet, of which only those. The callback learns the day shown, or when
 * there are none that day, the start of the next talks (null when none follow).
 */
public class DateLoader extends BaseQuery {
    public interface Callback {
        void updateHeader(Date day);
    }

    private final Date date;
    private final ItemFactory source;
    private final Callback callback;

    public DateLoader(Date date, ItemFactory source, Callback callback) {
        this.date = date;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public Item loadItem(ContentKind kind, String id) {
        return source.loadItem(kind, id);
    }

    @Override
    public ArrayList<Item> loadItems(ContentKind kind) {
        ArrayList<Item> result = new ArrayList<Item>();
        Date now = new Date();
        Date day = date;
        Date later = null;
        for (Item item : source.loadItems(kind)) {
            if (!(item instanceof Talk) || ((Talk) item).getStart() == null) {
                continue;
            }
            Talk talk = (Talk) item;
            if (date == null) {
                Date end = talk.getEnd() != null ? talk.getEnd() : talk.getStart();
                if (end.before(now)) {
                    continue;
                }
                if (day == null) {
                    day = talk.getStart();
                }
            }
            if (sameDay(day, talk.getStart())) {
                result.add(talk);
            } else if (talk.getStart().after(day) && (later == null || talk.getStart().before(later))) {
                later = talk.getStart();
            }
        }
        if (callback != null) {
            // with no talks that day: the day of the next talks, or none
            callback.updateHeader(result.isEmpty() ? later : day);
        }
        return result;
    }

    private static boolean sameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public Class getItemClass() {
        return source.getItemClass();
    }
}
