/*
 * Lets the user edit one stored search filter, chosen by the "type" intent extra, on a cloned
 * working copy, and writes that copy back to UserInfoHolder only when Done is pressed. onCreate
 * clones the filter, then initView binds the views and draws the current values. Each control
 * handler changes newFilter first and then redraws only its own part of the screen. VIP status
 * decides whether the distance bar can be dragged and whether the location picker opens. An
 * EventBus VIP-change event redraws the VIP-dependent views.
 */
package com.dradefen.cougard.presentation.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.LocationNode;
import com.dradefen.cougard.bean.SearchFilter;
import com.dradefen.cougard.event.VipStatusChangeEvent;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.DoubleSeekBar;
import com.dradefen.cougard.presentation.view.dialog.PopupMenuFactory;
import com.dradefen.cougard.tool.ProfileHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFilterActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Key that selects which stored filter is edited and saved; the value "search_preference" also
     * makes the distance controls visible.
     */
    private String filterType;
    /**
     * Working copy of the stored filter; closing or going back drops its edits, because only the
     * Done button stores it.
     */
    private SearchFilter newFilter;

    private TextView allGenderButton;
    private TextView femaleButton;
    private TextView maleButton;
    private DoubleSeekBar ageRangeSeekbar;
    private SeekBar distanceSeekbar;
    private TextView ageRangeText;
    private TextView distanceText;
    private TextView locationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_filter);

        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        filterType = getIntent().getStringExtra("type");
        // Cloning keeps the stored filter unchanged until Done, so cancelling needs no undo.
        newFilter = UserInfoHolder.getInstance().getSearchFilter(filterType).clone();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN thread mode is needed because renderVipStatus changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(VipStatusChangeEvent event) {
        renderVipStatus();
    }

    /**
     * Runs again from the reset button, so every view lookup, listener and rendered value is
     * rebuilt from the current newFilter.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        allGenderButton = findViewById(R.id.search_filter_gender_all);
        allGenderButton.setOnClickListener(this);
        femaleButton = findViewById(R.id.search_filter_gender_female);
        femaleButton.setOnClickListener(this);
        maleButton = findViewById(R.id.search_filter_gender_male);
        maleButton.setOnClickListener(this);

        distanceSeekbar = findViewById(R.id.search_filter_distance_seekbar);
        distanceText = findViewById(R.id.search_filter_distance_text);
        locationText = findViewById(R.id.search_filter_location_text);
        ageRangeText = findViewById(R.id.search_filter_age_range_text);

        // For any filter type other than "search_preference", the distance row and bar are hidden,
        // but newFilter still keeps its distance value.
        findViewById(R.id.search_filter_distance_fr).setVisibility(
                "search_preference".equals(filterType) ? View.VISIBLE : View.GONE);
        distanceSeekbar.setVisibility(
                ("search_preference".equals(filterType)
                        ? View.VISIBLE : View.GONE));
        distanceSeekbar.setOnSeekBarChangeListener(this);
        // The listener is attached first, so a change in progress calls onProgressChanged, which
        // writes the same value back and draws the distance label.
        distanceSeekbar.setProgress(newFilter.getDistance());

        ageRangeSeekbar = findViewById(R.id.search_filter_age_seekbar);
        // Thumbs start at the filter's ages; the listener below writes each drag straight into
        // newFilter and refreshes the label.
        ageRangeSeekbar.setStartingMinMax(newFilter.getMinAge(), newFilter.getMaxAge());
        ageRangeSeekbar.setRangeSliderListener(new DoubleSeekBar.RangeSliderListener() {
            @Override
            public void onMinChanged(int newMin) {
                newFilter.setMinAge(newMin);
                renderAgeRange();
            }

            @Override
            public void onMaxChanged(int newMax) {
                newFilter.setMaxAge(newMax);
                renderAgeRange();
            }
        });

        renderGenderOptions();
        renderAgeRange();
        renderLocationView();

        findViewById(R.id.search_filter_location).setOnClickListener(this);
        findViewById(R.id.search_filter_close).setOnClickListener(this);
        findViewById(R.id.search_filter_reset_button).setOnClickListener(this);
        findViewById(R.id.search_filter_done_button).setOnClickListener(this);

        renderVipStatus();
        SearchFilterActivity activity = this;
        findViewById(R.id.search_filter_upgrade)
                .setOnClickListener(v -> activity.startNextActivity(activity, VipUpgradeActivity.class));
        // Non-VIP users cannot drag the distance bar. This listener is installed only when the
        // view is set up; renderVipStatus removes it once the user becomes VIP.
        if (!UserInfoHolder.getInstance().getProfile().isVip()) {
            // Returning true consumes every touch, so the bar never moves for non-VIP users; only
            // ACTION_DOWN opens the upgrade page, which stops one gesture from opening it several
            // times.
            distanceSeekbar.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(activity, VipUpgradeActivity.class);
                    intent.putExtra("init_page", 2);
                    activity.startNextActivity(intent);
                }
                return true;
            });
        }
    }

    /**
     * Called from initView and on VIP-change events. It only removes the touch blocker and never
     * installs it, so a change from VIP to non-VIP leaves the bar draggable until initView runs
     * again.
     */
    private void renderVipStatus() {
        findViewById(R.id.search_filter_vip_intro)
                .setVisibility(UserInfoHolder.getInstance().getProfile().isVip() ? View.GONE : View.VISIBLE);
        findViewById(R.id.search_filter_upgrade)
                .setVisibility(UserInfoHolder.getInstance().getProfile().isVip() ? View.GONE : View.VISIBLE);
        if (UserInfoHolder.getInstance().getProfile().isVip()) {
            distanceSeekbar.setOnTouchListener(null);
        }
    }

    private void renderAgeRange() {
        // Label uses both ends of the range; min 18 and max 30 show "18 - 30".
        ageRangeText.setText(newFilter.getMinAge() + " - " + newFilter.getMaxAge());
    }

    private void setButtonSelected(TextView tev) {
        tev.setTextColor(Color.WHITE);
        tev.setBackgroundResource(R.drawable.layout_border_reply_cc10_solid);
    }

    private void setButtonUnselected(TextView tev) {
        tev.setTextColor(getResources().getColor(R.color.black_333333));
        tev.setBackgroundResource(R.drawable.layout_border_grey_cc10);
    }

    private void renderLocationView() {
        locationText.setText(ProfileHelper.getLocationDescription(
                newFilter.getCountry(), newFilter.getArea(), newFilter.getCity()));

        // Add this to enable marquee effect
        locationText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        locationText.setSelected(true);
        locationText.setFocusable(true);
        locationText.setFocusableInTouchMode(true);
    }

    private void renderGenderOptions() {
        // Gender codes are 1 male, 2 female, 3 all, matching onClick; any other value leaves the
        // three buttons styled as they were.
        switch (newFilter.getGender()) {
            case 1:
                setButtonUnselected(allGenderButton);
                setButtonUnselected(femaleButton);
                setButtonSelected(maleButton);
                break;
            case 2:
                setButtonUnselected(allGenderButton);
                setButtonSelected(femaleButton);
                setButtonUnselected(maleButton);
                break;
            case 3:
                setButtonSelected(allGenderButton);
                setButtonUnselected(femaleButton);
                setButtonUnselected(maleButton);
                break;
        }
    }

    /**
     * The value 100 gets a "+" suffix, so 100 shows "100+(km)" and 45 shows "45(km)".
     */
    private void renderDistance(int distance) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(distance);
        if (distance == 100) {
            stringBuffer.append("+");
        }
        stringBuffer.append("(km)");

        distanceText.setText(stringBuffer.toString());
    }

    @Override
    public void onClick(View view) {
        SearchFilterActivity activity = this;
        switch (view.getId()) {
            case R.id.search_filter_gender_all:
                newFilter.setGender(3);
                renderGenderOptions();
                break;
            case R.id.search_filter_gender_female:
                newFilter.setGender(2);
                renderGenderOptions();
                break;
            case R.id.search_filter_gender_male:
                newFilter.setGender(1);
                renderGenderOptions();
                break;
            // VIP users get a location popup whose callback stores country, area and city together
            // and redraws the label; non-VIP users are sent to the upgrade page.
            case R.id.search_filter_location:
                if (UserInfoHolder.getInstance().getProfile().isVip()) {
                    PopupMenuFactory.createLocationSelector(this,
                            newFilter.getCountry(), newFilter.getArea(), newFilter.getCity(),
                            (LocationNode country, LocationNode area, LocationNode city) -> {
                                activity.newFilter.setCountry(country);
                                activity.newFilter.setArea(area);
                                activity.newFilter.setCity(city);
                                activity.renderLocationView();
                            });
                } else {
                    startNextActivity(this, VipUpgradeActivity.class);
                }

                break;
            case R.id.search_filter_close:
                onBackPressed();
                break;
            case R.id.search_filter_reset_button:
                // After clearing, initView rebuilds the whole screen from the cleared values
                // rather than each part being redrawn on its own.
                newFilter.clear();
                initView();
                break;
            case R.id.search_filter_done_button:
                // This is the only place the stored filter is updated; the working object itself
                // is handed over together with its edits.
                UserInfoHolder.getInstance().setSearchFilter(filterType, newFilter);

                // RESULT_OK tells the caller the filter was saved; closing through back sets no
                // result here.
                setResult(RESULT_OK);
                finishAndBack();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        newFilter.setVerified(checked);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.setNextActivityTransition(3);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        newFilter.setDistance(progress);
        renderDistance(progress);
    }

    /**
     * Only progress changes matter, so the start of a drag needs no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The value is already stored in onProgressChanged, so nothing is done when a drag ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
