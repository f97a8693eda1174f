/*
 * Robolectric tests of Login's checks before it posts anything: whether a network is up when it
 * opens, the length of the mobile number, and the dialog that asks the user to confirm the number.
 * They also check that a wifi-only device counts as online on every screen that checks the
 * network.
 */
package com.syrinex.txt;

import static com.syrinex.txt.Screens.login;
import static com.syrinex.txt.Screens.message;
import static com.syrinex.txt.Screens.tap;
import static com.syrinex.txt.Screens.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void offlineAtStartAsksToVerifyTheConnectionThenGoesBack() {
        Screens.offline();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Offline at start, Login asks the user to check the connection, and OK moves the task to
        // the back and finishes.
        assertEquals("Please verify your internet connection.", message());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(login).isTaskMovedToBack());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWifiOnlyDeviceOnWifiIsOnline() {
        ConnectivityManager conMar = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile network means that the device has no mobile radio; only wifi is connected.
        shadowOf(conMar).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(conMar).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(Login.class).setup();
        // No dialog means that Login found a network; LodingActivity and NoInternet's retry must
        // also accept wifi alone.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(HomeActivity.class.getName(), opened(Robolectric.buildActivity(LodingActivity.class).setup().get()));
        NoInternet noInternet = Robolectric.buildActivity(NoInternet.class).setup().get();
        noInternet.findViewById(R.id.retry).performClick();
        assertEquals(HomeActivity.class.getName(), opened(noInternet));
    }

    @Test
    public void fewerThanTenCharactersShowTheMobileError() {
        // Five characters are fewer than ten, so both the error label and a dialog with the same
        // text appear.
        Login login = login("98765");
        assertEquals(View.VISIBLE, login.findViewById(R.id.errormobile).getVisibility());
        assertEquals(login.getString(R.string.errormobilelbl), message());
    }

    @Test
    public void tenDigitsAskToConfirmTheNumberAndNoResetsTheButton() {
        Login login = login("9876543210");
        Button send = login.findViewById(R.id.send);
        assertEquals(login.getString(R.string.lblsending), send.getText().toString());
        // The confirmation dialog shows the number with a +91 prefix, and the button already reads
        // the sending label.
        assertTrue(message(), message().contains("+919876543210"));
        // NO cancels the post: the button goes back to GET STARTED and the progress indicator is
        // hidden again.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("GET STARTED", send.getText().toString());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progress).getVisibility());
    }
}
