package app.response;

import java.io.Serializable;

/** The general settings the server hands out: the two salts and the H5 page addresses. */
public class IrcInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String salt1;
    private String salt2;
    private UrlConfig urlInfo;

    /** Settings with no salts and the built-in page addresses. */
    public static IrcInfo getDefault() {
        IrcInfo info = new IrcInfo();
        info.urlInfo = new UrlConfig();
        return info;
    }

    public String getSalt1() {
        return salt1;
    }

    public String getSalt2() {
        return salt2;
    }

    public UrlConfig getUrlInfo() {
        return urlInfo;
    }
}
