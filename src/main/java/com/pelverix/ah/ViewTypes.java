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

    /** The type registered with the layout for the data's class; else the layout's first type, or 0. */
    int typeOf(int layout, Object data) {
        for (int i = 0; i < typeLayouts.size(); i++) {
            if (typeLayouts.get(i) == layout && typeClasses.get(i).isInstance(data)) return i;
        }
        return Math.max(typeLayouts.indexOf(layout), 0);
    }
}
