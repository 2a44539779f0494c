/*
 * Counts ad shows and clicks per string key in a map that is created on the first add. Reads never
 * create the map and report 0 for unknown keys.
 */
package ad.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdCountRecorder implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the first add; LinkedHashMap keeps keys in the order they were first recorded.
     */
    private Map<String, AdCountItem> itemMap;

    public void addShowCount(String key) {
        checkInit();
        AdCountItem ac = getRecordItem(key);
        if (ac == null) {
            // A new item starts with both counts at 0. The first show of a key gives show 1 and
            // click 0, and a second show gives show 2.
            ac = new AdCountItem();
            ac.setShowCount(1);
            this.itemMap.put(key, ac);
        } else {
            ac.setShowCount(ac.getShowCount() + 1);
        }
    }

    public void addClickCount(String key) {
        checkInit();
        AdCountItem ac = getRecordItem(key);
        if (ac == null) {
            ac = new AdCountItem();
            ac.setClickCount(1);
            this.itemMap.put(key, ac);
        } else {
            ac.setClickCount(ac.getClickCount() + 1);
        }
    }

    public int getShowCount(String key) {
        AdCountItem ac = getRecordItem(key);
        return ac != null ? ac.getShowCount() : 0;
    }

    public int getClickCount(String key) {
        AdCountItem ac = getRecordItem(key);
        return ac != null ? ac.getClickCount() : 0;
    }

    private AdCountItem getRecordItem(String key) {
        // A null map, an empty map and an absent key all give null, which the public getters turn
        // into 0.
        if (this.itemMap == null || this.itemMap.size() == 0) {
            return null;
        }
        if (!itemMap.containsKey(key)) {
            return null;
        }
        return this.itemMap.get(key);
    }

    private void checkInit() {
        if (itemMap == null) {
            this.itemMap = new LinkedHashMap<String, AdCountItem>();
        }
    }

}
