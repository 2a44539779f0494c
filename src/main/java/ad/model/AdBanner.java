/*
 * Banner item for list display, read only through getters; getRecommendId always yields an id,
 * deriving one from the image URL when none is set.
 */
package ad.model;

import com.google.gson.annotations.SerializedName;
import com.pelverix.adapter.ListItemAdapter;
import com.pelverix.model.LandInfo;
import kit.Md5Util;
import kit.StringUtil;

import java.io.Serializable;

public class AdBanner implements ListItemAdapter, Serializable {

    private static final long serialVersionUID = 1L;

    private String recommendId;
    private String title;

    /**
     * Gson fills this from the JSON key imageUrl or from its alternate name img.
     */
    @SerializedName(value = "imageUrl", alternate = {"img"})
    private String imageUrl;
    private LandInfo land;

    /**
     * 权重
     */
    private int weight;

    public String getRecommendId() {
        // An empty recommendId falls back to the MD5 of imageUrl, so banners with the same image
        // share one id.
        if (StringUtil.isEmpty(recommendId)) {
            return Md5Util.toMd5(imageUrl);
        } else {
            return recommendId;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LandInfo getLand() {
        return land;
    }

    public int getWeight() {
        return weight;
    }

}
