// Stand-in for the Cast framework's expanded controller screen: the full-screen controls of the cast media.
package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ExpandedControllerActivity extends AppCompatActivity {
}
