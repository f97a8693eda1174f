/*
 * Runs the phone-number sign-in screen: it checks that the entered number has at least 10
 * characters, asks the user to confirm it, then generates a five-digit code and posts number and
 * code through LoginAPI to ROOT_URL. A response whose first line contains "success" saves the
 * number and code under LoginPrefs and opens Verify, which reads them back. Any other response, or
 * a request failure, shows a dialog that restarts this screen in a fresh task. Connectivity is
 * checked once on creation using NoInternet.state, and a disconnected network shows a dialog that
 * sends the app to the background.
 */
package com.syrinex.txt;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrinex.txt.util.LoginAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Login extends Activity {
    private Button buttonSend;
    private EditText editMobile;
    private ProgressBar mprogressbar;
    private TextView ErrorMobile;
    /**
     * Also used by Verify.Resend as its endpoint, so both screens post to the same server.
     */
    public static final String ROOT_URL = "http://sms-gateway.example/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned flag is ignored; the call matters only for the no-internet dialog it may
        // show.
        isInternetOn();
        setContentView(R.layout.activity_login);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        editMobile = findViewById(R.id.mobile);
        buttonSend = findViewById(R.id.send);
        ErrorMobile = findViewById(R.id.errormobile);
        mprogressbar = findViewById(R.id.progress);
        mprogressbar.setVisibility(View.INVISIBLE);
        ErrorMobile.setVisibility(View.INVISIBLE);

        buttonSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ErrorMobile.setVisibility(View.INVISIBLE);
                // Counts the characters in the field, so "12345" fails and shows both the error
                // label and its dialog, while any ten or more characters pass on to confirmation.
                if (editMobile.length() < 10) {
                    ErrorMobile.setVisibility(View.VISIBLE);
                    showalert("errormobile");
                } else {
                    // Progress and the sending label are shown before confirmation; the NO button
                    // of the confirm dialog puts them back.
                    mprogressbar.setVisibility(View.VISIBLE);
                    buttonSend.setText(R.string.lblsending);
                    showalert("confirmnumber");
                }
            }

        });

    }

    /**
     * Builds a one-off Retrofit adapter for each send and passes the code and number into the
     * callback as captured finals, which is how they reach the preferences on success.
     */
    private void sendSms() {
        Random r = new SecureRandom();
        // nextInt(100000) yields 0 to 99999 and %05d left-pads with zeros, so 42 becomes "00042"
        // and the code is always five digits.
        final String OTP = String.format("%05d", r.nextInt(100000));
        final String MobileNumber = editMobile.getText().toString();
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(ROOT_URL)
                .setErrorHandler(new RetrofitErrorHandler())
                .build();
        LoginAPI api = adapter.create(LoginAPI.class);


        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", MobileNumber);
        map.put("message", OTP);
        map.put("platform", "Android");
        api.sendSms(map, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                BufferedReader reader;
                String output = "";
                try {
                    // Only the first line of the body is read; an empty body gives null and an
                    // IOException leaves output as "", and both fall to the timeout dialog.
                    reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    output = reader.readLine();
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.e("response", String.valueOf(output));
                // A plain substring test, so any first line containing "success" counts.
                if (output != null && output.contains("success")) {
                    // Verify.onCreate reads "mobile" and "otp" from this same file; apply()
                    // updates the in-memory values at once, so the next screen sees them even
                    // before the disk write ends.
                    SharedPreferences pref = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("mobile", MobileNumber);
                    editor.putString("otp", OTP);
                    editor.apply();
                    Intent intent = new Intent(Login.this, Verify.class);
                    startActivity(intent);
                } else {
                    // A reply without "success" is reported the same way as a network failure.
                    timeoutalert();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("err", error.toString());
                timeoutalert();
            }
        });
    }

    /**
     * Returns true when either mobile or Wi-Fi is connected or connecting. Otherwise the dialog
     * appears only if one of them reports DISCONNECTED; a device reporting neither network (both
     * null) returns false with no dialog.
     */
    public final boolean isInternetOn() {
        boolean connected = false;
        ConnectivityManager conMar = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (NoInternet.state(conMar, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED ||
                NoInternet.state(conMar, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING ||
                NoInternet.state(conMar, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING ||
                NoInternet.state(conMar, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
            connected = true;

        } else if (NoInternet.state(conMar, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED ||
                NoInternet.state(conMar, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {
            nointernetalert();

        }

        return connected;
    }

    /**
     * The dialog's only button starts a new Login with the task cleared, which discards this
     * instance and the number typed into it.
     */
    public void timeoutalert() {
        new AlertDialog.Builder(Login.this)
                .setTitle("TXT")
                .setMessage("The request timed out.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent dialogintent = new Intent(Login.this, Login.class);
                        dialogintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        dialogintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        dialogintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialogintent);
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }


    /**
     * Callers pass either "errormobile" or "confirmnumber"; each fills in the shared builder, and
     * a different value would show a dialog with nothing set on it.
     */
    public void showalert(String alerttype) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Login.this);
        if (alerttype == "errormobile") {
            alertDialog.setMessage(R.string.errormobilelbl);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    //Cancel the dialog
                    dialog.cancel();

                }
            });
        }

        if (alerttype == "confirmnumber") {
            alertDialog.setTitle("is this your correct mobile number?");
            // The prefix is added only for display; the number sent and stored is the raw field
            // text.
            alertDialog.setMessage("\n +91" + editMobile.getText().toString() + "\n \n We will send you verification code");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Disabling the button after starting the send stops a second confirm from
                    // sending another code; nothing but the NO button or a restart of the screen
                    // enables it again.
                    sendSms();
                    buttonSend.setClickable(false);
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Cancel the dialog
                    dialog.cancel();
                    // Undoes what the click handler set before this dialog opened.
                    mprogressbar.setVisibility(View.INVISIBLE);
                    buttonSend.setText("GET STARTED");
                    buttonSend.setClickable(true);
                }
            });
        }

        alertDialog.show();
    }

    /**
     * Moves the task to the back and finishes this activity, so reopening the app creates a new
     * Login that checks connectivity again.
     */
    public void nointernetalert() {
        new AlertDialog.Builder(Login.this)
                .setTitle("TXT")
                .setMessage("Please verify your internet connection.")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Stop the activity
                        moveTaskToBack(true);
                        Login.this.finish();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }


    /**
     * Registered on the adapter in sendSms, so whatever it returns is what failure() receives
     * inside the RetrofitError.
     */
    public class RetrofitErrorHandler implements ErrorHandler {
        // Maps network errors to readable exceptions
        @Override
        public Throwable handleError(RetrofitError cause) {
            // HTTP and conversion errors are not network errors and pass through unchanged.
            if (cause.isNetworkError()){
                // The authentication text is tested before the cause type, so a timeout whose
                // message mentions authentication is reported as invalid credentials.
                if (cause.getMessage().contains("authentication"))
                    return new Exception("Invalid credentials. Please verify login info.");
                else if (cause.getCause() instanceof SocketTimeoutException)
                    return new SocketTimeoutException("Connection Timeout. Please verify your internet connection.");
                // Any other network error, such as a refused connection, falls through to this.
                return new ConnectException("No Connection. Please verify your internet connection.");
            }
            return cause;
        }
    }

    /**
     * Backgrounds the task rather than finishing, so Login and its state survive a back press.
     */
    @Override
    public void onBackPressed() {
        this.moveTaskToBack(true);
    }

}
