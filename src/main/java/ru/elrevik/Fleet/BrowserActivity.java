/*
 * Shows one web page, whose address comes from the launching intent, in an embedded WebView with
 * JavaScript on and caching off, and keeps link clicks inside that view. The toolbar title is
 * picked by matching the address against MainActivity's page constants. The about-app page gets
 * its link handler removed. Both the toolbar arrow and the home menu item lead to back navigation.
 */
package ru.elrevik.Fleet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowserActivity extends AppCompatActivity {
	/**
	 * Intent extra key under which callers pass the page address.
	 */
	public static final String BROWSER_URL = "browser_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present, because switching on a null string below throws
		// NullPointerException.
		final String pageUrl = getIntent().getStringExtra(BROWSER_URL);

		setContentView(R.layout.activity_compare_services);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		WebView browser = (WebView) findViewById(R.id.compare_services_browser);

		if (browser != null) {
			// настроим браузер:
			// - установим поддержку javascript
			// - установим отключение кэша
			WebSettings ws = browser.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

			// установим обработчик переходов по ссылкам, чтобы не открывался внешний браузер
			browser.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the link in the same view and returning true stops the system from
					// handing the link to another app.
					view.loadUrl(url);
					return true;
				}
			});
			browser.loadUrl(pageUrl);
		}

		if (toolbar != null) {
			// An address matching none of the cases keeps the title set by the layout.
			switch (pageUrl) {
				case MainActivity.ELREVIK_ABOUT_APP_URL:
					toolbar.setTitle(R.string.sidemenu_about_app);
					if (browser != null) {
						// With no client set, links clicked on this page are no longer kept inside
						// the view; the system chooses how to open them.
						browser.setWebViewClient(null);
					}
					break;
				case MainActivity.ELREVIK_ABOUT_CARSHARING_URL:
					toolbar.setTitle(R.string.sidemenu_about_carsharing);
					break;
				case MainActivity.ELREVIK_PRICES_URL:
					toolbar.setTitle(R.string.sidemenu_compare_prices);
					break;
				case MainActivity.ELREVIK_FUELING_URL:
					toolbar.setTitle(R.string.sidemenu_fueling);
					break;
				case MainActivity.ELREVIK_FINES_URL:
					toolbar.setTitle(R.string.sidemenu_fines);
					break;
				case MainActivity.ELREVIK_ACCIDENT_URL:
					toolbar.setTitle(R.string.sidemenu_accident);
					break;
			}
		}

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// переопределим стандартное действие с кликом на иконку назад
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The back press is only a fallback for when the framework does not handle the home
			// item itself.
			if (!super.onOptionsItemSelected(item)) {
				// переопределим стандартное поведение по нажатию на иконку назад
				super.onBackPressed();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
}
