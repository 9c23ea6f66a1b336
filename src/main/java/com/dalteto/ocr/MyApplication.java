package com.dalteto.ocr;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.crabsdk.CrabSDK;
import com.dalteto.ocr.util.AnalyticsTracker;
import com.dalteto.ocr.util.GlideImageLoader;
import com.dalteto.ocr.util.ScreenCapturer;
import com.facebook.ads.AudienceNetworkAds;
import com.lzy.imagepicker.view.CropImageView;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.e_2;
import com.shang.commonjar.contentProvider.ContentProviderUtil;
import com.tencent.bugly.Bugly;
import com.yhao.floatwindow.e;
import com.yhao.floatwindow.k;
import com.yhao.floatwindow.p;
import com.zxy.tiny.Tiny;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.litepal.LitePal;

public class MyApplication extends Application {
    private static MyApplication instance;//声明一个私有的MyApplication 变量instance
    private AnalyticsTracker helper;
    private k permissionListener = new k() {
        @Override
        public void a() {
            Log.d("ocrapp", "Permission onSuccess");
        }

        @Override
        public void b() {
            Log.d("ocrapp", "Permission onFail");
        }
    };
    private p floatViewListener = new p() {
        @Override
        public void a() {
            Log.d("ocrapp", "ViewState onShow");
        }

        @Override
        public void a(int x, int y) {
            Log.d("ocrapp", "ViewState onPositionUpdate: x=" + x + " y=" + y);
        }

        @Override
        public void b() {
            Log.d("ocrapp", "ViewState onHide");
        }

        @Override
        public void c() {
            Log.d("ocrapp", "ViewState onMoveAnimStart");
        }

        @Override
        public void d() {
            Log.d("ocrapp", "ViewState onMoveAnimEnd");
        }

        @Override
        public void e() {
            Log.d("ocrapp", "ViewState onBackToDesktop");
        }
    };

    /**
     * Null until onCreate has run.
     */
    public static MyApplication getInstance(){
        return instance;
    }//创建一个getInstance()方法返回变量MyApplication

    private void disableHiddenApiWarning() {
        // Both reflective steps apply only on API 28 and later; failures are printed and startup
        // continues.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                //noinspection JavaReflectionMemberAccess
                Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class)
                        .setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each step has its own try block, so this one still runs if the one above fails.
            try {
                Class<?> cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                // The flag is set on the ActivityThread instance obtained above, not statically.
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Configures the shared image picker.
    private void configureImagePicker() {
        // The picker is a shared instance, so these settings apply wherever it is used.
        com.lzy.imagepicker.b_2 imagePicker = com.lzy.imagepicker.b_2.a();
        imagePicker.a(new GlideImageLoader());   //设置图片加载器
        imagePicker.b(false);
        imagePicker.a(true);
        imagePicker.c(true);
        imagePicker.a(9);
        imagePicker.a(CropImageView.Style.RECTANGLE);                //裁剪框的形状
        imagePicker.d(950);
        imagePicker.e(950);
        imagePicker.b(1000);
        imagePicker.c(1000);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files load before any
        // initialisation below.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code run during the setup below can reach getInstance().
        instance=this;
        com.google.android.gms.ads.i.a(this, "YOUR_ADMOB_APP_ID");
        AudienceNetworkAds.initialize(this);

        ContentProviderUtil.a(this);

        Context applicationContext = getApplicationContext();
        LayoutInflater.from(applicationContext).inflate(R.layout.ripple_float_window_layout, null);
        // This inflated view is the one the float window shows.
        View view2 = LayoutInflater.from(applicationContext).inflate(R.layout.activity_capture_result, null);

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // Initialised here, before the native crash handler and channel are set further down.
        CrabSDK.init(this, "YOUR_CRAB_APP_KEY");

        //气泡悬浮
        e.a(getApplicationContext())
                .a(view2)
                .a(0, 0.1f)
                .b(1, 0.3f)
                .a(2)
                .a(true, ScreenCapturer.class)
                .a(true)
                .a("float_window")
                .a();

        Tiny.getInstance().init(this);
        disableHiddenApiWarning();
        LitePal.initialize(this);
        CrabSDK.openNativeCrashHandler();
        CrabSDK.setChannel("googleplay");
        helper = new AnalyticsTracker(this);

        e_2 config = e_2.a(this);
        // The global Universal Image Loader instance is configured from this context.
        d_2.a().a(config);
        configureImagePicker();

    }
}
