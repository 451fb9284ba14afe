/*
 * Edits the descriptive attributes of a profile (height, weight, body type, eye and hair colour,
 * occupation, education, ethnicity, relationship, smoking, drinking, religion) and returns them as
 * Intent extras. onCreate loads a Profile from the "profile" extra or from the signed-in user.
 * initValues copies each value into an int field, and initView shows each one as text and wires
 * its row to onClick. A row opens either the height/weight selector or the shared list selector,
 * whose callback writes the field and refreshes its label. Back and the toolbar home button both
 * finish through saveAndFinish. The fields hold 1-based codes, and a value of 0 or less counts as
 * not set.
 */
package com.dradefen.cougard.presentation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;
import com.dradefen.cougard.presentation.view.dialog.ListDialog;
import com.dradefen.cougard.presentation.view.dialog.PopupMenuFactory;
import com.dradefen.cougard.tool.ProfileHelper;

public class ProfileBasicEditActivity extends ToolbarActivity implements View.OnClickListener{

    /**
     * Tags passed to showSingleSelector so its single callback knows which field and label to
     * update; they only need to differ from one another and are never sent or stored.
     */
    private static final int TYPE_BODY_TYPE = 2;
    private static final int TYPE_ETHNICITY = 3;
    private static final int TYPE_EYE_COLOR = 4;
    private static final int TYPE_HAIR_COLOR = 5;
    private static final int TYPE_OCCUPATION = 6;
    private static final int TYPE_EDUCATION = 7;
    private static final int TYPE_RELATIONSHIP = 8;
    private static final int TYPE_SMOKING = 9;
    private static final int TYPE_DRINKING = 10;
    private static final int TYPE_RELIGION = 11;

    /**
     * Height and weight are set together by the height/weight selector and shown in one label.
     */
    private int height;
    private int weight;
    /**
     * List-backed codes: a value n is entry n-1 of its string array, and 0 means nothing has been
     * chosen yet.
     */
    private int bodyType;
    private int eyeColor;
    private int hairColor;
    private int occupation;
    private int education;
    private int ethnicity;

    private int relationship;
    private int smoking;
    private int drinking;
    private int religion;



