// Stand-in for the renamed Aurora IMUI chat views (com.cq.lanniser.imui, not served): which buttons stand left and right of the text field.
package com.cq.lanniser.imui.chatinput.menu;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Menu {
    final List<String> left;
    final List<String> right;

    private Menu(Builder builder) {
        left = builder.left;
        right = builder.right;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> left = Collections.emptyList();
        private List<String> right = Collections.emptyList();

        /** Buttons go only where setLeft and setRight put them. */
        public Builder customize(boolean customize) {
            return this;
        }

        public Builder setLeft(String... tags) {
            left = Arrays.asList(tags);
            return this;
        }

        public Builder setRight(String... tags) {
            right = Arrays.asList(tags);
            return this;
        }

        public Menu build() {
            return new Menu(this);
        }
    }
}
