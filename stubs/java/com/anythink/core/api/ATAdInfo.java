// Stand-in for the TopOn (AnyThink) ad SDK: information on the ad being shown.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId='" + placementId + "'}";
    }
}
