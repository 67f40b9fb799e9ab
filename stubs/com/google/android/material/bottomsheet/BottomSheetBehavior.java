// Stand-in for the Material Components BottomSheetBehavior: only the members this project calls.
package com.google.android.material.bottomsheet;

import drag.Sheet;

public class BottomSheetBehavior {
    public Sheet viewDragHelper;
    /** 2 is settling. */
    public int state;

    public void setStateInternal(int state) {
        this.state = state;
    }
}
