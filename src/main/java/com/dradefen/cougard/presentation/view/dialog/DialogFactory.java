/*
 * Builds and shows the app's pop-up dialogs, each from a DialogPlus builder that sets a layout, a
 * gravity, margins, animations and one click listener that switches on the tapped view's id. A
 * typical method creates the dialog, fills its views through getHolderView() or
 * getContentContainer(), shows it, and sometimes schedules a delayed dismiss or a follow-up
 * dialog. The class holds no fields, so dialogs share no state here; results reach callers only
 * through the CallBack, OnDialogDoneCallBack or DialogReference listener passed in. Several
 * methods cast the given Context to BaseActivity or Activity, so callers must pass an activity of
 * that type.
 */
package com.dradefen.cougard.presentation.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dradefen.cougard.CallBack;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.event.SuperLikeEventService;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.presentation.activity.ContactUsActivity;
import com.dradefen.cougard.presentation.activity.LikedHistoryActivity;
import com.dradefen.cougard.presentation.activity.ProfileEditActivity;
import com.dradefen.cougard.presentation.activity.VerificationActivity;
import com.dradefen.cougard.presentation.activity.VipPurchaseActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.ClickableSpanListener;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.dialog.plus.OnClickListener;
import com.dradefen.cougard.presentation.view.dialog.plus.ViewHolder;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ProfileHelper;
import com.scwang.smartrefresh.layout.util.SmartUtil;

import java.util.List;

import org.libpag.PAGView;

/**
 * Holds only static methods and no fields, so each call stands alone and leaves no reference to
 * the dialog it shows, unless the method returns it.
 */
public class DialogFactory {

    /**
     * Resolves the string resource with the context's resources before delegating, so the context
     * must not be null here, although the method it calls does accept a null context.
     */
    public static void showErrorDialog(Context context, int msgId) {
        showErrorDialog(context, context.getResources().getString(msgId));
    }

    /**
     * Passes an empty title, a zero cancel resource and a null cancel handler, so the alert shows
     * only the message and an OK button. With no OK handler, a tap on OK just dismisses the
     * dialog.
     */
    public static void showErrorDialog(Context context, String msg) {
        showCustomAlertDialog(context, "", msg, R.string.ok, null, 0, null);
    }

    /**
     * Same alert as the overload below, but always cancelable, so a back press or an outside tap
     * can close it without calling either handler.
     */
    public static DialogPlus showCustomAlertDialog(Context context, String title, String msg, int positiveRid, DialogInterface.OnClickListener okHandler, int cancelRid, final DialogInterface.OnClickListener cancelHandler) {
        return showCustomAlertDialog(context, title, msg, true, positiveRid, okHandler, cancelRid, cancelHandler);
    }

