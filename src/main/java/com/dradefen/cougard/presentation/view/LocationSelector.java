/*
 * Steps one ListView inside one AlertDialog through three lists, with the current list's level (0
 * country, 1 state, 2 city) kept in a field. show loads the country list. Each tap stores the
 * pick, clearing lower picks when it differs from the stored one, and loads the next level's list
 * using the parent's id. When that list is empty, or a city is picked, the dialog closes and the
 * handler gets the three picks. The Back button reloads the previous level's list and keeps the
 * picks made so far.
 */
package com.dradefen.cougard.presentation.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.LocationNode;

import java.util.List;

/**
 * Dialog that walks country, then state, then city lists and hands the three picks to the
 * handler. It finishes early (with null state or city) when the next list is empty. With canBack
 * a Back button returns to the previous list.
 */
public class LocationSelector {

    /**
     * Dialog titles indexed by level.
     */
    private static final int[] TITLES = {R.string.location_select_country,
            R.string.location_select_state, R.string.location_select_city};

    private final Context context;
    private final boolean canBack;
    private final ResultHandler handler;
    private LocationNode country;
    private LocationNode state;
    private LocationNode city;
    /**
     * Level of the list now showing; loadList, onPick and the Back button all act relative to it.
     */
    private int level;
    private AlertDialog dialog;
    private ListView listView;

    public LocationSelector(Context context, boolean canBack, ResultHandler handler) {
        this.context = context;
        this.canBack = canBack;
        this.handler = handler;
    }

    /**
     * Opens on the country list, with the given picks highlighted.
     */
    public void show(LocationNode country, LocationNode state, LocationNode city) {
        this.country = country;
        this.state = state;
        this.city = city;
        listView = new ListView(context);
        listView.setOnItemClickListener((parent, view, position, id) ->
                onPick((LocationNode) parent.getItemAtPosition(position)));
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(TITLES[0])
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null);
        if (canBack) {
            builder.setNeutralButton(R.string.location_back, null);
        }
        // The Back listener is attached only after show(), because getButton returns a button only
        // once the dialog is showing.
        dialog = builder.show();
        if (canBack) {
            // Replacing the button's click listener directly keeps the dialog open, which a
            // listener passed to the builder would not do. The button is hidden at level 0, so
            // level - 1 is never negative here.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> showLevel(level - 1, loadList(level - 1)));
        }
        showLevel(0, loadList(0));
    }

    private List<LocationNode> loadList(int level) {
        if (level == 0) {
            return CougarDApp.getLocationManager().getAllCountries(false);
        }
        // Level 1 needs country and level 2 needs state to be set; onPick sets them before it asks
        // for the next level.
        return CougarDApp.getLocationManager().getAllStateOrCities(
                level == 1 ? country.id : state.id, level == 1 ? "state" : "city", false);
    }

    private void showLevel(int level, List<LocationNode> list) {
        this.level = level;
        LocationNode selected = level == 0 ? country : level == 1 ? state : city;
        listView.setAdapter(new LocationAdapter(context, list, selected));
        // The list is scrolled to the highlighted row so the current pick is in view when a level
        // opens.
        if (selected != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id != null && list.get(i).id.equals(selected.id)) {
                    listView.setSelection(i);
                    break;
                }
            }
        }
        dialog.setTitle(TITLES[level]);
        if (canBack) {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(level > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void onPick(LocationNode node) {
        if (level == 0) {
            // Choosing a different country drops the state and city, so the next list does not
            // highlight, and the handler does not return, picks that belong to another country.
            if (country == null || !node.id.equals(country.id)) {
                state = null;
                city = null;
            }
            country = node;
        } else if (level == 1) {
            if (state == null || !node.id.equals(state.id)) {
                city = null;
            }
            state = node;
        } else {
            city = node;
        }
        // At levels 0 and 1, a non-empty next list opens that level. An empty one falls through to
        // finish with the lower picks as they stand. A city pick always finishes.
        if (level < 2) {
            List<LocationNode> next = loadList(level + 1);
            if (!next.isEmpty()) {
                showLevel(level + 1, next);
                return;
            }
        }
        // The dialog is dismissed before the handler runs, so the handler may open other UI.
        dialog.dismiss();
        if (handler != null) {
            handler.handle(country, state, city);
        }
    }

    public interface ResultHandler {
        void handle(LocationNode country, LocationNode state, LocationNode city);
    }
}
