/*
 * Builds the app-wide services once in onCreate, stores each in a static field and hands them out
 * through static getters, so any class can reach them without a Context. getContext and
 * getInstance return the application object itself, which is null until onCreate has run; the
 * field-backed service getters also return null before then. An activity lifecycle callback keeps
 * a count of started activities, and isIsAppActive is derived from that count. The video proxy
 * cache is the only service built lazily, on first request.
 */
package com.dradefen.cougard;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.danikula.videocache.HttpProxyCacheServer;
import com.dradefen.cougard.billing.BillingHelper;
import com.dradefen.cougard.database.DatabaseService;
import com.dradefen.cougard.location.LocalLocationManager;
import com.dradefen.cougard.message.MessageArchiveManager;
import com.dradefen.cougard.message.MessageService;
import com.dradefen.cougard.notification.NotificationManager;
import com.dradefen.cougard.presentation.photo.ImageLoaderHelper;
import com.dradefen.cougard.service.AddExposureService;
import com.dradefen.cougard.service.MatchListService;
import com.dradefen.cougard.tool.DeviceUUIDFactory;
import com.dradefen.cougard.tool.SharedPreferenceUtils;

/**
 * The application: holds the app-wide services behind static getters and tracks whether any of
 * its activities is on screen.
 */
public class CougarDApp extends Application {

    private static CougarDApp instance;
    /**
     * True while at least one activity is started; only the lifecycle callback writes it.
     */
    private static boolean isAppActive;
    private static boolean newVersionChecked;
    /**
     * Activities that have passed onStart but not yet onStop; the lifecycle callbacks on the main
     * thread are its only writers.
     */
    private static int startedActivities;

    private static SharedPreferenceUtils sharedPreferenceUtils;
    private static DeviceUUIDFactory deviceUUIDFactory;
    private static AuthenManager authenManager;
    private static DatabaseService databaseService;
    private static LocalLocationManager locationManager;
    private static MessageService messageService;
    private static MessageArchiveManager messageArchiveManager;
    private static NotificationManager notificationManager;
    private static BillingHelper billingHelper;
    private static HttpProxyCacheServer proxyCacheServer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any service is built, so a service constructor that calls getContext or
        // getInstance gets this application rather than null.
        instance = this;
        sharedPreferenceUtils = new SharedPreferenceUtils(this);
        deviceUUIDFactory = new DeviceUUIDFactory(this);
        authenManager = new AuthenManager();
        databaseService = new DatabaseService(this);
        locationManager = new LocalLocationManager(this);
        messageService = new MessageService();
        messageArchiveManager = new MessageArchiveManager();
        notificationManager = new NotificationManager(this);
        billingHelper = new BillingHelper(this);
        ImageLoaderHelper.init(this);
        // Counting started activities, rather than watching one activity, keeps the flag steady
        // while moving between screens: opening B from A starts B (count 2) before A stops (count
        // 1), so the flag stays true; only when the last activity stops does the count reach 0 and
        // the flag turn false.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                isAppActive = true;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                isAppActive = startedActivities > 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static CougarDApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Only as current as the last onStart or onStop; false before any activity has started.
     */
    public static boolean isIsAppActive() {
        return isAppActive;
    }

    public static void setNewVersionChecked(boolean checked) {
        newVersionChecked = checked;
    }

    /**
     * Leaves the app: the message connection is closed and the process ends.
     */
    public void exit() {
        // The message service is stopped first because nothing after System.exit runs.
        messageService.stop();
        System.exit(0);
    }

    public static SharedPreferenceUtils getSharedPreferenceUtils() {
        return sharedPreferenceUtils;
    }

    public static DeviceUUIDFactory getDeviceUUIDFactory() {
        return deviceUUIDFactory;
    }

    public static AuthenManager getAuthenManager() {
        return authenManager;
    }

    public static DatabaseService getDatabaseService() {
        return databaseService;
    }

    public static LocalLocationManager getLocationManager() {
        return locationManager;
    }

    public static MessageService getMessageService() {
        return messageService;
    }

    public static MessageArchiveManager getMessageArchiveManager() {
        return messageArchiveManager;
    }

    public static NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public static BillingHelper getBillingHelper() {
        return billingHelper;
    }

    /**
     * Unlike the fields above, these two getters return process-wide singletons that onCreate does
     * not create.
     */
    public static MatchListService getMatchListService() {
        return MatchListService.getInstance();
    }

    public static AddExposureService getAddExposureService() {
        return AddExposureService.getInstance();
    }

    /**
     * Built on the first call rather than in onCreate; synchronized so that two threads asking at
     * once still share one server.
     */
    public static synchronized HttpProxyCacheServer getProxyCacheServer() {
        if (proxyCacheServer == null) {
            proxyCacheServer = new HttpProxyCacheServer(instance);
        }
        return proxyCacheServer;
    }
}