    /**
     * Each label is bound in initView and rewritten whenever its field changes.
     */
    private TextView heightWightView;
    private TextView bodyTypeView;
    private TextView eyeColorView;
    private TextView hairColorView;
    private TextView occupationView;
    private TextView educationView;
    private TextView ethnicityView;
    private TextView relationshipView;
    private TextView smokingView;
    private TextView drinkingView;
    private TextView religionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_basic_edit);
        toolbarId = R.id.main_toolbar;
        toolbarTitleId = R.id.toolbar_title;
        initToolbar(R.string.my_profile);

        Intent intent = getIntent();

        // With no profile passed in, the screen edits the signed-in user's own profile.
        Profile p = intent.getParcelableExtra("profile");
        if (p == null) {
            p = UserInfoHolder.getInstance().getProfile();
        }

        // initValues must run before initView, because initView reads the fields to build the
        // labels.
        initValues(p);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            saveAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    private void initValues(Profile profile) {
        height = profile.getHeight();
        weight = profile.getWeight();
        bodyType = profile.getBodyType();
        eyeColor = profile.getEyeColor();
        hairColor = profile.getHairColor();
        occupation = profile.getOccupation();
        education = profile.getEducation();
        ethnicity = profile.getEthnicity();
        relationship = profile.getRelationship();
        smoking = profile.getSmoking();
        drinking = profile.getDrinking();
        religion = profile.getReligion();
    }

    private void initView() {
        heightWightView = (TextView) findViewById(R.id.profile_edit_height_weight_text);
        // ProfileHelper formats both values into a single string for this one label.
        heightWightView.setText(ProfileHelper.getHeightWeightString(height, weight));

        bodyTypeView = (TextView) findViewById(R.id.profile_edit_body_type_text);
        bodyTypeView.setText(ProfileHelper.getBodyTypeText(bodyType));

        eyeColorView = (TextView) findViewById(R.id.profile_edit_eye_color_text);
        eyeColorView.setText(ProfileHelper.getEyeColorText(eyeColor));

        hairColorView = (TextView) findViewById(R.id.profile_edit_hair_color_text);
        hairColorView.setText(ProfileHelper.getHairColorText(hairColor));

        occupationView = (TextView) findViewById(R.id.profile_edit_occupation_text);
        occupationView.setText(ProfileHelper.getOccupationText(occupation));

        educationView = (TextView) findViewById(R.id.profile_edit_education_text);
        educationView.setText(ProfileHelper.getEducationText(education));

        ethnicityView = (TextView) findViewById(R.id.profile_edit_ethnicity_text);
        ethnicityView.setText(ProfileHelper.getEthnicityText(ethnicity));

        relationshipView = (TextView) findViewById(R.id.profile_edit_relationship_text);
        relationshipView.setText(ProfileHelper.getRelationshipText(relationship));

        smokingView = (TextView) findViewById(R.id.profile_edit_smoking_text);
        smokingView.setText(ProfileHelper.getSmokingText(smoking));

        drinkingView = (TextView) findViewById(R.id.profile_edit_drinking_text);
        drinkingView.setText(ProfileHelper.getDrinkingText(drinking));

        religionView = (TextView) findViewById(R.id.profile_edit_religion_text);
        religionView.setText(ProfileHelper.getReligionText(religion));

        // All rows share this activity as their listener, and onClick dispatches by view id.
        findViewById(R.id.profile_edit_height_weight).setOnClickListener(this);
        findViewById(R.id.profile_edit_body_type).setOnClickListener(this);
        findViewById(R.id.profile_edit_eye_color).setOnClickListener(this);
        findViewById(R.id.profile_edit_hair_color).setOnClickListener(this);
        findViewById(R.id.profile_edit_occupation).setOnClickListener(this);
        findViewById(R.id.profile_edit_education).setOnClickListener(this);
        findViewById(R.id.profile_edit_ethnicity).setOnClickListener(this);
        findViewById(R.id.profile_edit_relationship).setOnClickListener(this);
        findViewById(R.id.profile_edit_smoking).setOnClickListener(this);
        findViewById(R.id.profile_edit_drinking).setOnClickListener(this);
        findViewById(R.id.profile_edit_religion).setOnClickListener(this);

    }

    /**
     * Only positive values are added, so an attribute never chosen stays absent from the result
     * rather than being sent as 0. For example, smoking 0 with drinking 2 yields only a "drinking"
     * extra. RESULT_OK is set whether or not anything changed.
     */
    private void saveAndFinish() {

        Intent resultIntent = new Intent();
        if (height > 0) {
            resultIntent.putExtra("height", height);
        }
        if (weight > 0) {
            resultIntent.putExtra("weight", weight);
        }
        if (eyeColor > 0) {
            resultIntent.putExtra("eye_color", eyeColor);
        }
        if (hairColor > 0) {
            resultIntent.putExtra("hair_color", hairColor);
        }
        if (bodyType > 0) {
            resultIntent.putExtra("body_type", bodyType);
        }
        if(occupation > 0) {
            resultIntent.putExtra("occupation", occupation);
        }
        if(education > 0) {
            resultIntent.putExtra("education", education);
        }
        if(ethnicity > 0) {
            resultIntent.putExtra("ethnicity", ethnicity);
        }
        if(relationship > 0) {
            resultIntent.putExtra("relationship", relationship);
        }
        if(smoking > 0) {
            resultIntent.putExtra("smoking",smoking);
        }
        if(drinking > 0) {
            resultIntent.putExtra("drinking", drinking);
        }
        if(religion > 0) {
            resultIntent.putExtra("religion",religion);
        }
        setResult(Activity.RESULT_OK, resultIntent);

        finish();
        setNextActivityTransition(8);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profile_edit_height_weight:
                // Unset values open the selector at 160 and 66. These are only starting positions
                // and are not saved unless the user picks a value.
                showHeightWeightSelector(
                        height == 0 ? 160 :
                                height,
                        weight == 0 ? 66 :
                                weight);
                break;

            case R.id.profile_edit_body_type:
                // The current code is passed so the dialog can preselect the matching entry.
                showSingleSelector(R.array.body_type, TYPE_BODY_TYPE, bodyType);
                break;

            case R.id.profile_edit_eye_color:
                showSingleSelector(R.array.eye_color, TYPE_EYE_COLOR,
                        eyeColor);
                break;

            case R.id.profile_edit_hair_color:
                showSingleSelector(R.array.hair_color, TYPE_HAIR_COLOR, hairColor);
                break;

            case R.id.profile_edit_occupation:
                showSingleSelector(R.array.occupation_list, TYPE_OCCUPATION, occupation);
                break;

            case R.id.profile_edit_education:
                showSingleSelector(R.array.education_list, TYPE_EDUCATION, education);
                break;

            case R.id.profile_edit_ethnicity:
                showSingleSelector(R.array.ethnicity_list, TYPE_ETHNICITY, ethnicity);
                break;

            case R.id.profile_edit_relationship:
                showSingleSelector(R.array.relationship_status, TYPE_RELATIONSHIP, relationship);
                break;

            case R.id.profile_edit_smoking:
                showSingleSelector(R.array.smoking_list, TYPE_SMOKING, smoking);
                break;

            case R.id.profile_edit_drinking:
                showSingleSelector(R.array.drinking_list, TYPE_DRINKING, drinking);
                break;

            case R.id.profile_edit_religion:
                showSingleSelector(R.array.religion_list, TYPE_RELIGION, religion);
                break;

            default:
                break;

        }
    }

    /**
     * Shared list selector. currentIndex-1 turns the 1-based code into the position to preselect,
     * so code 3 preselects position 2 and an unset 0 passes -1. The click callback captures type,
     * adds 1 back to the picked position and writes the matching field, so picking position 0 for
     * eye colour stores 1.
     */
    private void showSingleSelector(int idArray, int type, int currentIndex) {
        ListDialog selector = PopupMenuFactory
                .createSingleSelectPopupMenu(this,
                        getResources().getStringArray(idArray), currentIndex-1);
        selector.setOnItemClickLister((parent, view1, position) -> {
            // type selects the field to write; an unknown type only dismisses the dialog.
            switch (type) {
                case TYPE_BODY_TYPE:
                    bodyType = position + 1;
                    bodyTypeView.setText(ProfileHelper.getBodyTypeText(bodyType));
                    break;
                case TYPE_ETHNICITY:
                    ethnicity = position + 1;
                    ethnicityView.setText(ProfileHelper.getEthnicityText(ethnicity));
                    break;
                case TYPE_EYE_COLOR:
                    eyeColor = position + 1;
                    eyeColorView.setText(ProfileHelper.getEyeColorText(eyeColor));
                    break;
                case TYPE_HAIR_COLOR:
                    hairColor = position + 1;
                    hairColorView.setText(ProfileHelper.getHairColorText(hairColor));
                    break;
                case TYPE_OCCUPATION:
                    occupation = position + 1;
                    occupationView.setText(ProfileHelper.getOccupationText(occupation));
                    break;
                case TYPE_EDUCATION:
                    education = position + 1;
                    educationView.setText(ProfileHelper.getEducationText(education));
                    break;
                case TYPE_RELATIONSHIP:
                    relationship = position + 1;
                    relationshipView.setText(ProfileHelper.getRelationshipText(relationship));
                    break;
                case TYPE_SMOKING:
                    smoking = position + 1;
                    smokingView.setText(ProfileHelper.getSmokingText(smoking));
                    break;
                case TYPE_DRINKING:
                    drinking = position + 1;
                    drinkingView.setText(ProfileHelper.getDrinkingText(drinking));
                    break;
                case TYPE_RELIGION:
                    religion = position + 1;
                    religionView.setText(ProfileHelper.getReligionText(religion));
                    break;
                default:
                    break;
            }
            // Runs after every branch, including default, so each pick closes the dialog.
            selector.dismiss();
        });
    }

    /**
     * The callback replaces both values at once and refreshes the combined label; nothing is
     * returned to the caller until saveAndFinish.
     */
    private void showHeightWeightSelector(int currentHeight, int currentWeight) {
        PopupMenuFactory.createHeightWeightSelector(this,
                currentHeight, currentWeight,
                (selectedHeight, selectedWeight) -> {
                    height = selectedHeight;
                    weight = selectedWeight;
                    heightWightView.setText(ProfileHelper.getHeightWeightString(
                            height, weight));
                });
    }
}
