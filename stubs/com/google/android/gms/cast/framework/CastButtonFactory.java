// Stand-in for the Cast framework CastButtonFactory: the menu's cast item is the route button; no device is ever listed.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public class CastButtonFactory {

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null)
            throw new IllegalArgumentException("menu has no item " + menuResourceId);
        return item;
    }
}
