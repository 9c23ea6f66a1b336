/*
 * Checks TailorActivity's two ways of returning a crop: with an "itemPath" extra it saves the
 * rotated crop and returns its path, and without it it crops the picked item at "position" in
 * ImagePicker's selection and returns the whole list. Before each test, FileProvider's cached
 * roots are cleared, a MediaStoreProvider is registered under the "media" authority, and a picture
 * of printed words is written to the cache folder. Each test presses buttons and then reads the
 * result code and the result intent from the activity's shadow.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.dalteto.ocr.view.activity.TailorActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TailorActivityTest {

    private File picture;

    /** FileProvider keeps its roots in a static cache, and each test has a new data folder. */
    static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field, so it is read by reflection; other test classes in
        // this package can call this helper too.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        // "media" is the MediaStore authority, so the activity's writes to the media store go to
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        picture = OcrRecognitionTest.printedWords(RuntimeEnvironment.getApplication().getCacheDir(), "CROP ME");
    }

    @Test
    public void rotateThenDoneSavesTheCropAndReturnsItsPath() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TailorActivity.class)
                .putExtra("position", 2).putExtra("itemPath", picture.getPath());
        TailorActivity activity = Robolectric.buildActivity(TailorActivity.class, intent).setup().get();
        activity.findViewById(R.id.buttonRotateRight).performClick();
        activity.findViewById(R.id.buttonDone).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // The result code differs from the 1006 that the picked-item path below returns, so a
        // caller can tell the two kinds of result apart.
        assertEquals(1009, shadow.getResultCode());
        assertEquals(2, shadow.getResultIntent().getIntExtra("cropPosition", -1));
        String cropPath = shadow.getResultIntent().getStringExtra("cropPath");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds fills in only the size of the image and decodes no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropPath, bounds);
        // A quarter turn swaps width and height, so the crop comes back 200 wide and 900 high.
        assertEquals(200, bounds.outWidth);
        assertEquals(900, bounds.outHeight);
    }

    @Test
    public void croppingTheFirstPickedItemReturns1006WithTheNewList() {
        // ImagePicker is a shared instance that keeps its selection between tests, so it is
        // emptied before two items are added.
        ImagePicker.getInstance().clearSelectedImages();
        ImageItem item = new ImageItem();
        item.path = picture.getPath();
        ImagePicker.getInstance().addSelectedImageItem(0, item, true);
        ImageItem second = new ImageItem();
        second.path = picture.getPath() + ".second";
        ImagePicker.getInstance().addSelectedImageItem(1, second, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TailorActivity.class).putExtra("position", 0);
        TailorActivity activity = Robolectric.buildActivity(TailorActivity.class, intent).setup().get();
        // No "itemPath" is passed, so the activity crops the selected item at position 0.
        activity.findViewById(R.id.buttonDone).performClick();

        assertEquals(1006, shadowOf(activity).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("extra_result_items");
        assertEquals(2, items.size());
        // The first item now points at a new file that decodes; the second item, which was not
        // cropped, keeps its original path.
        assertNotNull(BitmapFactory.decodeFile(items.get(0).path));
        assertEquals(second.path, items.get(1).path);
    }
}
