/*
 * Exercises the request path that screens use. Each helper submits a JsonRunnable or an
 * UploadFileThread to ThreadPoolUtils, then waits until the listener has stored a code and a
 * message. Both callbacks write the same two fields, so tests tell success (0) from failure (-1)
 * by the code alone. closeServer stops the stub and points the https proxy port at a port that is
 * closed, so requests fail rather than reach anything.
 */
package com.alremex.adwarego.http;

import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.tools.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's request path as screens use it: a runnable on the pool, HttpRequest to the backend,
 * and the listener called back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Null until a callback runs; the helpers wait on it turning non-null, so it must be Integer
     * rather than int.
     */
    private Integer code;
    private String message;

    private final OnHttpLinstener listener = new OnHttpLinstener() {
        @Override
        public void onSuccess(int c, String m) {
            code = c;
            message = m;
        }

        @Override
        public void onFail(int c, String m) {
            code = c;
            message = m;
        }
    };

    private void post(String videoId) throws Exception {
        // Sends the videoId to the addVideoShare endpoint.
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addVideoShare,
                Common.CreateJsonData(new String[]{"videoId", videoId}), listener));
        // The listener is called on the main looper, so the wait must let that looper run until
        // code is set.
        StubServerRule.idleUntil(() -> code != null);
    }

    private void upload(String realName) throws Exception {
        // The file argument is null, so only form fields are sent, including Chinese text in
        // realName.
        ThreadPoolUtils.execute(new UploadFileThread(HttpConstant.validateDrawInfo, Common.CreateJsonData(
                new String[]{"userId", "1"}, new String[]{"zfbAccount", "xiaoming@alipay.example"},
                new String[]{"realName", realName}, new String[]{"idcard", "11010519491231002X"}), null, listener));
        StubServerRule.idleUntil(() -> code != null);
    }

    private void closeServer() throws Exception {
        // Stopping the server alone is not enough. The port set here was free when the socket
        // bound it and is closed again when try-with-resources ends, so connections through it are
        // refused.
        stub.server.stop();
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    @Test
    public void jsonRunnableSuccessReachesOnSuccessAndChangesTheServer() throws Exception {
        post("101");
        assertEquals(0, (int) code);
        assertTrue(message, message.contains("\"result\":\"1\""));
        // The stub keeps the share count, which reads 4 for video 101 after this one post.
        assertEquals(4, stub.server.backend.video("101").get("shareNum").getAsInt());
    }

    @Test
    public void jsonRunnableRefusalGivesItsDescription() throws Exception {
        // 999 is unknown to the stub, which refuses with a description that the listener receives
        // as the message.
        post("999");
        assertEquals(-1, (int) code);
        assertEquals("视频不存在", message);
    }

    @Test
    public void jsonRunnableWithoutServerFails() throws Exception {
        closeServer();
        post("101");
        assertEquals(-1, (int) code);
        assertEquals("请求失败", message);
    }

    @Test
    public void uploadFileThreadSendsChineseTextAndSucceeds() throws Exception {
        upload("王小明");
        assertEquals(0, (int) code);
    }

    @Test
    public void uploadFileThreadRefusalGivesItsDescription() throws Exception {
        // The shorter realName is refused by the stub, while the three-character one in the other
        // tests passes.
        upload("王小");
        assertEquals(-1, (int) code);
        assertEquals("提现信息不正确", message);
    }

    @Test
    public void uploadFileThreadWithoutServerFails() throws Exception {
        closeServer();
        upload("王小明");
        assertEquals(-1, (int) code);
        assertEquals("请求失败", message);
    }
}
