/*
 * Confirms the five-digit code that Login sent, taking the number and code from LoginPrefs on
 * creation. The code is accepted either from a broadcast with action "Verify" whose "message"
 * extra contains it, or from the passcode field, checked one second after the verify click; either
 * path writes status "Valid" and the verified number, then opens LodingActivity. A 30-second
 * countdown runs before the resend button appears, and Resend posts the same stored code again
 * through the endpoint Login uses. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the two must stay paired.
 */
package com.syrinex.txt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrinex.txt.util.LoginAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Verify extends Activity {
    EditText editPasscode;
    TextView lblCheckmobile;
    TextView lblErrorpasscode;
    Button verifyButton;
    ProgressBar mprogressbar;
    Button ResendButton;
    Button EditButton;
    private String mobilenumber;
    private String Sentotp;
    Context context;

    /**
     * Fills the passcode field with the whole message and accepts it when the code appears
     * anywhere in it, so "Your code is 04217" matches a sent code of "04217".
     */
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            String message=intent.getExtras().getString("message");
            editPasscode.setText(message);
            Log.e("newmesage", "message received");
           assert message != null;
            if (message.contains(Sentotp)) {
                SharedPreferences pref = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("status", "Valid");
                editor.putString("verifiedmobile", mobilenumber);
                editor.apply();
                Intent i = new Intent(Verify.this, LodingActivity.class);
                startActivity(i);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        // Both values fall back to "" when Login has not stored them.
        SharedPreferences data = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        mobilenumber = data.getString("mobile", "");
        Sentotp = data.getString("otp", "");
        // The timer's first tick arrives through its handler after onCreate returns, so the labels
        // it updates are assigned by then even though the lookups come later.
        countdown();
        registerReceiver(broadcastReceiver, new IntentFilter("Verify"));

        editPasscode = findViewById(R.id.passcode);
        ResendButton = findViewById(R.id.resend);
        lblCheckmobile = findViewById(R.id.chechmobilelbl);
        lblErrorpasscode = findViewById(R.id.errorpasscode);
        mprogressbar = findViewById(R.id.progress);
        EditButton = findViewById(R.id.btneditmobile);
        lblCheckmobile.setText("Please check your phone +91" + mobilenumber + " You've received a message from us with your passcode");
        verifyButton = findViewById(R.id.verify);
        lblErrorpasscode.setVisibility(View.INVISIBLE);

        // The new countdown shows the resend button again after 30 seconds, allowing another
        // resend.
        ResendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Resend();
                ResendButton.setVisibility(View.INVISIBLE);
                lblErrorpasscode.setVisibility(View.VISIBLE);
                countdown();
            }
        });

        // Finishing here runs onDestroy and so unregisters the receiver before Login takes over.
        EditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(Verify.this, Login.class);
                startActivity(i);
                finish();
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read at click time, so edits made during the one-second delay are not checked.
                final String passcode = editPasscode.getText().toString();
                mprogressbar.setVisibility(View.VISIBLE);
                lblErrorpasscode.setVisibility(View.INVISIBLE);
                verifyButton.setText(R.string.verifying);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        SharedPreferences data = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                        // Compared against the code in preferences, not the field, and by exact
                        // equality, so "4217" does not match a stored "04217".
                        String otp = data.getString("otp", "");
                        if (otp.equals(passcode)) {
                            SharedPreferences pref = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("status", "Valid");
                            editor.putString("verifiedmobile", mobilenumber);
                            editor.apply();
                            Intent i = new Intent(Verify.this, LodingActivity.class);
                            startActivity(i);
                        } else {
                            lblErrorpasscode.setVisibility(View.VISIBLE);
                            mprogressbar.setVisibility(View.INVISIBLE);
                            verifyButton.setText(R.string.lblverify);
                            lblErrorpasscode.setText(R.string.wrongpasscode);
                            showalert();
                        }

                    }
                }, 1000);
            }
        });

    }

    public void countdown() {
        // Runs for 30000 ms with a tick every 1000 ms; integer division turns 29500 ms into 29.
        // Each call starts a separate timer, and none is cancelled.
        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                lblErrorpasscode.setVisibility(View.VISIBLE);
                lblErrorpasscode.setText("You Will Receive Passcode in: " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                lblErrorpasscode.setVisibility(View.INVISIBLE);
                ResendButton.setVisibility(View.VISIBLE);

            }
        }.start();

    }

    /**
     * Unlike Login.sendSms, no error handler is set, so failure() receives the RetrofitError
     * unmapped; the stored code is re-sent, not a new one, so an earlier message still matches.
     */
    public void Resend() {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(Login.ROOT_URL)
                .build();
        LoginAPI api = adapter.create(LoginAPI.class);


        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobilenumber);
        map.put("message", Sentotp);
        map.put("platform", "Android");
        api.sendSms(map, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                BufferedReader reader = null;
                String output = "";
                try {
                    reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    output = reader.readLine();
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.e("response", String.valueOf(output));
                // A reply without "success" changes nothing, since the click handler already hid
                // the button.
                if (output != null && output.contains("success")) {
                    ResendButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("err", error.toString());
                // Any request failure ends in the timeout dialog, which restarts Login in a
                // cleared task.
                timeoutalert();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; leaving it out leaks the receiver when the
        // activity is destroyed.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Verify is not finished, so it stays in the back stack with its receiver still
        // registered.
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
    }

    public void timeoutalert() {
        new AlertDialog.Builder(Verify.this)
                .setTitle("TXT")
                .setMessage("The request timed out.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The cleared task removes this activity, so a new number and code are
                        // needed.
                        Intent dialogintent = new Intent(Verify.this, Login.class);
                        dialogintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        dialogintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        dialogintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialogintent);
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    public void showalert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Verify.this);
        // Uses the same text the verify handler places in the error label.
        alertDialog.setMessage(R.string.wrongpasscode);




                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //Cancel the dialog
                        dialog.cancel();

                    }
                });



        alertDialog.show();
    }
}
