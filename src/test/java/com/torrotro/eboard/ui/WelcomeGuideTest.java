/*
 * Covers the introduction guide: page swipes on its ViewFlipper, the language-specific image on
 * page four, and the finish button, which on a first run stores the launch flag and opens
 * MainActivity but in review mode only closes the guide.
 */
package com.torrotro.eboard.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.torrotro.eboard.R;
import com.torrotro.eboard.util.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeGuideTest {
    private WelcomeIntroductionActivity guide;

    private void open(Intent intent) {
        guide = Robolectric.buildActivity(WelcomeIntroductionActivity.class, intent).setup().get();
    }

    /**
     * Sends a touch down at x 300 and an up at 300 plus dx, so a negative dx is a leftward swipe,
     * and returns the page shown afterwards.
     */
    private int swipe(int dx) {
        ViewFlipper flipper = guide.findViewById(R.id.viewFlipper);
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300 + dx, 500, 0));
        return flipper.getDisplayedChild();
    }

    @Test
    public void swipesTurnPagesAndStopAtBothEnds() {
        open(null);
        // Swiping right on the first page stays put; a 100 px left swipe is too short, while 101
        // turns the page.
        assertEquals(0, swipe(200));
        assertEquals(0, swipe(-100));
        assertEquals(1, swipe(-101));
        assertEquals(2, swipe(-200));
        // There are four pages, indices 0 to 3; further left swipes stop at 3 and a right swipe
        // goes back one.
        assertEquals(3, swipe(-200));
        assertEquals(3, swipe(-200));
        assertEquals(2, swipe(200));
    }

    @Test
    public void pageFourImageFollowsLanguage() {
        for (String language : new String[] {"zh", "de", "ru", "es", "fr", "en"}) {
            RuntimeEnvironment.setQualifiers(language);
            open(null);
            ImageView image = guide.findViewById(R.id.guide_page4_image);
            // getIdentifier returns 0 for a missing drawable, so each language needs its own
            // page-four image; the language string is the failure message.
            assertEquals(language, guide.getResources().getIdentifier("guide_page4_image_" + language,
                    "drawable", guide.getPackageName()), shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void finishStoresFlagAndOpensMain() {
        open(null);
        guide.findViewById(R.id.guide_finish_button).performClick();
        // The flag is stored as the string "false", which LaunchTest uses to make the launcher
        // skip the guide.
        assertEquals("false", MyApplication.preferences.getString("first_launching", null));
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void reviewModeOnlyFinishes() {
        open(new Intent(RuntimeEnvironment.getApplication(), WelcomeIntroductionActivity.class)
                .putExtra("reviewMode", true));
        guide.findViewById(R.id.guide_finish_button).performClick();
        // In review mode the flag is left unset and no activity is started.
        assertFalse(MyApplication.preferences.contains("first_launching"));
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());
    }
}
