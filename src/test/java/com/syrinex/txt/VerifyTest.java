/*
 * Robolectric tests of Verify, each starting from Screens.verify, which stores the mobile
 * 9876543210 and the otp 12345. They cover the countdown to resend, a typed passcode that matches
 * or does not, going back to Login, and an SMS that the system delivers. receiveSms builds that
 * broadcast by hand so that it passes through SmsReceiver and its "Verify" broadcast, just as on a
 * device.
 */
package com.syrinex.txt;

import static android.os.Looper.getMainLooper;
import static com.syrinex.txt.Screens.message;
import static com.syrinex.txt.Screens.opened;
import static com.syrinex.txt.Screens.prefs;
import static com.syrinex.txt.Screens.verify;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    @Test
    public void showsTheNumberAndCountsDownToResend() {
        Verify verify = verify();
        TextView label = verify.findViewById(R.id.errorpasscode);
        // The stored number is shown with a +91 prefix.
        assertTrue(((TextView) verify.findViewById(R.id.chechmobilelbl)).getText().toString().contains("+919876543210"));
        assertTrue(label.getText().toString().startsWith("You Will Receive Passcode in: "));
        assertEquals(View.INVISIBLE, verify.findViewById(R.id.resend).getVisibility());
        // Thirty seconds of simulated time end the countdown: resend appears and the countdown
        // label is hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.resend).getVisibility());
        assertEquals(View.INVISIBLE, label.getVisibility());
    }

    @Test
    public void theSentPasscodeIsValid() {
        // 12345 matches the stored otp, so the number is saved as verified and LodingActivity
        // opens.
        Verify verify = typed("12345");
        assertEquals("Valid", prefs("status"));
        assertEquals("9876543210", prefs("verifiedmobile"));
        assertEquals(LodingActivity.class.getName(), opened(verify));
    }

    @Test
    public void anotherPasscodeIsWrong() {
        Verify verify = typed("54321");
        TextView label = verify.findViewById(R.id.errorpasscode);
        assertEquals(verify.getString(R.string.wrongpasscode), label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(verify.getString(R.string.wrongpasscode), message());
        // A wrong passcode saves no status and starts nothing; the error shows both in the label
        // and in a dialog.
        assertNull(prefs("status"));
        assertNull(opened(verify));
    }

    @Test
    public void editAndBackReturnToLoginAndBackOnLoginLeaves() {
        Verify verify = verify();
        verify.findViewById(R.id.btneditmobile).performClick();
        assertEquals(Login.class.getName(), opened(verify));
        assertTrue(verify.isFinishing());

        verify = verify();
        // Back on Verify also returns to Login; Back on Login then moves the task to the back
        // instead of returning to Verify.
        verify.onBackPressed();
        Intent login = shadowOf(verify).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        Login screen = Robolectric.buildActivity(Login.class, login).setup().get();
        screen.onBackPressed();
        assertTrue(shadowOf(screen).isTaskMovedToBack());
    }

    @Test
    public void anIncomingSmsFillsThePasscodeAndVerifiesWhenItHoldsTheOtp() {
        Verify verify = verify();
        EditText passcode = verify.findViewById(R.id.passcode);
        // A body without the otp still fills the field but verifies nothing.
        receiveSms("Hello");
        assertEquals("Hello", passcode.getText().toString());
        assertNull(opened(verify));

        // The whole body fills the field, and because it contains 12345 it is accepted with no tap
        // on verify.
        receiveSms("Your TXT passcode is 12345");
        assertEquals("Your TXT passcode is 12345", passcode.getText().toString());
        assertEquals("Valid", prefs("status"));
        assertEquals("9876543210", prefs("verifiedmobile"));
        assertEquals(LodingActivity.class.getName(), opened(verify));
    }

    private static Verify typed(String passcode) {
        Verify verify = verify();
        ((EditText) verify.findViewById(R.id.passcode)).setText(passcode);
        verify.findViewById(R.id.verify).performClick();
        // One simulated second lets any delayed work queued by the click run before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return verify;
    }

    /** The system's SMS_RECEIVED broadcast with one SMS-DELIVER PDU (3GPP, UCS-2 body) from 1234. */
    private static void receiveSms(String body) {
        // UCS-2 is written as big-endian UTF-16, two bytes for each character, so "Hello" gives 10
        // bytes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08,
                0x62, 0x21, 0x51, 0x22, 0x30, 0x00, 0x00, (byte) text.length};
        // copyOf leaves room after the header, and arraycopy then fills it with the body.
        byte[] pdu = Arrays.copyOf(head, head.length + text.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // getMessagesFromIntent reads the PDUs from "pdus" and decodes them according to "format".
        sms.putExtra("pdus", new Object[] {pdu});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Idling runs SmsReceiver and then the "Verify" broadcast that it sends, because both are
        // queued on the main looper.
        shadowOf(getMainLooper()).idle();
    }
}
