/*
 * Shows one route image, chosen by the position extra, in a zoomable WebView. Position 1 loads the
 * times image and 2 loads the stations image. Position 3 loads the info image, then reveals a
 * second WebView and a text view for a second image and the info text.
 */
package com.welviro.sportingbus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class RetrievedImageActivity extends AppCompatActivity {
    WebView webView, webView2;
    int ROUTE_ID = 0;
    String position, infoImage, stationsImage, timesImage, routeId,
            infoText, infoImage2;
    int pos = 0;
    TextView infoTextTxtView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieved_image);

        getSupportActionBar().hide();


        webView = (WebView) findViewById(R.id.webView);
        // Both WebViews get a Callback and the same settings, so pages are zoomed out to fit the
        // screen width and can be pinch-zoomed.
        webView.setWebViewClient(new Callback());
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView2 = (WebView) findViewById(R.id.webView2);
        webView2.setWebViewClient(new Callback());
        WebSettings webSettings2 = webView2.getSettings();
        webSettings2.setBuiltInZoomControls(true);
        webSettings2.setLoadWithOverviewMode(true);
        webSettings2.setUseWideViewPort(true);
        infoTextTxtView = (TextView) findViewById(R.id.infoText);
        // When any extras are present, routeId and position must both be numeric strings, or
        // parseInt throws and onCreate fails. A position other than 1, 2 or 3 loads nothing.
        if (getIntent().getExtras() != null) {
            routeId = getIntent().getStringExtra("routeId");
            position = getIntent().getStringExtra("position");
            pos = Integer.parseInt(position);

            ROUTE_ID = Integer.parseInt(routeId);
            // Only this case makes the second WebView and the info text view visible.
            if (pos == 3) {
                infoImage = getIntent().getStringExtra("info_image");
                webView.loadUrl(infoImage);

                infoImage2 = getIntent().getStringExtra("info_image_2");
                webView2.setVisibility(View.VISIBLE);
                webView2.loadUrl(infoImage2);

                infoText = getIntent().getStringExtra("info_text");
                infoTextTxtView.setVisibility(View.VISIBLE);
                infoTextTxtView.setText(infoText);
            } else if (pos == 2) {
                stationsImage = getIntent().getStringExtra("stations_image");
                webView.loadUrl(stationsImage);


            } else if (pos == 1) {
                timesImage = getIntent().getStringExtra("times_image");
                webView.loadUrl(timesImage);


            }
        }
    }

    // keeps link navigation inside the WebView
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return (false);
        }
    }
}
