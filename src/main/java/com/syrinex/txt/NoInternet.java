/*
 * Shows a retry screen for lost connectivity and holds the network-state helper that Login also
 * calls. Each retry reads the mobile and Wi-Fi states through state(): a connected or connecting
 * network opens HomeActivity, while a reported disconnection replaces this screen with a fresh
 * copy of itself. A device with neither network type gets null from state() for both, so a retry
 * then does nothing visible.
 */
package com.syrinex.txt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class NoInternet extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nointernet);

        Button retry = findViewById(R.id.retry);


        retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The return value is unused; the method acts by starting activities itself.
                isInternetOn();
            }
        });

    }


    public final boolean isInternetOn() {
        boolean connected = false;
        ConnectivityManager conMar = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (state(conMar, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED ||
                state(conMar, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING ||
                state(conMar, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING ||
                state(conMar, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
            connected = true;
            // This screen is not finished here, so it stays in the back stack below HomeActivity.
            Intent mainintent = new Intent(NoInternet.this, HomeActivity.class);
            startActivity(mainintent);

        } else if (state(conMar, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED ||
                state(conMar, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {
            // Starting a new copy and finishing this one redraws the screen, so a failed retry
            // leaves one instance, not a growing stack.
            Intent nointernetintent = new Intent(NoInternet.this, NoInternet.class);
            startActivity(nointernetintent);
            finish();
        }

        return connected;
    }

    // The state of a network type, or null where the device has none (a Wi-Fi-only one has no mobile network)
    static NetworkInfo.State state(ConnectivityManager conMar, int type) {
        NetworkInfo info = conMar.getNetworkInfo(type);
        // A null never equals any State constant, so callers treat a missing network type as
        // neither connected nor disconnected.
        return info == null ? null : info.getState();
    }


}
