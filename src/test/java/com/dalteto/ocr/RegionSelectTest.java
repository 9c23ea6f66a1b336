/*
 * Exercises word-box selection on a recognised picture. setUp saves a Media record for a printed
 * "a b c" picture together with three word boxes. The tests open SecondActivity or
 * SelectImageRectActivity with that path. laidOut gives the window a 1080x1920 layout so the photo
 * view can place the boxes on screen, and tapBox sends a down and an up at a box's centre. The see
 * button starts RecognizeResultActivity with the chosen words, each followed by a space, or with
 * the whole saved text when no box is chosen.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalteto.ocr.bean.Media;
import com.dalteto.ocr.bean.MyRectFBean;
import com.dalteto.ocr.view.HandWritingPhotoView;
import com.dalteto.ocr.view.PhotoTapListeners;
import com.dalteto.ocr.view.activity.RecognizeResultActivity;
import com.dalteto.ocr.view.activity.SecondActivity;
import com.dalteto.ocr.view.activity.SelectImageRectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RegionSelectTest {

    private String path;

    /** A record of three words, "a", "b" and "c", with their boxes on an 900x200 picture. */
    @Before
    public void setUp() throws Exception {
        File picture = OcrRecognitionTest.printedWords(RuntimeEnvironment.getApplication().getCacheDir(), "a b c");
        path = picture.getPath();
        Media media = new Media();
        media.setFilePath(path);
        media.setFileCompressPath(path);
        media.setCurrentTime(System.currentTimeMillis());
        media.setContent("a b c");
        // Each row holds, in order, the values passed to the top-left X, top-left Y, bottom-right
        // X and bottom-right Y setters for one word.
        int[][] boxes = {{40, 60, 200, 140}, {300, 60, 460, 140}, {600, 60, 760, 140}};
        String[] words = {"a", "b", "c"};
        for (int i = 0; i < 3; i++) {
            media.setSpecialContent(words[i]);
            media.setTop_Left_X(boxes[i][0]);
            media.setTop_Left_Y(boxes[i][1]);
            media.setBottom_right_X(boxes[i][2]);
            media.setBottom_right_Y(boxes[i][3]);
        }
        media.save();
    }

    /** Taps the middle of box i as drawn on the screen. */
    static void tapBox(Activity activity, HandWritingPhotoView view, int i) {
        // Reads box i from the photo view's tap listener, so the view must already be laid out, as
        // laidOut does.
        RectF box = ((PhotoTapListeners) view.getIPhotoViewImplementation()).getRectFBeans().get(i).getRectF();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
        // The up comes 50 ms after the down at the same point, so the gesture has no movement
        // between them.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, box.centerX(), box.centerY(), 0));
        // Advances the main looper by 400 ms so anything the tap posted with a delay runs before
        // the caller goes on.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    static HandWritingPhotoView laidOut(Activity activity) {
        // Without a measure and layout pass the views have no size, and the boxes could not be
        // mapped onto the screen.
        ServerTestSupport.layOut(activity.getWindow().getDecorView(), 1080, 1920);
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.img_show);
    }

    @Test
    public void tappedBoxesToggleAndSeeSendsTheChosenWords() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class).putExtra("media_path", path);
        SecondActivity activity = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
        HandWritingPhotoView view = laidOut(activity);

        List<MyRectFBean> drawn = ((PhotoTapListeners) view.getIPhotoViewImplementation()).getRectFBeans();
        assertEquals(3, drawn.size());
        RectF image = view.getDisplayRect();
        // The last box must lie inside the picture's display rectangle, which shows the boxes were
        // scaled onto the shown image.
        assertTrue(image.contains(drawn.get(2).getRectF()));

        tapBox(activity, view, 0);
        tapBox(activity, view, 1);
        tapBox(activity, view, 2);
        // Box 2 is tapped twice, so it is selected and then deselected, leaving only "a" and "b"
        // chosen.
        tapBox(activity, view, 2);
        assertTrue(view.getRectFS().get(0).isClick());

        activity.findViewById(R.id.ripple_see).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizeResultActivity.class.getName(), next.getComponent().getClassName());
        // Each chosen word is followed by a space, so "a" and "b" give "a b ".
        assertEquals("a b ", next.getStringExtra("edit_text"));
    }

    @Test
    public void theOtherVersionSendsTheChosenWordsToo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectImageRectActivity.class)
                .putExtra("media_path", path);
        SelectImageRectActivity activity = Robolectric.buildActivity(SelectImageRectActivity.class, intent).setup().get();
        HandWritingPhotoView view = laidOut(activity);
        // Only boxes 1 and 2 are tapped here, giving "b c " on this screen as well.
        tapBox(activity, view, 1);
        tapBox(activity, view, 2);
        activity.findViewById(R.id.ripple_see).performClick();
        assertEquals("b c ", shadowOf(activity).getNextStartedActivity().getStringExtra("edit_text"));
    }

    @Test
    public void seeWithNothingChosenSendsTheWholeText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class).putExtra("media_path", path);
        SecondActivity activity = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
        laidOut(activity);
        activity.findViewById(R.id.ripple_see).performClick();
        // With no box chosen, the saved content is passed on unchanged, without a trailing space.
        assertEquals("a b c", shadowOf(activity).getNextStartedActivity().getStringExtra("edit_text"));
    }
}
