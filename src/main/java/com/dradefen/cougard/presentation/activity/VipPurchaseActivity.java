/*
 * Shows a subscription purchase screen with one-, three- and six-month plans and starts a
 * subscription purchase for the selected plan through the app's billing helper. onCreate counts
 * the opening in shared preferences, binds views, registers with EventBus, then builds the terms
 * tip, fills prices from SKU details, renders the selection and starts the feature marquee.
 * renderPriceViews copies price text that loadInventory wrote, so those two calls must keep their
 * order. The purchase result comes back later as a PurchaseDoneEvent on the main thread, and
 * isPurchasing ignores repeat submit taps until the screen pauses.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.event.PurchaseDoneEvent;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.CenterCropVideoView;
import com.dradefen.cougard.presentation.view.ClickableSpanListener;
import com.dradefen.cougard.presentation.view.FontTextView;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.UiViewHelper;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipPurchaseActivity extends BaseActivity {

    @BindView(R.id.price_1_price_mo)
    TextView oneMonthPerPriceView;

    @BindView(R.id.price_1)
    View oneMonthPriceFrame;

    @BindView(R.id.price_1_title)
    FontTextView oneMonthTitleView;

    @BindView(R.id.price_1_price)
    FontTextView oneMonthPriceView;

    @BindView(R.id.price_3_price_mo)
    TextView threeMonthPerPriceView;

    @BindView(R.id.price_3)
    View threeMonthPriceFrame;

    @BindView(R.id.price_3_title)
    FontTextView threeMonthTitleView;

    @BindView(R.id.price_3_price)
    FontTextView threeMonthPriceView;

    @BindView(R.id.price_6_price_mo)
    TextView sixMonthPerPriceView;

    @BindView(R.id.price_6)
    View sixMonthPriceFrame;

    @BindView(R.id.price_6_title)
    FontTextView sixMonthTitleView;

    @BindView(R.id.price_6_price)
    FontTextView sixMonthPriceView;

    @BindView(R.id.vip_upgrade_tip)
    TextView bottomTipView;

    @BindView(R.id.vip_upgrade_submit_text)
    TextView submitButtonTextView;

    @BindView(R.id.vip_upgrade_f_marquee)
    HorizontalScrollView vipFeatureView;

    @BindView(R.id.vip_upgrade_f_inner)
    LinearLayout vipFeatureInnerView;

    @BindView(R.id.vip_bg_video)
    CenterCropVideoView bgVideoView;

    @BindView(R.id.vip_bg_light)
    View bgLightView;

    private Unbinder unbinder;

    /**
     * Drives the highlighted frame, the submit label and the product bought; it starts on the
     * three-month plan, so that column is selected before any tap.
     */
    private String selectedProductId = "cougard_vip_3"; // default

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content view and binding ButterKnife
        setContentView(R.layout.activity_vip_upgrade_new);
        // Reads the stored open count and writes it back plus one, so each onCreate, including
        // recreation after a configuration change, adds one.
        CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "open_vip_count", CougarDApp.getSharedPreferenceUtils().getIntData("flags", "open_vip_count") + 1);
        UiViewHelper.setFullTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, true);
        // Binding has to precede every render call below, since they all write to the injected
        // view fields.
        unbinder = ButterKnife.bind(this);
        // EventBus throws if the same subscriber registers twice, so the check keeps registration
        // to once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        renderBottomTips();
        // Must run before renderPriceViews, which builds the submit label from the selected plan's
        // price text.
        loadInventory();
        renderPriceViews();
        initVipFeatureMarqueeView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinding sets every bound view field to null, which is why the timer task and video
        // code test views for null.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the guard so submit works again after the billing screen covers this one and the
        // user returns.
        isPurchasing = false;

        // Playback stops whenever the screen is hidden; onResume sets up and starts the video
        // again.
        if (bgVideoView != null && bgVideoView.isPlaying()) {
            bgVideoView.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bgVideoView != null) {
            // Posting defers setup until the view's message queue runs, after attachment; each
            // resume reloads the raw resource and prepares it again.
            bgVideoView.post(this::initBgVideo);
        }
    }

    /**
     * Plan taps only change the selection and redraw; nothing is bought until submit is tapped.
     */
    @OnClick(R.id.price_1)
    void onOneMonthSelect() {
        selectedProductId = "cougard_vip_1";
        renderPriceViews();
    }

    @OnClick(R.id.price_3)
    void onThreeMonthSelect() {
        selectedProductId = "cougard_vip_3";
        renderPriceViews();
    }

    @OnClick(R.id.price_6)
    void onSixMonthSelect() {
        selectedProductId = "cougard_vip_6";
        renderPriceViews();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: a confirmation dialog appears, the cancel button finishes
        // the screen, and the close button only dismisses the dialog and stays.
        DialogFactory.showCenterDialog(this, R.layout.dialog_vip_close_tip, 28, (dialog, view) -> {
            switch (view.getId()) {
                case R.id.dlg_vip_close_cancel:
                    dialog.dismiss();
                    finish();
                    setNextActivityTransition(10);
                    break;
                case R.id.dlg_vip_close_btn:
                    dialog.dismiss();
                    break;
            }
        });
    }

    private boolean isPurchasing = false;

    @OnClick(R.id.vip_upgrade_submit)
    void onSubmit() {
        // The flag stays true until onPause, so a second tap while the billing flow is opening
        // launches nothing.
        if (!isPurchasing) {
            CougarDApp.getBillingHelper().purchase(this, selectedProductId, BillingClient.SkuType.SUBS);
            isPurchasing = true;
        }
    }

    @OnClick(R.id.vip_upgrade_unlock_view_all)
    void onViewAllVipFeatures() {
        DialogFactory.showCenterDialog(this, R.layout.dialog_vip_features, 28, (dialog, view) -> {
            if (view.getId() == R.id.dlg_vip_f_close) {
                dialog.dismiss();
            }
        });
    }

    @OnClick(R.id.vip_upgrade_close)
    void onClose() {
        // Close goes through the same leave confirmation as the back key.
        onBackPressed();
    }

    /**
     * Results for other SKU types are ignored. On success, the success dialog's callback calls
     * onBackPressed, which shows the leave confirmation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseDone(PurchaseDoneEvent event) {
        if (BillingClient.SkuType.SUBS.equals(event.skuType)) {
            if (event.isSuccess) {
                DialogFactory.showVipSuccessDialog(this, this::onBackPressed);
            } else {
                // A failure shows the event's message under an empty title, with an OK button
                // whose handler does nothing beyond the dialog's own dismissal.
                DialogFactory.showCustomAlertDialog(this, "",
                        event.message, false,
                        R.string.ok, (DialogInterface.OnClickListener) (dialog, which) -> {
                        },
                        0, null);
            }
        }
    }

    /**
     * Reads subscription SKU details from the billing helper; if CommonUtil reports the list
     * empty, the labels keep their layout text, and any SKU other than the three plan ids falls
     * through the switch.
     */
    private void loadInventory() {
        List<SkuDetails> skuDetails = CougarDApp.getBillingHelper().getSkuDetails(BillingClient.SkuType.SUBS);
        if (!CommonUtil.empty(skuDetails)) {
            for (SkuDetails skuDetail: skuDetails) {
                String skuId = skuDetail.getSku();
                switch (skuId) {
                    case "cougard_vip_1":
                        oneMonthPriceView.setText(skuDetail.getPrice());
                        // Each plan shows the store's formatted total plus a per-month value:
                        // price micros divided by one million times the plan's month count,
                        // prefixed by the currency code.
                        oneMonthPerPriceView.setText(getString(R.string.price_per_month, skuDetail.getPriceCurrencyCode() + CommonUtil.formatPrice(skuDetail.getPriceAmountMicros() / 1000000f)));
                        break;

                    case "cougard_vip_3":
                        threeMonthPriceView.setText(skuDetail.getPrice());
                        // For example, 29,970,000 micros over 3,000,000 gives 9.99 per month
                        // before CommonUtil formats it.
                        threeMonthPerPriceView.setText(getString(R.string.price_per_month, skuDetail.getPriceCurrencyCode() + CommonUtil.formatPrice(skuDetail.getPriceAmountMicros() / 3000000f)));
                        break;

                    case "cougard_vip_6":
                        sixMonthPriceView.setText(skuDetail.getPrice());
                        sixMonthPerPriceView.setText(getString(R.string.price_per_month, skuDetail.getPriceCurrencyCode() + CommonUtil.formatPrice(skuDetail.getPriceAmountMicros() / 6000000f)));
                        break;
                }
            }
        }
    }

    private void renderBottomTips() {
        SpannableStringBuilder sb =
                new SpannableStringBuilder(getResources().getString(R.string.billing_tip));
        // the terms link sits at a fixed range of the billing tip text
        ClickableSpan terms = new ClickableSpanListener(v -> {
            CommonUtil.openBrowser(VipPurchaseActivity.this, "https://www.datingapp.example/terms.html");
        });
        // All four spans share the hard-coded character range 258 to 267, so link, underline, bold
        // and gray cover the same text; the tip string in every locale must be at least 267
        // characters or setSpan throws.
        sb.setSpan(terms, 258, 267, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new UnderlineSpan(), 258, 267, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 258, 267, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), 258, 267, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomTipView.setText(sb);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        bottomTipView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Bolds the selected plan's title and price on a selected background while the other two get a
     * transparent background and normal font, then sets the submit label and slides the highlight
     * under the selected column.
     */
    private void renderPriceViews() {
        oneMonthPriceFrame.setBackgroundResource("cougard_vip_1".equals(selectedProductId) ? R.drawable.bg_price_item_sel : R.drawable.layout_trans);
        oneMonthPriceView.setCustomFont("cougard_vip_1".equals(selectedProductId) ? "cougard_bold" : "cougard_nor");
        oneMonthTitleView.setCustomFont("cougard_vip_1".equals(selectedProductId) ? "cougard_bold" : "cougard_nor");
        threeMonthPriceFrame.setBackgroundResource("cougard_vip_3".equals(selectedProductId) ? R.drawable.bg_price_item_sel : R.drawable.layout_trans);
        threeMonthPriceView.setCustomFont("cougard_vip_3".equals(selectedProductId) ? "cougard_bold" : "cougard_nor");
        threeMonthTitleView.setCustomFont("cougard_vip_3".equals(selectedProductId) ? "cougard_bold" : "cougard_nor");
        sixMonthPriceFrame.setBackgroundResource("cougard_vip_6".equals(selectedProductId) ? R.drawable.bg_price_item_sel : R.drawable.layout_trans);
        sixMonthPriceView.setCustomFont("cougard_vip_6".equals(selectedProductId) ? "cougard_bold" : "cougard_nor");
        sixMonthTitleView.setCustomFont("cougard_vip_6".equals(selectedProductId) ? "cougard_bold" : "cougard_nor");
        // Any id outside the three plans leaves the submit label unchanged.
        switch (selectedProductId) {
            case "cougard_vip_1":
                submitButtonTextView.setText(getString(R.string.price_total_1, oneMonthPriceView.getText()));
                break;

            case "cougard_vip_3":
                submitButtonTextView.setText(getString(R.string.price_total_3, threeMonthPriceView.getText()));
                break;

            case "cougard_vip_6":
                submitButtonTextView.setText(getString(R.string.price_total_6, sixMonthPriceView.getText()));
                break;
        }

        // bg-light translate x effect
        int screenWidth = UiViewHelper.getScreenWidth(this);
        // Three equal columns fill the width left after 30dp on each side, and moving one column
        // shifts by one width plus the 5dp gap on each side; if dip2px(60) is 180 and dip2px(10)
        // is 30 on a 1080px screen, each item is (1080-180)/3 = 300px and the light moves -330, 0
        // or +330px.
        int priceItemWidth = (screenWidth - CommonUtil.dip2px(30 * 2)) / 3;
        int spaceWidth = CommonUtil.dip2px(5 * 2);
        // The three-month plan uses zero offset, so the light's laid-out position is the middle
        // column.
        float translateX = "cougard_vip_1".equals(selectedProductId) ? -(priceItemWidth + spaceWidth) :
                "cougard_vip_6".equals(selectedProductId) ? (priceItemWidth + spaceWidth) : 0;
        bgLightView.setTranslationX(translateX);
    }

    /**
     * Scroll offset from the previous timer tick; equality with the new offset means the scroll
     * did not move.
     */
    private int vipFeatureScrollX;
    private void initVipFeatureMarqueeView() {
        vipFeatureInnerView.addView(LayoutInflater.from(this).inflate(R.layout.layout_vip_feature_marquee, null));
        // The Timer ticks every 50ms from time zero on its own thread, scrolling 2px per tick,
        // about 40px per second. When a tick leaves the offset unchanged, another copy of the
        // marquee layout is appended on the UI thread so the content keeps extending.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // After unbind this field is null, so the check stops the task from touching views
                // once the activity is destroyed.
                if (vipFeatureView != null) {
                    vipFeatureView.scrollBy(2, 0);
                    if (vipFeatureScrollX == vipFeatureView.getScrollX()) { // reached the end, append another copy to keep scrolling
                        runOnUiThread(() -> vipFeatureInnerView.addView(LayoutInflater.from(VipPurchaseActivity.this).inflate(R.layout.layout_vip_feature_marquee, null)));
                    }

                    vipFeatureScrollX = vipFeatureView.getScrollX();

                    Log.i("VipPage", "feature scroll x: " + vipFeatureScrollX);
                }
            }
        }, 0, 50);
    }

    /**
     * Picks the female or male video from the current profile, mutes and loops it, and starts
     * playback only in the prepare callback once the player is ready; an IOException leaves the
     * background without video and reports nothing.
     */
    private void initBgVideo() {
        if (bgVideoView != null) {
            try {
                boolean isFemale = UserInfoHolder.getMyProfile().isFemale();
                int videoResId = isFemale ? R.raw.vip_for_female : R.raw.vip_for_male;
                bgVideoView.setRawData(videoResId);
                bgVideoView.setVolume(0, 0);
                bgVideoView.setLooping(true);
                bgVideoView.prepare(mp -> {
                    bgVideoView.start();
                });

            } catch (IOException e) {
            }
        }
    }
}
