package com.dradefen.cougard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.message.XmppConnection;
import com.dradefen.cougard.message.tcp.XMPPSocketConnection;
import com.dradefen.cougard.tool.ProfileHelper;

import cougard.stub.RestServer;
import cougard.stub.XmppServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the app under Robolectric the way a user meets it: the server stand-ins from stubs/ are
 * started once and the app is pointed at them, the app's singletons start fresh for each run,
 * and started activities are followed the way the system would show them.
 */
public final class AppRunner {

    public static final String PASSWORD = "secret1";

    private static RestServer rest;
    private static XmppServer xmpp;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Activities started for a result, each with the activity that asked for it. */
    private final Map<Activity, Activity> resultTo = new HashMap<>();

    public static synchronized RestServer rest() {
        if (rest == null) {
            try {
                rest = new RestServer().start();
                xmpp = new XmppServer(rest.api).start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return rest;
    }

    /** The chat server stand-in, which starts with the REST one. */
    public static XmppServer xmpp() {
        rest();
        return xmpp;
    }

    /** Starts the stand-ins and forgets what the app's singletons held in an earlier run. */
    public AppRunner() {
        rest();
        // a test sandbox of another configuration may have pointed the app at its own stand-ins
        System.setProperty("cougard.api.url", rest.baseUrl() + "v1/");
        System.setProperty("cougard.media.url", rest.baseUrl() + "media/");
        System.setProperty("cougard.geocode.url", rest.baseUrl() + "reverse");
        xmpp.use();
        endChat();
        // answers to an earlier test's requests must not reach this one
        try {
            Field network = NetworkService.class.getDeclaredField("instance");
            network.setAccessible(true);
            if (network.get(null) != null) {
                ((NetworkService) network.get(null)).cancelAllRequests();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String name : new String[] {"com.dradefen.cougard.UserInfoHolder", "com.dradefen.cougard.network.NetworkService",
                "com.dradefen.cougard.service.MatchListService", "com.dradefen.cougard.service.AddExposureService",
                "com.dradefen.cougard.message.AppChatManager"}) {
            clearStatic(name, "instance");
        }
        clearStatic("org.greenrobot.eventbus.EventBus", "defaultInstance");
        // ButterKnife shuts its click gate on a click and reopens it from the main looper, whose
        // queue an earlier test may have ended with
        setStatic("butterknife.internal.DebouncingOnClickListener", "enabled", true);
        // Media the app plays (the paywall's background video, voice intros) play as 1 s clips.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Closes the chat connection that an earlier run's app left open and gives the app a fresh
     * one, and forgets which of its activities were on screen.
     */
    private static void endChat() {
        try {
            Field connection = XmppConnection.class.getDeclaredField("connection");
            connection.setAccessible(true);
            XMPPSocketConnection old = (XMPPSocketConnection) connection.get(XmppConnection.getInstance());
            if (old != null && old.isConnected()) {
                old.disconnect();
            }
            Field instance = XmppConnection.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, new XmppConnection());
            for (String name : new String[] {"startedActivities", "isAppActive"}) {
                Field field = CougarDApp.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, field.getType() == int.class ? (Object) 0 : (Object) false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        clearStatic("com.dradefen.cougard.message.MessageSendStatusManager", "instance");
    }

    private static void clearStatic(String className, String fieldName) {
        setStatic(className, fieldName, null);
    }

    private static void setStatic(String className, String fieldName, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            if (Modifier.isStatic(field.getModifiers())) {
                field.set(null, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates an account on the REST stand-in and saves its session in the app, as log-in does. */
    public JSONObject signIn(String nickname, int gender) throws Exception {
        String email = nickname.toLowerCase() + System.nanoTime() + "@example.com";
        JSONObject answer = rest.api.createAccount(email, PASSWORD, nickname, gender);
        SessionManager.setSessionId(answer.getString("token"));
        CougarDApp.getAuthenManager().saveAuthToken(email, PASSWORD);
        Profile profile = new Profile();
        ProfileHelper.initProfile(profile, answer.getJSONObject("user"));
        UserInfoHolder.getInstance().saveProfile(profile);
        return answer;
    }

    /** Grants the location permissions and gives the device a GPS fix at this point. */
    public void locate(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    public <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        show(controller);
        return controller.get();
    }

    /** Starts the app's launcher activity. */
    public Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(cls, intent);
    }

    private void show(ActivityController<? extends Activity> controller) {
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            top.pause().stop();
        }
        stack.add(controller);
        controller.setup();
    }

    /**
     * Lets time pass for the given span: the main looper runs its clock forward in 100 ms steps
     * while network threads answer in real time, activities that the app starts are shown, and
     * those that finished are destroyed, handing their result to the activity that started them
     * for one. Returns the activity on top.
     */
    public Activity follow(Duration span) {
        Application app = RuntimeEnvironment.getApplication();
        for (long passed = 0; passed < span.toMillis(); passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            showStarted(app);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
            showStarted(app);
            for (int i = stack.size() - 2; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    controller.destroy();
                    stack.remove(i);
                }
            }
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (top.get().isFinishing() && stack.size() > 1) {
                Activity done = top.get();
                top.pause().stop().destroy();
                stack.remove(stack.size() - 1);
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1).restart();
                if (resultTo.remove(done) == below.get()) {
                    shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                below.resume();
            }
        }
        return top();
    }

    /** Shows the activities that the app started, as the system would, at once. */
    private void showStarted(Application app) {
        Set<Intent.FilterComparison> forResult = new HashSet<>();
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            forResult.add(new Intent.FilterComparison(request.intent));
        }
        // the shadow hands out the latest start first; the system shows them in the order they came
        List<Intent> started = new ArrayList<>();
        Intent latest;
        while ((latest = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, latest);
        }
        for (Intent next : started) {
            if (next.getComponent() == null) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (ActivityController<? extends Activity> old : stack) {
                        old.get().finish();
                    }
                }
                Activity caller = top();
                show(Robolectric.buildActivity(cls, next));
                if (forResult.contains(new Intent.FilterComparison(next))) {
                    resultTo.put(top(), caller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Follows the app until the condition holds, at most for the given span, giving network
     * threads more real time for each step than follow does. Returns the activity on top.
     */
    public Activity followUntil(Duration span, BooleanSupplier condition) {
        for (long passed = 0; passed < span.toMillis() && !condition.getAsBoolean(); passed += 100) {
            try {
                Thread.sleep(35);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            follow(Duration.ofMillis(100));
        }
        return top();
    }

    /** Sends the app to the background, as the home button does: the screen on top stops. */
    public void background() {
        stack.get(stack.size() - 1).pause().stop();
    }

    /** Brings the app back from the background: the screen on top starts and resumes again. */
    public void foreground() {
        stack.get(stack.size() - 1).restart().resume();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The texts that the screen shows: each visible TextView's id name and text. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                String id = "";
                try {
                    id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
                } catch (RuntimeException e) {
                    // an id made at run time has no name
                }
                out.add((id.isEmpty() ? "" : id + ": ") + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
