// Stand-in for the AndroidX AppCompat ActionMenuView: only the members this project calls.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

import ui.ActionMenuController;

public class ActionMenuView extends LinearLayout {
    public ActionMenuController mPresenter;

    public ActionMenuView(Context context) {
        super(context);
    }
}
