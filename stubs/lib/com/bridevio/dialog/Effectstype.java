/*
 * Stand-in for the maker's dialog-effects library enum com.bridevio.dialog.Effectstype: the
 * entrance effects the app's dialogs use. getAnimator returns a new effect each call:
 *   Shake     the view swings left and right a few times around its place;
 *   Slidetop  the view slides down from above its place while fading in.
 */
package com.bridevio.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public enum Effectstype {

	Shake {
		@Override
		public BaseEffects getAnimator() {
			return new ShakeEffect();
		}
	},
	Slidetop {
		@Override
		public BaseEffects getAnimator() {
			return new SlideTopEffect();
		}
	};

	public abstract BaseEffects getAnimator();

	private static class ShakeEffect extends BaseEffects {
		@Override
		protected void setupAnimation(View view) {
			getAnimatorSet().playTogether(
					ObjectAnimator.ofFloat(view, "translationX", 0, -25, 25, -25, 25, -15, 15, -5, 0));
		}
	}

	private static class SlideTopEffect extends BaseEffects {
		@Override
		protected void setupAnimation(View view) {
			getAnimatorSet().playTogether(
					ObjectAnimator.ofFloat(view, "translationY", -300, 0),
					ObjectAnimator.ofFloat(view, "alpha", 0, 1));
		}
	}
}
