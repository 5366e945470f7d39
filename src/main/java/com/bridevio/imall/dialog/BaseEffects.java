/*
 * Template for a dialog entrance effect. start() lets the subclass fill the shared AnimatorSet for
 * a view and then plays it.
 */
package com.bridevio.imall.dialog;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * 对话框的出场效果：子类在setupAnimation里把动画加入getAnimatorSet()
 */
public abstract class BaseEffects {

	private static final int DURATION = 700;

	/**
	 * Defaults to 700 ms. It is protected so subclasses can read or change it when building their
	 * animators.
	 */
	protected long mDuration = DURATION;

	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	/**
	 * 在view上播放效果
	 */
	public void start(View view) {
		// setupAnimation must run first; starting the set before it is filled would play nothing.
		setupAnimation(view);
		mAnimatorSet.start();
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}
}
