// Stand-in for the renamed Aurora IMUI chat views (com.cq.lanniser.imui, not served): lays out the buttons of a Menu around the text field.
package com.cq.lanniser.imui.chatinput.menu;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

public class MenuManager {
    /** Makes the button of a menu tag ("switch_send", "emoji", "more", "gallery" ...). */
    public interface ButtonFactory {
        Button create(String tag);
    }

    private final LinearLayout leftContainer;
    private final LinearLayout rightContainer;
    private final ButtonFactory factory;

    public MenuManager(LinearLayout leftContainer, LinearLayout rightContainer, ButtonFactory factory) {
        this.leftContainer = leftContainer;
        this.rightContainer = rightContainer;
        this.factory = factory;
    }

    public void setMenu(Menu menu) {
        fill(leftContainer, menu.left);
        fill(rightContainer, menu.right);
    }

    private void fill(LinearLayout container, List<String> tags) {
        container.removeAllViews();
        for (String tag : tags) {
            container.addView(factory.create(tag));
        }
        container.setVisibility(tags.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
