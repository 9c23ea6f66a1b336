/*
 * Exercises three screens under Robolectric: the source-language picker, the target-language
 * picker and the video screen. The picker tests check item counts, search filtering or scrolling,
 * the stored or returned pick, and that the list fills a window laid out at 1080×1920. The video
 * tests drive MediaPlayer through Robolectric's shadow; they fire the screen's surface callbacks
 * by hand and read the player from VideoActivity's private field.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SearchView;

import com.dalteto.ocr.data.RecentPathStore;
import com.dalteto.ocr.view.activity.FlChangeLanActivity;
import com.dalteto.ocr.view.activity.TransChangeLanActivity;
import com.dalteto.ocr.view.activity.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {

    /** The list as the window lays it out after pending work, on Robolectric's 320×470 dp screen. */
    private static RecyclerView laidOutList(android.app.Activity activity) {
        // Idling the main looper runs pending adapter updates and layout passes, so view holders
        // and visible positions are current when read.
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.ocr_recycler);
    }

    /** At 1080×1920 the list fills the screen under the search field. */
    private static void assertTheListShowsOnAFullScreen(android.app.Activity activity) {
        // After the window is laid out at 1080×1920, a list taller than 1000 px takes most of the
        // height.
        ServerTestSupport.layOut(activity.getWindow().getDecorView(), 1080, 1920);
        assertTrue(activity.findViewById(R.id.ocr_recycler).getHeight() > 1000);
    }

    @Test
    public void sourcePickerMarksAndStoresThePickScrollsToAQueryAndHandsThePathOnBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlChangeLanActivity.class)
                .putExtra("type", "source").putExtra("path", "/pictures/page.png");
        FlChangeLanActivity activity = Robolectric.buildActivity(FlChangeLanActivity.class, intent).setup().get();
        RecyclerView list = laidOutList(activity);
        assertEquals(15, list.getAdapter().getItemCount());

        // Position 1 is the entry saved as English: the click both shows its check mark and stores
        // it as defaultSource.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        laidOutList(activity);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.language_img).getVisibility());
        assertEquals("English", PreferenceManager.getDefaultSharedPreferences(activity).getString("defaultSource", null));

        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Before the search, the last position lies off the small test screen. After "indonesia"
        // and two seconds of looper time, which runs delayed tasks, it is laid out with the list
        // still holding 15 entries, so the query scrolls to the match.
        assertNull(layout.findViewByPosition(14));
        ((SearchView) activity.findViewById(R.id.trans_search)).setQuery("indonesia", false);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        laidOutList(activity);
        assertNotNull(layout.findViewByPosition(14));
        assertTheListShowsOnAFullScreen(activity);

        // Leaving the picker hands the path from the intent to RecentPathStore's shared instance.
        activity.onBackPressed();
        assertEquals("/pictures/page.png", RecentPathStore.getInstance().getPath());
    }

    @Test
    public void targetPickerFiltersAndReturnsThePick() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransChangeLanActivity.class)
                .putExtra("type", "detect").putExtra("source", "English").putExtra("detect", "Deutsch");
        TransChangeLanActivity activity = Robolectric.buildActivity(TransChangeLanActivity.class, intent).setup().get();
        assertTheListShowsOnAFullScreen(activity);
        RecyclerView list = laidOutList(activity);
        assertEquals(14, list.getAdapter().getItemCount());

        ((SearchView) activity.findViewById(R.id.trans_search)).setQuery("esp", false);
        laidOutList(activity);
        // "esp" narrows the list to one entry, Español, and clicking it finishes the screen.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(activity.isFinishing());
        // Result code 2021 carries the new detect pick, the unchanged source and the type the
        // screen was opened with.
        assertEquals(2021, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Español", result.getStringExtra("detect"));
        assertEquals("English", result.getStringExtra("source"));
        assertEquals("detect", result.getStringExtra("type"));
    }

    /**
     * Serves the demo video with the given preparation delay, creates the screen's surface and
     * returns the player that surfaceCreated built.
     */
    private static MediaPlayer playerOnCreatedSurface(VideoActivity activity, int preparationDelay) throws Exception {
        // Robolectric's player needs media info registered for its data source: here 60,000 ms
        // long and ready after the given delay in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example:8080/videos/demo.mp4"),
                new ShadowMediaPlayer.MediaInfo(60_000, preparationDelay));
        SurfaceView surface = activity.findViewById(R.id.sv_sureface);
        ShadowSurfaceView shadowSurface = Shadow.extract(surface);
        // The test creates no real surface, so each registered callback's surfaceCreated is called
        // directly; that call builds the screen's player.
        for (SurfaceHolder.Callback callback : shadowSurface.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The player field is private, so it is read by reflection; renaming the field breaks
        // these tests.
        Field playerField = VideoActivity.class.getDeclaredField("mediaPlayer");
        playerField.setAccessible(true);
        return (MediaPlayer) playerField.get(activity);
    }

    @Test
    public void theDemoVideoPlaysAndATapPausesAndResumes() throws Exception {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        MediaPlayer player = playerOnCreatedSurface(activity, 0);
        // With no preparation delay, idling lets preparation finish and playback start.
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
        View surface = activity.findViewById(R.id.sv_sureface);
        View playImage = activity.findViewById(R.id.play_img);

        // Each tap on the surface toggles playback and the play image's visibility.
        surface.performClick();
        assertTrue(!player.isPlaying());
        assertEquals(View.VISIBLE, playImage.getVisibility());
        surface.performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.INVISIBLE, playImage.getVisibility());
    }

    @Test
    public void aVideoPreparedAfterTheScreenWasLeftStartsOnlyOnItsReturn() throws Exception {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class).setup();
        // Preparation takes 1,000 ms, but the screen is paused first. The two seconds of looper
        // time finish preparing while the screen is paused, and playback must wait for resume.
        MediaPlayer player = playerOnCreatedSurface(controller.get(), 1_000);
        controller.pause();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
    }
}
