// Stand-in for the Material Components MaterialButton: only the members this project calls.
package com.google.android.material.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;

public class MaterialButton extends Button {

    public MaterialButton(Context context) {
        super(context);
    }

    // Installs the background that MaterialButtonHelper builds.
    public void setInternalBackground(Drawable background) {
        super.setBackground(background);
    }
}
