/*
 * Hosts the app's main Crosswalk web view. On creation it picks the page to load: a bundled
 * offline page when the launching intent asks for downloaded contents, or the inherited baseUrl
 * otherwise. It stores a page hash passed in the intent, loads the page, registers the KoreaNow
 * JavaScript bridge and empties the temp folder. Back presses stop the location service and close
 * the screen, except on three top-level pages, where the page's exitConfirm script runs instead.
 */
package net.alnelin.alice;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;

import net.alnelin.alice.common.StoragePaths;
import net.alnelin.alice.common.base.BaseCrosswalkActivity;
import net.alnelin.alice.common.web.CrosswalkResourceClient;
import net.alnelin.alice.common.network.ApiConstants;
import net.alnelin.alice.common.util.FileUtil;
import net.alnelin.alice.common.util.PreferenceStore;
import net.alnelin.alice.location.LocationService;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettings;

public class MainActivity extends BaseCrosswalkActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    initWebView();
  }

  private void initWebView() {
    // A missing "downloadContents" extra reads as false, so a plain launch keeps the inherited
    // baseUrl.
    boolean bDownloadContents = getIntent().getBooleanExtra("downloadContents", false);
    if(bDownloadContents){
      baseUrl = "file:///android_asset/main_off.html";
    } 

    webView = (XWalkView) findViewById(R.id.crossWalk_webView);
    webView.setUIClient(new XWalkUIClient(webView));
    webView.setResourceClient(new CrosswalkResourceClient(webView));
    XWalkSettings settings = new XWalkSettings(webView.getContext(), null, false);
    // use cached content when available, otherwise load from network
    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    settings.setAppCacheEnabled(true);
    webView.clearCache(true);

    // The hash is only saved for online loads, and a missing or empty hash leaves the stored value
    // as it was.
    if(!bDownloadContents) {
      String hash = getIntent().getStringExtra("hash");
      if (hash != null && !hash.isEmpty()) {
        PreferenceStore.setPageHash(this, hash);
      }
    }

    webView.load(baseUrl, null);

    webView.addJavascriptInterface(new KoreaNowJavaScriptInterface(this, webView), "KoreaNow");
    // Removes the temporary files left under the external KoreaNow folder each time this screen is
    // set up.
    FileUtil.deleteDirectory(StoragePaths.tempDir);
  }

  @Override
  public void onBackPressed() {
    // Exact string comparison, so the same page with an extra query or trailing slash counts as an
    // inner page and closes the screen.
    if(!ApiConstants.SERVER_URL.equals(webView.getUrl()) && !ApiConstants.HOME_URL.equals(webView.getUrl()) && !ApiConstants.MY_URL.equals(webView.getUrl())) {
      stopService(new Intent(this, LocationService.class));

      super.onBackPressed();
    } else {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The activity stays open and the page's own exitConfirm function decides what happens
          // next.
          webView.load("javascript:exitConfirm()", null);
        }
      });
    }
  }
}
