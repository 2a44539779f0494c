/*
 * Keeps the app's web page addresses, one per feature, as fields with built-in defaults, read
 * through plain getters. Each initializer gives a usable address even if nothing overwrites it,
 * and most getters return the field directly. getGoldCoinsMall is the one getter that checks its
 * field and puts the built-in address back when StringUtil.isNotEmpty rejects the stored value.
 * Two static helpers build a URL by appending path pieces: the single-string form wraps its
 * argument in a one-element list and hands off to the list form, which does the joining.
 */
package app.response;

import kit.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UrlConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Field initializers run on normal construction, so these addresses stay in place unless
     * something overwrites the fields later.
     */
    private String circleStatementUrl = "http://activity.bookapp.example/free-read/circle-statement.html";
    private String circleRuleUrl = "https://activity.bookapp.example/free-read/rules.html?hostsdk=fullscreen";
    private String circleFAQ = "http://activity.bookapp.example/free-read/circle-ask.html?hostsdk=fullscreen";
    private String circleInvitation = "https://activity.bookapp.example/free-read/land.html?app=reader";
    private String weekendLucky = "https://c.bookapp.example/WebResource/page/weekendPrize/weekendPrize.html?hostsdk=fullscreen";
    private String feedbackPre = "https://act.bookapp.example/feedback/dialog?hostsdk=fullscreen";
    private String vipDesc = "https://c.bookapp.example/WebResource/page/spa/vipDetail.html?hostsdk=unshareable";
    private String exchangeRecord = "http://c.bookapp.example/WebResource/page/spa/prizeManage.html?hostsdk=fullscreen";
    private String userAgreement = "https://act.bookapp.example/app-service-agreement?hostsdk=unshareable";
    private String privacyPolicyUrl = "https://c.bookapp.example/WebResource/page/spa/privacy-policy.html";
    private String invitation = "https://h.bookapp.example/invite?hostsdk=fullscreen";
    private String exchange = "https://h.bookapp.example/exchange?hostsdk=fullscreen";
    private String about = "https://h.bookapp.example/about?hostsdk=fullscreen";
    private String feedbackHomePage = "https://act.bookapp.example/qa?hostsdk=unshareable";
    private String statementUrl = "https://activity.bookapp.example/statement";

    private String friend = "https://activity.bookapp.example/free-read/friend.html?hostsdk=unshareable";
    private String ask = "https://activity.bookapp.example/free-read/ask.html?hostsdk=fullscreen";
    private String welfare = "https://activity.bookapp.example/free-read/welfare.html";
    private String gold = "https://activity.bookapp.example/free-read/wallet.html?type=0&hostsdk=fullscreen";
    private String change = "https://activity.bookapp.example/free-read/wallet.html?type=1&hostsdk=fullscreen";
    private String cashOut = "https://nact.bookapp.example/free-read/cash?needClose=true&hostsdk=fullscreen";//提现
    private String goldCoinsMall = "http://nact.bookapp.example/free-read/coin-shop?hostsdk=fullscreen&needClose=true";
    /**
     * Its default is the same address as gold's, but the two fields are independent and can be
     * overwritten separately.
     */
    private String jy_wallet="https://activity.bookapp.example/free-read/wallet.html?type=0&hostsdk=fullscreen";
    private String logoutUserUrl="http://nact.bookapp.example/cancellation-account?hostsdk=fullscreen";
    private String bookShareUrl="http://nact.bookapp.example/book-share-page";//分享书籍

    public String getCircleRuleUrl() {
        return circleRuleUrl;
    }

    public String getCircleStatementUrl() {
        return circleStatementUrl;
    }

    public String getCircleFAQ() {
        return circleFAQ;
    }

    public String getCircleInvitation() {
        return circleInvitation;
    }

    /**
     * Delegates to the list version with a one-element list, so the result is url followed
     * directly by adParamString, with no slash added.
     */
    public static final String makeCheckTokenUrl(String url, String adParamString) {
        ArrayList<String> ad = new ArrayList<>(1);
        ad.add(adParamString);
        return makeCheckTokenUrl(url, ad);
    }

    /**
     * A null or empty list returns url unchanged. Otherwise the pieces are appended straight after
     * url, with no separator between url and the first piece, and with "/" only between pieces.
     * For example, url "u/" with ["a", "b"] becomes "u/a/b", while url "u" with the same list
     * becomes "ua/b".
     */
    public static final String makeCheckTokenUrl(String url, List<String> ad) {
        if (ad != null && ad.size() != 0) {
            StringBuilder startUrl = new StringBuilder(url);
            int l = ad.size();
            for (int i = 0; i < l; i++) {
                String adItem = ad.get(i);
                startUrl.append(adItem);
                // Leaves out the slash after the last piece, so no trailing "/" is produced.
                if (i != (l - 1)) {
                    startUrl.append("/");
                }
            }
            url = startUrl.toString();
        }
        return url;
    }

    public String getGoldCoinsMall() {
        // Falls back to the same literal as the field's initializer, so an empty or missing value
        // from outside still yields the built-in mall address.
        return StringUtil.isNotEmpty(goldCoinsMall) ? goldCoinsMall : "http://nact.bookapp.example/free-read/coin-shop?hostsdk=fullscreen&needClose=true";
    }

    public String getCashOut() {
        return cashOut;
    }

    public String getFriend() {
        return friend;
    }

    public String getAsk() {
        return ask;
    }

    public String getGold() {
        return gold;
    }

    public String getChange() {
        return change;
    }

    public String getWeekendLucky() {
        return weekendLucky;
    }

    public String getFeedbackPre() {
        return feedbackPre;
    }

    public String getVipDesc() {
        return vipDesc;
    }

    public String getUserAgreement() {
        return userAgreement;
    }

    public String getInvitation() {
        return invitation;
    }

    public String getExchange() {
        return exchange;
    }

    public String getAbout() {
        return about;
    }

    public String getFeedbackHomePage() {
        return feedbackHomePage;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getStatementUrl() {
        return statementUrl;
    }

    public String getJy_wallet() {
        return jy_wallet;
    }

    public String getLogoutUserUrl() {
        return logoutUserUrl;
    }

    public String getBookShareUrl() {
        return bookShareUrl;
    }
}
