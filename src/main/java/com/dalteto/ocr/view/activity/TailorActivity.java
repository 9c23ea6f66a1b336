/*
 * Lets the user crop and rotate one picked image, then hands the result back to the caller. The
 * image comes from the "itemPath" extra or, when that is absent, from the first item of the image
 * picker's selection. It is loaded into the crop view by URI. Pressing done runs an asynchronous
 * chain: crop, save into a freshly inserted MediaStore entry, then handleCropResult. That step
 * resolves the entry to a file path and returns it inside an updated selection list (result code
 * 1006) or alone with its position (result code 1009).
 */
package com.dalteto.ocr.view.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.dalteto.ocr.R;
import com.dalteto.ocr.util.AnalyticsTracker;
import com.gyf.immersionbar.ImmersionBar;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TailorActivity extends BaseActivity  {

    private CropImageView cropImageView;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    protected ArrayList<ImageItem> imageItems;
    protected ImagePicker imagePicker;
    /**
     * Restored from saved state and passed to initialFrameRect so a recreated screen keeps the
     * user's frame. It is null on a fresh start and is reset to null by any RESULT_OK activity
     * result.
     */
    private RectF frameRect = null;
    private Uri sourceUri = null;
    private int cropPosition;
    private String itemPath;
    /**
     * True when no "itemPath" extra was given and the first selected image is cropped; together
     * with fromCamera it picks the branch in handleCropResult.
     */
    private boolean useFirstItem = false;
    private boolean fromCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tailor);
        AnalyticsTracker.logViewShow("TailorActivity", "");

        imagePicker = ImagePicker.getInstance();
        imageItems = imagePicker.getSelectedImages();

        cropImageView = findViewById(R.id.cropImageView);

        findViewById(R.id.buttonDone).setOnClickListener(toolbarClickListener);
        findViewById(R.id.buttonRotateLeft).setOnClickListener(toolbarClickListener);
        findViewById(R.id.buttonRotateRight).setOnClickListener(toolbarClickListener);
        findViewById(R.id.cancle).setOnClickListener(toolbarClickListener);

        if (savedInstanceState != null) {
            frameRect = savedInstanceState.getParcelable("FrameRect");
            sourceUri = savedInstanceState.getParcelable("SourceUri");
        }

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            cropPosition = intent.getIntExtra("position", 0);
            itemPath = intent.getStringExtra("itemPath");
            fromCamera = intent.getBooleanExtra("camera", false);
        }

        // Without an itemPath extra the first selected image is used, which requires a non-empty
        // picker selection; get(0) throws otherwise.
        if (itemPath == null) {
            useFirstItem = true;
            itemPath = imageItems.get(0).path;
        }

        File sourceFile = new File(itemPath);
        sourceUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(this, "com.dalteto.ocr.provider", sourceFile) : Uri.fromFile(sourceFile);

        cropImageView.load(sourceUri)
                .initialFrameRect(frameRect)
                .useThumbnail(true)
                .execute(loadCallback);

        // FREE mode lets the frame take any aspect ratio.
        cropImageView.setCropMode(CropImageView.CropMode.FREE);
        ImmersionBar.with(this).statusBarColor("#1C1C1C").fitsSystemWindows(true).init();
    }

    private final View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonDone:
                    cropImage();
                    break;
                case R.id.buttonRotateLeft:
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;
                case R.id.buttonRotateRight:
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;
                case R.id.cancle:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current crop rectangle and source URI under the same keys that onCreate reads
        // back.
        outState.putParcelable("FrameRect", cropImageView.getActualCropRect());
        outState.putParcelable("SourceUri", cropImageView.getSourceUri());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            frameRect = null;
        }
    }

    public void cropImage() {
        // Chain: crop, then cropCallback receives the bitmap and saves it, then saveCallback
        // passes the URI to handleCropResult.
        cropImageView.crop(sourceUri).execute(cropCallback);
    }

    private final LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Throwable throwable) {
        }
    };

    private final CropCallback cropCallback = new CropCallback() {

        @Override
        public void onSuccess(Bitmap bitmap) {
            // Each crop asks getOutputUri for a new MediaStore entry, and the bitmap is written
            // there in the format held in compressFormat, JPEG here.
            cropImageView.save(bitmap).compressFormat(compressFormat).execute(getOutputUri(), saveCallback);

        }

        @Override
        public void onError(Throwable throwable) {
        }
    };


    private final SaveCallback saveCallback = new SaveCallback() {

        @Override
        public void onSuccess(Uri bitmapUrl) {
            handleCropResult(bitmapUrl);
        }

        @Override
        public void onError(Throwable throwable) {
        }
    };

    public void handleCropResult(Uri bitmapUrl) {
        // The save finishes asynchronously, so a screen that is already closing, for example after
        // cancel, sets no result.
        if (isFinishing()) {
            return;
        } else {

            // Index 0 is replaced in place: [A,B,C] becomes [A',B,C], and the incoming
            // cropPosition is reported unchanged.
            if (useFirstItem && !fromCamera) {
                imageItems.remove(0);
                ImageItem imageItem = new ImageItem();
                imageItem.path = getRealPathFromUri(bitmapUrl);
                imageItems.add(0, imageItem);
                Intent intent = new Intent();
                intent.putExtra("cropPosition", cropPosition);
                intent.putExtra("extra_result_items", imageItems);
                setResult(1006, intent);
            }
            else if (fromCamera){
                // For a camera image the last entry of the selection is replaced, so [A,B,C]
                // becomes [A,B,C']. cropPosition is computed from the selection size after the
                // append.
                imageItems.remove(imagePicker.getSelectedImages().size() -1);
                ImageItem imageItem = new ImageItem();
                imageItem.path = getRealPathFromUri(bitmapUrl);
                imageItems.add(imageItem);
                Intent intent = new Intent();
                intent.putExtra("cropPosition", imagePicker.getSelectedImages().size() -1);
                intent.putExtra("extra_result_items", imageItems);
                intent.putExtra("isSelectOk", true);
                setResult(1006, intent);
                Log.d("devlog", "TailorActivity setResult RESULT_CODE_ITEM_CROP");
            }
            else {
                // For an item chosen by path, the selection list is left alone; only the crop's
                // file path and the incoming position go back, under result code 1009.
                Intent intent = new Intent();
                intent.putExtra("cropPosition", cropPosition);
                intent.putExtra("cropPath", getRealPathFromUri(bitmapUrl));
                setResult(1009, intent); //pop crop picture activity and set the cropped picture
            }

            TailorActivity.this.finish();
        }
    }


    public Uri getOutputUri() {
        return createOutputUri(this, compressFormat);
    }

    /**
     * Looks up the MediaStore DATA column for the URI and returns the path from the first row, or
     * null when the query returns no rows.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        String result = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
        }
        cursor.close();
        return result;
    }


    public static Uri createOutputUri(Context context, Bitmap.CompressFormat format) {
        // The name is "scv" plus the current time formatted as yyyyMMdd_HHmmss plus the extension;
        // for JPEG that gives scv<timestamp>.jpeg with MIME type image/jpeg.
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        String fileBaseName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
        String directoryPath = getSaveDirectory();
        String fileName = "scv" + fileBaseName + "." + getExtension(format);
        String path = directoryPath + "/" + fileName;
        //noinspection ConstantConditions
        File file = new File(path);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.TITLE, fileBaseName);
        v.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/" + getExtension(format));
        v.put(MediaStore.Images.Media.DATA, path);
        // MediaStore keeps these dates in seconds, so the millisecond time is divided by 1000, and
        // 1500 ms becomes 1.
        v.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        v.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken / 1000);
        // SIZE is recorded only if a file already exists at that path; otherwise the row is
        // inserted without it.
        if (file.exists()) v.put(MediaStore.Images.Media.SIZE, file.length());
        // The inserted row's content URI is where the crop view writes the bitmap; the DATA path
        // set above is what getRealPathFromUri later reads back.
        Uri uri = context.getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        com.isseiaoki.simplecropview.util.Logger.i("SaveUri = " + uri);
        return uri;
    }


    public static String getExtension(Bitmap.CompressFormat format) {
        com.isseiaoki.simplecropview.util.Logger.i("getMimeType CompressFormat = " + format);
        // JPEG maps to "jpeg" and PNG to "png"; any other format, such as WEBP, falls through to
        // "png".
        switch (format) {
            case JPEG:
                return "jpeg";
            case PNG:
                return "png";
        }
        return "png";
    }

    public static String getSaveDirectory() {
        // Returns the simplecropview folder under external storage, creating it when missing. It
        // returns the empty string when the storage root or that folder is not writable.
        String folderPath = "";
        File storageDir = Environment.getExternalStorageDirectory();
        File f;
        if (storageDir.canWrite()) {
            f = new File(storageDir.getPath() + "/simplecropview");
        } else {
            f = null;
        }
        if (f != null) {
            if (!f.exists()) {
                f.mkdirs();
            }
            if (f.canWrite()) {
                folderPath = f.getPath();
            }
        }
        return folderPath;
    }

}
