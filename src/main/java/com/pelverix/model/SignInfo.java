/*
 * Describes today's sign-in state: a date string, a prize name, whether today is signed, whether
 * the lucky draw is done, and the list of SignRecord entries. todayDate and signToday have setters
 * only, while the prize name, the draw flag and the details list are read-only here.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class SignInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String todayDate;

    private String prizeName;

    private boolean signToday = false;// 今天是否已签到
    
    private boolean hasSignLuckDraw;//今天抽奖没有

    private List<SignRecord> signDetails;


	public boolean isHasSignLuckDraw() {
		return this.hasSignLuckDraw;
	}

    public void setSignToday(boolean signToday) {
        this.signToday = signToday;
    }

    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public List<SignRecord> getSignDetails() {
        return signDetails;
    }

}
