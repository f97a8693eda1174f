/*
 * Helpers shared by the tests, all of them working on Robolectric's shadows. login and verify
 * build the screens in a given state, message and tap read and press the latest AlertDialog, and
 * opened reads which activity was started. offline changes the shadow ConnectivityManager, and
 * awaitCallbacks turns the main looper until the gateway's answers have arrived.
 */
package com.syrinex.txt;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the tests share: opening the screens, their dialogs, the network's state and the gateway's answers. */
final class Screens {

    /**
     * Types the number and presses send but leaves the confirmation dialog open, so each test can
     * tap YES or NO with tap.
     */
    static Login login(String mobile) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(mobile);
        login.findViewById(R.id.send).performClick();
        return login;
    }

    /** Verify, after Login has stored the number and the otp that it sent. */
    static Verify verify() {
        // Written to the same "LoginPrefs" file that prefs reads, and before Verify is built, so
        // that Verify's onCreate finds the number and the otp.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit()
                .putString("mobile", "9876543210").putString("otp", "12345").apply();
        return Robolectric.buildActivity(Verify.class).setup().get();
    }

    static String prefs(String key) {
        // Gives null for a key that was never stored, which the tests use to check that nothing
        // was saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).getString(key, null);
    }

    static String message() {
        // Always the most recent dialog of the test, so a dialog that has since been dismissed can
        // still be returned.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work that the click posted to the main looper, such as starting an
        // activity, before the test looks at it.
        shadowOf(getMainLooper()).idle();
    }

    /** The class of the activity that this one started last, or null. */
    static String opened(Activity from) {
        // getNextStartedActivity removes the intent that it returns, so a second call for the same
        // start gives null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Mobile data goes down too (wifi is down from the start). */
    static void offline() {
        ConnectivityManager conMar = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks mobile data as disconnected instead of removing it, so the app sees that the
        // network exists and is down.
        shadowOf(conMar).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the main looper until the app has logged COUNT answers of the gateway: each callback of a post logs one. */
    static void awaitCallbacks(int count) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 seconds; after that it returns without failing
        // and leaves the failure to the assertions that follow. The count is for the whole test,
        // since the log lines add up.
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("response").size()
                + ShadowLog.getLogsForTag("err").size() < count; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }
}
