// Stand-in for the Ad Manager banner view of Play services ads: no ad network is reached, a loaded
// slot shows a plain grey box of the requested size with the word "Reklam".
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class AdManagerAdView extends TextView {

    private AdSize[] adSizes;

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void loadAd(AdManagerAdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSizes[0].getWidth() * density));
        setMinimumHeight((int) (adSizes[0].getHeight() * density));
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setText("Reklam");
    }
}
