/*
 * Loads the page named by the "url" extra of the starting intent into the layout's web view. Each
 * of the two buttons sets its result code and then finishes. The code reaches the starter only
 * when it was started for a result.
 */
package com.talvevan.publiclib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows the account-deletion contract; confirming returns RESULT_OK, cancelling RESULT_CANCELED.
 */
public class LogOffActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logoff);
        WebView webView = findViewById(R.id.logoff_web_view);
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.logoff_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so that it is the one delivered when the
                // activity closes.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.logoff_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
