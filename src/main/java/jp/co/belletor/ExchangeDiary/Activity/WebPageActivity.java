/*
 * Shows the page named by the URL intent extra in a zoomable WebView, scaled at first so
 * 800-pixel-wide content fits the screen width. The back key steps back through the WebView's
 * history before it leaves the activity.
 */
package jp.co.belletor.ExchangeDiary.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import jp.co.belletor.ExchangeDiary.R;

public class WebPageActivity extends Activity {

	public final static String URL = "url";
	
	private WebView web_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page_screen);
		Bundle bundle = getIntent().getExtras();

		web_view = (WebView) this.findViewById(R.id.webview);
		
		// Percentage scale: a 480-pixel-wide screen gives 100 * 480 / 800 = 60, so the page opens
		// at 60%.
		float scale = 100 * ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getWidth() / 800F; 
        web_view.getSettings().setSupportZoom(true);
        web_view.getSettings().setUseWideViewPort(true);
        web_view.setInitialScale((int) scale);
        
 		// The caller must put the address under the URL extra key.
 		web_view.loadUrl(bundle.getString(URL));
        web_view.getSettings().setBuiltInZoomControls(true);
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = true;
		// Back is consumed while history remains; any other key, or back with no history, goes to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web_view.canGoBack()) {
			web_view.goBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
