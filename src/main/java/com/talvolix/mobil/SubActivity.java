package com.talvolix.mobil;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastButtonFactory;

/**
 * Base of the detail screens, which set up their own toolbar; it puts the cast button into the menu
 * that a screen has inflated.
 */
public class SubActivity extends AppCompatActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return super.onCreateOptionsMenu(menu);
    }
}
