/*
 * Screen for translating typed or pasted text, which can then be saved, copied or shared. The
 * input is prefilled from the clipboard, or from intent extras when a stored Media record is being
 * edited, and translation starts as soon as the screen opens. translatedSpinner picks the source
 * language and translatingSpinner picks the target. Index 0 of the source list is an extra entry
 * with no match in the target list. The spinner listeners, the swap button and the translation
 * callback all share the selection field to keep the pair consistent. translate() locks both
 * spinners, and the callback unlocks them when a result or an error arrives.
 */
package com.dalteto.ocr.view.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalteto.ocr.R;
import com.dalteto.ocr.translate.Coordinates;
import com.dalteto.ocr.bean.Media;
import com.dalteto.ocr.util.AnalyticsTracker;
import com.dalteto.ocr.util.GlobalFlags;
import com.dalteto.ocr.util.LanguageUtil;
import com.dalteto.ocr.util.MediaRepository;
import com.dalteto.ocr.util.ShareHelper;
import com.dalteto.ocr.util.TranslateRequester;
import com.dalteto.ocr.view.BottomDialog;
import com.dalteto.ocr.view.TranslateCallback;
import com.gyf.immersionbar.ImmersionBar;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;

public class TranslateActivity extends BaseActivity implements View.OnClickListener {


    private NiceSpinner translatingSpinner;
    private NiceSpinner translatedSpinner;
    private EditText resultEdit;

    private EditText originalEdit;
    private ImageButton backButton;
    private ClipboardManager readClipboard;
    private ClipboardManager copyClipboard;
    private ClipData copyClip;
    private ShareHelper shareHelper;
    private Media media;
    private long mediaTime;
    private String mediaPath;
    private ProgressBar progressBar;
    private String sourceText;
    private String sourceLang;
    private String targetLang;
    private Handler handler=new Handler();
    BottomDialog bottomDialog;
    /**
     * Built once in initViews and passed to every TranslateRequester.translate call. It shows and
     * hides the progress bar, fills resultEdit, records the pair in selection and unlocks the
     * spinners.
     */
    private TranslateCallback translateCallback;
    /**
     * Holds the last settled spinner pair. The spinner listeners compare new picks against it.
     */
    Coordinates selection;

    /**
     * Called after the save button writes a Media record; on every path in this activity, updated
     * is false.
     */
    public interface SaveListener {
        void onMediaSaved(Media media, boolean updated);
    }

