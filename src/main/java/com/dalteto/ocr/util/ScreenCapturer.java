/*
 * Takes one screenshot through MediaProjection, crops it to a rectangle or a traced outline, saves
 * it as a PNG, runs OCR on that file and shows the text with a translation. The constructor stores
 * the projection grant and crop input and calls prepareEnvironment, which sizes an ImageReader to
 * the full panel including any navigation bar. startCapture posts startVirtualDisplay and then
 * captureImage on the main-looper handler. captureImage either reposts startCapture while no frame
 * has arrived, or converts, crops and hands the bitmap to saveBitmap. saveBitmap fills a floating
 * window driven by two language spinners when overlay permission is granted, and otherwise opens
 * TranslateActivity once OCR ends; onDestroy drops pending posts and releases the display,
 * projection and reader.
 */
package com.dalteto.ocr.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalteto.ocr.R;
import com.dalteto.ocr.floatwindow.FloatWindowManager;
import com.dalteto.ocr.progress.ProgressListener;
import com.dalteto.ocr.translate.Coordinates;
import com.dalteto.ocr.view.MarkSizeView;
import com.dalteto.ocr.view.TranslateCallback;
import com.dalteto.ocr.view.activity.ScreenCaptureActivity;
import com.dalteto.ocr.view.activity.TranslateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.angmarch.views.NiceSpinner;

public class ScreenCapturer {
    /**
     * The owning activity; every failure path and both saveBitmap branches finish it, yet the
     * floating-window listeners keep using it as a Context for toasts and intents afterwards.
     */
    private ScreenCaptureActivity activity;

    // 截图的时候要对图像进行裁切的矩形参数
    private Rect cropRect;
    // 框选区域的点信息，不为空时按路径裁切
    private MarkSizeView.MarkData markData;
    // 用于生成截图文件名
    private SimpleDateFormat dateFormat = null;
    // 截图文件名
    private String fileName = null;
    // 截图保存路径
    private String saveDirectory = null;
    // 截图文件存在sd卡上的路径
    private String filePath = null;
    // 屏幕录制管理器
    public static MediaProjectionManager projectionManager;
    // 屏幕录制对象
    private MediaProjection mediaProjection = null;
    // 用于截屏的虚拟屏幕
    private VirtualDisplay virtualDisplay = null;
    /**
     * Only used in prepareEnvironment to read the density of the default display.
     */
    private WindowManager windowManager = null;
    // 全屏幕的宽
    private int captureWidth = 0;
    // 全屏幕的高
    private int captureHeight = 0;
    /**
     * Set only in the floating-window branch of saveBitmap, so it stays null when results go to
     * TranslateActivity; showRecognizeFailure checks for that.
     */
    private ProgressBar progressBar;
    // 用于接收图像数据的图像采集器，类似于相机胶卷
    private ImageReader imageReader = null;
    /**
     * Filled in prepareEnvironment; only densityDpi is read from it.
     */
    private DisplayMetrics displayMetrics = null;
    // 用于计算屏幕像素密度
    private int screenDensity = 0;
    // 屏幕宽度
    private int windowWidth = 0;
    // 未取到图像后重新截屏的次数
    private int captureRetries = 0;
    /**
     * This field and projectionIntent are static, so each new ScreenCapturer overwrites the grant
     * of any earlier one; createMediaProjection reads both.
     */
    public static int resultCode;
    public static Intent projectionIntent;

