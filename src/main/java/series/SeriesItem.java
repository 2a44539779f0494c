package series;

import java.io.Serializable;
import java.util.List;

/**
 * One book list (series) in the lists of published and collected series: name, description, tag,
 * order text, cover URLs and collect count; myPublish and collected mark the list it was loaded in.
 */
public class SeriesItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String seriesID;
    private String name;
    private String desc;
    private String tag;
    private String orderDesc;
    private List<String> urls;
    private String num;
    private boolean myPublish;
    private boolean collected;

    public String getSeriesID() {
        return seriesID;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getTag() {
        return tag;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public List<String> getUrls() {
        return urls;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public boolean isMyPublish() {
        return myPublish;
    }

    public void setMyPublish(boolean myPublish) {
        this.myPublish = myPublish;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }
}
