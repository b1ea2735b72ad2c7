/*
 * Opens BrowserActivity under Robolectric with a page URL in the BROWSER_URL extra and checks how
 * it sets up its WebView and toolbar. The checks cover the loaded page, JavaScript, no caching,
 * links kept inside the view, the toolbar button finishing the activity, and each side-menu page's
 * title.
 */
package ru.elrevik.Fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	private static BrowserActivity open(String url) {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra(BrowserActivity.BROWSER_URL, url);
		return Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
	}

	@Test
	public void pageLoadsWithJavaScriptNoCacheAndKeepsLinksInside() {
		BrowserActivity browser = open(MainActivity.ELREVIK_FINES_URL);
		WebView view = browser.findViewById(R.id.compare_services_browser);
		assertEquals(MainActivity.ELREVIK_FINES_URL, shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertEquals(WebSettings.LOAD_NO_CACHE, view.getSettings().getCacheMode());

		// A true result means the client handles the link itself, and the next assert shows that
		// it loads the link into the same view.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://carmap.example/fines/moscow"));
		assertEquals("https://carmap.example/fines/moscow", shadowOf(view).getLastLoadedUrl());

		((Toolbar) browser.findViewById(R.id.toolbar)).getChildAt(1).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void eachSideMenuPageIsTitledWithItsItem() {
		String[] pages = {MainActivity.ELREVIK_ABOUT_APP_URL, MainActivity.ELREVIK_ABOUT_CARSHARING_URL, MainActivity.ELREVIK_PRICES_URL,
				MainActivity.ELREVIK_FUELING_URL, MainActivity.ELREVIK_FINES_URL, MainActivity.ELREVIK_ACCIDENT_URL};
		int[] titles = {R.string.sidemenu_about_app, R.string.sidemenu_about_carsharing, R.string.sidemenu_compare_prices,
				R.string.sidemenu_fueling, R.string.sidemenu_fines, R.string.sidemenu_accident};
		// The pages and titles arrays are paired by index, so both must keep the same order and
		// length.
		for (int i = 0; i < pages.length; i++) {
			BrowserActivity browser = open(pages[i]);
			assertEquals(browser.getString(titles[i]), String.valueOf(((Toolbar) browser.findViewById(R.id.toolbar)).getTitle()));
		}
		WebView about = open(MainActivity.ELREVIK_ABOUT_APP_URL).findViewById(R.id.compare_services_browser);
		// The about page is the one case with no WebViewClient, so its links are not kept inside
		// the view.
		assertNull("links on the about page leave the app", shadowOf(about).getWebViewClient());
	}
}
