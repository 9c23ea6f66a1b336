/*
 * Sets up the app process: attachBaseContext installs multidex, then onCreate stores the instance
 * and initializes the ad, crash-reporting, floating-window, storage, database and image libraries.
 * The floating window uses an inflated result layout and two listeners that only log. getInstance
 * returns null until onCreate has run.
 */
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
import com.lzy.imagepicker.ImagePicker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.hawk.Hawk;
import com.shang.commonjar.contentProvider.ContentProviderUtil;
import com.tencent.bugly.Bugly;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.ViewStateListener;
import com.zxy.tiny.Tiny;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.litepal.LitePal;

public class MyApplication extends Application {
    /**
     * Android creates one Application per process, so this holds that one object once onCreate has
     * set it.
     */
    private static MyApplication instance;//声明一个私有的MyApplication 变量instance
    private AnalyticsTracker helper;
    /**
     * Only logs whether the floating window's permission request succeeded or failed.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSuccess() {
            Log.d("ocrapp", "Permission onSuccess");
        }

        @Override
        public void onFail() {
            Log.d("ocrapp", "Permission onFail");
        }
    };
    /**
     * Logs each state change of the floating view under the "ocrapp" tag and does nothing else.
     */
    private ViewStateListener floatViewListener = new ViewStateListener() {
        @Override
        public void onShow() {
            Log.d("ocrapp", "ViewState onShow");
        }

        @Override
        public void onPositionUpdate(int x, int y) {
            Log.d("ocrapp", "ViewState onPositionUpdate: x=" + x + " y=" + y);
        }

        @Override
        public void onHide() {
            Log.d("ocrapp", "ViewState onHide");
        }

        @Override
        public void onMoveAnimStart() {
            Log.d("ocrapp", "ViewState onMoveAnimStart");
        }

        @Override
        public void onMoveAnimEnd() {
            Log.d("ocrapp", "ViewState onMoveAnimEnd");
        }

        @Override
        public void onBackToDesktop() {
            Log.d("ocrapp", "ViewState onBackToDesktop");
        }
    };

    public static MyApplication getInstance(){
        return instance;
    }//创建一个getInstance()方法返回变量MyApplication

    /**
     * Runs only on API 28 and above. Each reflective step has its own try, so if the first step
     * fails the second still runs, and failures are only printed.
     */
    private void disableHiddenApiWarning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                //noinspection JavaReflectionMemberAccess
                Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class)
                        .setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Class<?> cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                // The target is a static method, so it is invoked with a null receiver.
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Configures the shared image picker.
    private void configureImagePicker() {
        // ImagePicker is a shared singleton, so these settings apply to every later use of the
        // picker.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        // Allows up to 9 images, with a 950 by 950 rectangular crop area and 1000 by 1000 output.
        imagePicker.setSelectLimit(9);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);                //裁剪框的形状
        imagePicker.setFocusWidth(950);
        imagePicker.setFocusHeight(950);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so secondary dex files are installed before
        // onCreate touches any library class.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code running later in onCreate can already call getInstance.
        instance=this;
        com.google.android.gms.ads.MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        AudienceNetworkAds.initialize(this);

        ContentProviderUtil.a(this);

        Context applicationContext = getApplicationContext();
        LayoutInflater.from(applicationContext).inflate(R.layout.ripple_float_window_layout, null);
        // Inflated with no parent because it becomes the content of the floating window built
        // below with the tag "float_window".
        View floatView = LayoutInflater.from(applicationContext).inflate(R.layout.activity_capture_result, null);

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        CrabSDK.init(this, "YOUR_CRAB_APP_KEY");

        //气泡悬浮
        FloatWindow.with(getApplicationContext())
                .setView(floatView)
                .setX(0, 0.1f)
                .setY(1, 0.3f)
                .setMoveType(2)
                .setFilter(true, ScreenCapturer.class)
                .setDesktopShow(true)
                .setTag("float_window")
                .setPermissionListener(permissionListener)
                .setViewStateListener(floatViewListener)
                .build();

        Tiny.getInstance().init(this);
        // Hawk must be built before any of its reads or writes.
        Hawk.init(this).build();
        disableHiddenApiWarning();
        LitePal.initialize(this);
        // These calls come after CrabSDK.init above.
        CrabSDK.openNativeCrashHandler();
        CrabSDK.setChannel("googleplay");
        helper = new AnalyticsTracker(this);

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        // The image loader must be initialized before it displays anything; this uses the default
        // configuration.
        ImageLoader.getInstance().init(config);
        configureImagePicker();

    }
}
