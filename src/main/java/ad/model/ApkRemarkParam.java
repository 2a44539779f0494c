/*
 * Carries perId, bookId, chapterId and channel strings, and copies the first three into a new
 * ChannelBookInfo on request.
 */
package ad.model;

import com.pelverix.model.ChannelBookInfo;

public class ApkRemarkParam {
    private String perId;
    private String bookId;
    private String chapterId,channel;

    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getPerId() {
        return perId;
    }

    /**
     * perId goes through Integer.parseInt, so a null or non-numeric value throws
     * NumberFormatException before anything is returned. channel is not copied into the result.
     */
    public ChannelBookInfo toApkRemarkInfo(){
        ChannelBookInfo channelBookInfo=new ChannelBookInfo();
        channelBookInfo.setHobbyId(Integer.parseInt(perId));
        channelBookInfo.setBookId(bookId);
        channelBookInfo.setChapterId(chapterId);
        return channelBookInfo;
    }

    public String getChannel() {
        return channel;
    }
}
