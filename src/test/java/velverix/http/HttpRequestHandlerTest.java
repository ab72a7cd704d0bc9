/*
 * Exercises HttpRequestHandler against a BackendServer on loopback: a GET with a query, a JSON
 * POST, raw streaming, and status codes. The server is stopped after each test.
 */
package velverix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velverix.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestHandlerTest {

    private final BackendServer server = new BackendServer();

    /**
     * Declares throws Exception for the server created in the field initialiser.
     */
    public HttpRequestHandlerTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void getPostStreamAndStatusAgainstALoopbackServer() throws Exception {
        server.putFile("/files/a.txt", "line one\nline two\n".getBytes(StandardCharsets.UTF_8));
        HttpRequestHandler http = new HttpRequestHandler(RuntimeEnvironment.getApplication());

        // The reply's line breaks are stripped.
        assertEquals("line oneline two", http.getRequest(server.url() + "/files/a.txt", "?x=1", false));
        // getResponseCode reports the status of the last request.
        assertEquals(200, http.getResponseCode());

        // The non-ASCII character checks that the body arrives intact; the server's record of
        // posts shows exactly what was received.
        assertEquals("{\"count\":1}", http.postRequest(server.url() + "/events", "{\"e\":\"\u00e9\"}", "application/json", false));
        assertEquals(Collections.singletonList("{\"e\":\"\u00e9\"}"), server.posts("/events"));

        // openStream keeps the line breaks that getRequest removes.
        try (InputStream in = http.openStream(server.url() + "/files/a.txt")) {
            assertEquals("line one\nline two\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A missing path gives null instead of a stream, and the 404 status is still kept.
        assertNull(http.openStream(server.url() + "/files/missing.png"));
        assertEquals(404, http.getResponseCode());
    }
}
