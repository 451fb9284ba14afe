/*
 * Drives three older profile editors, each opened through AppRunner after a sign-in, and checks
 * the result Intent each one hands back when back is pressed. A picked list row or a toggled label
 * goes into the result extras. The test therefore reads those extras rather than any stored
 * profile.
 */
package com.dradefen.cougard.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.WrappedLabelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older editors take their values in, let them be changed and hand them back on leaving. */
@RunWith(RobolectricTestRunner.class)
public class OldProfileEditorsTest {

    @Test
    public void olderEditorsEditTheirFieldsAndReturnThem() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("Anna", 2);

        Activity basic = runner.start(ProfileBasicEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileBasicEditActivity.class));
        basic.findViewById(R.id.profile_edit_smoking).performClick();
        ListView choices = basic.findViewById(R.id.dialog_plus_list);
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        assertTrue(AppRunner.texts(basic).contains("profile_edit_smoking_text: " + basic.getResources().getStringArray(R.array.smoking_list)[2]));
        basic.onBackPressed();
        assertEquals(3, shadowOf(basic).getResultIntent().getIntExtra("smoking", 0));

        Activity account = runner.start(AccountInfoEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountInfoEditActivity.class));
        account.findViewById(R.id.account_info_gender).performClick();
        choices = account.findViewById(R.id.dialog_plus_list);
        // Gender row 0 comes back as 1 in the result, the same one-above offset. The typed
        // nickname "Jo" is expected to be absent from the extras.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        ((EditText) account.findViewById(R.id.account_info_nickname)).setText("Jo");
        account.onBackPressed();
        Intent result = shadowOf(account).getResultIntent();
        assertEquals(1, result.getIntExtra("gender", 0));
        assertFalse(result.hasExtra("nickname"));

        // Starting from "2,7", tapping label 7 clears it and tapping label 4 adds it, so the
        // result is "2,4".
        Activity hobbies = runner.start(ProfileHobbyEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileHobbyEditActivity.class).putExtra("h_b", "2,7"));
        ((WrappedLabelLayout) hobbies.findViewById(R.id.profile_hobby_grid)).getChildAt(7).performClick();
        ((WrappedLabelLayout) hobbies.findViewById(R.id.profile_hobby_grid)).getChildAt(4).performClick();
        hobbies.onBackPressed();
        assertEquals("2,4", shadowOf(hobbies).getResultIntent().getStringExtra("h_b"));
    }
}
