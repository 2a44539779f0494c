/*
 * Holds a list of IMUser entries, returned by reference from its getter and null unless filled in.
 */
package app.response;

import com.pelverix.im.domain.IMUser;

import java.io.Serializable;
import java.util.List;

public class UserListResult implements Serializable {

    List<IMUser> users;

    public List<IMUser> getUsers() {
        return users;
    }
}
