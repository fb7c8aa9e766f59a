package com.alremex.adwarego;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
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
        newProcess();
    }

    /**
     * One test JVM stands for many app processes: the state that a new process would start
     * without (the home tabs' singleton fragments, the push counters, the cached toasts) is reset.
     */
    static void newProcess() throws Exception {
        for (String holder : new String[]{"main.MainNewFragment", "useful.UsefulFragment", "mine.MineFragment",
                "rank.RankFragment", "hot.HotFragment", "hot.HotVideoFragment"}) {
            Class<?> outer = Class.forName("com.alremex.adwarego." + holder);
            set(Class.forName(outer.getName() + "$SingletonHolder"), "instance", outer.getDeclaredConstructor().newInstance());
        }
        Class<?> push = Class.forName("com.umeng.message.push.PushUtil");
        for (String counter : new String[]{"pushFansMsgNum", "pushSystemMsgNum", "pushComMsgNum", "pushReplyMsgNum"}) {
            set(push, counter, 0);
        }
        set(push, "pushUtil", null);
        set(Class.forName("com.alremex.adwarego.tools.T"), "default_toast", null);
        set(Class.forName("com.alremex.adwarego.tools.T"), "toast", null);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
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