    // 做一个线程处理机制
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Any exception in prepareEnvironment is printed and swallowed; since creating the reader is
     * its last real step, imageReader then stays null and a later startCapture ends in
     * showCaptureFailure when captureImage throws.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public ScreenCapturer(ScreenCaptureActivity activity, Intent data, int resultCode, Rect cropRect, MarkSizeView.MarkData markData){
        this.activity = activity;
        projectionIntent = data;
        this.resultCode = resultCode;
        this.cropRect = cropRect;
        this.markData = markData;

        this.windowWidth = ScreenUtil.getScreenWidth(activity);

        try {
            prepareEnvironment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap to FileKit's default file, replacing what an earlier capture left there,
     * and uses that one path both as the OCR input and as the MediaRepository lookup key. An
     * IOException ends with showCaptureFailure and no recognition.
     */
    private void saveBitmap(Bitmap bitmap) {
        File localFile = com.zxy.tiny.core.FileKit.getDefaultFile();
        try {
            if (!localFile.exists()) {
                localFile.createNewFile();
                Log.d("ScreenCaptureAcMorgan", "image file created");
            }
            FileOutputStream out = new FileOutputStream(localFile);
            if (out != null) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            }
        } catch (IOException eIO) {
            Log.d("ScreenCaptureAcMorgan", eIO.toString());
            showCaptureFailure();
            return;
        }

        Log.d("ScreenCaptureAcMorgan", "cutBitmap created");

        // With overlay permission the results appear in the shared floating window and the
        // activity finishes at once; without it a toast asks the user to wait and
        // TranslateActivity opens when OCR completes.
        if (FloatWindowManager.getInstance().checkPermission(activity)) {
            com.yhao.floatwindow.FloatWindow.get("float_window").show();
            View floatFrame = com.yhao.floatwindow.FloatWindow.get("float_window").getView();
            floatFrame.findViewById(R.id.float_cancel_btn)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.yhao.floatwindow.FloatWindow.get("float_window").hide();
                        }
                    });
            final EditText translation = floatFrame.findViewById(R.id.translation_edit_infloat);
            final EditText result = floatFrame.findViewById(R.id.result_edit_infloat);
            final ImageButton editBtn = floatFrame.findViewById(R.id.result_btn_edit);
            progressBar = floatFrame.findViewById(R.id.progressBar);
            final NiceSpinner niceSpinnerLeft = floatFrame.findViewById(R.id.translatedSp);
            final NiceSpinner niceSpinnerRight = floatFrame.findViewById(R.id.translatingSp);
            ImageView imageView = floatFrame.findViewById(R.id.change_img);
            // The floating view is looked up by name and reused across captures, so the text
            // fields and both spinners are reset from the previous run here.
            translation.setText("");
            result.setText("");
            niceSpinnerLeft.setSelectedIndex(0);
            niceSpinnerRight.setSelectedIndex(0);
            // Codes for index 0 of both spinners, captured once; the first translation after OCR
            // uses these, not any later selection.
            final String translatedCode = LanguageUtil.displayNameToCode(niceSpinnerLeft.getSelectedItem().toString());
            final String translatingCode = LanguageUtil.displayNameToCode(niceSpinnerRight.getSelectedItem().toString());
            // Last confirmed spinner indices. The left list is one entry longer than the right:
            // left index i+1 and right index i are treated as the same entry, and left index 0 has
            // no right counterpart, which is why the swap logic adds and subtracts one.
            final Coordinates coordinates = new Coordinates();
            coordinates.setSourceIndex(0);
            coordinates.setTargetIndex(0);
            // Spinners and the edit button stay disabled until recognition delivers text in
            // onProgress.
            niceSpinnerLeft.setEnabled(false);
            niceSpinnerRight.setEnabled(false);
            editBtn.setEnabled(false);

