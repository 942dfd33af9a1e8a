/*
 * Drives HttpServerStub through HttpURLConnection. Each test queues HttpResponseInfo entries,
 * starts the stub, sends real requests to the URL it builds, and waits for completion before
 * reading what each entry recorded. send and body are the client side: a GET or POST, then reading
 * either the normal or the error stream. The last test feeds the recorded request and response
 * into the AssertHttpRequest assertions and checks both a match and a mismatch.
 */
package com.melvirel.coe.actester.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvirel.coe.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * Tests the stub HTTP server through a real HTTP client, and the assertions on what it recorded.
 */
public class HttpServerStubTest
{
    /**
     * Sends a request: a GET, or a POST when a body is given.
     */
    private static HttpURLConnection send(URL uUrl, String sBody, String sAuthorization) throws IOException
    {
        HttpURLConnection hucConnection = (HttpURLConnection) uUrl.openConnection();

        // The X-Test header goes on every request so the tests can check that the stub records
        // request headers.
        hucConnection.setRequestProperty("X-Test", "yes");
        if (sAuthorization != null)
        {
            hucConnection.setRequestProperty("Authorization", sAuthorization);
        }
        if (sBody != null)
        {
            // Turning output on makes HttpURLConnection send a POST instead of its default GET;
            // writing the body sends the request, while a GET goes out only when the response is
            // first asked for.
            hucConnection.setDoOutput(true);
            try (OutputStream osBody = hucConnection.getOutputStream())
            {
                osBody.write(sBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        return hucConnection;
    }

    /**
     * Reads the response body.
     */
    private static String body(HttpURLConnection hucConnection) throws IOException
    {
        // Codes of 400 and up keep their body in the error stream, which can be null when no body
        // came, as for the 401 answer; that case reads as "".
        InputStream isBody = hucConnection.getResponseCode() < 400 ? hucConnection.getInputStream()
                                                                   : hucConnection.getErrorStream();

        return isBody == null ? "" : FileUtils.readContents(new InputStreamReader(isBody, StandardCharsets.UTF_8));
    }

    @Test
    public void answersEntriesInOrderAndRecordsRequests() throws Exception
    {
        HttpResponseInfo hriFirst = new HttpResponseInfo("text/plain", "first");
        HttpResponseInfo hriSecond = new HttpResponseInfo("text/xml", "<second/>");
        HttpServerStub hssStub = new HttpServerStub(hriFirst, hriSecond);
        hssStub.startListening();

        HttpURLConnection hucGet = send(hssStub.createStubUrl("/orders/1"), null, null);
        assertEquals(200, hucGet.getResponseCode());
        assertEquals("text/plain", hucGet.getContentType());
        assertEquals("first", body(hucGet));
        HttpURLConnection hucPost = send(hssStub.createStubUrl("/orders"), "id=2&name=x", null);
        assertEquals("text/xml", hucPost.getContentType());
        assertEquals("<second/>", body(hucPost));
        // Both waits come before any recorded field is read, so the assertions see what was stored
        // for each request.
        hssStub.waitForCompletion(5000);
        hriSecond.waitForCompletion(5000);

        assertEquals("GET", hriFirst.getRequestMethod());
        assertEquals("/orders/1", hriFirst.getRequestPath());
        assertEquals("HTTP/1.1", hriFirst.getRequestProtocol());
        // A GET with no body records null, not an empty string.
        assertNull(hriFirst.getRequestBody());
        assertEquals("POST", hriSecond.getRequestMethod());
        assertEquals("yes", hriSecond.getRequestHeader("X-Test"));
        assertEquals("id=2&name=x", hriSecond.getRequestBody());
        // The test expects an entry made without the authentication argument to count as
        // authenticated, even though no Authorization header was sent.
        assertTrue(hriSecond.wasRequestAuthenticated());
    }

    @Test
    public void sendsFixedResponseAsGiven() throws Exception
    {
        // With false as the second argument, the test expects this text to reach the client as the
        // whole raw response, status line and headers included; Content-Length 4 matches the four
        // characters of "Done".
        HttpResponseInfo hriFixed = new HttpResponseInfo("HTTP/1.1 202 Accepted\r\nContent-Length: 4\r\n"
                                                         + "Connection: close\r\n\r\nDone", false);
        HttpServerStub hssStub = new HttpServerStub(hriFixed);
        hssStub.startListening();

        // A null path gives a URL whose request path is recorded as "/".
        HttpURLConnection hucConnection = send(hssStub.createStubUrl(null), null, null);

        assertEquals(202, hucConnection.getResponseCode());
        assertEquals("Done", body(hucConnection));
        hriFixed.waitForCompletion(5000);
        assertEquals("/", hriFixed.getRequestPath());
    }

    @Test
    public void asksForAuthenticationWithoutAuthorizationHeader() throws Exception
    {
        // Both entries are made with the third argument true; the first request carries no
        // Authorization header and the second one does.
        HttpResponseInfo hriRefused = new HttpResponseInfo("text/plain", "secret", true);
        HttpResponseInfo hriAccepted = new HttpResponseInfo("text/plain", "secret", true);
        HttpServerStub hssStub = new HttpServerStub(hriRefused, hriAccepted);
        hssStub.startListening();

        HttpURLConnection hucRefused = send(hssStub.createStubUrl("/secure"), null, null);
        assertEquals(401, hucRefused.getResponseCode());
        assertTrue(hucRefused.getHeaderField("WWW-Authenticate").startsWith("Basic"));
        assertEquals("", body(hucRefused));
        HttpURLConnection hucAccepted = send(hssStub.createStubUrl("/secure"), null, "Basic dXNlcjpwYXNz");
        assertEquals("secret", body(hucAccepted));
        hssStub.waitForCompletion(5000);

        assertFalse(hriRefused.wasRequestAuthenticated());
        assertTrue(hriAccepted.wasRequestAuthenticated());
    }

    /**
     * The 10000 timeout is below the 60000 wait, so the test passes only if waitForCompletion
     * rethrows the handling error once the request is handled, not after the wait runs out.
     */
    @Test(timeout = 10000, expected = IllegalArgumentException.class)
    public void waitForCompletionRethrowsHandlingErrorOnceHandled() throws Exception
    {
        // The null content type is what makes handling the request fail.
        HttpResponseInfo hriBroken = new HttpResponseInfo(null, "no content type");
        HttpServerStub hssStub = new HttpServerStub(hriBroken);
        hssStub.startListening();

        // The client may get an IOException when the connection is dropped; it is ignored because
        // only the rethrown error counts.
        try
        {
            send(hssStub.createStubUrl("/"), null, null).getResponseCode();
        }
        catch (IOException e)
        {
            // The stub closes the connection without an answer.
        }
        hriBroken.waitForCompletion(60000);
    }

    @Test
    public void assertRequestAndResponseEquals() throws Exception
    {
        HttpResponseInfo hriInfo = new HttpResponseInfo("text/plain", "answer");
        HttpServerStub hssStub = new HttpServerStub(hriInfo);
        hssStub.startListening();
        URL uUrl = hssStub.createStubUrl("/orders");
        String sAnswer = body(send(uUrl, "id=3", null));
        hssStub.waitForCompletion(5000);
        // The map key is "x-test" although "X-Test" was sent, so the assertion is expected to
        // compare header names without regard to case.
        Map<String, String> mHeaders = Collections.singletonMap("x-test", "yes");

        // The expected content type is the one HttpURLConnection sends by default for a body when
        // none was set.
        AssertHttpRequest.assertRequestEquals("id=3", "application/x-www-form-urlencoded", mHeaders, uUrl, "POST",
                                              hriInfo);
        new AssertHttpRequest().assertResponseEquals(hriInfo, sAnswer, Collections.singletonMap("content-type",
                                                                                                "text/plain"));
        try
        {
            // fail follows each mismatching call, so the test breaks if a wrong body or response
            // text is accepted; the AssertionError from the assertion itself is the expected
            // outcome.
            AssertHttpRequest.assertRequestEquals("id=4", null, hriInfo);
            fail();
        }
        catch (AssertionError e)
        {
        }
        try
        {
            new AssertHttpRequest().assertResponseEquals(hriInfo, "other", null);
            fail();
        }
        catch (AssertionError e)
        {
        }
    }
}
