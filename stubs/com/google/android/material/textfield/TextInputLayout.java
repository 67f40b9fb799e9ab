// Stand-in for the Material Components TextInputLayout: only the members this project calls.
package com.google.android.material.textfield;

import android.view.View;

public class TextInputLayout {
    public final EndLayout endLayout = new EndLayout();

    /** The end part of the layout, holding the end icon. */
    public static class EndLayout {
        public View endIconView;
    }
}
