/*
 * Tests FloatWindowManager against Robolectric's window manager. With overlay permission, show
 * adds exactly one FloatWindowView and dismiss removes it. Without the permission, show opens a
 * dialog whose positive button starts the overlay-permission settings screen.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.WindowManager;

import com.dalteto.ocr.floatwindow.FloatWindowManager;
import com.dalteto.ocr.floatwindow.FloatWindowView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowManagerTest {

    /**
     * Counts only FloatWindowView instances among the views Robolectric's window manager holds, so
     * other windows such as the permission dialog do not change the count.
     */
    private static int bubbles() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        return (int) shadow.getViews().stream().filter(v -> v instanceof FloatWindowView).count();
    }

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.forgetSingletons();
    }

    static int bubbleCount() {
        return bubbles();
    }

    @Test
    public void showAddsTheBubbleWhenAllowedAndDismissRemovesIt() {
        ShadowSettings.setCanDrawOverlays(true);
        FloatWindowManager.getInstance().show(RuntimeEnvironment.getApplication());
        assertEquals(1, bubbles());
        // A second show while the bubble is up must not add another bubble.
        FloatWindowManager.getInstance().show(RuntimeEnvironment.getApplication());
        assertEquals(1, bubbles());

        FloatWindowManager.getInstance().dismiss();
        assertEquals(0, bubbles());
    }

    @Test
    public void withoutOverlayPermissionShowAsksAndOpensTheSettings() {
        ShadowSettings.setCanDrawOverlays(false);
        Application app = RuntimeEnvironment.getApplication();
        // Uses a real activity, since the permission prompt is an AlertDialog that needs an
        // activity context.
        FloatWindowManager.getInstance().show(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(0, bubbles());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the started intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }
}
