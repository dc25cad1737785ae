// Stand-in for the Moloco SDK's ORTB BidResponse (SDK not served): type only, no member is called.
package com.moloco.sdk.internal.ortb.model;

public final class BidResponse {
}
