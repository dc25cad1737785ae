/*
 * Replays a click on the toggle view when an animation ends, so a toggle pressed during a running
 * slide is applied after the slide finishes.
 */
package com.drarenex.library;

import android.view.View;
import android.view.animation.Animation;

class ClickAfterAnimationListener implements Animation.AnimationListener {
	final AbstractDrareNexListAdapter adapter;
	final View toggleView;
	
	ClickAfterAnimationListener(AbstractDrareNexListAdapter adapter, View toggle) {
		this.adapter = adapter;
		toggleView = toggle;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		toggleView.performClick();
	}
}
