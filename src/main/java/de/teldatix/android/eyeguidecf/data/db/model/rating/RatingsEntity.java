/*
 * Reads one BEWERTUNGEN row into a headline, a question and flag bits, using empty strings and
 * zero as defaults. It answers whether bit 1 of FLAGS marks the question as multiple choice.
 */
package de.teldatix.android.eyeguidecf.data.db.model.rating;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;

/**
 * A rating question on a talk: a row of BEWERTUNGEN. Its answers come from AnswerLoader.
 */
public class RatingsEntity extends BaseEntity {
    /**
     * Bit mask tested against FLAGS. Other bits are ignored here, so a FLAGS value of 3 also
     * counts as multiple choice.
     */
    public static final int FLAG_MULTIPLE_CHOICE = 1;

    private String headline = "";
    private String question = "";
    private int flags;

    public RatingsEntity load(Cursor c) {
        id = CursorHelper.getString(c, "ID", "");
        headline = CursorHelper.getString(c, "UEBERSCHRIFT", "");
        question = CursorHelper.getString(c, "FRAGE", "");
        flags = CursorHelper.getInt(c, "FLAGS", 0);
        return this;
    }

    @Override
    public String getTitle() {
        return headline;
    }

    public String getHeadline() {
        return headline;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isMultipleChoice() {
        return (flags & FLAG_MULTIPLE_CHOICE) != 0;
    }
}
