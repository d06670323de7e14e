/*
 * Opens a second Crosswalk web view for the URL in the intent's "loadUrl" extra, with the same
 * clients and KoreaNow bridge as the main screen. The intent's "doModal" flag decides whether the
 * back button may close it.
 */
package net.alnelin.alice;

import android.os.Bundle;
import android.webkit.WebSettings;

import net.alnelin.alice.common.base.BaseCrosswalkActivity;
import net.alnelin.alice.common.web.CrosswalkResourceClient;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettings;

public class OpenWindowActivity extends BaseCrosswalkActivity {

  /**
   * Set from the "doModal" extra and defaults to false, so the window closes on back unless the
   * caller asks otherwise.
   */
  private boolean modal = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_open_window);

    initWebView();
  }

  private void initWebView() {
    baseUrl= getIntent().getStringExtra("loadUrl");
    modal = getIntent().getBooleanExtra("doModal", false);

    webView = (XWalkView) findViewById(R.id.crossWalk_webView);
    webView.setUIClient(new XWalkUIClient(webView));
    webView.setResourceClient(new CrosswalkResourceClient(webView));
    XWalkSettings settings = new XWalkSettings(webView.getContext(), null, false);
    // use cached content when available, otherwise load from network
    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    settings.setAppCacheEnabled(true);
    webView.clearCache(true);

    webView.load(baseUrl, null);
    webView.addJavascriptInterface(new KoreaNowJavaScriptInterface(this, webView), "KoreaNow");
  }

  @Override
  public void onBackPressed() {
    // In modal mode back presses are swallowed and the window stays open.
    if(!modal) {
      super.onBackPressed();
    }
  }
}
