/*
 * Holds a progress value, a page of Packet entries and a last-page flag; the SerializedName
 * annotations fix the Gson JSON keys to "schedule", "redPackets" and "isEnd", so renaming the
 * fields or the isEnd/setEnd accessors does not change the wire format.
 */
package com.pelverix.im.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupPacketSchedule {

    /**
     * 进度
     */
    @SerializedName("schedule")
    private int schedule;

    /**
     * 红包列表
     */
    @SerializedName("redPackets")
    private List<Packet> redPackets;
    /**
     * 是否是最后一页
     */
    @SerializedName("isEnd")
    private boolean isEnd;

    public int getSchedule() {
        return schedule;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public List<Packet> getRedPackets() {
        return redPackets;
    }

    public void setRedPackets(List<Packet> redPackets) {
        this.redPackets = redPackets;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }
}
