// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): no ad is ever filled; an image of a filled ad.
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    String getImageUrl();
}
