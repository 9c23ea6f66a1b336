/*
 * Loads an animation's frames one at a time and hands each one to a callback when its time comes.
 * a() turns the loop on and e() starts one load through the request builder f_3. The target a_2
 * keeps the bitmap and posts message 1 to the Handler at its target uptime. The handler then calls
 * a(a_2), which swaps in the frame, reports its index, posts the old frame as message 2 and calls
 * e() again, so loads chain while running. b() stops the chain and c() also releases the current
 * frame.
 */
package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.e_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 处理帧的加载并返回一个帧，以便调用者使用
 * 完成后将发出通知
 **/
class f {

    private final com.bumptech.glide.b.a_2 b;
    private final Handler c;
    private e_2<com.bumptech.glide.b.a_2,
            com.bumptech.glide.b.a_2,
            Bitmap, Bitmap> f_3;
    /**
     * Set once cleared; frames that arrive afterwards are released right away.
     */
    private boolean h;
    private boolean d = false;
    /**
     * True while a frame load is in flight; e() starts nothing until a(a_2) resets it, so at most
     * one load runs at a time.
     */
    private boolean e = false;
    private final b_2 a;
    /**
     * The frame currently on show; it is replaced in a(a_2) and released in c().
     */
    private a_2 g;


    public interface b_2 {
        void b(int frame);
    }

    public f(Context context, b_2 frameCallback, com.bumptech.glide.b.a_2 gifDecoder,
             int width, int height) {
        this(frameCallback, gifDecoder, null,
                a(context, gifDecoder, width, height, g_2.a(context).a()));
    }

    f(b_2 frameCallback, com.bumptech.glide.b.a_2 gifDecoder, Handler handler,
      e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> requestBuilder) {
        // Without a supplied handler, messages go to c on the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new c());
        }
        this.a = frameCallback;
        this.b = gifDecoder;
        this.c = handler;
        this.f_3 = requestBuilder;
    }

    /**
     * Builds the frame request from the decoder itself, with no disk caching, sized to width by
     * height and given an h built on the bitmap pool.
     */
    private static e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> a(Context context,
                                                                                             com.bumptech.glide.b.a_2 gifDecoder, int width, int height, com.bumptech.glide.load.engine.a.c bitmapPool) {
        h transformation = new h(bitmapPool);
        g decoder = new g();
        com.bumptech.glide.load.a_2 decodeFormat = com.bumptech.glide.load.resource.a_2.b();
        return g_2.b(context).a(decoder, com.bumptech.glide.b.a_2.class).a(gifDecoder).a(Bitmap.class).b(decodeFormat).b(transformation).b(true)
                .b(DiskCacheStrategy.NONE).b(width, height);
    }

    private void e() {
        if (!d || e) {
            return;
        }
        e = true;
        b.a();
        // The target time uses the uptimeMillis clock that sendMessageAtTime expects: with uptime
        // 10000 and b.b() giving 100, the frame is delivered at 10100 even if it loads sooner.
        long targetTime = SystemClock.uptimeMillis() + b.b();
        a_2 target = new a_2(c, b.d(), targetTime);
        // A new d key for each request keeps each load from matching an earlier one.
        f_3.b(new d()).a(target);
    }

    public void a() {
        if (d) {
            return;
        }
        d = true;
        h = false;
        e();
    }

    /**
     * Only loads started after this call use the new transformation, because e() reads f_3 each
     * time.
     */
    public void a(com.bumptech.glide.load.f<Bitmap> transformation) {
        if (transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        f_3 = f_3.b(new com.bumptech.glide.load.f[]{transformation});
    }

    void a(a_2 target) {
        // After c(), a frame that arrives late is not shown and goes straight to release.
        if (h) {
            c.obtainMessage(2, target).sendToTarget();
            return;
        }

        a_2 previous = g;
        g = target;

        // The callback gets the frame index before the old frame is released.
        a.b(target.b);

        if (previous != null) {
            c.obtainMessage(2, previous).sendToTarget();
        }

        // Clearing e here lets e() start the next load; if b() has cleared d in the meantime, the
        // chain ends here.
        e = false;
        e();
    }

    public void b() {
        d = false;
    }

    /**
     * Stops the loop, releases the current frame through g_2.a and sets h; a() clears h again when
     * it restarts.
     */
    public void c() {
        b();
        if (g != null) {
            g_2.a(g);
            g = null;
        }
        h = true;
    }

    /**
     * Returns the current frame, or null if none has been loaded.
     */
    public Bitmap d() {
        return g != null ? g.a() : null;
    }

    private class c implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 carries a frame whose time has come; message 2 carries a frame to hand to
            // g_2.a.
            if (msg.what == 1) {
                a_2 target = (a_2) msg.obj;
                a(target);
                return true;
            } else if (msg.what == 2) {
                g_2.a((a_2) msg.obj);
            }
            return false;
        }
    }

    static class a_2 extends com.bumptech.glide.request.b.g<Bitmap> {

        private Bitmap d;
        private final Handler a;
        private final int b;
        private final long c;

        public a_2(Handler handler, int index, long targetTime) {
            this.a = handler;
            this.b = index;
            this.c = targetTime;
        }

        public Bitmap a() {
            return d;
        }

        @Override
        public void a(Bitmap resource, com.bumptech.glide.request.a.c<? super Bitmap> glideAnimation) {
            d = resource;
            Message msg = a.obtainMessage(1, this);
            // Delivery waits until the target uptime c, which paces the animation.
            a.sendMessageAtTime(msg, c);
        }
    }

    /**
     * Key holding a random UUID, so that every frame request gets its own signature.
     */
    static class d implements com.bumptech.glide.load.b_2 {

        private final UUID a;

        public d() {
            this(UUID.randomUUID());
        }

        /**
         * Lets callers fix the UUID, so two keys built from equal UUIDs are equal.
         */
        d(UUID uuid) {
            this.a = uuid;
        }

        @Override
        public void a(MessageDigest messageDigest) throws UnsupportedEncodingException {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof d && ((d) o).a.equals(a);
        }

        @Override
        public int hashCode() {
            return a.hashCode();
        }
    }
}
