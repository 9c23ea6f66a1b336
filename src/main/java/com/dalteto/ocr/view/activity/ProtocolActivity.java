/*
 * Shows the bundled privacy protocol page in a WebView with a back button that closes the screen.
 * onCreate wires the button, installs a custom WebViewClient through setupWebViewClient and only
 * then loads the local HTML asset, so every request from that first load already goes through the
 * client. The client tries to answer each resource request with a PNG from the app's helpimg
 * assets, matched by file name, and keeps link navigation inside the same WebView.
 */
package com.dalteto.ocr.view.activity;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dalteto.ocr.R;
import com.gyf.immersionbar.ImmersionBar;

import java.io.IOException;
import java.io.InputStream;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

    ImageButton backButton;
    WebView webView;

    public void setupWebViewClient() {
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.e("TAG", url + "返回的request");
                }

                AssetManager assets = ProtocolActivity.this.getResources().getAssets();
                // Takes the text after the last slash and strips its final extension, e.g.
                // .../img/logo.jpg gives logo; a name without a dot is kept whole.
                String fileName = url.substring(url.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", "");

                try {
                    // Every request, the HTML page itself included, is tried as
                    // helpimg/<name>.png; a missing asset throws IOException and the request falls
                    // back to the default handling.
                    InputStream stream = assets.open("helpimg/" + fileName + ".png");
                    return new WebResourceResponse("image/png", "utf-8", stream);
                } catch (IOException e) {
                    e.printStackTrace();
                    return super.shouldInterceptRequest(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each clicked URL here and returning true keeps navigation in this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_toolbar_btn:
                this.finish();
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        this.backButton = this.findViewById(R.id.back_toolbar_btn);
        this.backButton.setOnClickListener(this);
        this.webView = this.findViewById(R.id.webView);
        this.setupWebViewClient();
        this.webView.loadUrl("file:////android_asset/privacy_protocol.html");
        ImmersionBar.with(this).statusBarColor(R.color.colorAccent).fitsSystemWindows(true).init();
    }
}
