/*
 * Holds a serializable list of TextContent2 entries under the name prcs, returned unchanged by its
 * getter.
 */
package app.response;

import com.pelverix.model.TextContent2;

import java.io.Serializable;
import java.util.List;

public class ProductListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TextContent2> prcs;

    public List<TextContent2> getPrcs() {
        return prcs;
    }
}
