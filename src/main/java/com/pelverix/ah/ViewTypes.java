package com.pelverix.ah;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The view types of NewBaseViewAdapter and NewRecyclerViewAdapter: each registered (data class,
 * layout) pair is one view type, numbered in the order of registration.
 */
class ViewTypes {

    private final List<Class<?>> typeClasses = new ArrayList<Class<?>>();

    private final List<Integer> typeLayouts = new ArrayList<Integer>();

    void add(Class<?> cls, int layoutId) {
        typeClasses.add(cls);
        typeLayouts.add(layoutId);
    }

    int size() {
        return typeLayouts.size();
    }

    int layoutOf(int viewType) {
        return typeLayouts.get(viewType);
    }

    /** The layouts registered for the data's class, in the order of registration. */
    Set<Integer> layoutsOf(Object data) {
        Set<Integer> set = new LinkedHashSet<Integer>();
        for (int i = 0; i < typeClasses.size(); i++) {
            if (typeClasses.get(i).isInstance(data)) set.add(typeLayouts.get(i));
        }
        return set;
    }

    /**
     * The type registered with the layout for the data's class; else the first type of the data's
     * class (a layout named for another class keeps each class its own type); else the layout's
     * first type, or 0.
     */
    int typeOf(int layout, Object data) {
        int own = -1;
        for (int i = 0; i < typeLayouts.size(); i++) {
            if (!typeClasses.get(i).isInstance(data)) continue;
            if (typeLayouts.get(i) == layout) return i;
            if (own < 0) own = i;
        }
        return own >= 0 ? own : Math.max(typeLayouts.indexOf(layout), 0);
    }
}