    /**
     * Returns null at once when the context is null. Otherwise it returns the dialog after showing
     * it. Handlers receive (null, 0) rather than a real DialogInterface and button index, so they
     * must not rely on either argument.
     */
    public static DialogPlus showCustomAlertDialog(Context context, String title, String msg, boolean isCancelable, int positiveRid, DialogInterface.OnClickListener okHandler, int cancelRid, final DialogInterface.OnClickListener cancelHandler) {
        if (context == null) {
            return null;
        }
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(isCancelable)
                .setContentHolder(new ViewHolder(R.layout.dialog_alert))
                .setMargins(CommonUtil.dip2px(context, 45), 0, CommonUtil.dip2px(context, 45), 0)
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnClickListener((dialogPlus, view) -> {
                    // The dialog is dismissed before the matching handler runs, so a handler that
                    // opens another dialog or screen does so with this alert already closing. Taps
                    // on other views in the layout fall through the switch and do nothing.
                    switch (view.getId()) {
                        case R.id.alert_dialog_cancel:
                            dialogPlus.dismiss();
                            if (cancelHandler != null) {
                                cancelHandler.onClick(null, 0);
                            }
                            break;
                        case R.id.alert_dialog_ok:
                            dialogPlus.dismiss();
                            if (okHandler != null) {
                                okHandler.onClick(null, 0);
                            }
                            break;
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        // The title view is hidden whatever title is passed, so the dialog shows only the message
        // text and the buttons.
        TextView titleTv = (TextView) dialog.getContentContainer().findViewById(R.id.alert_dialog_title);
        titleTv.setVisibility(View.GONE);
        TextView tipTv = (TextView) dialog.getContentContainer().findViewById(R.id.alert_dialog_tip);
        tipTv.setText(msg);
        TextView okTv = (TextView) dialog.getContentContainer().findViewById(R.id.alert_dialog_ok);
        // A resource id of 0 or less keeps the button text from the layout. For example,
        // showErrorDialog passes R.string.ok for OK and 0 for cancel, so only the OK label is
        // replaced.
        if (positiveRid > 0) {
            okTv.setText(positiveRid);
        }
        TextView cancelTv = (TextView) dialog.getContentContainer().findViewById(R.id.alert_dialog_cancel);
        if (cancelRid > 0) {
            cancelTv.setText(cancelRid);
        }
        // The presence of a cancel handler decides whether the cancel button exists at all. With a
        // null handler the button and its divider are both hidden, leaving a single OK button. To
        // keep the button without reacting to it, pass an empty handler, as
        // showPermissionDeniedTip does.
        if (cancelHandler == null) {
            cancelTv.setVisibility(View.GONE);
            dialog.getContentContainer().findViewById(R.id.alert_button_divider).setVisibility(View.GONE);
        }
        // The dialog was built just above and is not yet showing, so this check passes and show()
        // runs on every call.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Shows a non-cancelable banner at the top for a received super like. Both closing buttons
     * call SuperLikeEventService.setReady() after dismissing, and only the like-back button
     * reports to the callback, with its view id and the liked user. The context must be a
     * BaseActivity because the avatar tap casts it.
     */
    public static void showSuperLikeDialog(Context context, People likedUser, OnDialogDoneCallBack callBack) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_super_like))
                .setGravity(DialogPlus.Gravity.TOP)
                .setMargins(30, SmartUtil.dp2px(45), 30, 0)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.super_like_like_back:
                            dialogPlus.dismiss();
                            SuperLikeEventService.setReady();
                            if (callBack != null) {
                                callBack.onCallback(view.getId(), likedUser);
                            }
                            break;
                        case R.id.super_like_cancel:
                            dialogPlus.dismiss();
                            SuperLikeEventService.setReady();
                            break;
                        case R.id.super_like_sender_avatar:
                            FlurryEvents.logEvent(context, "User_detail_show", "from", "super_like_notification");
                            // An avatar tap opens the sender's details but leaves the banner open
                            // and does not call setReady(). The banner then stays until one of the
                            // two buttons is tapped.
                            CommonUtil.openUserDetails((BaseActivity) context, null, likedUser);
                            break;
                        default:
                            break;
                    }
                })
                .setInAnimation(R.anim.slide_in_top)
                .setOutAnimation(R.anim.slide_out_top)
                .create();
        TextView sender = (TextView) dialog.getHolderView().findViewById(R.id.super_like_sender);
        // The color and bold spans run from index 0 to the nickname's length, so they mark the
        // name only if the formatted string begins with the nickname. For example, nickname "Ann"
        // styles characters 0 to 3. The nickname must be non-null, or length() throws.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(context.getString(R.string.super_like_you, likedUser.nickname));
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply)), 0, likedUser.nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, likedUser.nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sender.setText(spannableString);
        ImageView senderAvatar = (ImageView) dialog.getHolderView().findViewById(R.id.super_like_sender_avatar);
        // The avatar URL is built from the head image and the user id. The placeholder shows until
        // the image loads or if it fails.
        Glide.with(context).load(PhotoUtils.getMediaUrl(likedUser.getHeadImage(), 1, likedUser.getId())).circleCrop().placeholder(R.drawable.empty_avatar).into(senderAvatar);
        dialog.show();
    }

    /**
     * A click on any view in the notification closes it and then runs the callback. The dialog
     * draws no background dim, so the screen below stays visible.
     */
    public static void showTopNotification(Context context, String avatarImage, String msg, CallBack callBack) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.dialog_top_notification))
                .setHasBackground(false)
                .setGravity(DialogPlus.Gravity.TOP)
                .setMargins(0, SmartUtil.dp2px(45), 0, 0)
                .setOnClickListener((dialogPlus, view) -> {
                    dialogPlus.dismiss();
                    if (callBack != null) {
                        callBack.process();
                    }
                })
                .setInAnimation(R.anim.slide_in_top)
                .setOutAnimation(R.anim.slide_out_top)
                .create();

        ImageView sender = (ImageView) dialog.getHolderView().findViewById(R.id.dlg_ntf_avatar);
        // An empty avatar string hides the image view entirely rather than showing the
        // placeholder.
        if (CommonUtil.empty(avatarImage)) {
            sender.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(avatarImage).circleCrop().placeholder(R.drawable.empty_avatar).into(sender);
        }
        TextView content = (TextView) dialog.getHolderView().findViewById(R.id.dlg_ntf_content);
        content.setText(msg);
        dialog.show();
        // The 3-second auto-dismiss is posted through the avatar view, which is still in the
        // layout even when hidden. A tap before then closes the notification earlier and runs the
        // callback, while the timer only dismisses and never calls it.
        sender.postDelayed(dialog::dismiss, 3000);

    }

    /**
     * Any click in the intro dismisses it and passes the tapped view's id to the callback with a
     * null param. The callback therefore decides what each button means.
     */
    public static void showSuperLikeIntroDialog(Context context, OnDialogDoneCallBack callBack) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialg_super_like_intro))
                .setMargins(CommonUtil.dip2px(context, 20), 0, CommonUtil.dip2px(context, 20), 0)
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnClickListener((dialogPlus, view) -> {
                    dialogPlus.dismiss();
                    if (callBack != null) {
                        callBack.onCallback(view.getId(), null);
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        dialog.show();

        // Align the other tips with the first one once it has been laid out
        View tip1 = dialog.getHolderView().findViewById(R.id.super_like_intro_tip1_fr);
        // The post runs after the shown dialog has been laid out, so getX() returns the first
        // tip's real position. Read before show(), it would still be 0.
        tip1.post(() -> {
            dialog.getHolderView().findViewById(R.id.super_like_intro_tip2).setX(tip1.getX());
            dialog.getHolderView().findViewById(R.id.super_like_intro_tip3).setX(tip1.getX());
        });
    }

    /**
     * The dialog has no click listener and cannot be cancelled. It closes only when the timer
     * below fires, after which the callback runs.
     */
    public static void showSuperLikeSuccessDialog(Context context, String name, long duration, CallBack callBack) {

        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.layout_super_like_success))
                .setMargins(CommonUtil.dip2px(context, 70), 0, CommonUtil.dip2px(context, 70), 0)
                .setGravity(DialogPlus.Gravity.CENTER)
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        TextView tip = (TextView) dialog.getHolderView().findViewById(R.id.like_success_tip);
        tip.setText(context.getResources().getString(R.string.super_like_success, name));
        dialog.show();

        // Duration is in milliseconds. For example, 1500 keeps the dialog up for 1.5 seconds after
        // show() and then calls callBack.process().
        dialog.getHolderView().postDelayed(() -> {
            dialog.dismiss();
            if (callBack != null) {
                callBack.process();
            }
        }, duration);
    }

    /**
     * Shows a tip with the user's own avatar. Its boost button opens showBoostDialog, which
     * receives this callBack and runs it only when the user confirms there.
     */
    public static void showBoostTipDialog(Context context, CallBack callBack) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_boost_me))
                .setMargins(CommonUtil.dip2px(context, 30), 0, CommonUtil.dip2px(context, 30), 0)
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.boost_button:
                            // The follow-up dialog is posted 300 ms later while this one is
                            // dismissed by the fall-through below, so its fade-out starts before
                            // the next dialog appears. There is no break here; the fall-through to
                            // the close case is what dismisses this tip.
                            new Handler().postDelayed(() -> showBoostDialog(context, callBack), 300);
                            // falls through to dismiss
                        case R.id.boost_close:
                            dialogPlus.dismiss();
                            break;
                        default:
                            break;
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        ImageView avatar = (ImageView) dialog.getHolderView().findViewById(R.id.boost_avatar);
        Glide.with(context).load(ProfileHelper.getOwnAvatar()).circleCrop().placeholder(R.drawable.empty_avatar).into(avatar);
        // Sets the dim color after create(), so this tip uses black_overlay3 behind it instead of
        // the builder's default.
        dialog.setRootBackColor(context.getColor(R.color.black_overlay3));
        dialog.show();
    }

    /**
     * Not cancelable, so only the boost or close button ends it. Other views in the layout ignore
     * taps.
     */
    public static void showBoostDialog(Context context, CallBack callBack) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_boost))
                .setMargins(CommonUtil.dip2px(context, 30), 0, CommonUtil.dip2px(context, 30), 0)
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        // The callback runs before the fall-through dismiss, so it executes while
                        // this dialog is still showing.
                        case R.id.boost_button:
                            if (callBack != null) {
                                callBack.process();
                            }
                            // falls through to dismiss
                        case R.id.boost_close:
                            dialogPlus.dismiss();
                            break;
                        default:
                            break;
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        ImageView avatar = (ImageView) dialog.getHolderView().findViewById(R.id.boost_avatar);
        Glide.with(context).load(ProfileHelper.getOwnAvatar()).circleCrop().placeholder(R.drawable.empty_avatar).into(avatar);
        dialog.show();
    }

    /**
     * Reuses the boost button and close ids from the boost layouts, so dialog_vip_tip must declare
     * views with those ids for the buttons to work.
     */
    public static void showVipUpgradeTipDialog(BaseActivity activity) {
        DialogPlus dialog = new DialogPlus.Builder(activity)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_vip_tip))
                .setMargins(CommonUtil.dip2px(activity, 30), 0, CommonUtil.dip2px(activity, 30), 0)
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.boost_button:
                            // Starts VipPurchaseActivity with the extra argument 1 and then falls
                            // through to dismiss the tip.
                            activity.startNextActivity(activity, VipPurchaseActivity.class, 1);
                            // falls through to dismiss
                        case R.id.boost_close:
                            dialogPlus.dismiss();
                            break;
                        default:
                            break;
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        dialog.setRootBackColor(activity.getColor(R.color.black_overlay3));
        dialog.show();
    }

    /**
     * Cancelable, and any click in the dialog dismisses it, but only the get-VIP button runs the
     * callback.
     */
    public static void showPlayLimitReachDialog(Context context, CallBack callBack) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.dialog_play_limit_reach))
                .setMargins(CommonUtil.dip2px(context, 40), 0, CommonUtil.dip2px(context, 40), 0)
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnClickListener((dialogPlus, view) -> {
                    dialogPlus.dismiss();
                    // The dismiss above comes first, so the callback always runs with this dialog
                    // already closing.
                    if (view.getId() == R.id.play_limit_reach_get_vip) {
                        if (callBack != null) {
                            callBack.process();
                        }
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        dialog.show();
    }

    /**
     * Not cancelable, and only dg_chat_limit_ok is handled, so that button is the only way out.
     */
    public static void showChatLimitDialog(Context context, CallBack callBack) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_chat_limit))
                .setMargins(SmartUtil.dp2px(45), 0, SmartUtil.dp2px(45), 0)
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnClickListener((dialogPlus, view) -> {
                    // The dialog is not cancelable, so the button always closes it, and then
                    // calls callBack when one is given.
                    if (view.getId() == R.id.dg_chat_limit_ok) {
                        dialogPlus.dismiss();
                        if (callBack != null) {
                            callBack.process();
                        }
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        dialog.show();
    }

    /**
     * The dialog is not cancelable. Both handled buttons dismiss it and run the callback, so the
     * callback fires whichever button is chosen. The submit button also starts a VIP purchase with
     * argument 1 first.
     */
    public static void showVipIntroDialog(Context context, String imageUrl, CallBack callBack) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_vip_intro))
                .setMargins(SmartUtil.dp2px(17), 0, SmartUtil.dp2px(17), 0)
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.dg_ic_close:
                            dialogPlus.dismiss();
                            if (callBack != null) {
                                callBack.process();
                            }
                            break;
                        case R.id.dg_ic_submit:
                            CommonUtil.purchaseVip(context, 1);
                            dialogPlus.dismiss();
                            if (callBack != null) {
                                callBack.process();
                            }
                            break;
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        // The image is drawn with 10-unit rounded corners through RoundCornerTransform, and a
        // rectangular placeholder is used instead of the round avatar one.
        ImageView img = (ImageView) dialog.getHolderView().findViewById(R.id.dg_ic_avatar);
        Glide.with(context).load(imageUrl).apply(RequestOptions.bitmapTransform(new RoundCornerTransform(10))).placeholder(R.drawable.empty_avatar_rect).into(img);
        dialog.show();
    }

    /**
     * Not cancelable. The close button only dismisses, while the submit button opens
     * VerificationActivity before dismissing, which needs the context to be a BaseActivity.
     */
    public static void showVerifyIntroDialog(Context context, String imageUrl) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_verify_intro))
                .setMargins(SmartUtil.dp2px(30), 0, SmartUtil.dp2px(30), 0)
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.dg_ic_close:
                            dialogPlus.dismiss();
                            break;
                        // The activity is started before dismiss(), so the new screen opens while
                        // this dialog animates out.
                        case R.id.dg_ic_submit:
                            ((BaseActivity) context).startNextActivity(context, VerificationActivity.class);
                            dialogPlus.dismiss();
                            break;
                        default:
                            break;
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        ImageView img = (ImageView) dialog.getHolderView().findViewById(R.id.dg_ic_avatar);
        Glide.with(context).load(imageUrl).apply(RequestOptions.bitmapTransform(new RoundCornerTransform(10))).placeholder(R.drawable.empty_avatar_rect).into(img);
        dialog.show();
    }

    /**
     * The intro of a profile icon: type 1 the VIP icon, type 2 the verified icon.
     */
    public static void showIconIntroDialog(Context context, int type, String imageUrl) {
        // Only type 1 selects the VIP intro, and the VIP intro gets no callback. Every other
        // value, 2 or any other number, shows the verification intro.
        if (type == 1) {
            showVipIntroDialog(context, imageUrl, null);
        } else {
            showVerifyIntroDialog(context, imageUrl);
        }
    }

    /**
     * A centred tip of the given layout: a click on any of its views closes it and tells the
     * listener which view it was.
     */
    public static void showFeatureTipDialog(BaseActivity activity, int layoutRes, DialogReference.OnReferenceActionListener listener) {
        // Uses no margins or animations. The dialog is not returned, so the caller cannot close it
        // except through a click or the back key.
        new DialogPlus.Builder(activity)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(layoutRes))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnClickListener((dialogPlus, view) -> {
                    dialogPlus.dismiss();
                    if (listener != null) {
                        listener.onAction(view.getId(), null);
                    }
                })
                .create()
                .show();
    }

    /**
     * Only a holder for the listener interface below and has no members of its own.
     */
    public static class DialogReference {
        public interface OnReferenceActionListener {
            /**
             * The choice is the id of the tapped view. showFeatureTipDialog always passes a null
             * message.
             */
            void onAction(int choice, String message);
        }
    }

    /**
     * A cancelable sheet at the bottom with no animations. The "now" button opens
     * VerificationActivity, which requires a BaseActivity context.
     */
    public static void showVerifyIntroNewDialog(Context context, String imageUrl) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.dialog_verify_intro_new))
                .setGravity(DialogPlus.Gravity.BOTTOM)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.dlg_vf_close:
                            dialogPlus.dismiss();
                            break;
                        case R.id.dlg_vf_now:
                            ((BaseActivity) context).startNextActivity(context, VerificationActivity.class);
                            dialogPlus.dismiss();
                            break;
                        default:
                            break;
                    }
                })
                .create();
        ImageView img = (ImageView) dialog.getHolderView().findViewById(R.id.dlg_vf_avatar);
        Glide.with(context).load(imageUrl).circleCrop().placeholder(R.drawable.empty_avatar).into(img);
        dialog.show();
    }

    public static void showSuperLikeTipDialog(Context context, String imageUrl, CallBack callBack) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialg_super_like_tip))
                .setMargins(CommonUtil.dip2px(context, 20), 0, CommonUtil.dip2px(context, 20), 0)
                .setGravity(DialogPlus.Gravity.CENTER)
                .setOnClickListener((dialogPlus, view) -> {
                    // The close and action ids break out of the switch to reach the shared dismiss
                    // below. Any other view returns early, so a tap outside the two buttons leaves
                    // the dialog open.
                    switch (view.getId()) {
                        case R.id.super_like_close:
                            break;
                        case R.id.super_like_button:
                            if (callBack != null) {
                                callBack.process();
                            }
                            break;
                        default:
                            return;
                    }
                    dialogPlus.dismiss();
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        ImageView img = (ImageView) dialog.getHolderView().findViewById(R.id.super_like_avatar);
        Glide.with(context).load(imageUrl).circleCrop().placeholder(R.drawable.empty_avatar).into(img);
        dialog.show();
    }

    /**
     * Has no click listener. It closes only by cancel (back key or outside tap), since nothing
     * schedules a dismiss.
     */
    public static void showMatchPlayCountDown(Context context, int likesLeft) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.dialog_quick_match_countdown))
                .setGravity(DialogPlus.Gravity.TOP)
                .setMargins(30, 30, 30, 0)
                .setInAnimation(R.anim.slide_in_top)
                .setOutAnimation(R.anim.slide_out_top)
                .create();
        TextView content = (TextView) dialog.getHolderView().findViewById(R.id.quick_match_like_countdown);
        // The count is formatted into the string resource. For example, likesLeft 3 fills the
        // placeholder with 3.
        content.setText(context.getResources().getString(R.string.num_likes_left, likesLeft));
        dialog.show();
    }

    /**
     * Cancelable. The allow button dismisses and then opens the system notification settings for
     * the app, while cancel only dismisses.
     */
    public static void showNotificationOpenDialog(BaseActivity activity) {
        DialogPlus dialog = new DialogPlus.Builder(activity)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.dialog_notifcation_open))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(SmartUtil.dp2px(50), 0, SmartUtil.dp2px(50), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    if (view.getId() == R.id.dialog_nf_allow) {
                        dialogPlus.dismiss();
                        CommonUtil.goSystemNotificationSetting(activity);
                    } else if (view.getId() == R.id.dialog_nf_cancel) {
                        dialogPlus.dismiss();
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        dialog.show();
    }

    /**
     * Neither cancelable nor dismissed by any button, so it stays over the activity. The contact
     * button only opens ContactUsActivity, which requires a BaseActivity context.
     */
    public static void showSuspectDialog(Context context) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_suspect))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(SmartUtil.dp2px(30), 0, SmartUtil.dp2px(30), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    if (view.getId() == R.id.dlg_ban_contact_btn) {
                        ((BaseActivity) context).startNextActivity(context, ContactUsActivity.class);
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        dialog.show();
    }

    /**
     * Shows up to three avatars of the users who liked this one. A tap anywhere dismisses it and
     * opens LikedHistoryActivity, and otherwise it closes itself after 3 seconds.
     */
    public static void showCardLikeMeDialog(Context context, List<People> peoples) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.dialog_card_like_me))
                .setGravity(DialogPlus.Gravity.TOP)
                .setMargins(CommonUtil.dip2px(7), CommonUtil.dip2px(85), CommonUtil.dip2px(7), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    dialogPlus.dismiss();
                    ((BaseActivity) context).startNextActivity(context, LikedHistoryActivity.class);
                })
                .setInAnimation(R.anim.slide_in_top)
                .setOutAnimation(R.anim.slide_out_top)
                .create();
        ImageView avatar1 = (ImageView) dialog.getHolderView().findViewById(R.id.like_avatar_1);
        // The list must hold at least one person, or get(0) throws. Extra entries past the third
        // are not shown.
        People people = peoples.get(0);
        Glide.with(context).load(PhotoUtils.getMediaUrl(people.getHeadImage(), 1, people.getId())).circleCrop().into(avatar1);

        ImageView avatar2 = (ImageView) dialog.getHolderView().findViewById(R.id.like_avatar_2);
        // Each later slot is shown only when the list reaches it. For example, a list of 2 shows
        // avatars 1 and 2 and hides avatar 3.
        avatar2.setVisibility(peoples.size() > 1 ? View.VISIBLE : View.GONE);
        if (peoples.size() > 1) {
            people = peoples.get(1);
            Glide.with(context).load(PhotoUtils.getMediaUrl(people.getHeadImage(), 1, people.getId())).circleCrop().into(avatar2);
        }
        ImageView avatar3 = (ImageView) dialog.getHolderView().findViewById(R.id.like_avatar_3);
        avatar3.setVisibility(peoples.size() > 2 ? View.VISIBLE : View.GONE);
        if (peoples.size() > 2) {
            people = peoples.get(2);
            Glide.with(context).load(PhotoUtils.getMediaUrl(people.getHeadImage(), 1, people.getId())).circleCrop().into(avatar3);
        }
        dialog.show();
        // The isShowing check skips the dismiss when a tap or cancel has already closed the dialog
        // within the 3 seconds.
        new Handler().postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, 3000);
    }

    /**
     * Not cancelable. Send and cancel both fall out of the switch to the shared dismiss, while
     * other views return without closing.
     */
    public static void showFreeWinkTipDialog(Context context, List<People> peoples) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_free_wink_tip))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(SmartUtil.dp2px(45), 0, SmartUtil.dp2px(45), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.dlg_fw_tip_cancel:
                            break;
                        case R.id.dlg_fw_tip_send:
                            // One free wink message goes to each person in the list. An empty list
                            // sends nothing, but the dialog still closes.
                            for (People people : peoples) {
                                MessageUtils.sendFreeWinkMessage(people.getId());
                            }
                            break;
                        default:
                            return;
                    }
                    dialogPlus.dismiss();
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        dialog.show();

    }

    /**
     * Built on showCenterDialog with 45 dp side margins. Because that dialog is not cancelable,
     * the review button is the only way to close it, and only then does the callback run.
     */
    public static void showMomentReviewTip(Context context, CallBack callBack) {
        showCenterDialog(context, R.layout.dialog_review_tip, 45, (dialogPlus, view) -> {
            if (view.getId() == R.id.dlg_review_btn) {
                dialogPlus.dismiss();
                if (callBack != null) {
                    callBack.process();
                }
            }
        });
    }

    /**
     * Returns the dialog after showing it. It is not cancelable, so the given listener must call
     * dismiss() itself, or the dialog stays up. Margins are converted from dp, so 45 gives the
     * same width on any density.
     */
    public static DialogPlus showCenterDialog(Context context, int layoutResId, int marginDp, OnClickListener clickListener) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(layoutResId))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(SmartUtil.dp2px(marginDp), 0, SmartUtil.dp2px(marginDp), 0)
                .setOnClickListener(clickListener)
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Only the close button is handled. It dismisses the dialog and then runs the callback, and
     * the user's own avatar fills the image.
     */
    public static void showVipSuccessDialog(Context context, CallBack callBack) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_vip_success))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(CommonUtil.dip2px(context, 28), 0, CommonUtil.dip2px(context, 28), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    if (view.getId() == R.id.dlg_close) {
                        dialogPlus.dismiss();
                        if (callBack != null) {
                            callBack.process();
                        }
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();

        ImageView avatar = (ImageView) dialog.getHolderView().findViewById(R.id.dlg_avatar);
        Glide.with(context).load(ProfileHelper.getOwnAvatar()).circleCrop().placeholder(R.drawable.empty_avatar).into(avatar);
        dialog.show();
    }

    /**
     * The coin count is shown twice: as a signed number and inside the formatted tip. For example,
     * 50 coins shows "+50" and fills the you_got_coins placeholder with 50.
     */
    public static void showCoinPurchaseDialog(Context context, int coins, CallBack callBack) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_coin_success))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(CommonUtil.dip2px(context, 28), 0, CommonUtil.dip2px(context, 28), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    if (view.getId() == R.id.dlg_close) {
                        dialogPlus.dismiss();
                        if (callBack != null) {
                            callBack.process();
                        }
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();

        TextView coinNum = (TextView) dialog.getHolderView().findViewById(R.id.dlg_coin_num);
        coinNum.setText("+" + coins);
        TextView coinTip = (TextView) dialog.getHolderView().findViewById(R.id.dlg_coin_tip);
        coinTip.setText(context.getString(R.string.you_got_coins, coins));
        dialog.show();
    }

    /**
     * Not cancelable. Close and upload both dismiss through the shared line after the switch, and
     * upload first opens ProfileEditActivity with argument 1.
     */
    public static void showAvatarTipDialog(BaseActivity activity) {
        DialogPlus dialog = new DialogPlus.Builder(activity)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_avatar_tip))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(CommonUtil.dip2px(activity, 28), 0, CommonUtil.dip2px(activity, 28), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.dlg_close:
                            break;
                        case R.id.dlg_upload_btn:
                            activity.startNextActivity(activity, ProfileEditActivity.class, 1);
                            break;
                        default:
                            return;
                    }
                    dialogPlus.dismiss();
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        ImageView avatar = (ImageView) dialog.getHolderView().findViewById(R.id.dlg_avatar);
        // The image depends on the stored profile's gender, so a profile must already be loaded in
        // UserInfoHolder when this runs.
        avatar.setImageResource(UserInfoHolder.getInstance().getProfile().isFemale() ? R.drawable.pic_verify_bad_f : R.drawable.pic_verify_bad_m);
        dialog.show();

    }

    /**
     * Shown at the bottom and not cancelable. Only the close and OK ids dismiss it.
     */
    public static void showWinkMessageTip(Context context) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_wink_msg_tip))
                .setGravity(DialogPlus.Gravity.BOTTOM)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.wink_tip_close:
                        case R.id.wink_tip_ok:
                            dialogPlus.dismiss();
                            break;
                        default:
                            return;
                    }

                }).create();
        dialog.show();
    }

    /**
     * Mirrors the avatar tip: close and OK reach the shared dismiss, and OK first opens
     * VerificationActivity with argument 1. The context must be a BaseActivity.
     */
    public static void showVerifyNoticeDialog(Context context) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_verify_tip))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(CommonUtil.dip2px(context, 28), 0, CommonUtil.dip2px(context, 28), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.dlg_verify_close:
                            break;
                        case R.id.dlg_verify_ok:
                            ((BaseActivity) context).startNextActivity(context, VerificationActivity.class, 1);
                            break;
                        default:
                            return;
                    }
                    dialogPlus.dismiss();
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        ImageView avatar = (ImageView) dialog.getHolderView().findViewById(R.id.dlg_verify_avatar);
        Glide.with(context).load(ProfileHelper.getOwnAvatar()).circleCrop().placeholder(R.drawable.empty_avatar).into(avatar);
        dialog.setRootBackColor(context.getColor(R.color.black_overlay3));
        dialog.show();

    }

    /**
     * Not cancelable. Both buttons dismiss it, and the upgrade button first calls purchaseVip with
     * argument 0, while the VIP intro passes 1.
     */
    public static void showMomentCommentVipDialog(Context context) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_comment_vip))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(CommonUtil.dip2px(context, 28), 0, CommonUtil.dip2px(context, 28), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.upgrade_btn:
                            CommonUtil.purchaseVip(context, 0);
                            break;
                        case R.id.cancel_btn:
                            break;
                        default:
                            return;
                    }
                    dialogPlus.dismiss();
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        dialog.show();
    }

    /**
     * Fills the title and message from the given resource ids. The check button runs the callback
     * before the shared dismiss, and cancel only dismisses.
     */
    public static void showRatingAdsDialog(Context context, int titleResId, int msgResId, CallBack callBack) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_unlock_message))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(CommonUtil.dip2px(context, 28), 0, CommonUtil.dip2px(context, 28), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.check_btn:
                            if (callBack != null) {
                                callBack.process();
                            }
                            break;
                        case R.id.cancel_btn:
                            break;
                        default:
                            return;
                    }
                    dialogPlus.dismiss();
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        TextView title = (TextView) dialog.getHolderView().findViewById(R.id.dlg_unlock_title);
        title.setText(titleResId);
        TextView tip = (TextView) dialog.getHolderView().findViewById(R.id.dlg_unlock_tip);
        tip.setText(msgResId);
        // The PAG animation is loaded from the app's assets and started before show(), so it is
        // already playing as the dialog appears.
        PAGView pagView = (PAGView) dialog.getHolderView().findViewById(R.id.dlg_unlock_pag);
        pagView.setPath("assets://unlock_msg.pag");
        pagView.setRepeatCount(0);
        pagView.play();
        dialog.show();
    }


    /**
     * Cancelable. The unlock button dismisses the dialog and then starts a subscription purchase,
     * which casts the context to BaseActivity, and close only dismisses.
     */
    public static void showLuckyDrawDialog(Context context) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.dialog_lucky_day))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(CommonUtil.dip2px(context, 20), 0, CommonUtil.dip2px(context, 20), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.lk_unlock_btn:
                            dialogPlus.dismiss();
                            CougarDApp.getBillingHelper().purchase((BaseActivity) context, "cougard_vip_10off", BillingClient.SkuType.SUBS);
                            break;
                        case R.id.lk_close:
                            dialogPlus.dismiss();
                            break;
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        TextView oldPrice = (TextView) dialog.getHolderView().findViewById(R.id.lk_old_price);
        // The regular subscription's price is struck through as the old price. When its details
        // are not loaded, the layout's own text keeps the strike-through.
        SkuDetails skuDetails1 = CougarDApp.getBillingHelper().getSkuDetails("cougard_vip_1", BillingClient.SkuType.SUBS);
        if (skuDetails1 != null) {
            oldPrice.setText(skuDetails1.getPrice());
        }
        oldPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        TextView newPrice = (TextView) dialog.getHolderView().findViewById(R.id.lk_price);
        TextView offTip = (TextView) dialog.getHolderView().findViewById(R.id.lk_cancel_tip);
        skuDetails1 = CougarDApp.getBillingHelper().getSkuDetails("cougard_vip_10off", BillingClient.SkuType.SUBS);
        if (skuDetails1 != null) {
            // The introductory price of the discounted subscription becomes the shown price. The
            // "then old price" note is set only when those details exist.
            newPrice.setText(skuDetails1.getIntroductoryPrice());
            offTip.setText(context.getString(R.string.then_old_price));
        }

        TextView tip = (TextView) dialog.getHolderView().findViewById(R.id.lk_btn_tip);
        // Each of the two links gets three spans over the same fixed character range: a click
        // handler that opens a web page, a gray color and an underline.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(context.getString(R.string.lk_bottom_tip));
        spannableString.setSpan(new ClickableSpanListener(widget -> CommonUtil.openBrowser(context, "https://www.datingapp.example/terms.html")), 380, 385, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_999999)), 380, 385, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 380, 385, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpanListener(widget -> CommonUtil.openBrowser(context, "https://www.datingapp.example/policy.html")), 390, 397, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_999999)), 390, 397, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 390, 397, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.setText(spannableString);
        // Without LinkMovementMethod the TextView does not route touches to the clickable spans,
        // so the links would not respond.
        tip.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.show();
    }

    /**
     * Cancelable, with no listener and no timer, so the message stays until the user cancels it.
     */
    public static void showTipMsg(Context context, int resId) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.dialog_toast))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(CommonUtil.dip2px(context, 40), 0, CommonUtil.dip2px(context, 40), 0)
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        TextView tipTV = (TextView) dialog.getHolderView().findViewById(R.id.dg_tip_msg);
        tipTV.setText(resId);
        dialog.show();
    }

    /**
     * The title string is passed but hidden by showCustomAlertDialog. The empty cancel handler
     * keeps the cancel button visible, and "go settings" opens this app's details page in system
     * settings.
     */
    public static void showPermissionDeniedTip(Activity activity, int resId) {
        showCustomAlertDialog(activity, activity.getString(R.string.perm_deny), activity.getString(resId), R.string.go_settings, (dialog1, which) -> CommonUtil.goSystemSetting(activity, android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS), R.string.cancel, (dialog2, which1) -> {
        });
    }

    /**
     * The viewId is the tapped view. Param is the liked user in showSuperLikeDialog and null in
     * showSuperLikeIntroDialog.
     */
    public interface OnDialogDoneCallBack {
        void onCallback(int viewId, Object param);
    }

}
