/*
 * Connects an AccountFragment to the views of its inflated layout and later releases them. The
 * constructor looks up each view by resource id and stores sixteen of them in the fragment's
 * fields. It also attaches debouncing click listeners to ten views, each forwarding to one handler
 * method on the fragment; the verify button is both a field and a click source. The ten clickable
 * views are kept here so that unbind can detach their listeners. The constructor must run first,
 * and unbind may run once, after which the fragment's view fields are null.
 */
package com.dradefen.cougard.presentation.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.circularprogress.CircularProgressView;

public class AccountFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind nulls it and uses that null to reject a
     * second call.
     */
    private AccountFragment target;

    /**
     * Views that carry click listeners, kept only so unbind can clear those listeners; most of
     * them are not exposed as fields on the fragment.
     */
    private View viewVerifyBtn;
    private View viewMoments;
    private View viewCoins;
    private View viewSettings;
    private View viewProfileEdit;
    private View viewVipUp;
    private View viewLikeItem;
    private View viewViewedItem;
    private View viewFlirtItem;
    private View viewVipAllFeature;

    /**
     * Each lookup goes through Butter Knife's Utils, which throws if the id is absent from source
     * or the view has the wrong class, naming the field or method from the quoted text, so a
     * layout missing any of these ids fails here rather than on first use.
     */
    public AccountFragment_ViewBinding(final AccountFragment target, View source) {
        this.target = target;

        View view;
        target.vipIcon = Utils.findRequiredViewAsType(source, R.id.my_vip_icon, "field 'vipIcon'", ImageView.class);
        target.verifyIcon = Utils.findRequiredViewAsType(source, R.id.my_verify_icon, "field 'verifyIcon'", ImageView.class);
        // One lookup serves both the verifyButton field and the onVerify listener, so the same
        // View object ends up in the fragment, in viewVerifyBtn and as the listener's source.
        view = Utils.findRequiredView(source, R.id.my_verify_btn, "field 'verifyButton' and method 'onVerify'");
        target.verifyButton = view;
        viewVerifyBtn = view;
        // Butter Knife's DebouncingOnClickListener ignores rapid repeat clicks and passes the
        // accepted ones to doClick, so a double tap triggers the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVerify();
            }
        });
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.my_avatar, "field 'avatarView'", ImageView.class);
        target.nickView = Utils.findRequiredViewAsType(source, R.id.my_nick, "field 'nickView'", TextView.class);
        target.coinsView = Utils.findRequiredViewAsType(source, R.id.my_coin_count, "field 'coinsView'", TextView.class);
        target.flirtIndicator = Utils.findRequiredViewAsType(source, R.id.my_flirt_count, "field 'flirtIndicator'", TextView.class);
        target.visitorIndicator = Utils.findRequiredViewAsType(source, R.id.my_visitor_count, "field 'visitorIndicator'", TextView.class);
        target.likeIndicator = Utils.findRequiredViewAsType(source, R.id.my_like_count, "field 'likeIndicator'", TextView.class);
        target.totalLikeCountView = Utils.findRequiredViewAsType(source, R.id.my_like_all_count, "field 'totalLikeCountView'", TextView.class);
        target.totalVisitorCountView = Utils.findRequiredViewAsType(source, R.id.my_visitor_all_count, "field 'totalVisitorCountView'", TextView.class);
        target.totalFlirtCountView = Utils.findRequiredViewAsType(source, R.id.my_flirt_all_count, "field 'totalFlirtCountView'", TextView.class);
        target.vipTitleView = Utils.findRequiredViewAsType(source, R.id.my_vip_title, "field 'vipTitleView'", TextView.class);
        // Bound as a plain View, since no narrower type is requested for this field.
        target.vipFrame = Utils.findRequiredView(source, R.id.my_vip_intro, "field 'vipFrame'");
        target.profileRationView = Utils.findRequiredViewAsType(source, R.id.my_profile_ratio, "field 'profileRationView'", CircularProgressView.class);
        target.topVerifyTipView =  Utils.findRequiredView(source, R.id.my_verify_tip, "field 'topVerifyTipView'");
        // From here on the views are click sources only; the fragment gets no field for them, so
        // this class holds the only stored reference.
        view = Utils.findRequiredView(source, R.id.my_moments, "method 'onMyMomentClick'");
        viewMoments = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMyMomentClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.my_coins, "method 'onMyCoinsClick'");
        viewCoins = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMyCoinsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.my_settings, "method 'onSettings'");
        viewSettings = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSettings();
            }
        });
        view = Utils.findRequiredView(source, R.id.my_profile_edit, "method 'onProfileClick'");
        viewProfileEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onProfileClick();
            }
        });
        view =  Utils.findRequiredView(source, R.id.my_vip_up, "method 'onUpgrade'");
        viewVipUp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUpgrade();
            }
        });
        view  = Utils.findRequiredView(source, R.id.my_like_item, "method 'onLikeLinkClick'");
        viewLikeItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLikeLinkClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.my_viewed_item, "method 'onVisitorClick'");
        viewViewedItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onVisitorClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.my_flirt_item, "method 'onFlirtClick'");
        viewFlirtItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onFlirtClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.my_vip_all_feature, "method 'onViewAllVipFeatures'");
        viewVipAllFeature = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewAllVipFeatures();
            }
        });


    }

    /**
     * Must be called at most once: the target is copied to a local and nulled first, so a second
     * call finds null and throws IllegalStateException.
     */
    @Override public void unbind() {
        AccountFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fragment's fields leaves it with no references to views from this layout,
        // even though the fragment object itself may live on.
        target.vipIcon = null;
        target.verifyIcon = null;
        target.verifyButton = null;
        target.avatarView = null;
        target.nickView = null;
        target.coinsView = null;
        target.flirtIndicator = null;
        target.visitorIndicator = null;
        target.likeIndicator = null;
        target.totalLikeCountView = null;
        target.totalVisitorCountView = null;
        target.totalFlirtCountView = null;
        target.vipTitleView = null;
        target.vipFrame = null;
        target.profileRationView = null;
        target.topVerifyTipView = null;

        // Removing each listener drops the listener's captured reference to the fragment, and then
        // the stored view is released as well.
        viewVerifyBtn.setOnClickListener(null);
        viewVerifyBtn = null;
        viewMoments.setOnClickListener(null);
        viewMoments = null;
        viewCoins.setOnClickListener(null);
        viewCoins = null;
        viewSettings.setOnClickListener(null);
        viewSettings = null;
        viewProfileEdit.setOnClickListener(null);
        viewProfileEdit = null;
        viewVipUp.setOnClickListener(null);
        viewVipUp = null;
        viewLikeItem.setOnClickListener(null);
        viewLikeItem = null;
        viewViewedItem.setOnClickListener(null);
        viewViewedItem = null;
        viewFlirtItem.setOnClickListener(null);
        viewFlirtItem = null;
        viewVipAllFeature.setOnClickListener(null);
        viewVipAllFeature = null;
    }
}
