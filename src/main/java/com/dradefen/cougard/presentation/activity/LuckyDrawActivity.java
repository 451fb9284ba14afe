/*
 * Shows a discounted subscription offer for the product id passed in the "_id" extra: the regular
 * price of one subscription beside the introductory price of the offered one, and a join button
 * that starts the subscription purchase through the app's billing helper. onCreate binds the views
 * and the legal links first, because loadInventory and renderJoinButton write into those views.
 * For the 20off product the button also counts down to an expiry time kept in shared preferences,
 * and the page closes when the countdown ends.
 */
package com.dradefen.cougard.presentation.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.SkuDetails;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.ClickableSpanListener;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;

import java.util.List;

public class LuckyDrawActivity extends BaseActivity {

    private TextView origPriceView;
    private TextView newPriceView;
    private TextView joinButton;
    private CountDownTimer luckyTimer;
    /**
     * Stops a second purchase call while one is under way. It is set on the first tap and cleared
     * in onPause, so the button works again once the activity has been paused and resumed.
     */
    private boolean isPurchasing;
    /**
     * Subscription id to buy. It also decides which discounted price loadInventory shows and
     * whether renderJoinButton starts a countdown; when the extra is absent it is null and neither
     * happens.
     */
    private String prodId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_draw);
        isPurchasing = false;

        prodId = getIntent().getStringExtra("_id");

        initView();
        initBottomTip();

        loadInventory();
        renderJoinButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPurchasing = false;
    }

    @Override
    public void onBackPressed() {
        finish();
        // The countdown's onFinish and the close view both come through here, so every exit
        // finishes with the same transition.
        setNextActivityTransition(10);
    }

    private void initView() {
        origPriceView = findViewById(R.id.lk_orig_price);
        newPriceView = findViewById(R.id.lk_new_price);
        joinButton = findViewById(R.id.lk_join_btn);
        origPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        joinButton.setOnClickListener(v -> {
            if (!isPurchasing) {
                // The request is made as a subscription (SUBS), the same type loadInventory reads
                // prices for; the flag is only raised after purchase() returns.
                CougarDApp.getBillingHelper().purchase(this, prodId, SkuType.SUBS);
                isPurchasing = true;
            }
        });
        findViewById(R.id.lk_close).setOnClickListener(v -> onBackPressed());
    }

    private void loadInventory() {
        // Reads whatever subscription details the billing helper already holds; if none are loaded
        // yet, both price views keep their layout text.
        List<SkuDetails> skuDetailsList = CougarDApp.getBillingHelper().getSkuDetails(SkuType.SUBS);
        if (!CommonUtil.empty(skuDetailsList)) {
            for (SkuDetails skuDetails : skuDetailsList) {
                switch (skuDetails.getSku()) {
                    case "cougard_vip_1":
                        origPriceView.setText(skuDetails.getPrice());
                        break;
                    // Discount rows fill the new price only when they match prodId, so
                    // "cougard_vip_10off" shows only the 10off introductory price, and any other
                    // id leaves the new price untouched.
                    case "cougard_vip_10off":
                        if ("cougard_vip_10off".equals(prodId)) {
                            newPriceView.setText(getString(R.string.today_only, skuDetails.getIntroductoryPrice()));
                        }
                        break;
                    case "cougard_vip_20off":
                        if ("cougard_vip_20off".equals(prodId)) {
                            newPriceView.setText(getString(R.string.today_only, skuDetails.getIntroductoryPrice()));
                        }
                        break;
                }
            }
        }
    }

    private void initBottomTip() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(getResources().getString(R.string.lk_bottom_tip));
        // The spans use fixed character offsets 380–385 and 390–397 into the string resource, so
        // they must move whenever that text or a translation changes, and a string shorter than
        // 397 characters makes setSpan throw. Each range gets a browser-opening click handler plus
        // underline, bold and grey styling.
        spannableString.setSpan(new ClickableSpanListener(v ->
                CommonUtil.openBrowser(LuckyDrawActivity.this, "https://www.app-site.example/terms.html")), 380, 385, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 380, 385, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 380, 385, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), 380, 385, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpanListener(v ->
                CommonUtil.openBrowser(LuckyDrawActivity.this, "https://www.app-site.example/policy.html")), 390, 397, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 390, 397, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 390, 397, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), 390, 397, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView bottomTipView = findViewById(R.id.lk_bottom_tip);
        bottomTipView.setText(spannableString);
        // Without LinkMovementMethod the clickable spans would still be drawn but would ignore
        // taps.
        bottomTipView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void renderJoinButton() {
        if ("cougard_vip_20off".equals(prodId)) {
            // The expiry is compared with System.currentTimeMillis, so it must be stored as epoch
            // milliseconds.
            long expiredTime = CougarDApp.getSharedPreferenceUtils().getLongData("flags", "lucky_expire_time");
            long timeDiff = expiredTime - System.currentTimeMillis();
            // only count down when less than one day is left
            if (timeDiff > 0 && timeDiff < 86400000L) {
                // Cancels any earlier timer so that repeated calls never leave two timers writing
                // to the button.
                if (luckyTimer != null) {
                    luckyTimer.cancel();
                }
                // Ticks once a second for the time left. For example, 90 minutes left gives
                // timeDiff 5,400,000 ms and about 5,400 label updates before onFinish closes the
                // page.
                luckyTimer = new CountDownTimer(timeDiff, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        joinButton.setText(getString(R.string.join_in, DateTimeUtil.formatDuration(millisUntilFinished)));
                    }

                    @Override
                    public void onFinish() {
                        onBackPressed();
                    }
                }.start();
            }
        }
    }
}
