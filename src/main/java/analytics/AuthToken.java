/*
 * A serializable holder for a token string and its creation time; only the token can be read and
 * only the time can be set.
 */
package analytics;

import java.io.Serializable;

public class AuthToken implements Serializable {

    private long createTime;
    private String token;

    public String getToken() {
        return token;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
