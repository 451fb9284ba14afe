package com.dradefen.cougard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.tool.ProfileHelper;

import cougard.stub.RestServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric the way a user meets it: the server stand-ins from stubs/ are
 * started once and the app is pointed at them, the app's singletons start fresh for each run,
 * and started activities are followed the way the system would show them.
 */
public final class AppRunner {

    public static final String PASSWORD = "secret1";

    private static RestServer rest;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public static synchronized RestServer rest() {
        if (rest == null) {
            try {
                rest = new RestServer().start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return rest;
    }

    /** Starts the stand-ins and forgets what the app's singletons held in an earlier run. */
    public AppRunner() {
        rest();
        for (String name : new String[] {"com.dradefen.cougard.UserInfoHolder", "com.dradefen.cougard.network.NetworkService",
                "com.dradefen.cougard.service.MatchListService", "com.dradefen.cougard.service.AddExposureService",
                "com.dradefen.cougard.message.AppChatManager"}) {
            clearStatic(name, "instance");
        }
        clearStatic("org.greenrobot.eventbus.EventBus", "defaultInstance");
    }

    private static void clearStatic(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            if (Modifier.isStatic(field.getModifiers())) {
                field.set(null, null);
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
     * those that finished are destroyed. Returns the activity on top.
     */
    public Activity follow(Duration span) {
        Application app = RuntimeEnvironment.getApplication();
        for (long passed = 0; passed < span.toMillis(); passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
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
                    show(Robolectric.buildActivity(cls, next));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (int i = stack.size() - 2; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    controller.destroy();
                    stack.remove(i);
                }
            }
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (top.get().isFinishing() && stack.size() > 1) {
                top.pause().stop().destroy();
                stack.remove(stack.size() - 1);
                stack.get(stack.size() - 1).restart().resume();
            }
        }
        return top();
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
