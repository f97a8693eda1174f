/*
 * Turns the system's SMS_RECEIVED broadcast into one app broadcast per message part, with the
 * action "Verify" and the part's body under "message", so a long SMS that arrives in parts reaches
 * Verify as several broadcasts.
 */
package com.syrinex.txt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

    // Hands each incoming SMS on to Verify, which looks for the passcode in it
    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Intent verify = new Intent("Verify");
            verify.putExtra("message", sms.getMessageBody());
            context.sendBroadcast(verify);
        }
    }
}
