// Stand-in for the Cast framework's expanded controller screen: the full-screen controls of the cast media.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/** The screen's own toolbar is its action bar, which carries the menu a subclass inflates. */
public abstract class ExpandedControllerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = new Toolbar(this);
        setContentView(toolbar);
        setSupportActionBar(toolbar);
    }
}
