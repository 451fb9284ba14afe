/*
 * Static helpers for an Android client: null-safe value access, number, unit, distance, height and
 * address formatting, screen-launching intents, and server requests. Each request method puts the
 * session token into RequestParams and submits an endpoint path through NetworkService. Most
 * success handlers then update local state held by UserInfoHolder or UserCache, post an EventBus
 * event so open screens refresh, and run the caller's callback last. Failure and cancel handlers
 * mostly do nothing, so callbacks run only on success. Several dialog helpers store a date or
 * timestamp in the "flags" preference group, so they show at most once per day or per interval.
 * The formatting helpers share static DecimalFormat and Random instances.
 */
package com.dradefen.cougard.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.dradefen.cougard.CallBack;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.JsonCallBack;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Moment;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.event.BadgeUpdateEvent;
import com.dradefen.cougard.event.BlockEvent;
import com.dradefen.cougard.event.MomentRemoveEvent;
import com.dradefen.cougard.event.SendFreeWinkEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.CoinBalanceActivity;
import com.dradefen.cougard.presentation.activity.LinksActivity;
import com.dradefen.cougard.presentation.activity.LuckyDrawActivity;
import com.dradefen.cougard.presentation.activity.PhotoPagerActivity;
import com.dradefen.cougard.presentation.activity.PhotoViewActivity;
import com.dradefen.cougard.presentation.activity.ReportAbuseActivity;
import com.dradefen.cougard.presentation.activity.UserInfoActivity;
import com.dradefen.cougard.presentation.activity.VipPurchaseActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.dialog.AppRatingDialog;
import com.dradefen.cougard.presentation.view.dialog.AppUpgradeDialog;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.dialog.plus.ViewHolder;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class CommonUtil {

    /**
     * Unboxes with 0 as the fallback, so a missing value and an explicit 0 look the same to the
     * caller.
     */
    public static int getNumberSafe(Integer number) {
        return number != null ? number.intValue() : 0;
    }

    /**
     * Same rule as getNumberSafe for Long: null becomes 0L.
     */
    public static long getLongSafe(Long num) {
        return num != null ? num.longValue() : 0;
    }

    /**
     * 两个对象是否相等
     */
    public static boolean isObjectEquals(Object obj1, Object obj2) {
        // Two nulls are equal. Otherwise the result comes from obj1.equals, so a null obj1 with a
        // non-null obj2 gives false, and it is only as symmetric as that equals implementation.
        if (obj1 == null && obj2 == null) return true;
        return obj1 != null && obj1.equals(obj2);
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it; "" when it can't be read.
     */
    public static String inputStream2String(InputStream in) {
        // Try-with-resources closes the caller's stream whether the read succeeds or fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read signals end of stream; text is decoded only once
            // all bytes are collected, so multi-byte UTF-8 characters split across chunks still
            // decode correctly.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("CommonUtil", "Read stream failed", e);
            return "";
        }
    }

    /**
     * 对象是否为空
     */
    public static boolean empty(Object obj) {
        // Checks run in order and the first matching type decides. Besides null and empty
        // containers, the literal string "null", any number equal to 0 (0, 0L, 0.0) and
        // Boolean.FALSE also count as empty. Primitive arrays such as int[] are not Object[], so
        // they reach the final branch and give false.
        if (obj == null) {
            return true;
        } else if (obj instanceof String && (obj.equals("") || obj.equals("null"))) {
            return true;
        } else if (obj instanceof Number && ((Number) obj).doubleValue() == 0) {
            return true;
        } else if (obj instanceof Boolean && !((Boolean) obj).booleanValue()) {
            return true;
        } else if (obj instanceof Collection && ((Collection) obj).isEmpty()) {
            return true;
        } else if (obj instanceof Map && ((Map) obj).isEmpty()) {
            return true;
        } else if (obj instanceof Object[] && ((Object[]) obj).length == 0) {
            return true;
        } else if (obj instanceof JSONArray && ((JSONArray) obj).length() == 0) {
            return true;
        } else if (obj instanceof JSONObject && ((JSONObject) obj).length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 验证Email
     *
     * @return 验证成功返回true，验证失败返回false
     */
    public static boolean isEmail(String email) {
        // Uses the platform's EMAIL_ADDRESS pattern with matches(), so the whole string must be an
        // address; surrounding spaces make it fail.
        Pattern p = Patterns.EMAIL_ADDRESS;
        Matcher m = p.matcher(email);
        return m.matches();
    }


    /**
     * Generate random int between 0 and MAX_VALUE
     *
     * @return random int value;
     */
    public static int randomInt() {
        // Range is 0 up to but excluding Integer.MAX_VALUE.
        return randomInt(Integer.MAX_VALUE);
    }

    /**
     * Generate random int between 0 and max value
     *
     * @return random int value
     */
    public static int randomInt(int max) {
        // Truncates a double in [0, 1) scaled by max, so the result is in [0, max) for a positive
        // max. For max 0 it is always 0.
        return (int) (Math.random() * max);
    }

    /**
     * Format a int value to plus value.
     * Eg : 128 -> 99+
     */
    public static String formatNum(int value, int max) {
        // Only values strictly above max are capped: formatNum(128, 99) gives "99+", while
        // formatNum(99, 99) gives "99".
        return value > max ? max + "+" : Integer.valueOf(value).toString();
    }

    /**
     * Get string length with default utf-8 content encoding
     */
    public static int strlen(String str) {
        // Counts encoded bytes, not characters: "é" is 1 character but 2 UTF-8 bytes.
        return strlen(str, "utf-8");
    }

    /**
     * Get string length according to specific content encoding
     */
    public static int strlen(String str, String charset) {
        // Null and empty strings short-circuit to 0 without encoding.
        if (str == null || str.length() == 0) {
            return 0;
        }
        int ret = 0;
        try {
            // An unsupported charset name is logged and leaves ret at 0, so the caller cannot tell
            // it apart from an empty string.
            ret = str.getBytes(charset).length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Format float value to string with 2 decimal digits.
     */
    public static String formatPrice(float value) {
        // Always shows two decimals and at least one integer digit: 3.5f gives "3.50" and 0.2f
        // gives "0.20".
        DecimalFormat dfPrice = new DecimalFormat("#0.00");
        return dfPrice.format(value);
    }

    /**
     * Convert kilometre distance to miles
     */
    public static String km2miles(double km) {
        // Converts with 0.62137 miles per km and floors the value at 0.01 before formatting with
        // the shared whole-number format "#0". For example, 10 km is 6.2137 miles and shows as
        // "6"; anything under half a mile shows as "0".
        km = Math.max(km * 0.62137, 0.01);
        return df.format(km);
    }

    public static String formatDistance(double km) {
        // Rounds to whole kilometres with a minimum of 1: 0.3 gives "1km" and 2.6 gives "3km".
        return Math.max(1L, Math.round(km)) + "km";
    }

    /**
     * Whole-number format shared by km2miles and meter2mile. It is declared after its first use in
     * the file but is still initialised during static class initialisation, before any method can
     * run.
     */
    private static DecimalFormat df = new DecimalFormat("#0");

    /**
     * Random string array
     */
    public static void randomStringArray(String[] itemsToShuffle) {
        // In-place Fisher-Yates shuffle. For each i from the array length down to 1, a random
        // index in [0, i) is swapped into slot i - 1, so the tail of the array fills with settled
        // elements. An empty array leaves the loop without any swap.
        for (int i = itemsToShuffle.length; i > 0; i--)
            swapArrayValue(itemsToShuffle, rand.nextInt(i), i - 1);
    }

    /**
     * Caller must pass valid indices; the two may be equal, which leaves the array unchanged.
     */
    private static void swapArrayValue(String[] array, int index1, int index2) {
        String tmp = array[index1];
        array[index1] = array[index2];
        array[index2] = tmp;
    }

    /**
     * Single shared generator for randomStringArray, so shuffles are not reproducible between
     * runs.
     */
    private static Random rand = new Random();

    /**
     * Returns "" when the package manager reports no name, an empty name, or throws. The exception
     * is only logged.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // Looks up this app's own package, so a lookup failure is unexpected and is only
            // logged.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static int dip2px(Context context, float dpValue) {
        // A null context falls back to the one-argument overload, which supplies the application
        // context.
        if (context == null) {
            return dip2px(dpValue);
        }

        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 15 dp at
        // density 2.75 is 41.25 + 0.5 = 41.75, which gives 41.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(float dpValue) {
        // Reuses the context overload with the application-wide context, so density comes from the
        // app's resources.
        return dip2px(CougarDApp.getContext(), dpValue);
    }


    /**
     * Earth radius in kilometres, so getDistanceBetweenLatLng returns kilometres.
     */
    private static final double EARTH_RADIUS = 6378.137;
    private static final double PI = 3.14159265;

    /**
     * Degrees to radians using the truncated PI constant above.
     */
    private static double rad(double d) {
        return d * PI / 180.0;
    }

    public static String meter2mile(double meter) {
        // Metres to miles at 1609.344 m per mile, floored at 0.01, then formatted as a whole
        // number: 5000 m is about 3.107 miles and shows as "3".
        meter = Math.max(meter / 1609.344, 0.01);
        return df.format(meter);
    }

    /**
     * Returns the distance between two points on the Earth.
     */
    public static double getDistanceBetweenLatLng(double lng1, double lat1, double lng2, double lat2) {
        // Longitude comes before latitude in the parameter list, unlike formatLatLng, so callers
        // must pass pairs in (lng, lat) order.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine form: twice the arcsine of the root of sin²(Δlat/2) +
        // cos(lat1)·cos(lat2)·sin²(Δlng/2) gives the central angle in radians.
        double s = 2 * asin(sqrt(pow(sin(a / 2), 2) + cos(radLat1) * cos(radLat2) * pow(sin(b / 2), 2)));
        // The steps below round to a tenth of a kilometre. For an arc of 12.34567 km, rounding at
        // four decimals gives 12.3457. In metres that is 12345.7, which rounds to 123 hundreds of
        // metres and is returned as 12.3 km.
        s = Math.round(s * EARTH_RADIUS * 10000);
        s = s / 10000;
        s = s * 1000;
        s = Math.round(s / 100);
        s = s / 10;
        return s;
    }

    /**
     * Public four-decimal format used by formatLatLng.
     */
    public static DecimalFormat dfGPS = new DecimalFormat("#0.0000");

    public static String formatLatLng(double lat, double lng) {
        // Produces "[lat,lng]" with four decimals each: (1.5, -0.25) gives "[1.5000,-0.2500]".
        return "[" + dfGPS.format(lat) + "," + dfGPS.format(lng) + "]";
    }

    public static int cm2foot(int cm) {
        // Whole feet of the rounded total inches. 170 cm is 66.93 in, rounded to 67, which gives 5 ft.
        return (int) (Math.round(cm / 2.54) / 12);
    }


    public static int cm2inch(int cm) {
        // Inches left over after whole feet, from the rounded total inches. For 170 cm, 66.93
        // rounds to 67, and 67 % 12 = 7.
        return (int) (Math.round(cm / 2.54) % 12);
    }

    public static int footInch2cm(int foot, int inch) {
        // The product is truncated, not rounded: 5 ft 7 in is 67 in × 2.54 = 170.18, which gives
        // 170. Converting back with cm2foot and cm2inch gives 5 and 7 again.
        return (int) ((foot * 12 + inch) * 2.54);
    }

    /**
     * Get formatted height value
     */
    public static String formatHeightItem(int foot, int inch) {
        // The inch part is left out when it is 0: (5, 7) gives "5' 7''(170cm)" and (5, 0) gives
        // "5'(152cm)".
        return foot + "'" + ((inch == 0) ? "" : (" " + inch + "''")) + "(" + footInch2cm(foot, inch) + "cm)";
    }

    /**
     * Get formatted address
     */
    public static String formatAddress(JSONObject address) {
        // Joins city, state and country in that order, adding ", " only once something is already
        // in the builder. A key that is present but holds an empty string adds nothing, and the
        // next part is then written without a leading separator.
        StringBuilder sb = new StringBuilder();
        if (address.has("city")) {
            sb.append(address.optString("city"));
        }
        if (address.has("state")) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address.optString("state"));
        }
        if (address.has("country")) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(address.optString("country"));
        }
        return sb.toString();
    }

    /**
     * Picks the first present key in the order language, county, city, state, country. A null
     * address or one with none of these keys gives the localised "unknown" string from resources.
     */
    public static String getAddressName(JSONObject address, String language) {
        if (address != null) {
            if (address.has(language)) {
                return address.optString(language);
            } else if (address.has("county")) {
                return address.optString("county");
            } else if (address.has("city")) {
                return address.optString("city");
            } else if (address.has("state")) {
                return address.optString("state");
            } else if (address.has("country")) {
                return address.optString("country");
            }
        }
        return CougarDApp.getContext().getString(R.string.unknown);
    }

    public static String getTextFromChildElementByTag(StandardExtensionElement element, String tag) {
        // Only the first child with the tag is read; the result is null when there is no such
        // child.
        StandardExtensionElement ele = element.getFirstElement(tag);
        return ele != null ? ele.getText() : null;
    }

    public static String getAddressName(Address address) {
        // Picks the most specific non-null part: street, then locality, then admin area, and
        // otherwise the country name, which itself may be null.
        return address.getThoroughfare() == null
                ? (address.getLocality() == null
                ? (address.getAdminArea() == null
                ? address.getCountryName() : address.getAdminArea())
                : address.getLocality())
                : address.getThoroughfare();
    }

    /**
     * Builds "locality, admin area, country" from the non-empty parts. Using empty() means parts
     * equal to the string "null" are skipped as well.
     */
    public static String getAddressArea(Address address) {
        StringBuilder addressBuilder = new StringBuilder();
        if (!empty(address.getLocality())) {
            addressBuilder.append(address.getLocality());
        }
        if (!empty(address.getAdminArea())) {
            // The separator is added only when something is already in the builder, so a missing
            // locality does not leave a leading ", ".
            if (!empty(addressBuilder.toString())) {
                addressBuilder.append(", ");
            }
            addressBuilder.append(address.getAdminArea());
        }
        if (!empty(address.getCountryName())) {
            if (!empty(addressBuilder.toString())) {
                addressBuilder.append(", ");
            }
            addressBuilder.append(address.getCountryName());
        }
        return addressBuilder.toString();
    }

    /**
     * Defaults matchTip to false.
     */
    public static void openUserDetails(BaseActivity activity, View view, People people) {
        openUserDetails(activity, view, people, false);
    }

    /**
     * Opens the profile screen for result code 4001. A non-null view triggers a shared-element
     * transition named after R.string.avatar, and the "transition" extra tells the target screen
     * which path was taken.
     */
    public static void openUserDetails(BaseActivity activity, View transitionView, People people, boolean matchTip) {
        boolean transitionEnabled = transitionView != null;
        Intent userInfoIntent = new Intent(activity, UserInfoActivity.class);
        userInfoIntent.putExtra("user", people);
        // Distance travels as its own extra next to the People object.
        userInfoIntent.putExtra("distance", people.getDistance());
        userInfoIntent.putExtra("transition", transitionEnabled);
        userInfoIntent.putExtra("swipe", matchTip);
        if (transitionEnabled) {
            activity.startActivityForResult(userInfoIntent, 4001,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, activity.getResources().getString(R.string.avatar)).toBundle());
        } else {
            // Without a view, the base activity's own launcher is used with the same request code,
            // so results come back the same way on either path.
            activity.startNextActivityForResult(userInfoIntent, 4001, 2);
        }
    }


    /**
     * Opens the pager for result code 4002, starting at imagePosition. views must be non-null
     * because its size is read.
     */
    public static void openPhotoBrowser(BaseActivity activity, String uid, int imagePosition, ArrayList<View> views, ArrayList<String> images, int mode, boolean isUserProfile) {
        Intent intent = new Intent(activity, PhotoPagerActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("images", images);
        intent.putExtra("start_index", imagePosition);
        intent.putExtra("type", mode);
        intent.putExtra("manageMode", isUserProfile);

        ArrayList<Pair> pairs = new ArrayList<>();
        // Each view is paired with a "photo#index" name in the same order as images.
        for (int i = 0; i < views.size(); i++) {
            pairs.add(Pair.create(views.get(i), "photo#" + i));
        }
        activity.startNextActivityForResult(intent, 4002, 7);
    }

    /**
     * Single-image variant with no start index, manage mode or result code.
     */
    public static void openPhotoBrowser(BaseActivity activity, String uid, String image, int mode) {
        ArrayList<String> images = new ArrayList<String>();
        images.add(image);
        Intent intent = new Intent(activity, PhotoPagerActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("images", images);
        intent.putExtra("type", mode);
        activity.startNextActivity(intent, 7);
    }

    public static void openPhotoBrowser(BaseActivity activity, String image
    ) {
        // Launches the single-image viewer with only the URL, not the pager used by the other
        // overloads.
        Intent intent = new Intent(activity, PhotoViewActivity.class);
        intent.putExtra("image_url", image);
        activity.startNextActivity(intent, 7);
    }

    /**
     * init_page selects the page the balance screen opens on.
     */
    public static void openCoinBalance(BaseActivity activity, int page) {
        Intent intent = new Intent(activity, CoinBalanceActivity.class);
        intent.putExtra("init_page", page);
        activity.startNextActivity(intent, 1);
    }

    /**
     * Pager launch with the fixed type 99 and no uid.
     */
    public static void openFeedbackPhoto(BaseActivity activity, String image) {
        ArrayList<String> images = new ArrayList<String>();
        images.add(image);
        Intent intent = new Intent(activity, PhotoPagerActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("type", 99);
        activity.startNextActivity(intent, 7);
    }


    public static void showVerifyTipDialogIfNeed(Context context) {
        // The stored value is the last day the notice was shown. The formatted current date is
        // compared with it, so the dialog appears at most once per calendar day.
        String lastTime = CougarDApp.getSharedPreferenceUtils().getStringData("flags", "show_verify_intro");
        String now = DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf);
        People me = People.fromProfile(UserInfoHolder.getInstance().getProfile());
        int status = me.getVerifyStatus();
        // Only verify statuses 1 and 3 show the notice. The date is stored right after showing, so
        // a second call the same day does nothing.
        if ((status == 1 || status == 3) && !now.equals(lastTime)) {
            DialogFactory.showVerifyNoticeDialog(context);
            CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_verify_intro", now);
        }
    }


    public static void openGooglePlay(Context context) {
        // Builds a market: URI for this app's own package. Any failure to start it, such as no
        // store app installed, turns into a short toast instead of an exception.
        String str = "market://details?id=" + context.getPackageName();
        Log.i("CommonUtil", "open google play: " + str);

        try {
            Intent localIntent = new Intent("android.intent.action.VIEW");
            localIntent.setData(Uri.parse(str));
            localIntent.addFlags(268435456);
            context.startActivity(localIntent);
        } catch (Exception localException) {
            ToastUtil.showShort("Can not find any app market!");
        }
    }

    public static void showRatingDialog(Context context, String tag) {
        // Skipped when the current profile id equals one fixed id. Otherwise the dialog is shown
        // and the current time is stored under "<tag>_<own id>", so the time is tracked per tag
        // and per account.
        if (!"2802144".equals(UserInfoHolder.getInstance().getProfile().getId())) {
            new AppRatingDialog(context, tag).show();
            CougarDApp.getSharedPreferenceUtils().updatePreference("flags", tag + "_" + UserInfoHolder.getMyProfile().getId(), System.currentTimeMillis());
        }
    }

    public static boolean isOwner(String uid) {
        // False when no profile is loaded yet; otherwise an exact string match on the id.
        return UserInfoHolder.getInstance().getProfile() != null && UserInfoHolder.getInstance().getProfile().getId().equals(uid);
    }

    public static void openReportAbuse(final BaseActivity activity, final String uid) {
        // Centred dialog with 15 dp side margins that lists abuse reasons. Choosing a reason
        // closes it and opens the report screen.
        final DialogPlus dialog = new DialogPlus.Builder(activity)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.dialog_report_abuse))
                .setMargins(dip2px(activity, 15), 0, dip2px(activity, 15), 0)
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .setGravity(DialogPlus.Gravity.CENTER)
                .create();
        ListView listView = (ListView) dialog.getHolderView().findViewById(R.id.reason_list);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activity,
                R.layout.layout_list_text_item, activity.getResources().getStringArray(R.array.report_abuse_reason));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                Intent intent = new Intent(activity, ReportAbuseActivity.class);
                intent.putExtra("user_id", uid);
                // The list position is zero-based, but the report type sent on is one-based, so
                // the first reason becomes type 1.
                intent.putExtra("type", position + 1);
                // Reason text is re-read from the same string array, so its index matches the list
                // adapter.
                intent.putExtra("reason", activity.getResources().getStringArray(R.array.report_abuse_reason)[position]);
                activity.startNextActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Sends the block request. On success it adds the user to the local blocked list, posts
     * BlockEvent, then runs the optional callback. Failure and cancel are silent and the callback
     * is not called.
     */
    public static void blockUser(Context context, final String uid, final CallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("block_user_id", uid);
        NetworkService.getInstance().submitRequest(context, "me/block", params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onSuccess(JSONObject obj) {
                UserInfoHolder.getInstance().addBlockedUser(uid);
                EventBus.getDefault().post(new BlockEvent(uid));
                if (callBack != null) callBack.process();
            }

            @Override
            public void onFail(JSONObject obj) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Mirror of blockUser: removes the user from the local list, then posts the same BlockEvent
     * type, so listeners must look up the current state to tell block from unblock.
     */
    public static void unblockUser(Context context, final String uid, final CallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("unblock_id", uid);
        NetworkService.getInstance().submitRequest(context, "me/unblock", params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onSuccess(JSONObject obj) {
                UserInfoHolder.getInstance().removeBlockedUser(uid);
                EventBus.getDefault().post(new BlockEvent(uid));
                if (callBack != null) callBack.process();
            }

            @Override
            public void onFail(JSONObject obj) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * On success the target is dropped from UserCache, so they are no longer served from the
     * cache, before the optional callback runs.
     */
    public static void flirtUser(Context context, final String uid, final CallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("to", uid);
        NetworkService.getInstance().submitRequest(context, "connect/flirt", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject obj) {
                UserCache.removePeople(uid);
                if (callBack != null) callBack.process();
            }

            @Override
            public void onFail(JSONObject obj) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Marks a check as read; the callback runs only on success and receives no data.
     */
    public static void setSuperLikeRead(String checkId, final CallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("check_id", checkId);
        NetworkService.getInstance().submitRequest("search/read", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject obj) {
                if (callBack != null) callBack.process();
            }

            @Override
            public void onFail(JSONObject obj) {
            }

            @Override
            public void onCancel() {
            }
        });

    }

    /**
     * Sends a "like" action. On success the user is removed from UserCache and the raw server JSON
     * goes to the callback.
     */
    public static void doLikeUser(final String uid, final JsonCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("option", "like");
        params.put("uid", uid);
        NetworkService.getInstance().submitRequest("search/action", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject obj) {
                UserCache.removePeople(uid);
                if (callBack != null) callBack.process(obj);
            }

            @Override
            public void onFail(JSONObject obj) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * No callback; listeners learn about the deletion only through MomentRemoveEvent, posted once
     * the server confirms.
     */
    public static void deleteMoment(Context context, final Moment moment) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("moment_id", moment.getMomentId());
        NetworkService.getInstance().submitRequest(context, "delete_moment", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject obj) {
                EventBus.getDefault().post(new MomentRemoveEvent(moment));
            }

            @Override
            public void onFail(JSONObject obj) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Resets the badge of the given type on the server to 0. On success it clears the local badge,
     * runs the callback, then posts BadgeUpdateEvent, so the callback sees the updated value
     * first.
     */
    public static void resetUserBadge(Context context, final int type, final CallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("type", type);
        params.put("value", 0);
        NetworkService.getInstance().submitRequest("me/badge", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject obj) {
                UserInfoHolder.getInstance().getBadge().setValue(type, 0);
                if (callBack != null) callBack.process();
                EventBus.getDefault().post(new BadgeUpdateEvent());
            }

            @Override
            public void onFail(JSONObject obj) {
            }

            @Override
            public void onCancel() {
            }
        });
    }


    /**
     * Unlock profile
     */
    public static void unlockProfile(String ulId, String type) {
        RequestParams ulParams = new RequestParams();
        ulParams.put("token", SessionManager.getSessionId());
        ulParams.put("ul_id", ulId);
        ulParams.put("type", type);
        // Passing null as the response callback submits without handling any result.
        NetworkService.getInstance().submitRequest("profile_ul", ulParams, null);
    }

    /**
     * The callback gets the JSON on both success and failure, so callers must read the response to
     * tell them apart. The current date is sent with the request.
     */
    public static void addWinkCount(String addId, final JsonCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("date", DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf));
        params.put("add_id", addId);
        NetworkService.getInstance().submitRequest("wink/add", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject obj) {
                if (callBack != null) callBack.process(obj);
            }

            @Override
            public void onFail(JSONObject obj) {
                if (callBack != null) callBack.process(obj);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Runs at most once per calendar day, and only for a female profile. The date is stored right
     * after the request is submitted, whatever its outcome, and getFreeWinkData stores it again
     * when results arrive.
     */
    public static void doFreeWinkTask() {
        String now = DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf);
        String lastDate = CougarDApp.getSharedPreferenceUtils().getStringData("flags", "last_free_wink_date");
        if (!now.equals(lastDate) && UserInfoHolder.getInstance().getProfile().isFemale()) {
            getFreeWinkData(now);
            CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "last_free_wink_date", now);
        }
    }

    /**
     * Opens the lucky draw screen once while the stored expiry time is still ahead. lk_show_time
     * is then set to 1, and this method never sets it back.
     */
    public static boolean showLuckyOnce(BaseActivity activity) {
        long luckyTimeout = CougarDApp.getSharedPreferenceUtils().getLongData("flags", "lucky_expire_time");
        if (luckyTimeout > 0 && luckyTimeout > System.currentTimeMillis()) {
            int luckyShowTime = CougarDApp.getSharedPreferenceUtils().getIntData("flags", "lk_show_time");
            if (luckyShowTime == 0) {
                Intent intent = new Intent(activity, LuckyDrawActivity.class);
                intent.putExtra("_id", "cougard_vip_20off");
                activity.startNextActivity(intent, 1);
                CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "lk_show_time", 1);
                return true;
            }
        }
        return false;
    }

    public static void showAvatarEmptyTip(BaseActivity activity) {
        // Shows the avatar tip at most once per calendar day, and only while the profile has no
        // head image according to empty().
        String lastTime = CougarDApp.getSharedPreferenceUtils().getStringData("flags", "show_avatar_tip_time");
        String now = DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf);
        if (!now.equals(lastTime) && empty(UserInfoHolder.getInstance().getProfile().getHeadImage())) {
            DialogFactory.showAvatarTipDialog(activity);
            CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_avatar_tip_time", now);
        }
    }

    /**
     * Requests the wink list with type 2. Each entry of the "match" array becomes a People with
     * its age derived from the birthday. The event is posted, and the given date re-stored, only
     * when at least one person came back.
     */
    private static void getFreeWinkData(String now) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("type", 2);
        params.put("subtab", "wink");
        // The request date is formatted again here, while the date stored on success is the one
        // passed in by doFreeWinkTask.
        params.put("date", DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf));

        String action = "search/play";
        NetworkService.getInstance().submitRequest(action, params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                List<People> peopleList = new ArrayList<People>();
                JSONArray winkList = jsonObject.optJSONArray("match");
                for (int i = 0; i < winkList.length(); i++) {
                    JSONObject obj = winkList.optJSONObject(i);
                    People people = new People();
                    ProfileHelper.initProfile(people, obj);
                    people.setAge(ProfileHelper.getAge(people.getBirthday()));
                    peopleList.add(people);
                }
                if (peopleList.size() > 0) {
                    CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "last_free_wink_date", now);
                    EventBus.getDefault().post(new SendFreeWinkEvent(peopleList));
                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Fire-and-forget profile update; true is sent as 1 and false as 0 under wink_switch.
     */
    public static void setRejectWinkMessage(boolean flag) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("wink_switch", flag ? 1 : 0);
        NetworkService.getInstance().submitRequest("me/update_profile", params, null);
    }

    /**
     * Subscription status notify to user
     */
    public static void subscriptionStatusNotify(BaseActivity activity, int status) {
        // Status 1 shows the Google Play prompt at most once every three days (3*24*3600*1000 =
        // 259,200,000 ms, which fits in an int). Status 2 shows the recovery tip once while its
        // flag is 0. Any other status does nothing.
        if (status == 1) {
            long lastShowTime = CougarDApp.getSharedPreferenceUtils().getLongData("flags", "last_subs_status_nofity_time");
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastShowTime > 3 * 24 * 3600 * 1000) {
                DialogFactory.showCustomAlertDialog(activity, activity.getString(R.string.notice), activity.getString(R.string.purchase_hold_tip),
                        true, R.string.go_google_play, (dialog, which) -> goGoogleSubSettings(activity), R.string.cancel, (dialog, which) -> {
                        }
                );
                CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "last_subs_status_nofity_time", currentTime);
                // Clearing the recovery flag lets a later status 2 show its tip again after the
                // user has seen the status 1 prompt.
                CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_subs_recover_tip", 0);
            }
        } else if (status == 2) {
            int recoverShow = CougarDApp.getSharedPreferenceUtils().getIntData("flags", "show_subs_recover_tip");
            if (recoverShow == 0) {
                DialogFactory.showCustomAlertDialog(activity, activity.getString(R.string.notice), activity.getString(R.string.purchase_recover_tip),
                        R.string.ok, (dialog, which) -> {
                        }
                        , R.string.cancel, null);
                CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_subs_recover_tip", 1);
            }
        }
    }

    public static void goGoogleSubSettings(Activity activity) {
        try {
            // Opens the store's subscription page as a plain VIEW intent; any launch failure
            // becomes a toast.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
            activity.startActivity(intent);
        } catch (Exception localException) {
            ToastUtil.showShort("Can not go to google play!");
        }
    }

    /**
     * Packs the arguments into extras for the links screen. titleRes travels as "title_id" and
     * filter as "filter_type".
     */
    public static Intent getLinkIntent(Context context, int type, int filter,
                                       String service, boolean membership, int titleRes, int reason, int photo, int to) {
        Intent intent = new Intent(context, LinksActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("filter_type", filter);
        intent.putExtra("service", service);
        intent.putExtra("membership", membership);
        intent.putExtra("reason", reason);
        intent.putExtra("photo", photo);
        intent.putExtra("to", to);
        intent.putExtra("title_id", titleRes);
        return intent;
    }

    /**
     * context is cast to BaseActivity, so any other context type throws ClassCastException.
     */
    public static void purchaseVip(Context context, int step) {
        Intent intent = new Intent(context, VipPurchaseActivity.class);
        ((BaseActivity) context).startNextActivity(intent);
    }

    public static boolean isSupportUser(String uid, String name) {
        // True for uid "1" or for the name "support" in any letter case; either match is enough.
        return "1".equals(uid) || "support".equalsIgnoreCase(name);
    }

    public static boolean isFirstUsage() {
        // Reads as first use until markUsed has stored 1, including when nothing was stored yet.
        return CougarDApp.getSharedPreferenceUtils().getIntData("first_usage", "value") != 1;
    }

    public static void markUsed() {
        CougarDApp.getSharedPreferenceUtils().updatePreference("first_usage", "value", 1);
    }

    public static void checkIfNewVersionAvailable(final Context context) {
        RequestParams params = new RequestParams();
        // Marks the check done on any successful response, even when no version object comes back.
        params.put("client", 2);
        NetworkService.getInstance().submitRequest("settings/version", params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                CougarDApp.setNewVersionChecked(true);
                JSONObject obj = jsonObject.optJSONObject("version");
                if (!CommonUtil.empty(obj)) {
                    String desc = obj.optString("title");
                    String minVersion = obj.optString("min_version");
                    String url = obj.optString("url");
                    String version = obj.optString("version");
                    final String currentVer = getAppVersionName(context);
                    // The upgrade dialog opens only when Version.compareVersion(server, current)
                    // is true. The result of comparing the current version against min_version is
                    // passed as the dialog's last argument.
                    if (Version.compareVersion(version, currentVer)) {
                        AppUpgradeDialog.showDialog(context, version, url, desc
                                , Version.compareVersion(currentVer, minVersion)
                        );

                    }
                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                Log.w("CougarDApp", "Check new version failed.");
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * On Android O and newer the target package goes in as a package: data URI. Older releases get
     * app_package and app_uid extras instead. A missing settings screen becomes a toast.
     */
    public static void goSystemSetting(Activity activity, String action) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(action);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else {
            intent.setAction(action);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShort(R.string.no_action_found);
        }
    }

    /**
     * Picks the notification settings action on Lollipop and newer, using the platform package
     * extra from O. Below Lollipop it falls back to the app details screen. Unlike
     * goSystemSetting, this has no catch around startActivity.
     */
    public static void goSystemNotificationSetting(BaseActivity activity) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        try {
            // Always shows a chooser titled "Choose Browser"; with no handler for the URL a toast
            // is shown.
            context.startActivity(Intent.createChooser(intent, "Choose Browser"));
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShort(R.string.no_browser_found);
        }
    }

    public static String getClientAgent(Context context) {
        // Builds "CougarD/<version> (<brand> <model> ; Android ver <release>)"; the version part
        // is "" when it cannot be read.
        StringBuffer sb = new StringBuffer()
                .append("CougarD/")
                .append(getAppVersionName(context))
                .append(" (").append(Build.BRAND).append(" ").append(Build.MODEL)
                .append(" ; ")
                .append("Android ver ")
                .append(Build.VERSION.RELEASE)
                .append(")");
        return sb.toString();
    }

    public static String getCarrier() {
        String carrier = "";
        // Returns the URL-encoded network operator name, or "" when there is no telephony service
        // or encoding fails.
        TelephonyManager manager = (TelephonyManager) CougarDApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            try {
                return URLEncoder.encode(manager.getNetworkOperatorName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
        }
        return carrier;
    }

    public static String getXCode() {
        // MD5 of the device id with a fixed suffix appended, as produced by MD5Util.getMD5_32.
        return MD5Util.getMD5_32(CougarDApp.getDeviceUUIDFactory().getDeviceID() + "YOUR_XCODE_SALT");
    }

    public static String getStringSafe(String str) {
        // Null becomes "", so callers can concatenate or compare without a null check.
        return str == null ? "" : str;
    }
}
