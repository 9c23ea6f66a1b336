/*
 * Covers the multi-picture screen SelectPhotoShowActivity. Pictures come from the image picker
 * into a grid whose trailing tile opens an add sheet, and the OK button sends them to the stub
 * recognition server. The private selectedItems list is read by reflection. Each ImageItem's
 * recognize state moves among normal, loading, succeeded, failed and delete. A tap acts by state:
 * a recognised tile opens SecondActivity and an unrecognised one opens the crop screen. A failed
 * tile is sent again, and in delete mode a confirmed tap removes the tile.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.os.Environment;
import android.provider.MediaStore;

import com.dalteto.ocr.adapter.ImageAdapter;
import com.dalteto.ocr.util.MediaRepository;
import com.dalteto.ocr.view.activity.SecondActivity;
import com.dalteto.ocr.view.activity.SelectPhotoShowActivity;
import com.dalteto.ocr.view.activity.TailorActivity;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoShowTest {

    private ActivityController<SelectPhotoShowActivity> controller;
    private SelectPhotoShowActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServerTestSupport.startServer();
        TailorActivityTest.forgetFileProviderRoots();
        // Registers MediaStoreProvider under the "media" authority, which the album picker queries
        // and the fourth-picture insert goes through.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The controller is kept so a test can recreate the activity.
        controller = Robolectric.buildActivity(SelectPhotoShowActivity.class).setup();
        activity = controller.get();
    }

    @SuppressWarnings("unchecked")
    private List<ImageItem> items() throws Exception {
        // selectedItems is private, so it is read by reflection; field.get returns the activity's
        // own list, so later reads see its changes.
        Field field = SelectPhotoShowActivity.class.getDeclaredField("selectedItems");
        field.setAccessible(true);
        return (List<ImageItem>) field.get(activity);
    }

    private void tapItem(int position) {
        // Lays the window out before each tap so the grid has bound holders; without a layout
        // findViewHolderForAdapterPosition returns null.
        ServerTestSupport.layOut(activity.getWindow().getDecorView(), 1080, 1920);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Picks two pictures through the add tile, the album entry and the picker's result. */
    private void pickTwo() throws Exception {
        // With the grid empty, position 0 is the add tile, which opens the sheet.
        tapItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_local_album).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<ImageItem> picked = new ArrayList<>();
        for (String words : new String[]{"FIRST PAGE", "SECOND PAGE"}) {
            ImageItem item = new ImageItem();
            item.path = OcrRecognitionTest.printedWords(activity.getCacheDir(), words).getPath();
            picked.add(item);
        }
        // Feeds the result back as the picker would send it: RESULT_CODE_ITEMS with the items
        // under extra_result_items.
        shadowOf(activity).receiveResult(picker.intent, ImageGridActivity.RESULT_CODE_ITEMS, new Intent().putExtra("extra_result_items", picked));
    }

    private void recogniseAll() throws Exception {
        // OK marks every item as loading at once, before any answer returns.
        activity.findViewById(R.id.btn_select_ok).performClick();
        for (ImageItem item : items()) {
            assertEquals("recognizeLoading", item.getRecognizeState());
        }
        // Polls until every item reports success; the lambda cannot throw the checked reflection
        // exception, so it is rethrown unchecked.
        ServerTestSupport.waitFor(() -> {
            try {
                return items().stream().allMatch(i -> i.getRecognizeState().equals("recognizeSucceed"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void twoPickedPicturesAreRecognisedAndARecognisedOneOpensSecondActivity() throws Exception {
        pickTwo();
        // Two pictures plus the add tile make three grid items.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        recogniseAll();
        for (ImageItem item : items()) {
            assertTrue(MediaRepository.findByPath(item.path).getContent().contains("PAGE"));
        }

        // Tile 1 is the second picture, now recognised, so it opens SecondActivity with its path.
        tapItem(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(items().get(1).path, next.getStringExtra("media_path"));
    }

    @Test
    public void picturesAddedByCameraThenAlbumJoinTheRecognisedOnes() throws Exception {
        pickTwo();
        recogniseAll();
        List<String> paths = new ArrayList<>();
        items().forEach(item -> paths.add(item.path));

        // After two pictures the add tile sits at position 2.
        tapItem(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_local_camera).performClick();
        Intent toPicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Builds the real picker from the intent the activity sent, then takes the camera intent
        // the picker starts.
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, toPicker).setup().get();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Writes printed "THIRD PAGE" bytes to the output URI the picker gave the camera, so the
        // returned photo has content.
        try (OutputStream photo = picker.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(Files.readAllBytes(OcrRecognitionTest.printedWords(activity.getCacheDir(), "THIRD PAGE").toPath()));
        }
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        // Forwards the picker's own result code and intent to the activity.
        shadowOf(activity).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ContentValues fourth = new ContentValues();
        // Inserts a fourth picture into the media store so the album list has a row to check.
        fourth.put(MediaStore.Images.Media.DATA, OcrRecognitionTest.printedWords(activity.getCacheDir(), "FOURTH PAGE").getPath());
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fourth);
        // Three pictures put the add tile at position 3.
        tapItem(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_local_album).performClick();
        toPicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(ImageGridActivity.class, toPicker).setup().get();
        // The picker's root holds the list first and the confirm control second; checking row 0
        // and clicking confirm returns that picture.
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) pickerRoot.getChildAt(0)).setItemChecked(0, true);
        pickerRoot.getChildAt(1).performClick();
        shadowOf(activity).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Earlier items keep their paths and success state, and the new ones follow in order: the
        // camera photo saved as .jpg, then the album picture by its stored path. Four pictures
        // plus the add tile give five grid items.
        assertEquals(4, items().size());
        for (int i = 0; i < 2; i++) {
            assertEquals(paths.get(i), items().get(i).path);
            assertEquals("recognizeSucceed", items().get(i).getRecognizeState());
        }
        assertTrue(items().get(2).path.endsWith(".jpg"));
        assertEquals(fourth.getAsString(MediaStore.Images.Media.DATA), items().get(3).path);
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aPictureBeingRecognisedReportsTheTappedPosition() {
        ImageItem shown = new ImageItem();
        ImageItem loading = new ImageItem();
        loading.setRecognizeState("recognizeLoading");
        // Both items share one file path, so only the recognize state differs between them.
        shown.path = loading.path = new File(activity.getCacheDir(), "page.png").getPath();
        List<Integer> taps = new ArrayList<>();
        ImageAdapter adapter = new ImageAdapter(activity, java.util.Arrays.asList(shown, loading), 9);
        adapter.setItemClickListener((view, position) -> taps.add(position));
        ImageAdapter.ImageViewHolder holder = adapter.onCreateViewHolder((RecyclerView) activity.findViewById(R.id.recyclerView), 0);
        adapter.onBindViewHolder(holder, 1);
        // Clicking the loading item's holder still reports position 1 to the listener.
        holder.itemView.performClick();
        assertEquals(java.util.Collections.singletonList(1), taps);
    }

    @Test
    public void theAddSheetOpensAgainAfterTheScreenIsRecreatedWithItOpen() {
        tapItem(0);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // Recreating the activity while the sheet is open must still let the new activity show a
        // fresh sheet.
        activity = controller.recreate().get();
        tapItem(0);
        assertTrue(ShadowDialog.getLatestDialog() != sheet && ShadowDialog.getLatestDialog().isShowing());
        // Dismisses and idles so no showing dialog remains after the test.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aResultWithoutDataLeavesTheGridAsItIs() throws Exception {
        // Request 1002 with an unrelated result code and no data must leave the list untouched.
        activity.onActivityResult(1002, 1008, null);
        assertTrue(items().isEmpty());
    }

    @Test
    public void anUnrecognisedPictureOpensTheCropScreenWithItsPosition() throws Exception {
        pickTwo();
        // Tile 1 was picked but not recognised, so it opens TailorActivity with its position,
        // requested as 1002.
        tapItem(1);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TailorActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(1, crop.intent.getIntExtra("position", -1));
        assertEquals(1002, crop.requestCode);
    }

    @Test
    public void okWithoutNetworkOrPicturesOnlyToasts() throws Exception {
        // With nothing picked, OK only shows the not_select_pic toast.
        activity.findViewById(R.id.btn_select_ok).performClick();
        assertEquals(activity.getString(R.string.not_select_pic), ShadowToast.getTextOfLatestToast());

        pickTwo();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes OK stop at the network check, leaving the items in the
        // normal state.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_select_ok).performClick();
        assertEquals(activity.getString(R.string.toast_not_network), ShadowToast.getTextOfLatestToast());
        assertEquals("recognizeNorMal", items().get(0).getRecognizeState());
    }

    @Test
    public void aFailedPictureTappedIsSentAgain() throws Exception {
        pickTwo();
        // With the server stopped every item ends as failed; the server is restarted in finally
        // for the later steps and tests.
        StubServer.stop();
        try {
            activity.findViewById(R.id.btn_select_ok).performClick();
            ServerTestSupport.waitFor(() -> {
                try {
                    return items().stream().allMatch(i -> i.getRecognizeState().equals("recognizeFailed"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        } finally {
            StubServer.start();
        }
        // Tapping a failed tile resends only that one: it goes to loading, then succeeds once its
        // record is stored, while tile 1 stays failed.
        tapItem(0);
        assertEquals("recognizeLoading", items().get(0).getRecognizeState());
        ServerTestSupport.waitFor(() -> MediaRepository.findByPath(activityItemPath(0)) != null);
        // Idles the main looper so any posted update runs before the state is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("recognizeSucceed", items().get(0).getRecognizeState());
        assertEquals("recognizeFailed", items().get(1).getRecognizeState());
    }

    /**
     * Wraps the reflection read for use inside lambdas, rethrowing its checked exception
     * unchecked.
     */
    private String activityItemPath(int position) {
        try {
            return items().get(position).path;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void deleteModeMarksAllAndAConfirmedTapRemovesOne() throws Exception {
        pickTwo();
        // Delete mode switches every item to the delete state.
        activity.findViewById(R.id.btn_select_del).performClick();
        for (ImageItem item : items()) {
            assertEquals("recognizeDelete", item.getRecognizeState());
        }
        String kept = items().get(1).path;
        tapItem(0);
        // A tap in delete mode asks for confirmation first; the positive button removes tile 0 and
        // keeps the other picture.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, items().size());
        assertEquals(kept, items().get(0).path);
        assertFalse(new File(kept).getName().isEmpty());
    }
}