    /**
     * Offers three share choices: the input, the translation, or both joined by a newline. For
     * example, input "hola" and result "hello" are shared as "hola\nhello". Each choice shares
     * through shareHelper and then closes the dialog.
     */
    private void showShareDialog(Activity activity) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.bottom_dialog3, null);

        bottomDialog = new BottomDialog(activity, view, true, true);
        // Clears GlobalFlags.bottomDialogShowing however the dialog closes, not only through the
        // three share options.
        bottomDialog.setOnDismissListener(dialogInterface -> GlobalFlags.bottomDialogShowing = false);
        bottomDialog.show();

        view.findViewById(R.id.rl_origin_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareHelper.shareText(TranslateActivity.this, originalEdit.getText().toString());
                bottomDialog.dismiss();
                GlobalFlags.bottomDialogShowing = false;
            }
        });
        view.findViewById(R.id.rl_trans_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareHelper.shareText(TranslateActivity.this, resultEdit.getText().toString());
                bottomDialog.dismiss();
                GlobalFlags.bottomDialogShowing = false;
            }
        });
        view.findViewById(R.id.rl_total_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareHelper.shareText(TranslateActivity.this, originalEdit.getText().toString() + "\n" + resultEdit.getText());
                bottomDialog.dismiss();
                GlobalFlags.bottomDialogShowing = false;
            }
        });

    }

    /**
     * Static, so one listener is shared by all instances and stays set after an instance is
     * destroyed, until setSaveListener replaces it. Null disables the callback.
     */
    private static SaveListener saveListener;


    public static void setSaveListener(SaveListener saveListener) {
        TranslateActivity.saveListener = saveListener;
    }

    /**
     * Finds the views and wires every listener. It must run before translate(), which reads
     * originalEdit and both spinners, and before onCreate reads readClipboard.
     */
    void initViews() {
        readClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        originalEdit = findViewById(R.id.translation_edit);
        resultEdit = findViewById(R.id.result_edit);
        backButton = findViewById(R.id.back_toolbar_translation_btn);
        progressBar = findViewById(R.id.progressBar2);


        findViewById(R.id.change_ripple).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: source 6 and target 2 become source 3 and target 5.
                int sourceIndex=translatedSpinner.getSelectedIndex();
                int targetIndex=translatingSpinner.getSelectedIndex();
                // The source list has one extra entry at index 0, hence the offset when swapping
                if (sourceIndex!=0){
                    translatedSpinner.setSelectedIndex(targetIndex+1);
                    translatingSpinner.setSelectedIndex(sourceIndex-1);
                    // The swapped pair is translated at once; translate() itself rejects an empty
                    // input.
                    translate();
                }
            }
        });
        findViewById(R.id.translateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translate();
            }
        });

        findViewById(R.id.ripple_save2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves only when at least one box has text. The stored content is the input and
                // the result joined by a newline.
                if (!originalEdit.getText().toString().equals("")||!resultEdit.getText().toString().equals("")) {


                    // The launch extras decide which record is written. With media_path, the
                    // record found for that path is updated. With no media_time, a new Media
                    // without file paths is created. Otherwise the record found for that time is
                    // updated.
                    if (mediaPath != null) {
                        media = MediaRepository.findByPath(mediaPath);
                        media.setContent(originalEdit.getText().toString()+"\n"+resultEdit.getText());
                    } else if (mediaTime == 0) {
                        media = new Media();
                        media.setCurrentTime(System.currentTimeMillis());
                        media.setContent(originalEdit.getText().toString()+"\n"+resultEdit.getText());
                        media.setFileCompressPath(null);
                        media.setFilePath(null);
                    } else {
                        media = MediaRepository.findByTime(mediaTime);
                        media.setContent(originalEdit.getText().toString()+"\n"+resultEdit.getText());
                    }
                    media.save();
                    Toast.makeText(TranslateActivity.this, R.string.save_complete, Toast.LENGTH_SHORT).show();
                    // Listeners are told after the record has been written.
                    if (saveListener != null) {
                        saveListener.onMediaSaved(media, false);
                    }

                }

                else {
                    Toast.makeText(TranslateActivity.this, R.string.translate_input_null, Toast.LENGTH_SHORT).show();
                    Log.d("jdoe", "不保存");

                }
            }
        });

        findViewById(R.id.ripple_copy2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check passes when either box has text, but only resultEdit is copied. With
                // input but no result, an empty string goes on the clipboard.
                if (!originalEdit.getText().toString().equals("")||!resultEdit.getText().toString().equals("")) {
                    copyClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (copyClipboard != null) {
                        String text = resultEdit.getText().toString();
                        copyClip = ClipData.newPlainText("text", text);
                        copyClipboard.setPrimaryClip(copyClip);
                        Toast.makeText(TranslateActivity.this, R.string.copy_complete, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(TranslateActivity.this, R.string.translate_input_null, Toast.LENGTH_SHORT).show();
                    Log.d("jdoe", "不复制");

                }


            }
        });

        findViewById(R.id.ripple_share2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!originalEdit.getText().toString().equals("")||!resultEdit.getText().toString().equals("")) {
                    showShareDialog(TranslateActivity.this);

                }
                else {
                    Toast.makeText(TranslateActivity.this, R.string.translate_input_null, Toast.LENGTH_SHORT).show();
                    Log.d("jdoe", "不分享");

                }
            }
        });

        backButton.setOnClickListener(this);
        translatedSpinner = findViewById(R.id.translatedSp);
        translatingSpinner = findViewById(R.id.translatingSp);

        // Both spinners start on index 0, and selection below mirrors that starting pair.
        translatedSpinner.setSelectedIndex(0);
        translatingSpinner.setSelectedIndex(0);
        translatedSpinner.setBackgroundColor(getResources().getColor(R.color.themeColorTransparent));
        translatingSpinner.setBackgroundColor(getResources().getColor(R.color.themeColorTransparent));


        // These hold display names only until translate() overwrites them with language codes.
        sourceLang = translatedSpinner.getSelectedItem().toString();
        targetLang = translatingSpinner.getSelectedItem().toString();
        selection = new Coordinates();
        selection.setSourceIndex(0);
        selection.setTargetIndex(0);

        // 自动翻译语言切换监听器
        translatedSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
               // Picking a source equal to the current target swaps the two: the target moves to
               // the old source's language, if one was recorded. After that the new pair is recorded.
               if (selection.getSourceIndex() != 0 && position == selection.getTargetIndex()+1) {
                    translatingSpinner.setSelectedIndex(selection.getSourceIndex()-1);
                }
                // The pair is read back from the spinners rather than from position, so a swap
                // made just above is also recorded.
                selection.setSourceIndex(translatedSpinner.getSelectedIndex());
               selection.setTargetIndex(translatingSpinner.getSelectedIndex());
            }
        });

        translatingSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                // While the source is on index 0, target picks are not recorded here. Otherwise,
                // picking the current source's language as the target swaps the pair. Example:
                // with source 4 and target 1, picking target 3 moves the source to 2, and the pair
                // recorded is source 2, target 3.
                if (selection.getSourceIndex() != 0) {
                 if (position == selection.getSourceIndex()-1) {
                  translatedSpinner.setSelectedIndex(selection.getTargetIndex()+1);
                 }
                    selection.setSourceIndex(translatedSpinner.getSelectedIndex());
                selection.setTargetIndex(translatingSpinner.getSelectedIndex());
                }
            }
        });

        translateCallback = new TranslateCallback() {
            @Override
            public void onLanguageDetected(int index) {
                // The source is filled only while it is still on index 0, so a language the user
                // chose is never replaced. The detected index is used directly as a source-spinner
                // index, and the recorded target stays unchanged.
                if (translatedSpinner.getSelectedIndex() == 0){
                    translatedSpinner.setSelectedIndex(index);
                    selection.setSourceIndex(translatedSpinner.getSelectedIndex());
                }

            }

            @Override
            public void onTranslated(String result) {
                // Records the pair that was actually translated, so later swaps start from it, and
                // unlocks the spinners that translate() locked.
                resultEdit.setText(result);
                selection.setSourceIndex(translatedSpinner.getSelectedIndex());
                selection.setTargetIndex(translatingSpinner.getSelectedIndex());
                translatedSpinner.setEnabled(true);
                translatingSpinner.setEnabled(true);
            }

            @Override
            public void onFinished() {
                // Only hides the progress bar; unlocking the spinners is left to onTranslated and
                // onError.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // Unlocks the spinners so the user can retry, and reports the failure as a network
                // problem.
                translatedSpinner.setEnabled(true);
                translatingSpinner.setEnabled(true);
                Toast.makeText(TranslateActivity.this,getResources().getString(R.string.please_check_the_network_connection),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);

            }
            // Sends the request again with this same callback, using the input and spinner values
            // as they are now. Each further unauthorized reply triggers another retry. Retries are
            // not logged to analytics.
            @Override
            public void onUnauthorized() {
                sourceText = originalEdit.getText().toString();
                sourceLang = LanguageUtil.displayNameToCode(translatedSpinner.getSelectedItem().toString());
                targetLang = LanguageUtil.displayNameToCode(translatingSpinner.getSelectedItem().toString());
                TranslateRequester.translate( sourceText, sourceLang, targetLang, this);
            }
        };



        // Colors the status bar once the views are wired.
        ImmersionBar.with(this).statusBarColor(R.color.colorAccent).init();
    }


    /**
     * An empty input shows a toast and sends nothing. Otherwise both display names are mapped to
     * codes. If the codes match, the input is copied into the result and the spinners are unlocked
     * with no request sent. If they differ, the spinners stay locked until the callback answers.
     */
    public void translate() {
        if (!originalEdit.getText().toString().equals("")) {
            translatedSpinner.setEnabled(false);
            translatingSpinner.setEnabled(false);
            sourceText = originalEdit.getText().toString();
            sourceLang = LanguageUtil.displayNameToCode(translatedSpinner.getSelectedItem().toString());
            targetLang = LanguageUtil.displayNameToCode(translatingSpinner.getSelectedItem().toString());
            if (sourceLang.equals(targetLang)) {
                translatedSpinner.setEnabled(true);
                translatingSpinner.setEnabled(true);
                resultEdit.setText(sourceText);
                return;
            }
            TranslateRequester.translate(sourceText, sourceLang, targetLang, translateCallback);
            // Logged only for requests actually sent, as the two codes joined by a hyphen.
            AnalyticsTracker.logViewClick("translate", sourceLang + "-" + targetLang);
        } else {
            Toast.makeText(this, R.string.translate_input_null, Toast.LENGTH_SHORT).show();
            Log.d("jdoe", "不翻译");
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        AnalyticsTracker.logViewShow("TranslateActivity", "");
        shareHelper = new ShareHelper();
        // media_time defaults to 0, and media_path is null when absent; the save button uses both
        // values later to choose a record.
        mediaTime = getIntent().getLongExtra("media_time", 0);
        mediaPath = getIntent().getStringExtra("media_path");
        Log.d("jdoe", "mediaStoreTime" + mediaTime);
        // Must come before the clipboard read, because initViews sets readClipboard and
        // originalEdit.
        initViews();
        // With neither extra present, the first clipboard item prefills the input; otherwise the
        // edit_text extra does.
        if (mediaTime == 0 && mediaPath == null) {
            if (readClipboard != null && readClipboard.hasPrimaryClip()) {
                ClipData clipData = readClipboard.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    // A failed clipboard read is reported to analytics and leaves the input empty
                    // instead of stopping the screen.
                    try {

                        // Clip items without text are ignored.
                        if (clipData.getItemAt(0).getText() != null) {
                            originalEdit.setText(clipData.getItemAt(0).getText().toString());
                        }
                    } catch (Exception e) {
                        AnalyticsTracker.logError("ClipBoardErr", e.toString());
                    }
                }
            }
        } else {
            originalEdit.setText(getIntent().getStringExtra("edit_text"));
        }
        Log.d("jdoe", "translationEdit" + getIntent().getStringExtra("edit_text"));
        // Runs even when nothing was prefilled; translate() then only shows the empty-input toast.
        translate();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId()) {
            case R.id.back_toolbar_translation_btn: {
                onBackPressed();
                break;
            }
        }
    }
}
