/*
 * Lets the user pick up to five hobbies from a fixed label list and returns the choice to the
 * caller. The caller passes the current selection as a comma-separated string of label indices in
 * the "h_b" extra. onCreate parses that string into the label grid. Both the done action and the
 * back key send the new selection back in the same extra with RESULT_OK.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;
import com.dradefen.cougard.presentation.view.WrappedLabelLayout;

import java.util.HashSet;
import java.util.Set;

public class ProfileHobbyEditActivity extends ToolbarActivity {

    private WrappedLabelLayout gridView;
    private String hobbiesString;
    private String[] hobbies;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hobby_edit);

        toolbarId = R.id.main_toolbar;
        toolbarTitleId = R.id.toolbar_title;
        rightMenuId = R.menu.menu_done;

        initToolbar(R.string.my_hobbies);

        hobbiesString = getIntent().getStringExtra("h_b");
        // A missing extra becomes an empty string so that the split below always has a string to
        // work on.
        if(hobbiesString == null) {
            hobbiesString = "";
        }
        initLabelsView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // Save
                saveAndBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back never cancels: it returns the current selection exactly as the done action does.
     */
    @Override
    public void onBackPressed() {
        saveAndBack();
    }

    private void initLabelsView() {
        hobbies = getResources().getStringArray(R.array.match_hobby_list);
        gridView = findViewById(R.id.profile_hobby_grid);

        // An empty string splits into one empty token, whose parse throws and leaves the set
        // empty. Parsing stops at the first bad token, so "1,x,3" keeps only 1.
        String[] split = hobbiesString.split(",");
        Set<Integer> set = new HashSet<>();
        try {
            for (String s : split) {
                set.add(Integer.valueOf(s));
            }
        } catch (NumberFormatException ignored) {
        }

        // Limits the grid to five picks; the preselected indices are passed in before the labels
        // themselves are set.
        gridView.setMaxSelectedCount(5);
        gridView.setSelectedList(set);
        gridView.setLabels(hobbies);
    }

    private String getResult() {
        // Returns early on an empty selection, since the substring(1) below would throw on an
        // empty string.
        if(gridView.getSelectedList().size() == 0) {
            return "";
        }

        // Each index is prefixed with a comma and the leading comma is cut off: a selection of 2
        // and 7 builds ",2,7" and returns "2,7". The order follows the iteration order of the
        // selected list.
        String hobbiesString = "";
        for(int i : gridView.getSelectedList()) {
            hobbiesString += ("," + i);
        }
        hobbiesString = hobbiesString.substring(1);
        return hobbiesString;
    }

    private void saveAndBack() {
        Intent intent = new Intent();
        intent.putExtra("h_b", getResult());
        setResult(RESULT_OK, intent);

        finishAndBack();
    }
}
