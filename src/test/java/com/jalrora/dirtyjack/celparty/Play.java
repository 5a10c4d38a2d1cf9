package com.jalrora.dirtyjack.celparty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.ui.Dashboard;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests do as a player: start the app from the launcher, tap views, follow the screens. */
final class Play {

    private Play() {
    }

    /** The host has media, and the stand-ins and the music start empty. */
    static void prepare() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicPlayer.release();
        Achievement.unlocked.clear();
        Leaderboard.scores.clear();
        Dashboard.opened = false;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Starts the manifest's launcher activity. */
    static MenuActivity launch() {
        return (MenuActivity) launcher().get();
    }

    static ActivityController<? extends Activity> launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        return start(main);
    }

    /** Starts the activity that the manifest resolves the intent to. */
    static ActivityController<? extends Activity> start(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that from asked for last. */
    static ActivityController<? extends Activity> follow(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    static <T extends View> T view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /** A click on a view the player can see. */
    static void tap(Activity a, String id) {
        tap(view(a, id));
    }

    static void tap(View v) {
        shadowOf(v).checkedPerformClick();
        idle();
    }

    /** A finger put down and lifted on a view the player can see. */
    static void touch(View v) {
        if (!v.isShown()) {
            throw new AssertionError("not shown: " + v);
        }
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads post for ms milliseconds, running what they post. */
    static void wait(int ms) throws InterruptedException {
        for (int t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The resource a drawable was made from. */
    static int drawn(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
