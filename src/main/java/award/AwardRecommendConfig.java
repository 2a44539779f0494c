package award;

import java.io.Serializable;

/**
 * A reward (award) the app recommends to the reader: its id is the configId that the reward
 * request (BookStoreApi.getRewardInfo) takes, gold what it costs.
 */
public class AwardRecommendConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private int gold;

    private String icon;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getGold() {
        return gold;
    }

    public String getIcon() {
        return icon;
    }
}
