package de.teldatix.android.eyeguidecf.themefilter;

import android.view.View;

/**
 * A tap on a main theme row opens the theme's list; the row's tag holds the theme.
 */
final class ThemeRowClickListener implements View.OnClickListener {
    final ThemeFilterDialog dialog;

    ThemeRowClickListener(ThemeFilterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        PersonListBuilder theme = (PersonListBuilder) v.getTag();
        dialog.showState(ThemeFilterDialog.ViewState.PROGRESS);
        dialog.new SublistLoadTask(theme, dialog.themeClass).execute();
    }
}
