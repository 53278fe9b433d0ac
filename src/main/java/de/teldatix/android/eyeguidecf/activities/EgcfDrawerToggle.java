/*
 * Connects an ActionBarDrawerToggle to a DrawerLayout and toolbar, and keeps a reference to the
 * EgcfFragmentActivity apart from the Activity given to the superclass.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer toggle bound to the activity's toolbar; the overrides of onDrawerOpened and onDrawerClosed only delegate to the
 * superclass.
 */
class EgcfDrawerToggle extends ActionBarDrawerToggle {
    final EgcfFragmentActivity activity;

    /**
     * The two activity parameters need not be the same object: drawerActivity goes to the
     * superclass, while activity is only stored in the field.
     */
    EgcfDrawerToggle(EgcfFragmentActivity activity, Activity drawerActivity, DrawerLayout drawerLayout, Toolbar toolbar,
                                     int openLabelResId, int closeLabelResId) {
        super(drawerActivity, drawerLayout, toolbar, openLabelResId, closeLabelResId);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
    }

}
