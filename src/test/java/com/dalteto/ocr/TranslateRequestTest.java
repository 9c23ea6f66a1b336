/*
 * Calls TranslateRequester.translate directly against the StubServer and records each
 * TranslateCallback event as a string, so the tests can check both the order of the events and
 * their values. Most tests wait until "finished" appears in the list before they assert, since the
 * callbacks arrive in the background. JUnit makes a new instance of the class for each test, so
 * the event list starts empty every time.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalteto.ocr.util.LanguageUtil;
import com.dalteto.ocr.util.TranslateRequester;
import com.dalteto.ocr.view.TranslateCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TranslateRequestTest {

    /**
     * Holds the events in the order they arrive, for example [start, translated:Hola Mundo,
     * finished] for a successful request.
     */
    private final List<String> events = new ArrayList<>();

    private final TranslateCallback callback = new TranslateCallback() {
        @Override public void onStart() { events.add("start"); }
        @Override public void onTranslated(String text) { events.add("translated:" + text); }
        @Override public void onLanguageDetected(int index) { events.add("detected:" + index); }
        @Override public void onFinished() { events.add("finished"); }
        @Override public void onError() { events.add("error"); }
        @Override public void onUnauthorized() { events.add("unauthorized"); }
    };

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.startServer();
    }

    @Test
    public void englishIsTranslatedToSpanishThroughApertium() throws Exception {
        TranslateRequester.translate("Hello world", "en", "es", callback);
        ServerTestSupport.waitFor(() -> events.contains("finished"));

        // onStart comes first and onFinished last, with the translation reported between them.
        assertEquals("start", events.get(0));
        assertTrue(events.toString(), events.contains("translated:Hola Mundo"));
        assertEquals("finished", events.get(events.size() - 1));
    }

    @Test
    public void anEmptySourceReportsTheDetectedLanguage() throws Exception {
        // An empty source code asks for detection, and the detected language is reported as a list
        // index, not as a code.
        TranslateRequester.translate("El gato es negro", "", "en", callback);
        ServerTestSupport.waitFor(() -> events.contains("finished"));

        assertTrue(events.toString(), events.contains("detected:" + LanguageUtil.codeToIndex("es")));
        assertTrue(events.toString(), events.contains("translated:The cat is black"));
    }

    @Test
    public void aServerThatIsDownReachesOnError() throws Exception {
        // The server is started again in finally, because the other tests, and the other test
        // classes in the sandbox, rely on it.
        StubServer.stop();
        try {
            TranslateRequester.translate("Hello", "en", "es", callback);
            ServerTestSupport.waitFor(() -> events.contains("finished"));
            // A failed connection still ends with onFinished, which is why the wait on "finished"
            // returns.
            assertTrue(events.toString(), events.contains("error"));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void aPairTheServerRefusesEndsWithOnError() throws Exception {
        // The server refuses this language pair, and the request reports onError, not a
        // translation.
        TranslateRequester.translate("Hello", "en", "ja", callback);
        ServerTestSupport.waitFor(() -> events.contains("finished"));
        assertTrue(events.toString(), events.contains("error"));
    }

    @Test
    public void emptyTextSendsNothing() throws Exception {
        TranslateRequester.translate("", "en", "es", callback);
        // Idles the looper so that any callback posted there would have arrived; empty text must
        // not even call onStart.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(events.isEmpty());
    }
}
