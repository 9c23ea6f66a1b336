/*
 * Drives TranslateActivity end to end against the StubServer: the text it starts with comes from
 * the caller's extras or from the clipboard, the spinners choose the languages, and the buttons
 * translate, swap the languages, save and share. Translations come back in the background, so the
 * tests poll the result field through ServerTestSupport.waitFor. The pick helper chooses spinner
 * entries through the popup, in the same way a user's taps would. The save listener is static, so
 * the test that sets it sets it back to null before it ends.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalteto.ocr.bean.Media;
import com.dalteto.ocr.util.MediaRepository;
import com.dalteto.ocr.view.activity.TranslateActivity;

import org.angmarch.views.NiceSpinner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.startServer();
    }

    /**
     * setup() runs create, start and resume; this is where the activity reads its extras or the
     * clipboard and may send a translation at once.
     */
    private static TranslateActivity launch(Intent intent) {
        return Robolectric.buildActivity(TranslateActivity.class, intent).setup().get();
    }

    /** Picks an entry of a spinner as a user does: a tap, then a tap on the entry. */
    static void pick(NiceSpinner spinner, int position) {
        spinner.performClick();
        // Opening the spinner shows a PopupWindow, and the application's shadow keeps the latest
        // one, so its list can be reached.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // performItemClick calls the spinner's item listener just as a tap would; the view
        // argument is not needed here, so it is null.
        list.performItemClick(null, position, position);
    }

    private static String text(TranslateActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theCallersTextIsTranslatedAtOnceAndAgainWithPickedLanguages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslateActivity.class)
                .putExtra("media_time", 42L).putExtra("edit_text", "El gato es negro");
        TranslateActivity activity = launch(intent);
        // A non-empty result shows that the text from the extras was translated with no button
        // pressed.
        ServerTestSupport.waitFor(() -> !text(activity, R.id.result_edit).isEmpty());
        assertEquals("The cat is black", text(activity, R.id.result_edit));
        NiceSpinner source = activity.findViewById(R.id.translatedSp);
        // Translating with no source language detects one, and the detected language is shown as
        // the source.
        assertEquals("Español", source.getSelectedItem().toString());

        pick(source, 1);
        // These picks set the source to English and the target to Español; the swap test's
        // assertions after exchanging show those two names.
        pick(activity.findViewById(R.id.translatingSp), 6);
        ((EditText) activity.findViewById(R.id.translation_edit)).setText("Hello world");
        activity.findViewById(R.id.translateBtn).performClick();
        ServerTestSupport.waitFor(() -> text(activity, R.id.result_edit).equals("Hola Mundo"));
        // The source spinner is enabled again once the request has finished.
        assertTrue(source.isEnabled());
    }

    @Test
    public void withNoExtrasTheClipboardIsTranslatedAndSwapExchangesTheLanguages() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is filled before launch, because with no extras the activity takes its
        // text from it while it starts.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "Hello world"));
        TranslateActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), TranslateActivity.class));
        assertEquals("Hello world", text(activity, R.id.translation_edit));
        ServerTestSupport.waitFor(() -> !text(activity, R.id.result_edit).isEmpty());

        NiceSpinner source = activity.findViewById(R.id.translatedSp);
        NiceSpinner target = activity.findViewById(R.id.translatingSp);
        pick(source, 1);
        pick(target, 6);
        activity.findViewById(R.id.change_ripple).performClick();
        assertEquals("Español", source.getSelectedItem().toString());
        assertEquals("English", target.getSelectedItem().toString());
        // The swap sends a new translation; the wait lasts until the source spinner is enabled
        // again, which happens when that request ends.
        ServerTestSupport.waitFor(() -> source.isEnabled());
    }

    @Test
    public void saveStoresANewRecordAndTellsTheListener() throws Exception {
        List<Media> saved = new ArrayList<>();
        // The static listener receives each saved record; the test sets it back to null at the end
        // so later tests do not add to this list.
        TranslateActivity.setSaveListener((media, updated) -> saved.add(media));
        TranslateActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), TranslateActivity.class));
        ((EditText) activity.findViewById(R.id.translation_edit)).setText("uno");
        ((EditText) activity.findViewById(R.id.result_edit)).setText("one");
        activity.findViewById(R.id.ripple_save2).performClick();

        assertEquals(1, saved.size());
        Media found = MediaRepository.findByTime(saved.get(0).getCurrentTime());
        assertNotNull(found);
        // The record's content joins the source text and the translation with a newline.
        assertEquals("uno\none", found.getContent());
        TranslateActivity.setSaveListener(null);
    }

    @Test
    public void anEmptyFieldShowsInputNullAndSendsNothing() {
        TranslateActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), TranslateActivity.class));
        // The toast is shown through posted work, so the looper is idled before the toast text is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.translate_input_null), ShadowToast.getTextOfLatestToast());
        // An empty input sends no request, so the progress bar is not shown.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar2).getVisibility());
        assertTrue(text(activity, R.id.result_edit).isEmpty());

        activity.findViewById(R.id.ripple_save2).performClick();
        activity.findViewById(R.id.ripple_share2).performClick();
        assertEquals(activity.getString(R.string.translate_input_null), ShadowToast.getTextOfLatestToast());
        // Share with empty text shows the same toast and starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
