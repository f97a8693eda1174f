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

        Button retry = (Button) findViewById(R.id.retry);


        retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isInternetOn();
            }
        });

    }


    public final boolean isInternetOn() {
        boolean connected = false;
        ConnectivityManager conMar = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // network type 0 is mobile, 1 is wifi
        if (conMar.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED ||
                conMar.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTING ||
                conMar.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTING ||
                conMar.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
            Intent mainintent = new Intent(NoInternet.this, HomeActivity.class);
            startActivity(mainintent);

        } else if (conMar.getNetworkInfo(0).getState() == NetworkInfo.State.DISCONNECTED ||
                conMar.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED) {
            Intent nointernetintent = new Intent(NoInternet.this, NoInternet.class);
            startActivity(nointernetintent);
        }

        return connected;
    }


}
