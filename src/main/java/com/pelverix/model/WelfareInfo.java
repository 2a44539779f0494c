/*
 * Gson-mapped welfare summary: a list of WelfareTask entries, a sign-in flag, gold and change
 * amounts, today's reading amount, a report date and an optional MentorInfo with title and desc.
 * Fields are read-only apart from serverDate, which getServerDate also fills lazily.
 */
package com.pelverix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import kit.DateUtil2;
import kit.StringUtil;

public class WelfareInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<WelfareTask> welfares;

    private boolean isSign;

    @SerializedName("gold")
    private int gold;
    @SerializedName("change")
    private double change;


    @SerializedName("todayReads")
    private int todayReads;

    @SerializedName("reportDate")
    private String reportDate;

    @SerializedName("mentorInfo")
    private MentorInfo mentorInfo;

    private String serverDate;

    public int getGold() {
        return gold;
    }

    public double getChange() {
        return change;
    }

    /**
     * Integer division of the stored value by 60, e.g. 150 gives 2 and drops the remainder;
     * getRealTodayReads returns it undivided.
     */
    public int getTodayReads() {
        return todayReads / 60;
    }

    public int getRealTodayReads() {
        return todayReads;
    }

    public String getReportDate() {
        return reportDate;
    }

    public MentorInfo getMentorInfo() {
        return mentorInfo;
    }

    /**
     * When serverDate is empty, today's device date as yyyy-MM-dd is stored and returned, so later
     * calls keep that value even after the date changes.
     */
    public String getServerDate() {
        if(StringUtil.isEmpty(serverDate)){
            serverDate= DateUtil2.formatDate(System.currentTimeMillis(),"yyyy-MM-dd");
        }
        return serverDate;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public boolean isSign() {
        return isSign;
    }

    public List<WelfareTask> getWelfares() {
        return welfares;
    }

    public static class MentorInfo implements Serializable {
        @SerializedName("title")
        private String title;

        @SerializedName("desc")
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }
}
