// Stand-in for the Moloco SDK's MraidButton (SDK not served): type only, no member is called.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid;

public final class MraidButton {
}
