/*
 * Gson target for a red-packet reply: the total gold, a total count and a list of packet records,
 * each with an icon url, nickname, gold amount and creation date string. Every field has only a
 * getter, so values come solely from deserialization.
 */
package com.pelverix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedPacketResponse {

    @SerializedName("gold")
    private int gold;
    @SerializedName("totalNum")
    private int totalNum;
    @SerializedName("packets")
    private List<RedPacketRecord> packets;

    public int getGold() {
        return gold;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public List<RedPacketRecord> getPackets() {
        return packets;
    }

    /**
     * Static, so Gson can build it without an outer instance.
     */
    public static class RedPacketRecord {
        @SerializedName("iconUrl")
        private String iconUrl;
        @SerializedName("nickName")
        private String nickName;
        @SerializedName("gold")
        private int gold;
        @SerializedName("createDate")
        private String createDate;

        public String getIconUrl() {
            return iconUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public int getGold() {
            return gold;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}
