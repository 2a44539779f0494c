/*
 * Holds a serializable list of Message2 entries under the name msgs, returned by reference.
 */
package app.response;

import com.pelverix.model.Message2;

import java.io.Serializable;
import java.util.List;

public class MessageListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Message2> msgs;

    public List<Message2> getMsgs() {
        return msgs;
    }
}
