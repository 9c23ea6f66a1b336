/*
 * Checks the launch path and the main screen: the splash delay and its relay actions, the history
 * list with its open, swipe-to-delete and live updates, and the remaining-use count after a real
 * recognition. Before each test, external storage is marked mounted, the StubServer is started and
 * the app's singletons are dropped. Records are saved straight through Media.save(), and
 * MainActivity is built afterwards, so the list must pick them up when it loads. The history
 * RecyclerView is laid out at a fixed size before any view holder is read, because view holders
 * exist only after layout. Tests that wait for background work poll through
 * ServerTestSupport.waitFor, which idles the main looper.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.os.Environment;
import android.view.MotionEvent;

import com.dalteto.ocr.bean.Media;
import com.dalteto.ocr.presenter.OcrPresenter;
import com.dalteto.ocr.util.MediaRepository;
import com.dalteto.ocr.util.UsageCounter;
import com.dalteto.ocr.view.OcrView;
import com.dalteto.ocr.view.activity.MainActivity;
import com.dalteto.ocr.view.activity.RecognizeResultActivity;
import com.dalteto.ocr.view.activity.SelectPhotoShowActivity;
import com.dalteto.ocr.view.activity.SettingsActivity;
import com.dalteto.ocr.view.activity.SplashActivity;
import com.dalteto.ocr.view.activity.TranslateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {

    @Before
    public void setUp() throws Exception {
        // Storage is marked mounted because the history rows point at picture paths under external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServerTestSupport.startServer();
        ServerTestSupport.forgetSingletons();
    }

    /**
     * Saves a record whose picture path is built from its time; for example, time 2000 gives
     * "/pictures/2000.png", which the open test later reads back from the intent.
     */
    private static Media saved(String content, long time) {
        Media media = new Media();
        media.setContent(content);
        media.setCurrentTime(time);
        media.setFilePath("/pictures/" + time + ".png");
        media.save();
        return media;
    }

    private static RecyclerView laidOutHistory(MainActivity main) {
        // Measures and lays out the list at 1080 by 1600; until that happens,
        // findViewHolderForAdapterPosition has no holders to return.
        return ServerTestSupport.layOut((RecyclerView) main.findViewById(R.id.rv_history), 1080, 1600);
    }

    @Test
    public void theLauncherShowsTheSplashThenMain() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalteto.ocr");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        long start = System.currentTimeMillis();
        ServerTestSupport.waitFor(splash::isFinishing);
        // Measures wall-clock time around the wait, so this checks that the splash stays at least
        // 2.5 seconds before it finishes.
        assertTrue(System.currentTimeMillis() - start >= 2500);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRelayActionsRebroadcastAndFinish() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent("notify_universal_copy_broadcast")).setup().get();
        assertTrue(splash.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast sent is checked, because the application's list also keeps
        // broadcasts sent earlier.
        assertEquals("universal_copy_broadcast", sent.get(sent.size() - 1).getAction());

        splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent("notify_screen_capture_over_broadcast")).setup().get();
        assertTrue(splash.isFinishing());
        sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("screen_capture_over_broadcast", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void theHistoryListsOpensDeletesAndFollowsTranslateSaves() {
        saved("older text", 1000L);
        saved("newer text", 2000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView history = laidOutHistory(main);
        assertEquals(2, history.getAdapter().getItemCount());
        View first = history.findViewHolderForAdapterPosition(0).itemView;
        // Position 0 holds the record with time 2000, so the list is sorted newest first.
        assertEquals("newer text", ((TextView) first.findViewById(R.id.user_title)).getText().toString());

        first.findViewById(R.id.user_rec).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizeResultActivity.class.getName(), open.getComponent().getClassName());
        // The row hands over its record's picture path, time and text as extras, so
        // RecognizeResultActivity can show that record.
        assertEquals("/pictures/2000.png", open.getStringExtra("media_path"));
        assertEquals(2000L, open.getLongExtra("media_time", 0));
        assertEquals("newer text", open.getStringExtra("edit_text"));

        // A drag from x=1000 to x=500 at y=36, in 50-pixel steps (11 moves), pulls the row 500
        // pixels to the left, which is far more than the delete button's width.
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 36, 0));
        for (int x = 1000; x >= 500; x -= 50) {
            first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 36, 0));
        }
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 36, 0));
        // The delete button is 88 dp wide, so its width in pixels follows the density; for
        // example, at density 1.5 this is Math.round(132.0) = 132.
        int deleteWidth = Math.round(88 * main.getResources().getDisplayMetrics().density);
        assertEquals(deleteWidth, first.findViewById(R.id.bd).getWidth());
        // After the swipe the row stays scrolled by exactly the button's width, showing the whole
        // button and no more.
        assertEquals(deleteWidth, first.getScrollX());
        first.findViewById(R.id.bd).performClick();
        assertEquals(1, history.getAdapter().getItemCount());
        // The delete removes the record from storage as well as from the adapter, so looking up
        // its time finds nothing.
        assertEquals(null, MediaRepository.findByTime(2000L));
        // The row that now sits at position 0 must come back unscrolled, even if its view is
        // reused from the swiped row.
        assertEquals(0, laidOutHistory(main).findViewHolderForAdapterPosition(0).itemView.getScrollX());

        TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        ((EditText) translate.findViewById(R.id.translation_edit)).setText("saved in translate");
        translate.findViewById(R.id.ripple_save2).performClick();
        // Saving in TranslateActivity adds a row to the open MainActivity's list, so main listens
        // for those saves.
        assertEquals(2, history.getAdapter().getItemCount());
    }

    @Test
    public void aRestartedMainKeepsFollowingWhenTheOldOneIsDestroyedAfterIt() {
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The old activity is destroyed after the new one is built, so its teardown must not stop
        // the new one from following saves.
        old.destroy();
        TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        ((EditText) translate.findViewById(R.id.translation_edit)).setText("saved after logout");
        translate.findViewById(R.id.ripple_save2).performClick();
        assertEquals(1, laidOutHistory(main).getAdapter().getItemCount());
        // The count text is refreshed by hand here; with no recognition done it reads the full 10.
        UsageCounter.refreshUseCount();
        assertEquals(main.getString(R.string.remaining_count, 10),
                ((TextView) main.findViewById(R.id.tv_use_count)).getText().toString());
    }

    @Test
    public void aHistoryRowDrawsBeforeItsPictureIsSet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row is inflated and laid out by itself, so no record, and so no picture, is bound to
        // it.
        View row = ServerTestSupport.layOut(LayoutInflater.from(main).inflate(R.layout.item_history, null), 1080, 200);
        assertNull(((ImageView) row.findViewById(R.id.user_img)).getDrawable());
        // Passes as long as drawing does not throw while the image view has no drawable.
        row.draw(new Canvas(Bitmap.createBitmap(1080, 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theEntriesOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ripple_photo).performClick();
        assertEquals(SelectPhotoShowActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ripple_settings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is started for a result with request code 2; SettingsTest checks what it
        // returns.
        assertEquals(2, settings.requestCode);
    }

    @Test
    public void aRecognitionShowsInTheHistoryAndLowersTheCount() throws Exception {
        // Deleting the counter file makes the count start from full, which the assertion below
        // shows as 10.
        new File(UsageCounter.getCounterFilePath()).delete();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = main.findViewById(R.id.tv_use_count);
        assertEquals(main.getString(R.string.remaining_count, 10), count.getText().toString());

        File png = OcrRecognitionTest.printedWords(main.getCacheDir(), "COUNT ME");
        // The presenter needs a view, but this test watches the main screen instead, so every
        // callback does nothing.
        OcrView quiet = new OcrView() {
            @Override public void showNetworkError() { }
            @Override public void onDataLoaded() { }
            @Override public void onDataEmpty() { }
            @Override public void showLoading() { }
            @Override public void hideLoading() { }
            @Override public void onRecognizeResult(long code, int position) { }
        };
        OcrPresenter<Object> presenter = new OcrPresenter<>(quiet);
        presenter.attachView(quiet);
        // The recognition runs in the background, so the test polls until main's count drops to 9
        // and does not assert at once.
        presenter.recognize(png.getPath(), 0);
        ServerTestSupport.waitFor(() -> count.getText().toString().equals(main.getString(R.string.remaining_count, 9)));
        RecyclerView history = laidOutHistory(main);
        assertEquals(1, history.getAdapter().getItemCount());
        TextView title = history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_title);
        // contains is used because the recognized text may not match the printed words exactly;
        // the message shows the actual text on failure.
        assertTrue(title.getText().toString(), title.getText().toString().contains("COUNT"));
    }
}
