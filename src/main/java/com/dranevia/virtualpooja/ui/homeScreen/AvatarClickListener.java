/*
 * Callback for an avatar tap, passing the item position and a default background value.
 */
package com.dranevia.virtualpooja.ui.homeScreen;

public interface AvatarClickListener {
    void onAvatarClicked(int position, int avatarDefaultBg);
}
