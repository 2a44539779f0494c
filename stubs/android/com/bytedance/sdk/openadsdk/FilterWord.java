// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): no ad is ever filled; a reason the user can give for disliking an ad.
package com.bytedance.sdk.openadsdk;

public interface FilterWord {
    String getName();
}
