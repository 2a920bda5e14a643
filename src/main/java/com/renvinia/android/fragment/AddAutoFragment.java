/*
 * Base for the add-screen fragments: it reaches the parent AddAutoTabFragment and colors row
 * TextViews from the current theme. Highlighting swaps in colorAccent when a search result already
 * exists in the database. The existence status is cached on the result through setExists, so the
 * database is queried only while the status is still null.
 */
package com.renvinia.android.fragment;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.util.TypedValue;
import android.widget.TextView;

import com.renvinia.R;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.database.Database;
import com.google.inject.Inject;

import java.sql.SQLException;

@Deprecated
public abstract class AddAutoFragment extends RoboORMSherlockFragment {

    private static final String LOG = AddAutoFragment.class.getSimpleName();

    /**
     * Subclasses redraw their rows from their current data here.
     */
    public abstract void refreshList();

    @Inject
    private Database mDatabase;

    /**
     * Fails with a ClassCastException if the parent fragment is not an AddAutoTabFragment; returns
     * null when there is no parent fragment.
     */
    public AddAutoTabFragment getParentTabFragment() {
        return (AddAutoTabFragment) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setDefaultTextColor(TextView... args) {
        setDefaultTextColor(android.R.attr.textColorPrimary, args);
    }

    protected void setDefaultTextColorSecondary(TextView... args) {
        setDefaultTextColor(android.R.attr.textColorSecondary, args);
    }

    /**
     * A theme attribute may point to a color resource (resourceId non-zero), which is loaded;
     * otherwise the color value is read directly from data.
     */
    private void setDefaultTextColor(int attr, TextView... args) {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(attr, typedValue, true);
        int color = typedValue.resourceId != 0
                ? ContextCompat.getColor(getContext(), typedValue.resourceId) : typedValue.data;
        for (TextView tv : args) {
            tv.setTextColor(color);
        }
    }

    protected void setHighLightedIfExists(CoreSearchResult searchResult, boolean forceMedia, TextView... args) {
        setHighLightedWithAttribute(searchResult, forceMedia, android.R.attr.textColorPrimary, args);
    }

    protected void setHighLightedIfExistsSecondary(CoreSearchResult searchResult, boolean forceMedia, TextView... args) {
        setHighLightedWithAttribute(searchResult, forceMedia, android.R.attr.textColorSecondary, args);
    }

    /**
     * Colors every given TextView with the theme color, or with colorAccent if the result exists
     * in the database.
     */
    private void setHighLightedWithAttribute(CoreSearchResult searchResult, boolean forceMedia, int attribute, TextView... args) {

        boolean exists = false;
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(attribute, typedValue, true);
        int primaryColor = typedValue.resourceId != 0
                ? ContextCompat.getColor(getContext(), typedValue.resourceId) : typedValue.data;


        if (searchResult.getExists() == CoreSearchResult.DBStatus.EXISTS) {
            exists = true;
        } else if (searchResult.getExists() == CoreSearchResult.DBStatus.NOT_EXISTS) {
            exists = false;
        } else if (searchResult.getExists() == null) {
            try {
                exists = mDatabase.existsInDatabase(searchResult, forceMedia);
                searchResult.setExists((exists ? CoreSearchResult.DBStatus.EXISTS : CoreSearchResult.DBStatus.NOT_EXISTS));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (exists) {
            int colorAccent = ContextCompat.getColor(getContext(), R.color.colorAccent);
            primaryColor = colorAccent;
        }
        for (TextView tv : args) {
            tv.setTextColor(primaryColor);
        }

    }
}
