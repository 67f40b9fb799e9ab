// Stand-in for the Material Components BottomSheetBehavior: only the members this project calls.
package com.google.android.material.bottomsheet;

import drag.Sheet;

public class BottomSheetBehavior {
    public Sheet viewDragHelper;
    public static final int STATE_SETTLING = 2;
    public int state;

    public void setStateInternal(int state) {
        this.state = state;
    }
}
