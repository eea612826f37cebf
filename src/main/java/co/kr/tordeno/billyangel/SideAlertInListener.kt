/*
 * Animation listener whose start, end and repeat callbacks are all empty, so attaching it changes
 * nothing.
 */
package co.kr.tordeno.billyangel

import android.view.animation.Animation

class SideAlertInListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {

    }

    override fun onAnimationRepeat(animation: Animation) {

    }
}
