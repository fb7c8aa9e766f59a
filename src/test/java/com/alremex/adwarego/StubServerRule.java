package com.alremex.adwarego;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts stubs/server on a free port for each test and points the app's hosts at it.
 */
public class StubServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        server.useAsProxy();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Runs the main looper, as the app's screen would, until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            AppLauncher.run(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
