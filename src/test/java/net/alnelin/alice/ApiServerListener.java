package net.alnelin.alice;

import java.io.File;
import java.nio.file.Files;

import apiserver.ApiServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the API server stand-in on a free loopback port before any test (and the start) and points
 * the app's API setting at it; its data folder is in the property apiserver.dataDir.
 */
public class ApiServerListener extends RunListener {

    private ApiServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        File dataDir = Files.createTempDirectory("apiserver").toFile();
        // Port 0 lets the system pick a free port, and url() reports it.
        server = new ApiServer(0, dataDir);
        // Must be set before ApiConstants loads, since API_BASE_URL reads this property only once.
        System.setProperty("alice.api.url", server.url());
        System.setProperty("apiserver.dataDir", dataDir.getPath());
    }

    @Override
    public void testRunFinished(Result result) {
        server.stop();
    }
}
