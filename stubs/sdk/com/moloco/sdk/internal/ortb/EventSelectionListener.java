// Stand-in for the Moloco SDK's bid-request error type, named EventSelectionListener where
// OrtbBidRequester uses it (SDK not served): type only, no member is called.
package com.moloco.sdk.internal.ortb;

public final class EventSelectionListener {
}
