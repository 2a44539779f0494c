/*
 * One page of rewards as GrantedBookItem entries, with the total count, the page size and an end
 * flag that starts false. Fields are read through getters only, and rewards stays null if never
 * filled.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 打赏页
 */
public class RewardPage implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;

    private int num;

    private boolean isEnd = false;

    private List<GrantedBookItem> rewards;

    /**
     * 获取一页数量
     *
     * @return 一页数量
     */
    public int getNum() {
        return num;
    }

    /**
     * 获取总数量
     *
     * @return 总数量
     */
    public int getCount() {
        return count;
    }

    /**
     * 获取是否结束
     *
     * @return 是否结束
     */
    public boolean isEnd() {
        return isEnd;
    }

    /**
     * 获取奖励列表
     *
     * @return 奖励列表
     */
    public List<GrantedBookItem> getRewards() {
        return rewards;
    }

    public RewardPage() {
        super();
    }

}
