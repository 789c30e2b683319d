/*
 * Starts the app from its launcher on Robolectric's phone and lets four seconds of main-looper
 * time pass for the splash. It then builds whichever activity the launcher started, using that
 * intent, and prints its name, adding a note when the launcher is finishing.
 */
package com.torrotro.eboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torrotro.eboard.ui.LauncherActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app on Robolectric's phone: the launcher, its splash, then the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Phone.ready();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        // The class comes from the started intent's component, so the example follows whatever
        // screen the launcher chose.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName()
                + (launcher.get().isFinishing() ? " (splash finished)" : ""));
    }
}
