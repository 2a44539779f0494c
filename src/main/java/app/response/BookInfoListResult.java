/*
 * Holds a serializable list of NewBookUpdateInfo entries and exposes it unchanged through one
 * getter, which returns null when unset.
 */
package app.response;

import com.pelverix.model.NewBookUpdateInfo;

import java.io.Serializable;
import java.util.List;

public class BookInfoListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<NewBookUpdateInfo> infos;

    public List<NewBookUpdateInfo> getInfos() {
        return infos;
    }
}
