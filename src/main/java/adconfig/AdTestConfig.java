package adconfig;

import ad.model.AdConfig2;

/**
 * The debug switches that narrow ads to one platform; they are AdConfig2's (is_test_*_adv).
 */
public class AdTestConfig extends AdConfig2 {
}
