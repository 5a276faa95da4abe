/*
 * Runs after a tagged reset animation's duration: it tells the grid its items were reset, then
 * clears the animation tag.
 */
package com.mx.garralia.navigation;

final class ResetRunnable implements Runnable
{
    final ResetAnimationListener owner;

    ResetRunnable(final ResetAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.gridView.onItemsReset();
        this.owner.gridView.animationTag = "";
    }
}
