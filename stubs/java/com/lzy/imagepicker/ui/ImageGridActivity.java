/*
 * Working replacement for ImagePicker's picker screen: lists the pictures MediaStore knows, lets
 * the user tick up to the selection limit, and returns them as "extra_result_items" with result
 * 1004. With the "TAKE" extra it takes one photo with the camera instead. The "IMAGES" extra's
 * pictures start ticked and come first in the result, as they were given.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {

    public static final int RESULT_CODE_ITEMS = 1004;
    private static final int REQUEST_TAKE = 1;

    private final ArrayList<ImageItem> images = new ArrayList<>();
    private ArrayList<ImageItem> given = new ArrayList<>();
    private File photoFile;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("IMAGES")) {
            given = (ArrayList<ImageItem>) getIntent().getSerializableExtra("IMAGES");
        }
        if (getIntent().getBooleanExtra("TAKE", false)) {
            takePhoto();
            return;
        }
        loadImages();
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayList<String> names = new ArrayList<>();
        for (ImageItem item : images) {
            names.add(item.name);
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (ImageItem item : given) {
            int shown = shownAt(item.path);
            if (shown >= 0) {
                list.setItemChecked(shown, true);
            }
        }
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> returnChecked());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(ok);
        setContentView(root);
    }

    private void loadImages() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                item.name = cursor.getString(1);
                images.add(item);
            }
        }
    }

    private int shownAt(String path) {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).path.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isGiven(String path) {
        for (ImageItem item : given) {
            if (item.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the result here and leaves ImagePicker's shared selection untouched, unlike the
     * library's screen, which keeps its ticks in getSelectedImages.
     */
    private void returnChecked() {
        ArrayList<ImageItem> picked = new ArrayList<>();
        for (ImageItem item : given) {
            int shown = shownAt(item.path);
            if (shown < 0 || list.isItemChecked(shown)) {
                picked.add(item);
            }
        }
        // The limit only trims newly ticked pictures, and they come after the given ones kept
        // above. Past the limit the library refuses the tick instead.
        for (int i = 0; i < images.size() && picked.size() < ImagePicker.getInstance().getSelectLimit(); i++) {
            if (list.isItemChecked(i) && !isGiven(images.get(i).path)) {
                picked.add(images.get(i));
            }
        }
        finishWith(picked);
    }

    private void takePhoto() {
        photoFile = new File(getExternalFilesDir(null), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo is not added to ImagePicker's selection, as the library's screen does. It goes
        // after the given pictures, with no selection limit applied.
        if (requestCode == REQUEST_TAKE && resultCode == RESULT_OK && photoFile.exists()) {
            ImageItem item = new ImageItem();
            item.path = photoFile.getPath();
            item.name = photoFile.getName();
            ArrayList<ImageItem> picked = new ArrayList<>(given);
            picked.add(item);
            finishWith(picked);
        } else {
            finish();
        }
    }

    private void finishWith(ArrayList<ImageItem> picked) {
        Intent result = new Intent();
        result.putExtra("extra_result_items", picked);
        setResult(RESULT_CODE_ITEMS, result);
        finish();
    }
}
