/*
 * These Robolectric tests build Profile objects by hand and check two ProfileHelper results. One
 * is the completeness score, which weighs each filled item and stops at 100. The other is
 * isProfileChange, which compares a held profile with an edited clone.
 */
package com.dradefen.cougard.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradefen.cougard.bean.LocationNode;
import com.dradefen.cougard.bean.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileHelperTest {

    @Test
    public void completenessWeighsEachFilledItemAndStopsAt100() {
        Profile profile = new Profile();
        profile.nickname = "Anna";
        profile.birthday = "1980-05-20";
        profile.headImage = "a.jpg";
        profile.addPublicPhoto("p1.jpg");
        profile.addPublicPhoto("p2.jpg");
        profile.figure = 2;
        profile.hobbies = "1,4";
        profile.height = -1;
        // 3 + 3 + 10 + 2 x 4 + 4 + 6; an unset or negative number counts nothing
        assertEquals(34, ProfileHelper.getCompleteRatio(profile));

        profile.voiceIntro = "v.amr";
        profile.aboutMe = "Hi";
        profile.country = new LocationNode("5", "United States", null);
        profile.height = 170;
        profile.work = profile.position = profile.income = profile.newRelationship = profile.intention = profile.smoke = profile.drink = 1;
        profile.matchHobbies = "2";
        profile.matchPersonality = "3";
        // These four photos bring the public photos to six.
        for (int i = 3; i <= 6; i++) {
            profile.addPublicPhoto("p" + i + ".jpg");
        }
        assertEquals(100, ProfileHelper.getCompleteRatio(profile));
    }

    @Test
    public void onlyItemsThatAreSavedTogetherCountAsAChange() {
        Profile held = new Profile();
        held.nickname = "Anna";
        // The clone is the edited copy, so held stays as the baseline for the comparison.
        Profile edited = held.clone();
        edited.headImage = "new.jpg";
        edited.addPublicPhoto("p.jpg");
        // A new head image and an added public photo alone leave isProfileChange false.
        assertFalse(ProfileHelper.isProfileChange(held, edited));
        edited.figure = 3;
        // Changing figure, which the clone shared with held, makes it report a change.
        assertTrue(ProfileHelper.isProfileChange(held, edited));
        edited = held.clone();
        // Starting again from a fresh clone, a new city on its own also counts as a change.
        edited.setCity(new LocationNode("7", "Toronto", "4"));
        assertTrue(ProfileHelper.isProfileChange(held, edited));
    }
}
