/*
 * Shows the saved recognition records in a list and routes to the app's other screens. Each save,
 * recognition or translation reported through the static listeners registered here reloads the
 * whole list through loadHistory. UsageCounter reports the remaining count into countView. The
 * static current field lets onDestroy clear those listeners only while this instance is still the
 * registered one.
 */
package com.dalteto.ocr.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalteto.ocr.R;
import com.dalteto.ocr.adapter.ItemDragAdapter;
import com.dalteto.ocr.bean.Media;
import com.dalteto.ocr.util.AnalyticsTracker;
import com.dalteto.ocr.util.MediaRepository;
import com.dalteto.ocr.util.OcrRecognizer;
import com.dalteto.ocr.util.UsageCounter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hub: the history of saved records, newest first, today's remaining count, and the ways
 * into photo recognition, screen capture, translation and settings.
 */
public class MainActivity extends BaseActivity implements UsageCounter.UsageCallback {

    /** The main screen the static listeners belong to; a restarted one replaces it. */
    private static MainActivity current;
    private ItemDragAdapter adapter;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AnalyticsTracker.logViewShow("MainActivity", "");
        countView = findViewById(R.id.tv_use_count);

        RecyclerView history = findViewById(R.id.rv_history);
        history.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ItemDragAdapter(R.layout.item_history, new ArrayList<Media>());
        history.setAdapter(adapter);
        // A click on the bd child deletes that record and reloads the list. Any other child click
        // opens RecognizeResultActivity with the record's path, time and content as extras.
        adapter.setOnItemChildClickListener((itemAdapter, view, position) -> {
            Media media = (Media) adapter.getData().get(position);
            if (view.getId() == R.id.bd) {
                MediaRepository.delete(media);
                loadHistory();
            } else {
                Intent intent = new Intent(this, RecognizeResultActivity.class);
                intent.putExtra("media_path", media.getFilePath());
                intent.putExtra("media_time", media.getCurrentTime());
                intent.putExtra("edit_text", media.getContent());
                startActivity(intent);
            }
        });
        // Set before the listeners so onDestroy can tell whether a newer main screen has since
        // replaced them; each lambda holds this activity, so they must not outlive it.
        current = this;
        RecognizeResultActivity.setSaveListener((media, newMedia) -> loadHistory());
        OcrRecognizer.setCallback((media, error) -> loadHistory());
        TranslateActivity.setSaveListener((media, updated) -> loadHistory());
        UsageCounter.setCallback(this);

        findViewById(R.id.ripple_photo).setOnClickListener(
                v -> startActivity(new Intent(this, SelectPhotoShowActivity.class)));
        findViewById(R.id.ripple_capture).setOnClickListener(
                v -> startActivity(new Intent(this, ScreenCaptureActivity.class)));
        findViewById(R.id.ripple_translate).setOnClickListener(
                v -> startActivity(new Intent(this, TranslateActivity.class)));
        findViewById(R.id.ripple_settings).setOnClickListener(
                v -> startActivityForResult(new Intent(this, SettingsActivity.class), 2));
        loadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each return lets onCountChanged show a count that changed while another
        // screen was in front.
        UsageCounter.refreshUseCount();
    }

    private void loadHistory() {
        List<Media> records = MediaRepository.findAll();
        // Reverses the repository's list in place before handing it to the adapter, so the screen
        // shows the opposite of findAll's order.
        Collections.reverse(records);
        adapter.replaceData(records);
    }

    @Override
    public void onCountChanged(int count) {
        countView.setText(getString(R.string.remaining_count, count));
    }

    @Override
    protected void onDestroy() {
        // An older instance destroyed after a restarted one has set its own listeners leaves them
        // alone. Otherwise clearing them also drops the static references to this activity.
        if (current == this) {
            current = null;
            RecognizeResultActivity.setSaveListener(null);
            TranslateActivity.setSaveListener(null);
            OcrRecognizer.setCallback(null);
            UsageCounter.setCallback(null);
        }
        super.onDestroy();
    }
}
