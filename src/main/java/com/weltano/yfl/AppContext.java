/*
 * Application subclass that initializes the database helper, the image pipeline and the network
 * queue once at process start. It keeps process-wide state: the logged-in user id and a list of
 * live activities fed by lifecycle callbacks. finishAllActivity walks that list to close every
 * open screen. The device identifier and the channel are read on each call and are not cached.
 */
package com.weltano.yfl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.weltano.yfl.database.SQLDatabaseHelper;
import com.weltano.yfl.net.Netroid;

import java.util.ArrayList;
import java.util.List;

public class AppContext extends Application {

    /**
     * Starts as an empty string, not null; setUserId stores whatever it is given, including null.
     */
    private String userId = "";
    /**
     * Holds each activity from its onCreate until its onDestroy, in creation order; lifecycle
     * callbacks update it on the main thread.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // These run before any activity is created, so screens can use the database, image loading
        // and the network queue from their own onCreate.
        SQLDatabaseHelper.initialize(this);
        Fresco.initialize(this);
        Netroid.init(this);
        // 页面统计由 BaseFragment 完成
        MobclickAgent.openActivityDurationTrack(false);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * 当前登录用户 id，未登录时为空
     */
    public String getLoginUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceIdentifier() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, so callers always get a string, possibly an empty one.
        return id == null ? "" : id;
    }

    /**
     * 渠道号，取自 UMENG_CHANNEL
     */
    public String getChannelId() {
        return AnalyticsConfig.getChannel(this);
    }

    public void finishAllActivity() {
        // Iterates over a copy so that removals by onActivityDestroyed cannot break the loop;
        // finish only requests destruction, so the list empties later.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
