/*
 * Holds a serializable list of ScreenItem entries and returns the stored reference from its
 * getter.
 */
package app.response;

import com.pelverix.model.ScreenItem;

import java.io.Serializable;
import java.util.List;

public class ScreenListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ScreenItem> screens;

    public List<ScreenItem> getScreens() {
        return screens;
    }
}
