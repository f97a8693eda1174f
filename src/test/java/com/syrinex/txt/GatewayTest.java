/*
 * Robolectric tests of the app's posts to its SMS gateway. A MockWebServer stands in for the
 * gateway and answers in the order its responses were queued. Each test queues its answers, drives
 * Login or Verify through Screens, and then reads the recorded post with posted. Because the posts
 * and their callbacks run off the main thread, awaitCallbacks waits for the app's log lines before
 * the stored preferences, dialogs and started activities are checked.
 */
package com.syrinex.txt;

import static com.syrinex.txt.Screens.awaitCallbacks;
import static com.syrinex.txt.Screens.login;
import static com.syrinex.txt.Screens.message;
import static com.syrinex.txt.Screens.opened;
import static com.syrinex.txt.Screens.prefs;
import static com.syrinex.txt.Screens.tap;
import static com.syrinex.txt.Screens.verify;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.syrinex.txt.util.SendSmsAPI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The posts to the SMS gateway at Login.ROOT_URL, which a test server takes as the app's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    private final MockWebServer gateway = new MockWebServer();

    @Before
    public void proxy() {
        // The default ProxySelector reads these properties, so requests for Login.ROOT_URL reach
        // the mock server instead of the real host; a proxy receives the absolute URL in the
        // request line, which posted checks.
        System.setProperty("http.proxyHost", gateway.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(gateway.getPort()));
    }

    @After
    public void stop() throws Exception {
        // Cleared so that later tests in the same JVM do not send their requests to a server that
        // has been shut down.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        gateway.shutdown();
    }

    /**
     * The answer is queued before the tap because the post starts as soon as YES is pressed.
     */
    @Test
    public void yesPostsTheOtpStoresItAndOpensVerify() throws Exception {
        gateway.enqueue(new MockResponse().setBody("success\n"));
        Login login = login("9876543210");
        tap(DialogInterface.BUTTON_POSITIVE);
        String[] fields = posted("register.php");
        assertTrue(fields[0], fields[0].matches("message=\\d{5}"));
        // posted sorts the fields, so after the message come mobile and then platform, in
        // alphabetical order.
        assertArrayEquals(new String[] {"mobile=9876543210", "platform=Android"}, Arrays.copyOfRange(fields, 1, 3));
        awaitCallbacks(1);
        assertEquals("9876543210", prefs("mobile"));
        assertEquals(fields[0].substring("message=".length()), prefs("otp"));
        assertEquals(Verify.class.getName(), opened(login));
    }

    /**
     * Two kinds of failure show the same dialog text: a 500 answer, and no server at all once the
     * gateway has been shut down.
     */
    @Test
    public void aFailedPostTimesOutWithTheHandlersReadableError() throws Exception {
        gateway.enqueue(new MockResponse().setResponseCode(500));
        Login login = login("9876543210");
        tap(DialogInterface.BUTTON_POSITIVE);
        awaitCallbacks(1);
        assertEquals("The request timed out.", message());

        // With the server shut down the next post cannot connect, which takes a different failure
        // path from the 500 answer above.
        gateway.shutdown();
        login = login("9876543210");
        tap(DialogInterface.BUTTON_POSITIVE);
        // ShadowLog keeps every log of the test, so the count is 2 here, and the second failure's
        // error is read at index 1.
        awaitCallbacks(2);
        assertEquals("The request timed out.", message());
        String error = ShadowLog.getLogsForTag("err").get(1).msg;
        // The readable error is only logged; the dialog still says the request timed out, and its
        // OK button leads back to Login.
        assertTrue(error, error.contains("No Connection. Please verify your internet connection."));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Login.class.getName(), opened(login));
    }

    @Test
    public void resendPostsTheSameOtpAndAFailureTimesOut() throws Exception {
        // Two answers for two clicks: the first resend succeeds and the second one gets a 500.
        gateway.enqueue(new MockResponse().setBody("success\n"));
        gateway.enqueue(new MockResponse().setResponseCode(500));
        Verify verify = verify();
        View resend = verify.findViewById(R.id.resend);
        resend.performClick();
        // Resend sends the otp already stored in the preferences (12345, set by Screens.verify)
        // and does not make a new one.
        assertArrayEquals(new String[] {"message=12345", "mobile=9876543210", "platform=Android"}, posted("register.php"));
        awaitCallbacks(1);
        // After a successful resend the button is hidden and no dialog is shown.
        assertEquals(View.INVISIBLE, resend.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        resend.performClick();
        awaitCallbacks(2);
        assertEquals("The request timed out.", message());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Login.class.getName(), opened(verify));
    }

    @Test
    public void sendSmsPostsItsMapAsFormFields() throws Exception {
        gateway.enqueue(new MockResponse().setBody("success\n"));
        Map<String, String> map = new HashMap<>();
        map.put("mobile", "9876543210");
        map.put("message", "Hi there");
        // A RestAdapter of its own with the app's endpoint; the callbacks are empty because only
        // the request is checked.
        new RestAdapter.Builder().setEndpoint(Login.ROOT_URL).build().create(SendSmsAPI.class)
                .sendSms(map, new Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
        // Form encoding turns the space into '+', and unlike register.php this post has no
        // platform field.
        assertArrayEquals(new String[] {"message=Hi+there", "mobile=9876543210"}, posted("message.php"));
    }

    /** The form fields of the next post, sorted, after checking that it went to the gateway's txt/PAGE. */
    private String[] posted(String page) throws InterruptedException {
        // The post is made off the main thread, so takeRequest waits up to 10 seconds for it to
        // arrive.
        RecordedRequest post = gateway.takeRequest(10, SECONDS);
        assertEquals("POST " + Login.ROOT_URL + "txt/" + page + " HTTP/1.1", post.getRequestLine());
        // The body is split on '&' and sorted so that the order of the fields does not matter; the
        // values stay URL-encoded.
        String[] fields = post.getBody().readUtf8().split("&");
        Arrays.sort(fields);
        return fields;
    }
}
