/*
 * Makes ViewAnimator.setDisplayedChild wrap an index past either end before Robolectric's shadow
 * stores it, as Android does.
 */
package jp.co.belletor.ExchangeDiary;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Host part: Android's ViewAnimator wraps a displayed-child index past either end (so adding a
 * first page before the shown one keeps showing it); Robolectric's shadow keeps the raw index.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewAnimator {
    @RealObject
    private ViewAnimator animator;

    @Implementation
    @Override
    protected void setDisplayedChild(int whichChild) {
        int count = animator.getChildCount();
        // With 3 children, 3 becomes 0, -1 becomes 2 and 1 stays 1. With no children, any index
        // becomes 0 or -1.
        super.setDisplayedChild(whichChild >= count ? 0 : whichChild < 0 ? count - 1 : whichChild);
    }
}
