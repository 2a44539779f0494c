package share;

/** How a user signed in: password, SMS code or a third-party platform. */
public enum SharePlatform {
    pwd, yzm, other_weixin, other_sina, other_qq, other_hw, unknown
}
