/*
 * Drives OcrPresenter end to end on images written to the cache directory, with
 * ServerTestSupport's server started before each test. It then checks the Media record that
 * MediaRepository finds by the image's path. Results reach the test only through the view's
 * onRecognizeResult, which stores each code and position; each test waits until one has arrived.
 * UsageCounter's callback collects the count so the test can see that one recognition uses one.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.dalteto.ocr.bean.Media;
import com.dalteto.ocr.presenter.OcrPresenter;
import com.dalteto.ocr.util.MediaRepository;
import com.dalteto.ocr.util.UsageCounter;
import com.dalteto.ocr.view.OcrView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OcrRecognitionTest {

    /**
     * JUnit builds a new instance for each test, so every test starts with an empty list.
     */
    private final List<long[]> results = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LitePal.initialize(context);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServerTestSupport.startServer();
    }

    /** A PNG with the given words printed large, black on white. */
    public static File printedWords(File dir, String text) throws Exception {
        // 900×200 leaves room for a 72-point bold line drawn from x 40 on baseline 130.
        BufferedImage image = new BufferedImage(900, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 200);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 72));
        g.drawString(text, 40, 130);
        g.dispose();
        // nanoTime keeps repeated calls in one directory from overwriting each other's files.
        File file = new File(dir, "words-" + System.nanoTime() + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private OcrPresenter<Object> presenter() {
        OcrView view = new OcrView() {
            @Override public void showNetworkError() { }
            @Override public void onDataLoaded() { }
            @Override public void onDataEmpty() { }
            @Override public void showLoading() { }
            @Override public void hideLoading() { }
            @Override public void onRecognizeResult(long code, int position) {
                results.add(new long[]{code, position});
            }
        };
        OcrPresenter<Object> presenter = new OcrPresenter<>(view);
        presenter.attachView(view);
        return presenter;
    }

    @Test
    public void printedWordsAreSavedWithOneBoxPerWordAndCountOneUse() throws Exception {
        List<Integer> counts = new ArrayList<>();
        UsageCounter.setCallback(counts::add);
        // Deleting the counter file resets the count, so the refresh reports 10, and the single
        // recognition below brings it to 9.
        new File(UsageCounter.getCounterFilePath()).delete();
        UsageCounter.refreshUseCount();
        assertEquals(Integer.valueOf(10), counts.get(counts.size() - 1));

        File png = printedWords(context.getCacheDir(), "HELLO WORLD");
        presenter().recognize(png.getPath(), 3);
        ServerTestSupport.waitFor(() -> !results.isEmpty());

        Media media = MediaRepository.findByPath(png.getPath());
        assertNotNull(media);
        // The code the view receives is the saved record's time, and the position passed to
        // recognize, 3, comes back unchanged.
        assertEquals(media.getCurrentTime(), results.get(0)[0]);
        assertEquals(3, results.get(0)[1]);
        assertTrue(media.getContent(), media.getContent().contains("HELLO"));
        assertTrue(media.getContent(), media.getContent().contains("WORLD"));
        // Two words give two entries in the word list and in each of the four corner lists, one
        // box per word. The first box starts left of the second, and each box's right edge lies
        // past its left edge.
        assertEquals(2, media.getSpecialContent().size());
        assertEquals(2, media.getTop_Left_X().size());
        assertEquals(2, media.getTop_Left_Y().size());
        assertEquals(2, media.getBottom_right_X().size());
        assertEquals(2, media.getBottom_right_Y().size());
        assertTrue(media.getTop_Left_X().get(0) < media.getTop_Left_X().get(1));
        assertTrue(media.getBottom_right_X().get(0) > media.getTop_Left_X().get(0));
        assertEquals(Integer.valueOf(9), counts.get(counts.size() - 1));
        // Clears the callback so later tests do not feed this counts list.
        UsageCounter.setCallback(null);
    }

    @Test
    public void anUploadThatIsNoImageIsSavedAsIllegal() throws Exception {
        File notImage = new File(context.getCacheDir(), "not-an-image.png");
        Files.write(notImage.toPath(), "plain text, no picture".getBytes("UTF-8"));
        presenter().recognize(notImage.getPath(), 0);
        ServerTestSupport.waitFor(() -> !results.isEmpty());

        // A text file named .png still produces a saved record, and its content holds the
        // rejection message.
        assertEquals("Illegal image size", MediaRepository.findByPath(notImage.getPath()).getContent());
    }
}
