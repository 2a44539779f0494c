/*
 * Holds a serializable list of DividerItem2 entries under the name fonts and returns that list
 * directly.
 */
package app.response;

import com.pelverix.model.DividerItem2;

import java.io.Serializable;
import java.util.List;

public class FontListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<DividerItem2> fonts;

    public List<DividerItem2> getFonts() {
        return fonts;
    }
}
