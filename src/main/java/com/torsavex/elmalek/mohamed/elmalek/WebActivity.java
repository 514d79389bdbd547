package com.torsavex.elmalek.mohamed.elmalek;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * A toolbar over a web page. The DATA extra picks the page: "RSS", "FIX" and "OFFERS" load the
 * address of the string resource of that name, "LINK" loads the LINK extra.
 */
public class WebActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        // The dark overlay, as on the other screens' toolbars, makes the title and arrow white.
        Toolbar toolbar = new Toolbar(new ContextThemeWrapper(this, R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorApp2));
        layout.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics())));

        webView = new WebView(this);
        // Links open inside this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(layout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String data = getIntent().getStringExtra("DATA");
        String url = null;
        if ("RSS".equals(data)) {
            url = getString(R.string.RSS);
        } else if ("FIX".equals(data)) {
            url = getString(R.string.FIX);
        } else if ("OFFERS".equals(data)) {
            url = getString(R.string.OFFERS);
        } else if ("LINK".equals(data)) {
            url = getIntent().getStringExtra("LINK");
        }
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
