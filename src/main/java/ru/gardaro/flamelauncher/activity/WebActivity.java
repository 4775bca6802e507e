/*
 * Shows the page named by the "url" extra in a WebView with JavaScript enabled, and keeps every
 * followed link inside that WebView through UrlOverrideClient. The back button opens MainActivity
 * rather than going back a page.
 */
package ru.gardaro.flamelauncher.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import ru.gardaro.flamelauncher.R;

public class WebActivity extends AppCompatActivity {

    /**
     * Starts a new MainActivity and finishes this one, so the web screen does not stay on the back
     * stack.
     */
    private void openMainActivity(ImageButton back, View v) {
        back.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_click));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        ImageButton back = findViewById(R.id.back);
        WebView web = findViewById(R.id.webView);

        back.setOnClickListener(v -> openMainActivity(back, v));

        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new UrlOverrideClient());
        // getStringExtra returns null when the starting Intent carries no "url" extra.
        web.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Both overloads load the target themselves and return true, telling WebView the load is
     * handled, so no external browser is started. WebView calls the request-based overload from
     * API 24 on; the String overload serves older releases.
     */
    public class UrlOverrideClient extends WebViewClient {

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
