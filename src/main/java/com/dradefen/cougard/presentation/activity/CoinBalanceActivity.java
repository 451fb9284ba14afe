/*
 * Shows the user's coin balance, lets them pick one of four in-app coin packs and starts its
 * purchase, with a two-page pager above. onCreate binds the views and registers with EventBus,
 * then fills the pager and loads store prices. The pack chosen by the tile handlers is held in
 * selectedProductId and selectedRequestId, and onPurchase passes it to the billing helper. The
 * result comes back as a PurchaseDoneEvent on the main thread: success shows a dialog with the
 * bought amount and refreshes the balance, and failure shows the event's message.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.billingclient.api.SkuDetails;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.event.PurchaseDoneEvent;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;
import com.dradefen.cougard.presentation.view.CircleIndicator;
import com.dradefen.cougard.presentation.view.NumberRunningTextView;
import com.dradefen.cougard.presentation.view.SimpleViewPager;
import com.dradefen.cougard.presentation.view.adapter.SimplePagerAdapter;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.listener.IndicatorListener;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.UiViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoinBalanceActivity extends ToolbarActivity {
    /**
     * Passed with the pager to IndicatorListener, which CircleIndicator uses as its page-change
     * listener.
     */
    private static final long SCROLL_DELAY = 7000;
    @BindView(R.id.coins_balance_value)
    NumberRunningTextView coinView;
    @BindView(R.id.coins_balance_200)
    View coins200View;
    @BindView(R.id.coins_balance_2000)
    View coins2000View;
    @BindView(R.id.coins_balance_10000)
    View coins10000View;
    @BindView(R.id.coins_balance_500)
    View coins500View;
    @BindView(R.id.coin_balance_indicator)
    CircleIndicator indicator;
    private int initPage;
    private Unbinder unbinder;
    @BindView(R.id.coin_balance_pv)
    SimpleViewPager viewPager;
    private List<View> mViews = new ArrayList<>();
    private int curGuideIndex = 0;
    /**
     * Blocks a second purchase start from repeat taps on continue; onPause clears it, so a new
     * purchase can start once the activity has been paused and shown again.
     */
    private boolean isPurchasing = false;
    /**
     * Starts on the 10000 pack, matching selectedRequestId 8200, so continue works before any tile
     * is tapped. The two fields must be set together, because the purchase uses the product id and
     * the success dialog uses the request id.
     */
    private String selectedProductId = "cougard_coins_10000";
    private int selectedRequestId = 8200;

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiViewHelper.setFullTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, true);
        setContentView(R.layout.activity_coin_balance);
        // ButterKnife.bind needs the content view already set; the returned Unbinder is kept for
        // onDestroy.
        this.unbinder = ButterKnife.bind(this);
        this.initPage = getIntent().getIntExtra("init_page", 0);
        // The check avoids registering twice, since EventBus throws when the same subscriber
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Order matters: views are bound and the subscriber is in place before loadInventory makes
        // its billing calls.
        initView();
        initViewPager();
        loadInventory();
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
        Unbinder unbinder = this.unbinder;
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
        this.isPurchasing = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseDone(PurchaseDoneEvent event) {
        // Only results for the "inapp" SKU type are handled; any other type is ignored.
        if ("inapp".equals(event.skuType)) {
            if (event.isSuccess) {
                // request ids are 8100 + coins / 100
                DialogFactory.showCoinPurchaseDialog(this, (this.selectedRequestId - 8100) * 100, this::renderCoinValue);
            } else {
                // The OK listener is empty; the error text comes straight from event.message.
                DialogFactory.showCustomAlertDialog(this, getString(R.string.error), event.message, R.string.ok, (dialog, which) -> {
                }, 0, null);
            }
        }
    }

    @OnClick({R.id.coins_balance_200})
    void on200CoinsClick() {
        // Each tile handler sets the product id and its request id as a pair, then renderProducts
        // moves the highlight to the chosen tile.
        this.selectedProductId = "cougard_coins_200";
        this.selectedRequestId = 8102;
        renderProducts();
    }

    @OnClick({R.id.coins_balance_500})
    void on500CoinsClick() {
        this.selectedProductId = "cougard_coins_500";
        this.selectedRequestId = 8105;
        renderProducts();
    }

    @OnClick({R.id.coins_balance_2000})
    void on2000CoinsClick() {
        this.selectedProductId = "cougard_coins_2000";
        this.selectedRequestId = 8120;
        renderProducts();
    }

    @OnClick({R.id.coins_balance_10000})
    void on10000CoinsClick() {
        this.selectedProductId = "cougard_coins_10000";
        this.selectedRequestId = 8200;
        renderProducts();
    }

    @OnClick({R.id.coins_balance_back})
    void onBack() {
        doBackNavigation();
    }

    @OnClick({R.id.coins_balance_continue})
    void onPurchase() {
        // Taps while a purchase is in progress are ignored until onPause resets the flag.
        if (!this.isPurchasing) {
            this.isPurchasing = true;
            doPurchase();
        }
    }

    @OnClick({R.id.coin_balance_details})
    void onDetails() {
        startNextActivity(new Intent(this, CoinHistoryActivity.class), 1);
    }

    private void initView() {
        // Only the 500, 2000 and 10000 packs get a struck-through original price; the 200 pack has
        // none here.
        renderCoinValue();
        // 16 = Paint.STRIKE_THRU_TEXT_FLAG
        ((TextView) findViewById(R.id.coins_balance_500_price_orig)).getPaint().setFlags(16);
        ((TextView) findViewById(R.id.coins_balance_2000_price_orig)).getPaint().setFlags(16);
        ((TextView) findViewById(R.id.coins_balance_10000_price_orig)).getPaint().setFlags(16);
    }

    private void initViewPager() {
        this.viewPager.setViewPagerScrollerDuraTion(300);
        this.viewPager.setOffscreenPageLimit(1);
        LayoutInflater from = LayoutInflater.from(this);
        // Pages are inflated with no parent, and this list is handed to SimplePagerAdapter as its
        // page source.
        this.mViews.add(from.inflate(R.layout.layout_coins_balance_pv1, null));
        this.mViews.add(from.inflate(R.layout.layout_coins_balance_pv2, null));
        this.viewPager.setAdapter(new SimplePagerAdapter(this.mViews));
        this.indicator.setOnPageChangeListener(new IndicatorListener(this.viewPager, SCROLL_DELAY));
        this.indicator.setViewPager(this.viewPager);
        int i = this.initPage;
        // init_page comes from the starting intent and defaults to 0; only positive values move
        // the pager off the first page.
        if (i > 0) {
            this.viewPager.setCurrentItem(i);
        }
    }

    private void loadInventory() {
        List<SkuDetails> skuDetails = CougarDApp.getBillingHelper().getSkuDetails("inapp");
        // An empty or missing SKU list leaves the layout's own price texts in place. Otherwise
        // each known coin SKU writes its store price into its tile, and unknown SKUs are skipped.
        if (!CommonUtil.empty(skuDetails)) {
            for (SkuDetails details : skuDetails) {
                switch (details.getSku()) {
                    case "cougard_coins_2000":
                        ((TextView) findViewById(R.id.coins_balance_2000_price)).setText(details.getPrice());
                        break;
                    case "cougard_coins_200":
                        ((TextView) findViewById(R.id.coins_balance_200_price)).setText(details.getPrice());
                        break;
                    case "cougard_coins_500":
                        ((TextView) findViewById(R.id.coins_balance_500_price)).setText(details.getPrice());
                        break;
                    case "cougard_coins_10000":
                        ((TextView) findViewById(R.id.coins_balance_10000_price)).setText(details.getPrice());
                        break;
                    default:
                        break;
                }
            }
        }
        // Runs whether or not any prices were found.
        CougarDApp.getBillingHelper().checkPurchase();
    }

    private void doPurchase() {
        CougarDApp.getBillingHelper().purchase(this, this.selectedProductId, "inapp");
    }

    private void renderCoinValue() {
        // Reads the coin count from the profile held by UserInfoHolder and turns it into a string
        // for setContent.
        this.coinView.setContent(Integer.valueOf(UserInfoHolder.getInstance().getProfile().getCoins()).toString());
    }

    private void renderProducts() {
        // Exactly one tile gets the highlight drawable when selectedRequestId is 8102, 8105, 8120
        // or 8200; any other value leaves all four tiles in the shadow style.
        this.coins200View.setBackgroundResource(this.selectedRequestId == 8102 ? R.drawable.layout_border_reply_bc10 : R.drawable.layout_border_shadow);
        this.coins500View.setBackgroundResource(this.selectedRequestId == 8105 ? R.drawable.layout_border_reply_bc10 : R.drawable.layout_border_shadow);
        this.coins2000View.setBackgroundResource(this.selectedRequestId == 8120 ? R.drawable.layout_border_reply_bc10 : R.drawable.layout_border_shadow);
        this.coins10000View.setBackgroundResource(this.selectedRequestId == 8200 ? R.drawable.layout_border_reply_bc10 : R.drawable.layout_border_shadow);
    }
}
