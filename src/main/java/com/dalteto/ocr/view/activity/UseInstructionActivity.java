/*
 * Help screen with two actions. The back button closes it, and the watch-video row opens a demo
 * video. The video opens in an app that handles the YouTube scheme if one is installed, and in a
 * general web link otherwise.
 */
package com.dalteto.ocr.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.dalteto.ocr.R;
import com.dalteto.ocr.util.AnalyticsTracker;
import com.dalteto.ocr.view.LayoutRipple;
import com.gyf.immersionbar.ImmersionBar;

public class UseInstructionActivity extends AppCompatActivity implements View.OnClickListener {

	ImageButton backButton;
	LayoutRipple watchVideoRipple;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use);
		backButton = findViewById(R.id.toolbar_back_btn);
		watchVideoRipple = findViewById(R.id.watch_video_ripple);
		watchVideoRipple.setOnClickListener(this);
		backButton.setOnClickListener(this);


		// Colors the status bar and makes the layout fit inside the system bars.
		ImmersionBar.with(this).statusBarColor(R.color.colorAccent).fitsSystemWindows(true).init();

	}

	@Override
	public void onClick(View v) {


		switch (v.getId()) {
			case R.id.toolbar_back_btn: {
				finish();
				break;
			}
			case R.id.watch_video_ripple: {
				// Both intents are built up front. The web one is started only when no installed
				// app handles the vnd.youtube URI, which startActivity reports by throwing
				// ActivityNotFoundException.
				Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:zwtGZwmOeAo"));
				Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://media.example:8080/videos/app-demo.mp4"));
				try {
					startActivity(youtubeIntent);
					// Analytics records which route played the video.
					AnalyticsTracker.logPlayVideo("youtube", "");
				} catch (ActivityNotFoundException ex) {
					// No YouTube handler installed, fall back to the plain video link
					startActivity(httpIntent);
					AnalyticsTracker.logPlayVideo("webView", "");
				}
			}
		}
	}


}
