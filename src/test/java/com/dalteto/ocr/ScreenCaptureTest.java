/*
 * Tests ScreenCaptureActivity's capture flow. Consent arrives through onActivityResult, and a drag
 * on the mark view chooses a rectangle. A bitmap handed to the capturer's private saveBitmap is
 * then recognised through the stub server started in setUp. Without overlay permission the
 * activity finishes and starts TranslateActivity with the text. With it, the text fills the edit
 * field of the float window. Stopping the server covers the failure path, which shows the
 * recognize_failed toast.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.os.Environment;

import com.dalteto.ocr.util.ScreenCapturer;
import com.dalteto.ocr.view.activity.ScreenCaptureActivity;
import com.dalteto.ocr.view.activity.TranslateActivity;
import com.yhao.floatwindow.FloatWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every test needs the stub recognition server; the failing test stops it and restarts it
        // in a finally block.
        ServerTestSupport.startServer();
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // One move at the midpoint turns the down and up into a drag from the first point to the
        // second.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so an inherited field would not be
        // found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void refusedConsentFinishes() {
        ScreenCaptureActivity activity = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // A cancelled result for request 1 is the refused-consent case, and the activity must
        // finish.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    /**
     * Grants consent, marks a rectangle, then hands the capturer a cropped frame with printed
     * words: the host's ImageReader never ends acquireLatestImage, so the frame enters at
     * saveBitmap.
     */
    private ScreenCaptureActivity captureWords() throws Exception {
        ScreenCaptureActivity activity = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // An empty OK intent is enough for the activity to build its capturer.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        // Drags from (10,10) to (470,150), a 460x140 region, the same size as the frame built
        // below.
        drag(activity.findViewById(R.id.mark_size), 10, 10, 470, 150);
        ScreenCapturer capturer = (ScreenCapturer) field(activity, "captureHelper");
        assertNotNull(capturer);
        // Once a region is marked, the mark view is disabled so no second drag can start.
        assertFalse(activity.findViewById(R.id.mark_size).isEnabled());

        Bitmap frame = Bitmap.createBitmap(460, 140, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        // A white frame with black 64-pixel text gives recognition clear words to find.
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        canvas.drawText("HELLO WORLD", 20, 95, paint);
        Method saveBitmap = ScreenCapturer.class.getDeclaredMethod("saveBitmap", Bitmap.class);
        saveBitmap.setAccessible(true);
        // Invoking saveBitmap by reflection starts recognition the same way a captured frame
        // would.
        saveBitmap.invoke(capturer, frame);
        return activity;
    }

    @Test
    public void withoutOverlayPermissionTheTextReachesTranslateActivity() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        ScreenCaptureActivity activity = captureWords();
        // waitFor keeps checking until the activity finishes, since recognition completes later.
        ServerTestSupport.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TranslateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("edit_text"), next.getStringExtra("edit_text").contains("HELLO"));
    }

    @Test
    public void aRecognitionThatFailsIsToldAndClosesTheScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        StubServer.stop();
        try {
            ScreenCaptureActivity activity = captureWords();
            ServerTestSupport.waitFor(activity::isFinishing);
            Intent last = shadowOf(activity).getNextStartedActivity();
            // Some screen is still started after a failure, but it must not be TranslateActivity.
            assertFalse(TranslateActivity.class.getName().equals(last.getComponent().getClassName()));
            assertEquals(activity.getString(R.string.recognize_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void withOverlayPermissionTheTextFillsTheFloatWindow() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        captureWords();
        // With overlay permission the result goes to the float window registered as "float_window"
        // rather than to a new screen.
        View floatView = FloatWindow.get("float_window").getView();
        EditText original = floatView.findViewById(R.id.translation_edit_infloat);
        ServerTestSupport.waitFor(() -> original.getText().toString().contains("WORLD"));
        assertTrue(floatView.isAttachedToWindow());
        // The edit button is enabled once the recognised text has arrived.
        assertTrue(floatView.findViewById(R.id.result_btn_edit).isEnabled());
    }
}
