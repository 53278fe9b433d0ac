package de.teldatix.android.eyeguidecf.themefilter;

import android.webkit.ValueCallback;

import de.teldatix.android.eyeguidecf.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Takes the tags the filter page reports as chosen for one main theme (a JSON array such as
 * ["theme0_2"]) and chooses the matching sub-themes. After the last theme the dialog closes and
 * hands on the selection.
 */
final class SelectedIdsCallback implements ValueCallback<String> {
    final ThemeFilterDialog dialog;
    final PersonListBuilder theme;
    final boolean isLast;

    SelectedIdsCallback(ThemeFilterDialog dialog, PersonListBuilder theme, boolean isLast) {
        this.dialog = dialog;
        this.theme = theme;
        this.isLast = isLast;
    }

    @Override
    public void onReceiveValue(String value) {
        Set<String> tags = new HashSet<>();
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) tags.add(array.getString(i));
        } catch (JSONException e) {
            AppLogger.logErrorFor(SelectedIdsCallback.class, e);
        }
        List<PersonListBuilder> subThemes = theme.loadSublist(dialog.preselectedIds, dialog.node, dialog.themeClass);
        for (PersonListBuilder sub : subThemes) {
            sub.selected = tags.contains(dialog.themeIdToTag.get(sub.getId()));
        }
        if (isLast) {
            dialog.dismiss();
            if (dialog.listener != null) {
                dialog.listener.onSelectionDone(dialog.buildSelection());
            }
        }
    }
}
