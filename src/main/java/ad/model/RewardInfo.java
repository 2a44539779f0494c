/*
 * Read-only reward summary holding the ranking, the numbers of rewarding users and coins, user
 * icon strings and gifts. It has no setters, so its values are not set through these methods.
 */
package ad.model;

import com.pelverix.model.GiftModel;

import java.io.Serializable;
import java.util.List;

public class RewardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 排名
     */
    private int ranking;

    /**
     * 打赏人数
     */
    private int awardUserTotal;

    /**
     * 打赏币数
     */
    private int awardCoinTotal;

    /**
     * Kept apart from awardUserTotal, so its size need not equal that count.
     */
    private List<String> awardUserIcons;

    private List<GiftModel> gifts;

    public int getRanking() {
        return ranking;
    }

    public int getAwardUserTotal() {
        return awardUserTotal;
    }

    public int getAwardCoinTotal() {
        return awardCoinTotal;
    }

    public List<String> getAwardUserIcons() {
        return awardUserIcons;
    }

    public List<GiftModel> getGifts() {
        return gifts;
    }

}
