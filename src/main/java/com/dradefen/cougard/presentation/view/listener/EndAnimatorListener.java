/*
 * Lets subclasses implement only doEndAction, which onAnimationEnd calls. The start, cancel and
 * repeat callbacks do nothing, though Android also calls onAnimationEnd after a cancel.
 */
package com.dradefen.cougard.presentation.view.listener;

import android.animation.Animator;

/**
 * Animator listener that only cares about the end of the animation.
 */
public abstract class EndAnimatorListener implements Animator.AnimatorListener {

    public abstract void doEndAction();

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        doEndAction();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
