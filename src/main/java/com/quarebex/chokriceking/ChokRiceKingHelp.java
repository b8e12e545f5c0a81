/*
 * Shows a quick-reference screen with an icon, a fixed title and a WebView that loads a bundled
 * HTML help page over a black background. A confirm button closes it and returns result code 0 to
 * the caller.
 */
package com.quarebex.chokriceking;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ChokRiceKingHelp extends Activity {
    private WebView mWebView;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	ModCommon.logMsg("help onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_help);
        ImageView img = (ImageView) findViewById(R.id.frm_help_image);
        img.setImageResource(R.drawable.icon);
		TextView txtTitle = (TextView) findViewById(R.id.frm_help_title);
		txtTitle.setText("Quick Reference");
        mWebView = (WebView) findViewById(R.id.frm_help_webview);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is turned on so that scripts in the bundled help page can run.
        webSettings.setJavaScriptEnabled(true);
        // Opaque black (alpha 255) is set behind the page before it loads.
        mWebView.setBackgroundColor(Color.argb(255, 0, 0, 0));
        mWebView.loadUrl("file:///android_asset/help/help.html");
        
        //Confirm button
        Button confirmButton = (Button) findViewById(R.id.frm_help_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The caller receives result code 0 when this screen closes, with no data intent
            	// attached.
            	setResult(0);
                finish();
            }
        });
    }
	@Override
	protected void onPause() {
	    super.onPause();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	}
}
