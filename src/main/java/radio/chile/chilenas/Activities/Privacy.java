/*
 * Shows the privacy page from the privacy_link string in a WebView and then leads on to
 * HomeActivity. A SessionManager flag records acceptance: if the flag is already set, HomeActivity
 * starts at once and this screen finishes. Otherwise, pressing accept stores true and opens
 * HomeActivity.
 */
package radio.chile.chilenas.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import radio.chile.chilenas.R;

public class Privacy extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.privacy);
        SessionManager sessionManager = new SessionManager(Privacy.this);
        WebView webView;
        String msg = getString(R.string.privacy_link);

        // finish does not stop onCreate, so the views below are still set up after the redirect.
        if (sessionManager.isFirstTimeLaunch()) {

            startActivity(new Intent(Privacy.this, HomeActivity.class));
            finish();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        webView = findViewById(R.id.webView);
        final Button accept = findViewById(R.id.accept);
        // The button stays disabled until the WebView reports loading its first resource.
        accept.setEnabled(false);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionManager.setFirstTimeLaunch(true);
                Intent intent = new Intent(Privacy.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(msg);
        webView.setHorizontalScrollBarEnabled(false);
            webView.setWebViewClient(new WebViewClient() {
                // Each clicked link loads in the same view, and returning false keeps the
                // navigation inside the WebView.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                                                        String url) {
                    view.loadUrl(url);
                    return false;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    accept.setEnabled(true);

                }
            });
    }

}
