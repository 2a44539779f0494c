/*
 * Read-only record of one ad entry: position and source ids, app and ad ids, weight, priority and
 * an open flag.
 */
package ad.model;

import java.io.Serializable;

public class AdInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 广告位标识id
     */
    private int adPosition;

    /**
     * 广告来源标识
     */
    private int adSource;

    private String appId;

    private String adId;

    private int weight;

    /**
     * Defaults to true, so an entry counts as open unless something sets this to false.
     */
    private boolean isOpen = true;

    private int pri;

    public int getAdPosition()
    {
        return adPosition;
    }

    public int getAdSource()
    {
        return adSource;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getAdId()
    {
        return adId;
    }

    public int getWeight()
    {
        return weight;
    }

    public boolean isOpen()
    {
        return isOpen;
    }

    public int getPri()
    {
        return pri;
    }
}
