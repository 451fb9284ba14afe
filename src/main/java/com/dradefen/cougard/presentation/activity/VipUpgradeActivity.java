/*
 * Shows a subscription upsell screen made of three plan tiles, an auto-advancing intro carousel
 * and a footer with two tappable links. onCreate registers with EventBus and then calls initView,
 * which wires clicks and renders the default six-month selection. It then calls initIntroPager,
 * which builds eight pages, and loadInventory, which fills prices from the billing helper's SKU
 * details. Tapping a tile sets selectedProductId and curSubRequestId together, and
 * renderPriceViews restyles every tile from curSubRequestId alone. Submit starts a subscription
 * purchase for selectedProductId, and the result comes back as a PurchaseDoneEvent on the main
 * thread and is shown in a dialog.
 */
package com.dradefen.cougard.presentation.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.event.PurchaseDoneEvent;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.photo.ImageLoaderHelper;
import com.dradefen.cougard.presentation.view.CircleIndicator;
import com.dradefen.cougard.presentation.view.FontTextView;
import com.dradefen.cougard.presentation.view.SimpleViewPager;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.UiViewHelper;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipUpgradeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Delay of 5000 ms (1000 * 5) between a page being selected and the carousel moving on by
     * itself.
     */
    private static final long SCROLL_DELAY = 1000 * 5;
    /**
     * Carousel pages in display order. getCount and the auto-advance modulo both read its size, so
     * it is filled before the adapter is set.
     */
    List<View> mViews = new ArrayList<>();
    /**
     * Index of the carousel page last selected. The auto-advance task increments it and wraps it
     * to the page count.
     */
    int curGuideIndex = 0;
    private TextView oneMonthNumView, threeMonthNumView, sixMonthNumView;
    private FontTextView oneMonthPriceView, threeMonthPriceView, sixMonthPriceView;
    private TextView oneMonthTextView, threeMonthTextView, sixMonthTextView;
    private View mostPopularView, bestValueView, oneMonthFrame, threeMonthFrame, sixMonthFrame;
    private View sixMonthSaveView, threeMonthSaveView;
    /**
     * The defaults match the six-month tile, so the first render highlights it. The two fields
     * change only as a pair, because purchase reads the product id while rendering reads the
     * request id.
     */
    private String selectedProductId = "cougard_vip_6";
    private int curSubRequestId = 8001;
    private int initIntroPage;
    /**
     * Blocks repeated submit taps from opening a second purchase flow. onPause clears it, so
     * coming back from the billing UI allows another attempt.
     */
    private boolean isPurchasing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#FD4D51"));
        UiViewHelper.setNavigationBarColor(this, Color.WHITE);

        setContentView(R.layout.activity_vip_upgrade);

        // The check keeps the same subscriber from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Page the carousel opens on. It is 0 when the caller passes no extra.
        initIntroPage = getIntent().getIntExtra("init_page", 0);

        // initView has to run before loadInventory, because loadInventory writes into the price
        // views that initView looks up.
        initView();
        initIntroPager();
        loadInventory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops purchase events from reaching an activity that has been destroyed.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPurchasing = false;
    }

    @Override
    public void onClick(View v) {
        // Each tile case sets the product id and request id together and then re-renders. 8001,
        // 8002 and 8003 pair with the six-, three- and one-month products, and renderPriceViews
        // branches on those numbers.
        switch (v.getId()) {
            case R.id.vip_upgrade_month_1_fr:
                selectedProductId = "cougard_vip_1";
                curSubRequestId = 8003;
                renderPriceViews();
                break;
            case R.id.vip_upgrade_month_3_fr:
                selectedProductId = "cougard_vip_3";
                curSubRequestId = 8002;
                renderPriceViews();
                break;
            case R.id.vip_upgrade_month_6_fr:
                selectedProductId = "cougard_vip_6";
                curSubRequestId = 8001;
                renderPriceViews();
                break;
            case R.id.vip_upgrade_submit:
                if (!isPurchasing) {
                    CougarDApp.getBillingHelper().purchase(this, selectedProductId, BillingClient.SkuType.SUBS);
                    isPurchasing = true;
                }
                break;
            case R.id.vip_upgrade_close:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Both the close button and a successful purchase use this path. The transition call comes
        // after finish.
        finish();
        setNextActivityTransition(10);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseDone(PurchaseDoneEvent event) {
        // Events for any other SKU type are ignored, so only subscription results open a dialog
        // here.
        if (BillingClient.SkuType.SUBS.equals(event.skuType)) {
            String title = getString(event.isSuccess ? R.string.congratulation : R.string.error);
            // On failure the event's own message is shown instead of a fixed string.
            String message = event.isSuccess ? getString(R.string.vip_upgrade_success) : event.message;
            DialogFactory.showCustomAlertDialog(VipUpgradeActivity.this, title, message, false, R.string.ok,
                    (dialog, which) -> {
                        // Only a success closes the screen. After an error the dialog just
                        // dismisses and the user stays here.
                        if (event.isSuccess)
                            onBackPressed();
                    }, 0, null);
        }
    }

    /**
     * Looks up every tile view once, so renderPriceViews and loadInventory can update fields
     * without calling findViewById again.
     */
    private void initView() {
        oneMonthPriceView = findViewById(R.id.vip_upgrade_month_1_price);
        oneMonthNumView = findViewById(R.id.vip_upgrade_month_1);
        oneMonthTextView = findViewById(R.id.vip_upgrade_month_1_month);
        oneMonthFrame = findViewById(R.id.vip_upgrade_month_1_fr);
        threeMonthPriceView = findViewById(R.id.vip_upgrade_month_3_price);
        threeMonthNumView = findViewById(R.id.vip_upgrade_month_3);
        threeMonthTextView = findViewById(R.id.vip_upgrade_month_3_month);
        threeMonthFrame = findViewById(R.id.vip_upgrade_month_3_fr);
        threeMonthSaveView = findViewById(R.id.vip_upgrade_month_3_save);
        sixMonthPriceView = findViewById(R.id.vip_upgrade_month_6_price);
        sixMonthNumView = findViewById(R.id.vip_upgrade_month_6);
        sixMonthTextView = findViewById(R.id.vip_upgrade_month_6_month);
        sixMonthFrame = findViewById(R.id.vip_upgrade_month_6_fr);
        sixMonthSaveView = findViewById(R.id.vip_upgrade_month_6_save);
        mostPopularView = findViewById(R.id.vip_upgrade_most_popular);
        bestValueView = findViewById(R.id.vip_upgrade_best_value);

        oneMonthFrame.setOnClickListener(this);
        threeMonthFrame.setOnClickListener(this);
        sixMonthFrame.setOnClickListener(this);
        findViewById(R.id.vip_upgrade_submit).setOnClickListener(this);
        findViewById(R.id.vip_upgrade_close).setOnClickListener(this);

        // Rendering here shows the default six-month highlight before any tap.
        renderPriceViews();
        renderBottomTips();
    }

    private void initIntroPager() {
        SimpleViewPager guidePager = findViewById(R.id.vip_upgrade_intro_pager);
        // Page animation runs for 300 ms. With an offscreen limit of 6, most of the eight pages
        // stay attached to the pager.
        guidePager.setViewPagerScrollerDuraTion(300);
        guidePager.setOffscreenPageLimit(6);

        PagerAdapter guidePagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The adapter reuses the pre-inflated views rather than inflating per position. It
                // returns the view itself so that isViewFromObject can compare by identity.
                container.addView(mViews.get(position));
                return mViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mViews.get(position));
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        };

        LayoutInflater inflater = LayoutInflater.from(this);

        // Each page is inflated with a null parent, because the pager attaches it later in
        // instantiateItem.
        View view = inflater.inflate(R.layout.layout_vip_upgrade_intro_1, null);
        mViews.add(view);

        view = inflater.inflate(R.layout.layout_vip_upgrade_intro_2, null);
        // Pages 2, 7 and 8 show the user's own avatar, with empty_avatar as the placeholder.
        ImageLoaderHelper.showCircleImage(this, ProfileHelper.getOwnAvatar(), view.findViewById(R.id.vip_tip_avatar), R.drawable.empty_avatar);
        mViews.add(view);

        view = inflater.inflate(R.layout.layout_vip_upgrade_intro_3, null);
        mViews.add(view);

        view = inflater.inflate(R.layout.layout_vip_upgrade_intro_4, null);
        mViews.add(view);

        view = inflater.inflate(R.layout.layout_vip_upgrade_intro_5, null);
        mViews.add(view);

        view = inflater.inflate(R.layout.layout_vip_upgrade_intro_6, null);
        mViews.add(view);

        view = inflater.inflate(R.layout.layout_vip_upgrade_intro_7, null);
        ImageLoaderHelper.showCircleImage(this, ProfileHelper.getOwnAvatar(), view.findViewById(R.id.vip_tip_avatar), R.drawable.empty_avatar);
        mViews.add(view);

        view = inflater.inflate(R.layout.layout_vip_upgrade_intro_8, null);
        ImageLoaderHelper.showCircleImage(this, ProfileHelper.getOwnAvatar(), view.findViewById(R.id.vip_tip_avatar), R.drawable.empty_avatar);
        mViews.add(view);

        // The adapter is set only after all eight views are in mViews, since getCount reads the
        // list size.
        guidePager.setAdapter(guidePagerAdapter);

        CircleIndicator indicator = findViewById(R.id.vip_upgrade_indicator);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private Runnable turnAroundTask;

            @Override
            public void onPageScrollStateChanged(int state) {
                // note: the value of state 1 means the user is dragging the pages
                if (state == 1 && turnAroundTask != null) {
                    // A drag cancels the pending advance so the pager does not jump during a
                    // swipe. The next onPageSelected schedules a new one.
                    guidePager.removeCallbacks(turnAroundTask);
                    turnAroundTask = null;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int index) {
                curGuideIndex = index;
                // The task moves one page forward and wraps around. With eight pages, index 7
                // gives (7 + 1) % 8 = 0. Its setCurrentItem selects a page, which calls
                // onPageSelected again and posts the next task, so the carousel keeps cycling
                // every SCROLL_DELAY.
                turnAroundTask = () -> {
                    curGuideIndex = (curGuideIndex + 1) % mViews.size();
                    guidePager.setCurrentItem(curGuideIndex, true);
                };
                guidePager.postDelayed(turnAroundTask, SCROLL_DELAY);
            }
        });
        // Page-change callbacks reach the listener above through the indicator, which is bound to
        // the pager here.
        indicator.setViewPager(guidePager);

        // Opening on initIntroPage lets the caller choose which feature page is shown first.
        guidePager.setCurrentItem(initIntroPage);
    }

    /**
     * The selected tile gets the solid bordered background, white text and a number at size 35.
     * The others get a transparent background, dark text and size 30. The most-popular badge shows
     * only for 8001 and best-value only for 8002. The one-month tile has no save view to toggle.
     */
    private void renderPriceViews() {
        mostPopularView.setVisibility(curSubRequestId == 8001 ? View.VISIBLE : View.INVISIBLE);
        bestValueView.setVisibility(curSubRequestId == 8002 ? View.VISIBLE : View.INVISIBLE);

        //----------- 6 month frame ----------------
        sixMonthFrame.setBackgroundResource(curSubRequestId == 8001 ? R.drawable.layout_border_reply_cc10_solid : R.drawable.layout_trans);
        sixMonthPriceView.setTextColor(getResources().getColor(curSubRequestId == 8001 ? R.color.white : R.color.black_333333));
        sixMonthNumView.setTextSize(curSubRequestId == 8001 ? 35 : 30);
        sixMonthNumView.setTextColor(getResources().getColor(curSubRequestId == 8001 ? R.color.white : R.color.black_333333));
        sixMonthTextView.setTextColor(getResources().getColor(curSubRequestId == 8001 ? R.color.white : R.color.black_333333));
        sixMonthSaveView.setVisibility(curSubRequestId == 8001 ? View.VISIBLE : View.INVISIBLE);

        //-------------- 3 month frame------------------
        threeMonthFrame.setBackgroundResource(curSubRequestId == 8002 ? R.drawable.layout_border_reply_cc10_solid : R.drawable.layout_trans);
        threeMonthPriceView.setTextColor(getResources().getColor(curSubRequestId == 8002 ? R.color.white : R.color.black_333333));
        threeMonthNumView.setTextSize(curSubRequestId == 8002 ? 35 : 30);
        threeMonthNumView.setTextColor(getResources().getColor(curSubRequestId == 8002 ? R.color.white : R.color.black_333333));
        threeMonthTextView.setTextColor(getResources().getColor(curSubRequestId == 8002 ? R.color.white : R.color.black_333333));
        threeMonthSaveView.setVisibility(curSubRequestId == 8002 ? View.VISIBLE : View.INVISIBLE);

        //-------------- 1 month frame----------------------
        oneMonthFrame.setBackgroundResource(curSubRequestId == 8003 ? R.drawable.layout_border_reply_cc10_solid : R.drawable.layout_trans);
        oneMonthPriceView.setTextColor(getResources().getColor(curSubRequestId == 8003 ? R.color.white : R.color.black_333333));
        oneMonthNumView.setTextSize(curSubRequestId == 8003 ? 35 : 30);
        oneMonthNumView.setTextColor(getResources().getColor(curSubRequestId == 8003 ? R.color.white : R.color.black_333333));
        oneMonthTextView.setTextColor(getResources().getColor(curSubRequestId == 8003 ? R.color.white : R.color.black_333333));

        //--------------- layout size --------------------
        findViewById(R.id.vip_upgrade_month_6_frame).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, curSubRequestId == 8001 ? 1.1f : 1f));
        findViewById(R.id.vip_upgrade_month_3_frame).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, curSubRequestId == 8002 ? 1.1f : 1f));
        findViewById(R.id.vip_upgrade_month_1_frame).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, curSubRequestId == 8003 ? 1.1f : 1f));
    }

    private void renderBottomTips() {
        // The spans use fixed character offsets 34–51 and 56–70 into billing_tip. Any wording or
        // translation of that string has to keep both link phrases at those positions. The string
        // also needs at least 70 characters, or setSpan throws.
        SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.billing_tip));
        ssb.setSpan(new URLSpan("http://www.vipapp.example/terms.html"), 34, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan(), 34, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 34, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#7F7F7F")), 34, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new URLSpan("http://www.vipapp.example/policy.html"), 56, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan(), 56, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 56, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#7F7F7F")), 56, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tipsView = findViewById(R.id.vip_upgrade_tip);
        tipsView.setText(ssb);
        // LinkMovementMethod makes the URLSpans respond to taps. Without it the links would be
        // styled but not clickable.
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void loadInventory() {
        // Reads SKU details the billing helper already holds, and nothing here queries the store.
        // When CommonUtil.empty reports the list empty, the price views keep their layout text.
        List<SkuDetails> subsDetailList = CougarDApp.getBillingHelper().getSkuDetails(BillingClient.SkuType.SUBS);
        if (!CommonUtil.empty(subsDetailList)) {
            for (SkuDetails d : subsDetailList) {
                // SKUs not listed fall through the switch and are ignored. These strings have to
                // match the product ids set in onClick.
                switch (d.getSku()) {
                    case "cougard_vip_6":
                        sixMonthPriceView.setText(d.getPrice());
                        break;
                    case "cougard_vip_3":
                        threeMonthPriceView.setText(d.getPrice());
                        break;
                    case "cougard_vip_1":
                        oneMonthPriceView.setText(d.getPrice());
                        break;
                }
            }
        }
    }
}
