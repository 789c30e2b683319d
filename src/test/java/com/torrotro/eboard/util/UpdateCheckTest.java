/*
 * Tests CheckAppUpdataUtils.checkUpdate against a local HTTP server that serves the page field, so
 * each check sets the offered version by rewriting that field. The check helper waits for the
 * worker thread, drains the main Looper and returns the newest AlertDialog, or null when none was
 * shown.
 */
package com.torrotro.eboard.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torrotro.eboard.ui.WelcomeIntroductionActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private HttpServer server;
    private String page;
    private String url;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the url below reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The page is read on every request, so each check can offer a different version
            // without restarting the server.
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        activity = Robolectric.buildActivity(WelcomeIntroductionActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private AlertDialog check(String offered) throws InterruptedException {
        page = "<div>Current Version</div><span>" + offered + "</span>";
        // Clearing earlier dialogs means a null result shows that this call showed none, even
        // after an earlier check in the same test did.
        ShadowDialog.reset();
        CheckAppUpdataUtils.checkUpdate(activity, url);
        // The worker is joined by its thread name; if it has already ended, nothing matches and
        // the loop falls through.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("CheckAppUpdataUtils")) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionOffersStorePage() throws Exception {
        AlertDialog dialog = check("1.2.3");
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.2.3"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void versionsCompareByNumericParts() throws Exception {
        // As text, 1.10 sorts before 1.9, but comparing the parts as numbers gives 10 > 9, so a
        // dialog is expected.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(
                activity.getPackageName()).versionName = "1.9";
        assertNotNull(check("1.10"));
    }

    @Test
    public void sameOlderMissingOrUnreachableShowNothing() throws Exception {
        assertNull(check("1.0"));
        assertNull(check("1.0.0"));
        assertNull(check("0.9.9"));
        assertNull(check("Varies with device"));
        // With the server stopped the request fails, and that failure must also end with no
        // dialog.
        server.stop(0);
        assertNull(check("2.0"));
    }
}
