package ui;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

/** Presents a menu in an ActionMenuView: one text view per visible item. */
public class ActionMenuController {
    public final Menu menu;
    public final ActionMenuView menuView;

    public ActionMenuController(Menu menu, ActionMenuView menuView) {
        this.menu = menu;
        this.menuView = menuView;
        menuView.mPresenter = this;
    }

    /** Rebuilds the menu view's item views from the menu's current items. */
    public void refresh() {
        menuView.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                TextView itemView = new TextView(menuView.getContext());
                itemView.setText(item.getTitle());
                itemView.setEnabled(item.isEnabled());
                menuView.addView(itemView);
            }
        }
    }
}
