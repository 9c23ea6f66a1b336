/*
 * Checks what each control of the settings screen leads to: the result code on back, the bundled
 * privacy page, the how-to-use video link, logout, mail feedback, the ongoing notification and the
 * switch broadcasts that show or remove the floating bubble. Each test clicks a view and then
 * reads what Robolectric's shadows recorded: the next started intent, the result code, the latest
 * dialog or toast, and posted notifications. The app's singletons are dropped before a new
 * SettingsActivity is built for each test, so they bind to that test's application. Tests that
 * rely on posted work idle the main looper before they assert.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;

import com.dalteto.ocr.util.KeyValueStore;
import com.dalteto.ocr.view.activity.MainActivity;
import com.dalteto.ocr.view.activity.ProtocolActivity;
import com.dalteto.ocr.view.activity.SettingsActivity;
import com.dalteto.ocr.view.activity.UseInstructionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built, because building it can create the singletons,
        // and they must take this test's context.
        ServerTestSupport.forgetSingletons();
        // setup() drives the activity through create, start and resume, so its views exist and its
        // click listeners are set.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void backReturnsNoResultWhenNotLoggedIn() {
        // Nothing puts a login token into the store here, so the back button is pressed while
        // logged out.
        settings.findViewById(R.id.back_toolbar_btn).performClick();
        assertTrue(settings.isFinishing());
        // RESULT_CANCELED is also what an activity reports when it never calls setResult, so this
        // checks that no success result is set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    @Test
    public void privacyOpensTheBundledPage() throws Exception {
        settings.findViewById(R.id.privacy_protocol).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is fed into a new ProtocolActivity, so the page it loads depends on
        // the extras that settings put in it.
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, next).setup().get();
        WebView web = protocol.findViewById(R.id.webView);
        assertEquals("file:////android_asset/privacy_protocol.html", shadowOf(web).getLastLoadedUrl());
        // A null result from shouldInterceptRequest lets the WebView load an outside address
        // itself, so the client leaves such requests alone.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "https://www.example.com/privacy"));
        // open() throws IOException if the asset is missing, which fails the test; the stream is
        // closed at once because only its presence matters.
        protocol.getAssets().open("privacy_protocol.html").close();
    }

    @Test
    public void howToUsePlaysTheAppLinkOrTheWebLink() {
        settings.findViewById(R.id.how_to_use).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(UseInstructionActivity.class.getName(), next.getComponent().getClassName());
        UseInstructionActivity use = Robolectric.buildActivity(UseInstructionActivity.class, next).setup().get();
        // With checkActivities on, startActivity throws when no activity resolves the intent, so
        // only links registered below with the package manager can be opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://media.example:8080/videos/app-demo.mp4"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the http link can be resolved at this point, so the first click has to fall back to
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        use.findViewById(R.id.watch_video_ripple).performClick();
        assertEquals("http", shadowOf(use).getNextStartedActivity().getData().getScheme());

        // Registering the app-scheme link as well makes it resolvable, and the second click then
        // has to prefer it over the http link.
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:zwtGZwmOeAo"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(app, browser);
        use.findViewById(R.id.watch_video_ripple).performClick();
        assertEquals("vnd.youtube", shadowOf(use).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void confirmedLogoutClearsTheStoreAndRestartsMain() {
        // A stored token lets the test show that logout empties the store.
        KeyValueStore.putValue("token", "abc");
        settings.findViewById(R.id.login_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that the work the positive button posts has run before the
        // store is read.
        ShadowLooper.idleMainLooper();
        assertNull(KeyValueStore.getValue("token"));
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackOpensAMailChooser() {
        settings.findViewById(R.id.mailbox_feedback).performClick();
        // The started intent is a chooser, and the actual mail intent travels inside it under
        // EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    /**
     * Returns the notification posted under id 100, or null when none is posted; the last two
     * tests read it to check the ongoing notification.
     */
    private static Notification ongoing() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(100);
    }

    @Test
    public void theNotificationRowTurnsTheSwitchOnAndShowsTheOngoingNotification() {
        SwitchCompat notifySwitch = settings.findViewById(R.id.show_notify_switch);
        // The click goes to the whole row, not to the switch, so the row has to toggle the switch
        // itself.
        settings.findViewById(R.id.notification_bar).performClick();
        assertTrue(notifySwitch.isChecked());
        // FLAG_ONGOING_EVENT is a bit flag, so it is tested with a mask and not compared for
        // equality.
        assertTrue((ongoing().flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void theTotalSwitchBroadcastShowsAndRemovesTheBubble() {
        // Overlay permission is granted first, because the next test shows the on broadcast takes
        // a different path without it.
        ShadowSettings.setCanDrawOverlays(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("total_switch_broadcast_on"));
        // Broadcast receivers run on the main looper, so it is idled before the bubbles are
        // counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, FloatWindowManagerTest.bubbleCount());
        assertTrue(ongoing() != null);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("total_switch_broadcast_off"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, FloatWindowManagerTest.bubbleCount());
    }

    @Test
    public void theSwitchOnBroadcastWithoutOverlayPermissionOpensItsSettings() {
        ShadowSettings.setCanDrawOverlays(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("total_switch_broadcast_on"));
        ShadowLooper.idleMainLooper();
        // Without the permission, no dialog appears; the application context instead starts the
        // system screen for overlay permission.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
