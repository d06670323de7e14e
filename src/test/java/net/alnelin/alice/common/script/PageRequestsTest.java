/*
 * Tests the bridge's http_get, http_post and content downloads through WebShell, which records
 * each script sent to the page and parses the arguments of each call. The StoragePaths download
 * directory is deleted before and after every test, so stored download.json and downloaded files
 * do not carry over between tests. Downloads run asynchronously. download() notes how many scripts
 * were recorded, calls downloadContents, then polls for a downloadCallback script after that mark.
 * Served files go under the directory named by the apiserver.dataDir system property, and the
 * remove test writes download.json directly to check how items and groups are pruned.
 */
package net.alnelin.alice.common.script;

import static net.alnelin.alice.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.alnelin.alice.MainActivity;
import net.alnelin.alice.RecordingWebView;
import net.alnelin.alice.WebShell;
import net.alnelin.alice.common.StoragePaths;
import net.alnelin.alice.common.network.ApiConstants;
import net.alnelin.alice.common.network.download.FileUtils;
import net.alnelin.alice.common.util.AppUtil;
import net.alnelin.alice.common.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page's HTTP calls and offline downloads, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PageRequestsTest {

    private WebShell<MainActivity> shell;

    @Before
    public void setUp() {
        FileUtil.deleteDirectory(StoragePaths.downloadDir);
        shell = WebShell.main(new Intent());
    }

    @After
    public void tearDown() {
        FileUtil.deleteDirectory(StoragePaths.downloadDir);
    }

    @Test
    public void httpGetAndPostAnswerTheNamedCallbackWithTheRequestId() throws Exception {
        // The arguments are the request id, the path, the query string and the name of the page
        // function to answer. The server echoes what it received in resultBody.
        shell.bridge.http_get("7", "/api/v1/things", "page=2", "onThings");
        waitUntil(() -> shell.lastCall("onThings") != null);
        Map<String, Object> answer = shell.lastCall("onThings");
        assertEquals("7", answer.get("id"));
        // Here resultBody arrives already parsed to a map describing the request the server saw.
        Map<String, Object> asked = (Map<String, Object>) answer.get("resultBody");
        assertEquals("GET", asked.get("method"));
        assertEquals("/api/v1/things", asked.get("path"));
        assertEquals("page=2", asked.get("query"));

        shell.bridge.http_post("8", "/api/v1/things", "{\"name\":\"x\"}", "onSaved");
        waitUntil(() -> shell.lastCall("onSaved") != null);
        answer = shell.lastCall("onSaved");
        assertEquals("8", answer.get("id"));
        asked = (Map<String, Object>) answer.get("resultBody");
        assertEquals("POST", asked.get("method"));
        assertEquals("x", ((Map<String, Object>) asked.get("body")).get("name"));

        // Even when result is false, the named callback is answered with the request id.
        shell.bridge.http_get("9", "/api/v1/appversion/A", "", "onVersion");
        waitUntil(() -> shell.lastCall("onVersion") != null);
        assertEquals("9", shell.lastCall("onVersion").get("id"));
        assertEquals(Boolean.FALSE, shell.lastCall("onVersion").get("result"));
    }

    /**
     * Builds the JSON that downloadContents takes: tab, group id, server domain, file paths, and
     * an item whose resultBody.content.id names the content. For example, files "a" and "b" give
     * "files":["a","b"].
     */
    private static String downloadRequest(String tab, String gubunId, String contentId, String... files) {
        StringBuilder list = new StringBuilder();
        for (String file : files) {
            // A comma is written only before entries after the first, so passing no files gives an
            // empty array.
            list.append(list.length() == 0 ? "" : ",").append('"').append(file).append('"');
        }
        return "{\"tab\":\"" + tab + "\",\"gubunId\":\"" + gubunId + "\",\"domain\":\"" + ApiConstants.API_BASE_URL
                + "\",\"files\":[" + list + "],\"item\":{\"resultBody\":{\"content\":{\"id\":\"" + contentId + "\"}}}}";
    }

    private void download(String request) throws Exception {
        // Only scripts sent after this mark are searched, so a downloadCallback from an earlier
        // download in the same test is not mistaken for this one's.
        int before = shell.scripts().size();
        shell.bridge.downloadContents(request);
        waitUntil(() -> shell.scripts().subList(before, shell.scripts().size()).stream().anyMatch(s -> s.startsWith("downloadCallback(")));
    }

    @Test
    public void downloadContentsFetchesEveryFileWithProgressAndStoresTheItem() throws Exception {
        // A file at dataDir/c1/a.txt is the one requested below as /files/c1/a.txt.
        File served = new File(System.getProperty("apiserver.dataDir"), "c1");
        served.mkdirs();
        Files.write(new File(served, "a.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(served, "b.txt").toPath(), "second".getBytes(StandardCharsets.UTF_8));

        download(downloadRequest("folder", "f1", "c1", "/files/c1/a.txt", "/files/c1/b.txt"));

        assertEquals(Boolean.TRUE, shell.lastCall("downloadCallback").get("result"));
        List<String> progress = new ArrayList<>();
        for (String script : shell.scripts()) {
            if (script.startsWith("downloadProgress(")) {
                progress.add(script);
            }
        }
        // Progress counts finished files as a percentage of the total: one of two gives 50, and
        // two of two gives 100.
        assertEquals(List.of("downloadProgress({\"val\":50})", "downloadProgress({\"val\":100})"), progress);
        // Each file is stored under downloadDir, then the content id, then its request path, so
        // /files/c1/b.txt lands at c1/files/c1/b.txt.
        assertEquals("second", new String(Files.readAllBytes(
                new File(StoragePaths.downloadDir, "c1/files/c1/b.txt").toPath()), StandardCharsets.UTF_8));

        shell.bridge.getDownloads();
        // setDownloads lists the stored groups per tab. The folder group takes the gubunId f1 as
        // its id and holds the single downloaded item.
        Map<String, Object> folder = ((List<Map<String, Object>>) shell.lastCall("setDownloads").get("folder")).get(0);
        assertEquals("f1", folder.get("id"));
        assertEquals(1, ((List<?>) folder.get("items")).size());
    }

    @Test
    public void aMissingFileFailsTheDownload() throws Exception {
        // A cancel made while no download is running must not stop the next download from reaching
        // its callback.
        shell.bridge.downloadCancel();
        download(downloadRequest("footprint", "", "c2", "/files/missing/a.txt"));

        Map<String, Object> result = shell.lastCall("downloadCallback");
        assertEquals(Boolean.FALSE, result.get("result"));
        assertEquals("download", result.get("reason"));
        // A failed download leaves no download.json behind.
        assertFalse(FileUtils.hasDownloadData(StoragePaths.downloadDir, "download.json"));
    }

    @Test
    public void getDownloadsWithoutStoredDataGivesEmptyLists() {
        shell.bridge.getDownloads();
        Map<String, Object> downloads = shell.lastCall("setDownloads");
        // Each of the three tabs is still present, as an empty list.
        for (String tab : new String[]{"folder", "category", "footprint"}) {
            assertTrue(((List<?>) downloads.get(tab)).isEmpty());
        }
    }

    @Test
    public void downloadRemoveDropsTheItemAndAnEmptiedGroup() throws Exception {
        String item1 = "{\"resultBody\":{\"content\":{\"id\":\"1\"}}}";
        String item2 = "{\"resultBody\":{\"content\":{\"id\":\"2\"}}}";
        // Folder and category tabs hold groups that carry an items list, while footprint holds
        // items directly.
        FileUtils.writeFile(StoragePaths.downloadDir, "download.json", "{"
                + "\"folder\":[{\"id\":\"f1\",\"items\":[" + item1 + "," + item2 + "]}],"
                + "\"category\":[{\"name\":\"food\",\"items\":[" + item1 + "]}],"
                + "\"footprint\":[" + item1 + "," + item2 + "]}");

        // Folder groups are matched by id and category groups by name. Footprint has no groups, so
        // null is passed.
        shell.bridge.downloadRemove("folder", "1", "f1");
        shell.bridge.downloadRemove("category", "1", "food");
        shell.bridge.downloadRemove("footprint", "2", null);

        Map<String, Object> downloads = AppUtil.parseJsonToMap(FileUtils.readFile(StoragePaths.downloadDir, "download.json"));
        List<Map<String, Object>> folders = (List<Map<String, Object>>) downloads.get("folder");
        // Group f1 loses item 1 but keeps item 2, so it stays. Group food loses its only item, so
        // the whole group is dropped and the category list ends up empty.
        assertEquals(1, folders.size());
        assertEquals(AppUtil.parseJsonToMap(item2), ((List<?>) folders.get(0).get("items")).get(0));
        assertTrue(((List<?>) downloads.get("category")).isEmpty());
        // Footprint drops item 2 and keeps item 1.
        assertEquals(List.of(AppUtil.parseJsonToMap(item1)), downloads.get("footprint"));
    }
}
