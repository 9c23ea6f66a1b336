package com.dalteto.ocr;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server and waits for work that ends on the main looper. */
public final class ServerTestSupport {

    private ServerTestSupport() {
    }

    public static void startServer() throws Exception {
        StubServer.start();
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
