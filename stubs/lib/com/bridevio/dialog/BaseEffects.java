/*
 * Stand-in for the maker's dialog-effects library class com.bridevio.dialog.BaseEffects: one
 * entrance animation of a dialog's main view, built on a nineoldandroids AnimatorSet. A subclass
 * adds its animators in setupAnimation; start runs them over the duration (700 ms unless
 * setDuration says otherwise).
 */
package com.bridevio.dialog;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

public abstract class BaseEffects {

	private static final long DEFAULT_DURATION = 700;

	protected long mDuration = DEFAULT_DURATION;

	private final AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public void start(View view) {
		setupAnimation(view);
		mAnimatorSet.setDuration(mDuration);
		mAnimatorSet.start();
	}

	public BaseEffects setDuration(long duration) {
		this.mDuration = duration;
		return this;
	}

	protected AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}
}
