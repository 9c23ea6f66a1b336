/*
 * Drives the recognition result screen under Robolectric. setUp prints "SOME TEXT" into a cached
 * picture, saves a Media record for it with time 777, and opens RecognizeResultActivity with the
 * picture's path and text. The tests click the copy, save, translate, share and check controls.
 * They read the effects back from the clipboard, the repository, the started intents, the latest
 * dialog, the latest toast and view visibility.
 */
package com.dalteto.ocr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalteto.ocr.bean.Media;
import com.dalteto.ocr.util.MediaRepository;
import com.dalteto.ocr.view.activity.RecognizeResultActivity;
import com.dalteto.ocr.view.activity.TranslateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecognizeResultTest {

    private RecognizeResultActivity activity;
    private String path;

    @Before
    public void setUp() throws Exception {
        TailorActivityTest.forgetFileProviderRoots();
        File picture = OcrRecognitionTest.printedWords(RuntimeEnvironment.getApplication().getCacheDir(), "SOME TEXT");
        path = picture.getPath();
        Media media = new Media();
        media.setFilePath(path);
        // The translate intent must carry media_time 777, yet the activity's intent holds only the
        // path and text, so that value can only come from this stored record.
        media.setCurrentTime(777L);
        media.setContent("SOME TEXT");
        // The record is stored before the activity starts because the screen gets only the path
        // and text through its intent.
        media.save();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognizeResultActivity.class)
                .putExtra("media_path", path).putExtra("edit_text", "SOME TEXT");
        // setup() runs create, start and resume, so the views exist by the time the tests look
        // them up.
        activity = Robolectric.buildActivity(RecognizeResultActivity.class, intent).setup().get();
    }

    private EditText field() {
        return activity.findViewById(R.id.result_edit);
    }

    @Test
    public void copySaveAndTranslateTakeTheField() {
        // Editing the field first proves that copy, save and translate all read its current text,
        // not the edit_text extra.
        field().setText("edited text");
        activity.findViewById(R.id.ripple_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("edited text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        List<Media> saved = new ArrayList<>();
        RecognizeResultActivity.setSaveListener((media, newMedia) -> saved.add(media));
        activity.findViewById(R.id.ripple_save).performClick();
        // The saved content is expected with one trailing space after the edited text, "edited
        // text" becoming "edited text ".
        assertEquals("edited text ", MediaRepository.findByPath(path).getContent());
        assertEquals(1, saved.size());
        // The listener is static, so it is cleared here to keep it from collecting saves made in
        // later tests.
        RecognizeResultActivity.setSaveListener(null);

        activity.findViewById(R.id.ripple_trans).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TranslateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("edited text", next.getStringExtra("edit_text"));
        assertEquals(777L, next.getLongExtra("media_time", 0));

        // An empty field must block translation and show the please_input toast instead of
        // starting a screen.
        field().setText("");
        activity.findViewById(R.id.ripple_trans).performClick();
        assertEquals(activity.getString(R.string.please_input), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTextOrImageAndViewImageToggles() {
        // The camera row of the share sheet shares the text, wrapped in a chooser whose
        // EXTRA_INTENT holds the actual ACTION_SEND intent.
        activity.findViewById(R.id.ripple_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_local_camera).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("SOME TEXT", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.ripple_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_local_album).performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("com.dalteto.ocr.provider", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        View picture = activity.findViewById(R.id.scroll_show);
        // Each click on the check control flips the picture view: visible after the first click,
        // gone after the second.
        activity.findViewById(R.id.ripple_check).performClick();
        assertEquals(View.VISIBLE, picture.getVisibility());
        activity.findViewById(R.id.ripple_check).performClick();
        assertEquals(View.GONE, picture.getVisibility());
    }
}
