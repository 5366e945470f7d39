/*
 * Shake effect that sets up one translationX animation over mDuration, swinging the view left and
 * right by up to 25 pixels.
 */
package com.bridevio.imall.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Shake extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(ObjectAnimator.ofFloat(view, "translationX", 0F,0.1F,-25F, 0.26F,
				25F, 0.42F, -25F, 0.58F, 25F, 0.74F, -25F, 0.9F, 1F,0F)
				.setDuration(mDuration));
	}
}
