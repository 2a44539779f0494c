package ag;

import java.io.Serializable;

/**
 * One ad of the API ad service: its texts and image, its landing page (lpg) or deep link, its type
 * ("1" = app download), its size, and the tracking urls to call on show (imp), click and deep-link
 * success or failure.
 */
public class ApiAd implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String desc;
    private String img_url;
    private String lpg;
    private String deep_link;
    private String deepLinkFailUrl;
    private String adtype;
    private int adwidth;
    private int adheight;
    private String[] imp;
    private String[] click;
    private String[] dp_succ;
    private String[] dp_failure;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getLpg() {
        return lpg;
    }

    public String getDeep_link() {
        return deep_link;
    }

    public String getDeepLinkFailUrl() {
        return deepLinkFailUrl;
    }

    public String getAdtype() {
        return adtype;
    }

    public int getAdwidth() {
        return adwidth;
    }

    public int getAdheight() {
        return adheight;
    }

    public String[] getImp() {
        return imp;
    }

    public String[] getClick() {
        return click;
    }

    public String[] getDp_succ() {
        return dp_succ;
    }

    public String[] getDp_failure() {
        return dp_failure;
    }
}
