/*
 * Two-valued tag for where configuration came from; Locale here is this enum's constant, not
 * java.util.Locale.
 */
package com.pelverix.model;

public enum ConfigSource {
    /**
     * 来自本地
     */
    Locale,
    /**
     * 来自服务器
     */
    Server,
}
