/*
 * Stores the id of an answer as a long preference whenever its checkbox is checked, then asks the
 * owning talk details fragment to refresh whether reviews are enabled.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.widget.CompoundButton;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.data.loader.answer.Answer;

class BookmarkCheckListener implements CompoundButton.OnCheckedChangeListener {

    final TalkDetailsFragment fragment;

    final String bookmarkKey;

    final Answer bookmark;

    BookmarkCheckListener(TalkDetailsFragment fragment, String bookmarkKey, Answer inquiry) {
        this.fragment = fragment;
        this.bookmarkKey = bookmarkKey;
        this.bookmark = inquiry;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking writes nothing, so the id stored earlier stays in the preference.
        if (isChecked) {
            EyeGuideCFApp.getInstance().putLongPref(bookmarkKey, Long.valueOf(bookmark.getId()));
        }
        fragment.updateReviewsEnabled();
    }
}
