/*
 * Starts ProfileItemEditActivity directly from an Intent carrying a Profile and a start index,
 * then steps it with list picks and the next button, idling the main looper after each. Results
 * are read in one of two ways: from the "user" Profile in the result Intent once the last step
 * finishes, or from the activity's profile store partway through. Each test starts from
 * filledProfile, so every item is already set unless the test clears it.
 */
package com.dradefen.cougard.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.LocationNode;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.tool.DateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The item editors of the profile wizard and the values they store. */
@RunWith(RobolectricTestRunner.class)
public class ProfileItemEditActivityTest {

    @Test
    public void nextSkipsTheSetItemsAndTheLastStepReturnsTheProfile() {
        Profile profile = filledProfile();
        profile.drink = 0;
        profile.hobbies = null;
        // Starting at index 9 shows the smoking question. After it, next skips filled items and
        // stops only at drink (0) and hobbies (null).
        Activity wizard = start(profile, 9);

        // Row 0 gives smoke 1, row 2 gives drink 3, and rows 0 and 3 of hobbies give "1,4": each
        // stored value is the row position plus one.
        pick(wizard, 0);
        next(wizard);
        assertTrue(text(wizard).startsWith("Do you drink?"));
        pick(wizard, 2);
        next(wizard);
        assertTrue(text(wizard).startsWith("Your hobbies"));
        pick(wizard, 0);
        pick(wizard, 3);
        next(wizard);

        assertTrue(wizard.isFinishing());
        Profile result = shadowOf(wizard).getResultIntent().getParcelableExtra("user");
        assertEquals(1, result.smoke);
        assertEquals(3, result.drink);
        assertEquals("1,4", result.hobbies);
    }

    @Test
    public void multiChoiceKeepsTheNewestUpToItsLimit() {
        Profile profile = filledProfile();
        profile.matchPersonality = "1";
        Activity wizard = start(profile, 8);
        // Traced from {1}: rows 2 and 4 add 3 and 5; row 5 adds 6 and drops the oldest, 1; row 2
        // again removes 3; row 6 adds 7. That gives 5,6,7 at the limit of three.
        pick(wizard, 2);
        pick(wizard, 4);
        pick(wizard, 5);
        pick(wizard, 2);
        pick(wizard, 6);
        assertTrue(text(wizard).endsWith("(3/3)"));
        next(wizard);
        assertEquals("5,6,7", ((Profile) shadowOf(wizard).getResultIntent().getParcelableExtra("user")).matchPersonality);
    }

    @Test
    public void heightIsStoredInCmAndABirthdayStaysBetween18And99() {
        Profile profile = filledProfile();
        Activity wizard = start(profile, 0);
        pick(wizard, 20);
        assertEquals(172, ((ProfileItemEditActivity) wizard).getProfileStore().height);

        // A birthday only ten years back lies outside the range the picker allows.
        profile.birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(DateTimeUtil.getAgeYear(10));
        wizard = start(profile, 12);
        NumberPicker year = (NumberPicker) ((ViewGroup) wizard.findViewById(R.id.birth_picker)).getChildAt(2);
        // The year picker spans 82 years, max minus 81, which matches ages 18 to 99.
        assertEquals(year.getMaxValue() - 81, year.getMinValue());
        // Next with the too-young date stores the date eighteen years back, the nearest allowed
        // age.
        next(wizard);
        String birthday = ((ProfileItemEditActivity) wizard).getProfileStore().birthday;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(DateTimeUtil.getAgeYear(18)), birthday);
    }

    private static Profile filledProfile() {
        Profile profile = new Profile();
        profile.nickname = "Anna";
        profile.birthday = "1980-05-20";
        profile.aboutMe = "Hi";
        profile.country = new LocationNode("5", "United States", null);
        profile.height = 170;
        // Chained assignment sets all six of these items to 1 in one statement.
        profile.figure = profile.work = profile.position = profile.income = profile.newRelationship = profile.intention = 1;
        profile.smoke = profile.drink = 1;
        profile.matchHobbies = "2";
        profile.matchPersonality = "3";
        profile.hobbies = "1";
        return profile;
    }

    private static Activity start(Profile profile, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileItemEditActivity.class)
                .putExtra("user", profile).putExtra("start_index", index);
        Activity wizard = Robolectric.buildActivity(ProfileItemEditActivity.class, intent).setup().get();
        // Idling runs posted work, so the starting step is shown before the test reads it.
        ShadowLooper.idleMainLooper();
        return wizard;
    }

    private static void pick(Activity wizard, int position) {
        ListView list = wizard.findViewById(R.id.value_list);
        list.performItemClick(list.getChildAt(0), position, position);
    }

    private static void next(Activity wizard) {
        wizard.findViewById(R.id.next_btn).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity wizard) {
        return ((TextView) wizard.findViewById(R.id.title)).getText().toString();
    }
}
