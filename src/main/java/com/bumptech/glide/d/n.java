package com.bumptech.glide.d;

import android.annotation.SuppressLint;
import android.app.Activity;

import java.util.HashSet;

public class n extends android.support.v4.app.g {

    // Notified on start, stop and destroy.
    private final com.bumptech.glide.d.a_2 b;
    private final l c = new a_2();
    // Fragments that registered with this one as their parent.
    private final HashSet<n> d = new HashSet<n>();

    // Fragment found for the activity on attach.
    private n e;
    private com.bumptech.glide.i a;

    public n() {
        this(new com.bumptech.glide.d.a_2());
    }

    /**
     * The system recreates fragments through the no-argument constructor, so a lifecycle passed
     * here is then replaced by a new one.
     */
    @SuppressLint("ValidFragment")
    public n(com.bumptech.glide.d.a_2 lifecycle) {
        this.b = lifecycle;
    }

    private void a(n fragment) {
        d.add(fragment);
    }

    private void b(n fragment) {
        d.remove(fragment);
    }

    com.bumptech.glide.d.a_2 a() {
        return b;
    }

    /**
     * Sets the current {@link com.bumptech.glide.i}.
     *
     * @param requestManager The request manager to use.
     */
    public void a(com.bumptech.glide.i requestManager) {
        this.a = requestManager;
    }

    /**
     * Returns the current {@link com.bumptech.glide.i}.
     */
    public com.bumptech.glide.i b() {
        return a;
    }

    /**
     * Returns this fragment's tree node.
     */
    public l c() {
        return c;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Register with the fragment found for this activity.
        e = k.a().a(getActivity().getSupportFragmentManager());
        // The fragment found may be this one; it is never added to its own child set.
        if (e != this) {
            e.a(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        b.c();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes this fragment from the parent's set; clearing e makes a repeated detach do
        // nothing.
        if (e != null) {
            e.b(this);
            e = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // No request manager may have been set yet.
        if (a != null) {
            a.a();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        b.a();
    }

    @Override
    public void onStop() {
        super.onStop();
        b.b();
    }

    private class a_2 implements l {
    }
}
