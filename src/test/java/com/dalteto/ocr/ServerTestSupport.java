package com.dalteto.ocr;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server, resets singletons and waits for work on the main looper. */
public final class ServerTestSupport {

    private ServerTestSupport() {
    }

    /**
     * The app's singletons keep the context of the test that made them; each test gets a new
     * application, so they are dropped first.
     */
    public static void forgetSingletons() throws Exception {
        for (Class<?> owner : new Class<?>[]{com.dalteto.ocr.floatwindow.FloatWindowManager.class,
                com.dalteto.ocr.notification.NotificationHelper.class}) {
            java.lang.reflect.Field instance = owner.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Measures and lays out a view at the given size, as a screen of that size would. */
    public static <V extends android.view.View> V layOut(V view, int width, int height) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** Idles the main looper until the condition holds, for at most 90 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 90_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
