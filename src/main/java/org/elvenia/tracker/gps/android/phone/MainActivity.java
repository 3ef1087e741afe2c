package org.elvenia.tracker.gps.android.phone;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/** Starts Cordova, which registers the plugins that res/xml/config.xml names. */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
