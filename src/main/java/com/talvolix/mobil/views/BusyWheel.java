/*
 * RelativeLayout that, while being constructed, inflates the busyimage layout, starts the rotate
 * animation on it and adds it as a child.
 */
package com.talvolix.mobil.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.talvolix.mobil.R;

public class BusyWheel extends RelativeLayout {

    private Context context;

    public BusyWheel(Context _context) {
        super(_context);
        // The context must be stored before PrepareBusyWeel runs, because that method loads the
        // animation and the inflater from it.
        context = _context;
        PrepareBusyWeel();
    }

    public BusyWheel(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
        PrepareBusyWeel();
    }

    private void PrepareBusyWeel() {
        Animation rotate = AnimationUtils.loadAnimation(context,
                R.anim.animation_rotate_busy_image);
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's own root layout_ attributes are dropped and
        // addView supplies default params.
        ViewGroup vg = (ViewGroup) vi.inflate(R.layout.busyimage, null);
        vg.startAnimation(rotate);
        addView(vg);
    }
}
