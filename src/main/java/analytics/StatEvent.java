/*
 * A serializable analytics event made of a code, a formatted time and an optional string map.
 * Every path that sets or reads the code passes it through replacePre, which strips leading zeros
 * from short all-digit codes. Factories stamp the current time, and createTitleMap adds a "title"
 * entry when a file name is given.
 */
package analytics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kit.DateUtil2;
import kit.StringUtil;

public class StatEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String time;
    private String code;
    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public StatEvent(String code, long timeStamp) {
        // The timestamp is stored already formatted as "yyyy-MM-dd HH:mm:ss", not as a number.
        this.time = DateUtil2.formatDate(timeStamp, "yyyy-MM-dd HH:mm:ss");
        this.setCode(code);
    }

    public StatEvent(String code, String time) {
        this.time = time;
        this.setCode(code);
    }

    public String getTime() {
        return time;
    }

    /**
     * replacePre gives the same result when applied again, so normalizing on both set and get
     * returns the same code.
     */
    public String getCode() {
        return replacePre(code);
    }

    public void setCode(String code) {
        this.code = replacePre(code);
    }

    public static StatEvent create(String sfCode) {
        return new StatEvent(replacePre(sfCode), System.currentTimeMillis());
    }

    public static StatEvent create(String sfCode, Map<String, String> parm) {
        StatEvent statEvent = new StatEvent(replacePre(sfCode), System.currentTimeMillis());
        statEvent.setMap(parm);
        return statEvent;
    }

    /**
     * An empty code returns null through createNull, and an empty file name gives an event with no
     * map.
     */
    public static StatEvent createTitleMap(String sfCode, String fileName) {
        if (StringUtil.isEmpty(sfCode))
            return createNull();
        if (StringUtil.isEmpty(fileName))
            return create(sfCode);
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", fileName);
        return create(sfCode, map);
    }

    /**
     * Only codes that start with "0" and are 2 to 9 digits are changed. For example, "007" becomes
     * "7" and "000" becomes "", while "0" and "0a1" are returned unchanged.
     */
    private static String replacePre(String sfCode) {
        if (StringUtil.isEmpty(sfCode)) {
            return sfCode;
        }
        if (!sfCode.startsWith("0")) {
            return sfCode;
        }
        if (sfCode.matches("\\d{2,9}")) {
            char[] chs = sfCode.toCharArray();
            StringBuilder stringBuilder = new StringBuilder();
            for (char c : chs) {
                if (stringBuilder.length() == 0 && c == '0') {
                    continue;
                }
                stringBuilder.append(c);
            }
            sfCode = stringBuilder.toString();
        }
        return sfCode;
    }

    /**
     * Prefixes the book id with "999_". isFromBookFriends only checks for a leading "999", so any
     * value starting with those digits also matches.
     */
    public static String SF_BOOK_FRIENDS_CIRCLE(String bookFriendsBookID) {
        return "999_" + bookFriendsBookID;
    }

    public static boolean isFromBookFriends(String actionParamVal) {
        if (actionParamVal == null)
            return false;
        return actionParamVal.startsWith("999");
    }

    public static StatEvent createNull(){
        return null;
    }
}
