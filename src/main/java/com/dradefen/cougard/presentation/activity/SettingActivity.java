/*
 * Runs the settings screen. On creation it binds its views, subscribes to the event bus, fills in
 * the version label and the new-version badge, and sets the push switch from a stored flag. It
 * also shows the restore-purchase row when the billing helper reports a purchased subscription
 * that is not auto-renewing. Taps on the rows record a Settings_action event and then open another
 * screen, a browser page, a purchase flow or the logout path. A later VIP status event can hide
 * the restore row, and onDestroy undoes the bus registration and the view binding.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.billing.BillingHelper;
import com.dradefen.cougard.event.VipStatusChangeEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FlurryEvents;
import com.loopj.android.http.RequestParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {
    @BindView(R.id.setting_push_sw)
    Switch pushSwitch;
    @BindView(R.id.setting_about_new)
    View newIcon;
    @BindView(R.id.setting_about_version)
    TextView versionView;
    @BindView(R.id.settings_restore_purchase)
    View restorePurchaseView;

    /**
     * Returned by ButterKnife.bind and released in onDestroy, which nulls the bound view fields
     * and detaches the click listeners.
     */
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_new);
        unbinder = ButterKnife.bind(this);

        // EventBus throws when an object that is already registered registers again, so the check
        // keeps a repeated registration from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


        // Views must already be bound here, because all three steps read or write the @BindView
        // fields, which are null before ButterKnife.bind.
        initView();
        initNotificationSetting();
        checkActiveSubscription();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Delivered on the main thread because it changes view visibility. Only a switch to VIP hides
     * the restore row; a false status leaves the row as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(VipStatusChangeEvent event) {
        if (event.newVipStatus) {
            restorePurchaseView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        setNextActivityTransition(10);
    }

    @OnClick(R.id.settings_account)
    void onAccount() {
        FlurryEvents.logEvent(this, "Settings_action", "type", "account");
        startNextActivity(this, AccountSecurityActivity.class, 1);
    }

    @OnClick(R.id.settings_block)
    void onBlockList() {
        FlurryEvents.logEvent(this, "Settings_action", "type", "block_list");
        startNextActivity(this, BlockListActivity.class, 1);
    }

    @OnClick(R.id.settings_back)
    void onBack() {
        // Routes the on-screen back button through the same finish-and-transition path as the
        // system back key.
        onBackPressed();
    }

    @OnClick(R.id.settings_feedback)
    void onFeedback() {
        FlurryEvents.logEvent(this, "Settings_action", "type", "feedback");
        startNextActivity(this, FeedbackListActivity.class, 1);
    }

    @OnClick(R.id.settings_term)
    void onTerm() {
        FlurryEvents.logEvent(this, "Settings_action", "type", "term");
        CommonUtil.openBrowser(this, "https://www.dating-app.example/terms.html");
    }

    @OnClick(R.id.settings_privacy)
    void onPrivacy() {
        FlurryEvents.logEvent(this, "Settings_action", "type", "privacy");
        CommonUtil.openBrowser(this, "https://www.dating-app.example/policy.html");
    }

    @OnClick(R.id.settings_faq)
    void onFAQ() {
        FlurryEvents.logEvent(this, "Settings_action", "type", "faq");
        startNextActivity(this, FaqActivity.class, 1);
    }

    @OnClick(R.id.settings_about)
    void onAbout() {
        // Marks the new-version notice as seen. initView reads this same flags/show_new_version
        // value and hides the badge on later visits when it is 1.
        CougarDApp.getSharedPreferenceUtils().updatePreference("flags",
                "show_new_version", 1);
        newIcon.setVisibility(View.GONE);
        startNextActivity(this, AboutActivity.class);
    }

    @OnClick(R.id.settings_restore_purchase)
    void onRestorePurchase() {
        FlurryEvents.logEvent(this, "Settings_action", "type", "restore");

        // Restore acts only when the helper has an active subscription, and then it starts a
        // subscription purchase for that purchase's SKU. With no active subscription, the tap only
        // records the event.
        BillingHelper billingHelper = CougarDApp.getBillingHelper();
        Purchase activeSub = billingHelper.getActiveSubscription();
        if (activeSub != null) {
            String sku = billingHelper.getSkuFromPurchase(activeSub);
            billingHelper.purchase(this, sku, BillingClient.SkuType.SUBS);
        }
    }

    @OnClick(R.id.settings_logout)
    void onLogout() {
        FlurryEvents.logEvent(this, "Settings_action", "type", "logout");
        CougarDApp.getAuthenManager().onLogout(true, false);
    }

    private void initView() {
        String version = CommonUtil.getAppVersionName(this);
        versionView.setText(getString(R.string.version_xxx, version));

        int show = CougarDApp.getSharedPreferenceUtils().getIntData("flags",
                "show_new_version");
        if (show == 1) { // User has known version info
            newIcon.setVisibility(View.GONE);
        }
    }

    private void initNotificationSetting() {
        // Stored value: 1 = enabled, 2 = disabled
        int notifactionSetting = CougarDApp.getSharedPreferenceUtils().getIntData(
                "subscription_verify",
                "value"
        );

        // Any stored value other than 2 shows the switch on. The listener is attached after
        // setChecked so that loading the saved state does not fire a change and a server request.
        pushSwitch.setChecked(notifactionSetting != 2);
        pushSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            UserInfoHolder holder = UserInfoHolder.getInstance();
            holder.getNotificationSettings().setNewMessageNotification(isChecked);
            changeNotificationSetting("new_msg", isChecked);
        });
    }

    /**
     * Saves the new state locally first, as 1 or 2, then sends it to settings/push_set as "1" or
     * "0" under the given key, along with the session token and user id. The callback is null, so
     * the response is not handled and the local value stays as set whatever the request returns.
     */
    private void changeNotificationSetting(String key, boolean value) {
        CougarDApp.getSharedPreferenceUtils().updatePreference("subscription_verify",
                                                               "value",
                                                               value ? 1 : 2);

        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("uid", UserInfoHolder.getInstance().getProfile().getId());
        params.put(key, value ? "1" : "0");
        NetworkService.getInstance().submitRequest("settings/push_set",
                                                   params, null);
    }

    private void checkActiveSubscription() {
        BillingHelper billingHelper = CougarDApp.getBillingHelper();
        Purchase activeSub = billingHelper.getActiveSubscription();
        // All three conditions must hold. For example, a purchased subscription with auto-renew
        // off shows the row, while an auto-renewing or non-purchased one leaves the visibility as
        // the layout set it.
        if (activeSub != null && !activeSub.isAutoRenewing() && activeSub.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            restorePurchaseView.setVisibility(View.VISIBLE);
        }
    }
}
