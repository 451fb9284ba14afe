/*
 * Binds CoinBalanceActivity's balance counter, four coin-pack tiles, pager and page indicator to
 * its layout, and attaches debounced click listeners to the tiles and to the back, continue and
 * details views. ButterKnife.bind(this) in the activity's onCreate builds this object against the
 * decor view, and the activity's onDestroy calls unbind. Each of the seven clicked views is also
 * held in a view7f field so unbind can remove its listener. Unbind then nulls the seven activity
 * fields and must not be called twice.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.CircleIndicator;
import com.dradefen.cougard.presentation.view.NumberRunningTextView;
import com.dradefen.cougard.presentation.view.SimpleViewPager;

public class CoinBalanceActivity_ViewBinding implements Unbinder {
    private CoinBalanceActivity target;
    private View view7f090340;
    private View view7f090342;
    private View view7f090343;
    private View view7f090345;
    private View view7f090346;
    private View view7f090347;
    private View view7f0903c9;

    /**
     * Takes the decor view as root, so lookups cover the whole window and the content view must be
     * set first.
     */
    public CoinBalanceActivity_ViewBinding(CoinBalanceActivity coinBalanceActivity) {
        this(coinBalanceActivity, coinBalanceActivity.getWindow().getDecorView());
    }

    public CoinBalanceActivity_ViewBinding(final CoinBalanceActivity coinBalanceActivity, View view) {
        this.target = coinBalanceActivity;
        // Throws if coins_balance_value is missing or is not a NumberRunningTextView, so a layout
        // change fails here rather than later.
        coinBalanceActivity.coinView = Utils.findRequiredViewAsType(view, R.id.coins_balance_value, "field 'coinView'", NumberRunningTextView.class);
        // Each tile is one lookup used twice: it is stored on the activity so renderProducts can
        // change its background, and it gets a listener that calls its selection handler.
        View coins200 = Utils.findRequiredView(view, R.id.coins_balance_200, "field 'coins200View' and method 'on200CoinsClick'");
        coinBalanceActivity.coins200View = coins200;
        this.view7f090340 = coins200;
        // The debounced listener drops a click that comes before the previous debounced click's
        // re-enable has run, so a fast double tap selects the pack once.
        coins200.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                coinBalanceActivity.on200CoinsClick();
            }
        });
        View coins500 = Utils.findRequiredView(view, R.id.coins_balance_500, "field 'coins500View' and method 'on500CoinsClick'");
        coinBalanceActivity.coins500View = coins500;
        this.view7f090345 = coins500;
        coins500.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                coinBalanceActivity.on500CoinsClick();
            }
        });
        View coins2000 = Utils.findRequiredView(view, R.id.coins_balance_2000, "field 'coins2000View' and method 'on2000CoinsClick'");
        coinBalanceActivity.coins2000View = coins2000;
        this.view7f090343 = coins2000;
        coins2000.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                coinBalanceActivity.on2000CoinsClick();
            }
        });
        View coins10000 = Utils.findRequiredView(view, R.id.coins_balance_10000, "field 'coins10000View' and method 'on10000CoinsClick'");
        coinBalanceActivity.coins10000View = coins10000;
        this.view7f090342 = coins10000;
        coins10000.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                coinBalanceActivity.on10000CoinsClick();
            }
        });
        // The pager and indicator are field-only; the activity's initViewPager wires them
        // together.
        coinBalanceActivity.viewPager = Utils.findRequiredViewAsType(view, R.id.coin_balance_pv, "field 'viewPager'", SimpleViewPager.class);
        coinBalanceActivity.indicator = Utils.findRequiredViewAsType(view, R.id.coin_balance_indicator, "field 'indicator'", CircleIndicator.class);
        View backView = Utils.findRequiredView(view, R.id.coins_balance_back, "method 'onBack'");
        this.view7f090346 = backView;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                coinBalanceActivity.onBack();
            }
        });
        // Continue is debounced here and is also guarded by isPurchasing in onPurchase, so repeat
        // taps are filtered twice.
        View continueView = Utils.findRequiredView(view, R.id.coins_balance_continue, "method 'onPurchase'");
        this.view7f090347 = continueView;
        continueView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                coinBalanceActivity.onPurchase();
            }
        });
        View detailsView = Utils.findRequiredView(view, R.id.coin_balance_details, "method 'onDetails'");
        this.view7f0903c9 = detailsView;
        detailsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                coinBalanceActivity.onDetails();
            }
        });
    }

    @Override
    public void unbind() {
        CoinBalanceActivity coinBalanceActivity = this.target;
        // A second unbind finds target null and throws.
        if (coinBalanceActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        coinBalanceActivity.coinView = null;
        coinBalanceActivity.coins200View = null;
        coinBalanceActivity.coins500View = null;
        coinBalanceActivity.coins2000View = null;
        coinBalanceActivity.coins10000View = null;
        coinBalanceActivity.viewPager = null;
        coinBalanceActivity.indicator = null;
        // Removing the listeners breaks the link from each view back to the activity, which the
        // anonymous listeners hold.
        this.view7f090340.setOnClickListener(null);
        this.view7f090340 = null;
        this.view7f090345.setOnClickListener(null);
        this.view7f090345 = null;
        this.view7f090343.setOnClickListener(null);
        this.view7f090343 = null;
        this.view7f090342.setOnClickListener(null);
        this.view7f090342 = null;
        this.view7f090346.setOnClickListener(null);
        this.view7f090346 = null;
        this.view7f090347.setOnClickListener(null);
        this.view7f090347 = null;
        this.view7f0903c9.setOnClickListener(null);
        this.view7f0903c9 = null;
    }
}