            // One callback shared by the first translation, both spinner listeners and the swap
            // button. Success and error re-enable the spinners, onStart and onFinished toggle the
            // progress bar, and onUnauthorized resends using the current text and selections,
            // passing itself again.
            final TranslateCallback callback = new TranslateCallback() {
                @Override
                public void onTranslated(String text) {
                    result.setText(text);
                    // Indices are recorded here only after a successful translation, besides the
                    // updates in the spinner listeners below.
                    coordinates.setSourceIndex(niceSpinnerLeft.getSelectedIndex());
                    coordinates.setTargetIndex(niceSpinnerRight.getSelectedIndex());
                    niceSpinnerLeft.setEnabled(true);
                    niceSpinnerRight.setEnabled(true);
                }

                @Override
                public void onLanguageDetected(int index) {
                    // A detected language replaces the left choice only while it is still at index
                    // 0, so an explicit user choice is kept.
                    if (niceSpinnerLeft.getSelectedIndex() == 0) {
                        niceSpinnerLeft.setSelectedIndex(index);
                    }
                }

                @Override
                public void onFinished() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    niceSpinnerLeft.setEnabled(true);
                    niceSpinnerRight.setEnabled(true);
                    Toast.makeText(
                            activity.getApplicationContext(),
                            activity.getResources().getString(R.string.please_check_the_network_connection),
                            Toast.LENGTH_LONG)
                            .show();
                }

                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onUnauthorized() {
                    TranslateRequester.translate(
                            translation.getText().toString(),
                            LanguageUtil.displayNameToCode(niceSpinnerLeft.getSelectedItem().toString()),
                            LanguageUtil.displayNameToCode(niceSpinnerRight.getSelectedItem().toString()),
                            this);
                }
            };

            niceSpinnerLeft.setOnSpinnerItemSelectedListener(new org.angmarch.views.OnSpinnerItemSelectedListener() {
                @Override
                public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                    // Picking on the left the entry currently on the right swaps them, as long as
                    // the previous left choice was not index 0. Example: previous source 3, target
                    // 1; picking left 2 matches target+1, so the right moves to 3-1 = 2. The old
                    // indices must be read before sourceIndex is updated at the end.
                    if (coordinates.getSourceIndex() != 0 && position == coordinates.getTargetIndex() + 1) {
                        niceSpinnerRight.setSelectedIndex(coordinates.getSourceIndex() - 1);
                    }
                    String in = translation.getText().toString();
                    String from = LanguageUtil.displayNameToCode(niceSpinnerLeft.getSelectedItem().toString());
                    String to = LanguageUtil.displayNameToCode(niceSpinnerRight.getSelectedItem().toString());
                    // Identical codes need no request; the recognized text is copied to the result
                    // as is.
                    if (from.equals(to)) {
                        result.setText(in);
                    } else {
                        niceSpinnerLeft.setEnabled(false);
                        niceSpinnerRight.setEnabled(false);
                        TranslateRequester.translate(in, from, to, callback);
                    }
                    coordinates.setSourceIndex(position);
                }
            });

            niceSpinnerRight.setOnSpinnerItemSelectedListener(new org.angmarch.views.OnSpinnerItemSelectedListener() {
                @Override
                public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                    // Mirror of the left rule: choosing on the right the entry that matches the
                    // left (position equals source-1) moves the left to the old target+1. Example:
                    // source 3, target 1, right picks 2, so the left becomes 2.
                    if (coordinates.getSourceIndex() != 0 && position == coordinates.getSourceIndex() - 1) {
                        niceSpinnerLeft.setSelectedIndex(coordinates.getTargetIndex() + 1);
                    }
                    String from = LanguageUtil.displayNameToCode(niceSpinnerLeft.getSelectedItem().toString());
                    String to = LanguageUtil.displayNameToCode(niceSpinnerRight.getSelectedItem().toString());
                    String in = translation.getText().toString();
                    if (from.equals(to)) {
                        result.setText(in);
                    } else {
                        niceSpinnerLeft.setEnabled(false);
                        niceSpinnerRight.setEnabled(false);
                        TranslateRequester.translate(in, from, to, callback);
                    }
                    coordinates.setTargetIndex(position);
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int indexLeft = niceSpinnerLeft.getSelectedIndex();
                    final int indexRight = niceSpinnerRight.getSelectedIndex();
                    // The swap is skipped at left index 0, since that entry has no right
                    // counterpart. Example: left 3, right 1 becomes left 1+1 = 2, right 3-1 = 2,
                    // and a new request is sent for the swapped pair.
                    if (indexLeft != 0) {
                        niceSpinnerLeft.setSelectedIndex(indexRight+1);
                        niceSpinnerRight.setSelectedIndex(indexLeft-1);
                        String inText = translation.getText().toString();
                        String fromLanguage = LanguageUtil.displayNameToCode(niceSpinnerLeft.getSelectedItem().toString());
                        String toLanguage = LanguageUtil.displayNameToCode(niceSpinnerRight.getSelectedItem().toString());
                        niceSpinnerLeft.setEnabled(false);
                        niceSpinnerRight.setEnabled(false);
                        TranslateRequester.translate(inText, fromLanguage, toLanguage, callback);
                    }
                }
            });


            // This path is the OCR input and also the MediaRepository key that onProgress and the
            // edit button read the text back with.
            final String localFilePath = localFile.getPath();
            Log.d("ScreenCaptureAcMorgan", "============== localFile.getPath:" + localFile.getPath());
            OcrRecognizer.recognize(localFilePath, 0, new ProgressListener() {
                @Override
                public void onProgress(long time, int position) {
                    // No record for the path means recognition failed; showRecognizeFailure has
                    // already scheduled the toast and finish.
                    if (showRecognizeFailure(localFilePath)) {
                        return;
                    }
                    niceSpinnerLeft.setEnabled(true);
                    niceSpinnerRight.setEnabled(true);
                    final String text = MediaRepository.findByPath(localFilePath).getContent();
                    translation.setText(text);
                    progressBar.setVisibility(View.GONE);
                    String in = translation.getText().toString();
                    // Uses the codes fixed before recognition, so the first request follows the
                    // initial index-0 selections.
                    if (translatedCode.equals(translatingCode)) {
                        result.setText(in);
                    } else {
                        niceSpinnerLeft.setEnabled(false);
                        niceSpinnerRight.setEnabled(false);
                        TranslateRequester.translate(in, translatedCode, translatingCode, callback);
                    }
                    editBtn.setEnabled(true);
                    // The edit button reads the stored content again at click time and passes it
                    // with the path and recognition time to TranslateActivity, then hides the
                    // floating window.
                    editBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentTranslate = new Intent(activity, TranslateActivity.class);
                            intentTranslate.putExtra("media_path", localFilePath);
                            intentTranslate.putExtra("edit_text", MediaRepository.findByPath(localFilePath).getContent());
                            intentTranslate.putExtra("media_time", time);
                            activity.startActivity(intentTranslate);
                            AnalyticsTracker.logViewClick("ScreenCapture", "edit");
                            Objects.requireNonNull(com.yhao.floatwindow.FloatWindow.get("float_window")).hide();
                        }
                    });
                }
            });
            // Finishing here does not wait for recognition; the listener above still runs later
            // and writes into the floating window.
            activity.finish();
        } else {
            // Without overlay permission the activity stays until recognition ends; onProgress
            // then opens TranslateActivity with the path, text and time and finishes the activity.
            final String localFilePath = localFile.getPath();
            Toast.makeText(activity, R.string.wait_for_time, Toast.LENGTH_LONG).show();
            Log.d("ScreenCaptureAcMorgan", "============== localFile.getPath:" + localFile.getPath());
            OcrRecognizer.recognize(localFilePath, 0, new ProgressListener() {
                @Override
                public void onProgress(long time, int position) {
                    if (showRecognizeFailure(localFilePath)) {
                        return;
                    }
                    final String text = MediaRepository.findByPath(localFilePath).getContent();
                    Intent intentTranslate = new Intent(activity, TranslateActivity.class);
                    intentTranslate.putExtra("media_path", localFilePath);
                    intentTranslate.putExtra("edit_text", text);
                    intentTranslate.putExtra("media_time", time);
                    activity.startActivity(intentTranslate);
                    activity.finish();
                }
            });
        }
    }

    // 判断是否有虚拟导航栏
    private boolean hasNavigationBar(Activity activity) {
        // Compares only the heights of the real and usable display sizes, so a bar that takes
        // width alone gives false.
        Display d = activity.getWindowManager().getDefaultDisplay();
        Point realDisplaySize = new Point();
        Point displaySize = new Point();
        d.getSize(displaySize);
        d.getRealSize(realDisplaySize);
        return realDisplaySize.y != displaySize.y;
    }
    // 获取导航栏高度
    private int getNavigationBarHeight(Activity activity) {
        if (!hasNavigationBar(activity)) {
            return 0;
        }
        Resources resources = activity.getResources();
        // The height is looked up by name among platform dimensions; if the name is missing,
        // getIdentifier returns 0 and getDimensionPixelSize throws Resources.NotFoundException,
        // which reaches the constructor's catch.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    private int getFullScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // heightPixels here is the usable height without the navigation bar, so adding the bar
        // back gives the full panel height; for example 2028 plus a 132 px bar gives 2160.
        return dm.heightPixels + getNavigationBarHeight(activity);
    }

    /**
     * An error code leaves no record for the capture. The failure is then shown on the main thread,
     * since network errors arrive on OkHttp's thread.
     */
    private boolean showRecognizeFailure(String localFilePath) {
        // A record for the path means recognition stored its text, and the caller goes on.
        if (MediaRepository.findByPath(localFilePath) != null) {
            return false;
        }
        // Posted to the main-looper handler so the view change, toast and finish run on the UI
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                ToastUtil.showToast(R.string.recognize_failed);
                activity.finish();
            }
        });
        return true;
    }

    /**
     * 截屏失败
     */
    private void showCaptureFailure() {
        ToastUtil.showToast(R.string.screen_capture_fail);
        activity.finish();
    }

    /**
     * 为创建虚拟屏幕做准备
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void prepareEnvironment() {
        // 用于生成截图的文件名字
        dateFormat = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss");
        fileName = dateFormat.format(new Date());
        // 截图保存的路径
        saveDirectory = Environment.getExternalStorageDirectory().getPath() + "/Pictures/";
        filePath = saveDirectory + fileName + ".png";

        // 获取屏幕录制服务，需要android版本在5.0以上
        projectionManager = (MediaProjectionManager) activity.getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // 获取窗口管理服务
        windowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // 获取窗口宽和高，为创建虚拟屏幕做准备
        captureWidth = ScreenUtil.getScreenWidth(activity);
        // Height includes the navigation bar, and the reader created below uses captureWidth by
        // captureHeight in RGBA_8888 with at most two images held at once, so its frames cover the
        // whole panel.
        captureHeight = getFullScreenHeight(activity);

        // 重点，用于获取当前屏幕信息
        displayMetrics = new DisplayMetrics();
        // 获取当前屏幕的显示数据
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // 获取屏幕像素密度
        screenDensity = displayMetrics.densityDpi;
        // 新建一个ImageReader胶卷，准备截屏
        imageReader = ImageReader.newInstance(captureWidth, captureHeight, PixelFormat.RGBA_8888, 2);

        Log.d("ScreenCaptureAcMorgan", "prepared the virtual environment");
    }

    /**
     * 创建虚拟屏幕
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplay() {
        // Any earlier display is released first, so retries through startCapture do not leave
        // several displays feeding the one reader. If mediaProjection is null the resulting
        // exception is only printed and virtualDisplay stays null, which captureImage treats as an
        // immediate failure.
        try {
            // 创建虚拟屏幕：传入屏幕名字、宽高和像素密度，
            // 并把图像采集器的surface绑定到虚拟屏幕上，
            // 这样虚拟屏幕的内容就会输出到ImageReader中
            releaseVirtualDisplay();
             // AUTO_MIRROR makes the display mirror the default screen, and its output goes to the
             // reader's surface at the prepared size and density.
             virtualDisplay = mediaProjection.createVirtualDisplay(
                        "screen-mirror",
                        captureWidth, captureHeight,
                        screenDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        imageReader.getSurface(), null, null);
            Log.d("ScreenCaptureAcMorgan", "virtual displayed");
        } catch (Exception exVirtualDisplay) {
            exVirtualDisplay.printStackTrace();
        }
    }

    /**
     * 图片的采集和保存
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void captureImage() throws Exception {
        // 用于生成截图的文件名字
        fileName = dateFormat.format(new Date());
        // 截图保存的路径
        filePath = saveDirectory + fileName + ".png";
        // 获取采集到的最新图像，优点类似于取相机里最新的照片
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            // Without a virtual display no frame can come, and a display that gives none after 10
            // tries is given up.
            if (virtualDisplay == null || ++captureRetries > 10) {
                showCaptureFailure();
                return;
            }
            Log.d("ScreenCaptureAcMorgan", "image==null,restart");
            // Posting startCapture rebuilds the virtual display and schedules another read 100 ms
            // later. The retry count is kept for the whole instance: the first ten empty reads
            // retry and the eleventh fails.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startCapture();
                }
            });
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();

        // planes是一个存放像素的数组
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows may be padded beyond the visible width. Example: width 1080, pixel stride 4, row
        // stride 4352 gives 4352 - 4320 = 32 padding bytes, so the full bitmap is 1080 + 32/4 =
        // 1088 pixels wide and its size matches the buffer that copyPixelsFromBuffer reads.
        int rowPadding = rowStride - pixelStride * width;
        // 创建一张包含行填充部分的bitmap
        Bitmap bitmapFul = Bitmap.createBitmap(
                width + rowPadding / pixelStride,
                height, Bitmap.Config.ARGB_8888);
        bitmapFul.copyPixelsFromBuffer(buffer);
        // Closing the image after the copy returns its buffer to the reader, which holds at most
        // two.
        image.close();
        Log.d("ScreenCaptureAcMorgan", "image data captured");
        // Keeps only the first width columns, dropping the padding pixels.
        Bitmap bitmap = Bitmap.createBitmap(bitmapFul, 0, 0, width, height);
        Log.d("ScreenCaptureAcMorgan", "bitmap cuted first");

        // An outline overrides any rectangle passed in; its bounding box becomes the crop area.
        if (markData != null) {
            cropRect = new Rect(markData.getLeft(), markData.getTop(), markData.getRight(), markData.getBottom());
        }

        if (cropRect != null) {
            // Negative edges are raised to 0 so the crop starts inside the bitmap.
            if (cropRect.left < 0) {
                cropRect.left = 0;
            }
            if (cropRect.right < 0) {
                cropRect.right = 0;
            }
            if (cropRect.top < 0) {
                cropRect.top = 0;
            }
            if (cropRect.bottom < 0) {
                cropRect.bottom = 0;
            }

            // Equal opposite edges give zero width or height, and such a crop fails the capture.
            int cropRectWidth = Math.abs(cropRect.left - cropRect.right);
            int cropRectHeight = Math.abs(cropRect.top - cropRect.bottom);
            if (cropRectWidth > 0 && cropRectHeight > 0) {
                Bitmap cutBitmap = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRectWidth, cropRectHeight);
                Log.d("ScreenCaptureAcMorgan", "bitmap cuted second");
                // The outline is applied as a mask: the path is filled white on a transparent
                // bitmap, then the cut drawn with SRC_IN keeps only pixels inside the filled area
                // and leaves the rest transparent.
                if (markData != null) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setColor(Color.WHITE);

                    Bitmap cropedBitmap = Bitmap.createBitmap(cropRectWidth, cropRectHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(cropedBitmap);

                    Path path = new Path();
                    // Fewer than two points cannot outline an area, so the capture fails.
                    if (markData.getPointCount() <= 1) {
                        showCaptureFailure();
                        return;
                    }
                    // Points are in screen coordinates and are shifted by the crop origin; for a
                    // crop at (200, 300) a point at (250, 400) lands at (50, 100).
                    path.moveTo(markData.xPoints.get(0) - cropRect.left, markData.yPoints.get(0) - cropRect.top);

                    for (int i = 1; i < markData.getPointCount(); i++) {
                        path.lineTo(markData.xPoints.get(i) - cropRect.left, markData.yPoints.get(i) - cropRect.top);
                    }
                    // Filling treats the open path as closed, joining the last point back to the
                    // first.
                    canvas.drawPath(path, paint);

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                    canvas.drawBitmap(cutBitmap, 0, 0, paint);
                    Log.d("ScreenCaptureAcMorgan", "bitmap cuted third");

                    saveBitmap(cropedBitmap);
                } else {
                    saveBitmap(cutBitmap);
                }
            } else {
                showCaptureFailure();
            }
        } else {
            saveBitmap(bitmap);
        }
        // Recycling happens after saveBitmap has written the file, which it does synchronously
        // before starting recognition.
        bitmap.recycle();
        return;
    }

    /**
     * 停止屏幕录制
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopMediaProjection() {
        // Clearing the field lets a later startVirtualDisplay create a fresh projection from the
        // static grant.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        Log.d("ScreenCaptureAcMorgan", "mMediaProjection undefined");
    }

    /**
     * 停止虚拟屏幕
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void releaseVirtualDisplay() {
        // Returns early when no display exists, so it can run before the first creation and more
        // than once.
        if (virtualDisplay == null) {
            return;
        }
        virtualDisplay.release();
        virtualDisplay = null;
        Log.d("ScreenCaptureAcMorgan", "virtual display stopped");
    }

    /**
     * 开始截屏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void startCapture() {
        // Both steps go to the same main-looper handler: the display is built after 10 ms and the
        // frame read after 100 ms. The read relies on that ordering alone, and captureImage loops
        // back here when no frame has arrived yet.
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("ScreenCaptureAcMorgan", "before startVirtual");
                    startVirtualDisplay();
                    Log.d("ScreenCaptureAcMorgan", "after startVirtual");
                }
            }, 10);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("ScreenCaptureAcMorgan", "before startCapture");
                        captureImage();
                        Log.d("ScreenCaptureAcMorgan", "after startCapture");
                    } catch (Exception eCaptimage) {
                        Log.d("ScreenCaptureAcMorgan", eCaptimage.toString());
                        eCaptimage.printStackTrace();
                        showCaptureFailure();
                    }
                }
            }, 100);
        } catch (Exception eStartCapture) {
            eStartCapture.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * 开始使用虚拟屏幕
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startVirtualDisplay() {
        // An existing projection is reused; one is created from the static grant only the first
        // time or after it was stopped.
        if (mediaProjection != null) {
            Log.d("ScreenCaptureAcMorgan", "want to display virtual");
        } else {
            Log.d("ScreenCaptureAcMorgan", "want to build mediaprojection and display virtual");
            createMediaProjection();
        }
        createVirtualDisplay();
    }

    /**
     * 获取屏幕录制对象
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void createMediaProjection() {
        try {
            // A failure here leaves mediaProjection null; createVirtualDisplay then fails too, and
            // captureImage reports the capture as failed.
            mediaProjection = projectionManager.getMediaProjection(resultCode, projectionIntent);
        } catch (Exception exMediaProjection) {
            exMediaProjection.printStackTrace();
            Log.d("ScreenCaptureAcMorgan", "mMediaProjection not defined");
        }
    }

    /**
     * 停止截屏，删除虚拟屏幕
     */
    public void onDestroy() {
        // Capture steps still posted would read the reader closed below.
        handler.removeCallbacksAndMessages(null);
        // The display is released before its projection is stopped, and the reader it wrote to is
        // closed last.
        releaseVirtualDisplay();
        stopMediaProjection();
        if (imageReader != null) {
            imageReader.close();
        }
        Log.d("ScreenCaptureAcMorgan", "application destroy");
    }
}
