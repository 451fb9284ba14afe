/*
 * Lets the user edit the nickname, birthday and gender of a profile and hands the edits back to
 * the caller as a result Intent. onCreate takes the profile from the "profile" extra, or falls
 * back to the signed-in user's profile. It copies birthday and gender into fields and fills the
 * views. The date and gender dialogs update those fields and their labels. Leaving by Back or by
 * the toolbar home button goes through saveAndFinish, which always returns RESULT_OK.
 */
package com.dradefen.cougard.presentation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;
import com.dradefen.cougard.presentation.view.dialog.ListDialog;
import com.dradefen.cougard.presentation.view.dialog.PopupMenuFactory;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.ProfileHelper;

public class AccountInfoEditActivity extends ToolbarActivity implements View.OnClickListener{

    /**
     * Kept in DateTimeUtil.stdSdf form; only the label is converted to sdfOut.
     */
    private String birthday;
    /**
     * A 1-based code: list position 0 maps to gender 1.
     */
    private int gender;

    private EditText nickInput;
    private TextView birthdayView;
    private TextView genderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_edit);
        // Both ids must be set before initToolbar runs.
        toolbarId = R.id.main_toolbar;
        toolbarTitleId = R.id.toolbar_title;
        initToolbar(R.string.my_account_information);

        Intent intent = getIntent();

        Profile profile = intent.getParcelableExtra("profile");
        if (profile == null) {
            profile = UserInfoHolder.getInstance().getProfile();
        }

        birthday = profile.getBirthday();
        gender = profile.getGender();

        initView(profile);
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

    private void initView(Profile profile) {
        nickInput = (EditText) findViewById(R.id.account_info_nickname);
        nickInput.setText(profile.getNickname());
        birthdayView = (TextView) findViewById(R.id.account_info_birthday_text);
        birthdayView.setText(DateTimeUtil.timeFormat(birthday,
                DateTimeUtil.stdSdf, DateTimeUtil.sdfOut));

        genderView = (TextView) findViewById(R.id.account_info_gender_text);
        genderView.setText(ProfileHelper.getSexualityText(gender));

        TextView emailText = (TextView) findViewById(R.id.account_info_email);
        // The email comes from the auth token rather than from the edited profile, and it cannot
        // be edited here.
        emailText.setText(CougarDApp.getAuthenManager().getAuthToken().getEmail());

        findViewById(R.id.change_email_link).setOnClickListener(this);

        findViewById(R.id.account_info_birthday).setOnClickListener(this);
        findViewById(R.id.account_info_gender).setOnClickListener(this);
    }

    /**
     * Birthday and gender are always put into the result, even when unchanged.
     */
    private void saveAndFinish() {

        Intent resultIntent = new Intent();
        resultIntent.putExtra("birthday",birthday);
        resultIntent.putExtra("gender", gender);

        String nickname = nickInput.getText().toString();
        // Only a nickname of three or more characters is returned: "Ann" is sent, while "Al" is
        // left out of the result.
        if (nickname != null && nickname.length() > 2) {
            resultIntent.putExtra("nickname", nickname);
        }
        setResult(Activity.RESULT_OK, resultIntent);

        finish();
        setNextActivityTransition(8);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.account_info_birthday:

                AccountInfoEditActivity activity = this;
                // The selector opens on the current birthday; the chosen value is stored as given
                // and then reformatted for the label.
                PopupMenuFactory.createDateSelector(activity,
                        birthday,
                        selectedItem -> {
                            birthday = selectedItem;
                            birthdayView.setText(DateTimeUtil.timeFormat(
                                    birthday, DateTimeUtil.stdSdf,
                                    DateTimeUtil.sdfOut));
                        });
                break;

            case R.id.account_info_gender:

                // gender-1 turns the stored code into the list position to preselect: gender 2
                // preselects position 1, and an unset gender of 0 passes -1.
                ListDialog selector = PopupMenuFactory.createSingleSelectPopupMenu(this,
                        getResources().getStringArray(R.array.gender_option), gender-1);
                selector.setOnItemClickLister((parent, view1, position) -> {

                    // Reverses the preselect mapping, so position 1 stores gender 2; the dialog is
                    // dismissed after each pick.
                    gender = position + 1;
                    genderView.setText(ProfileHelper.getSexualityText(gender));
                    selector.dismiss();
                });
                break;

            default:
                break;

        }
    }
}
