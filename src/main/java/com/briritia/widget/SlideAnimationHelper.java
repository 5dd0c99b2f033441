/*
 * Plays a split-open exit animation on a container and removes the container from its parent when
 * the upper part's slide ends. The constructor finds the upper, lower and female parts by id, so
 * the container must already hold them. startSlideAnimation slides the upper part up and the other
 * two down. Only the upper animation reports to this helper, which forwards each event to an
 * optional caller listener.
 */
package com.briritia.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.briritia.R;

public class SlideAnimationHelper implements Animation.AnimationListener {

    private Context context;
    private ViewGroup container;
    private View upperView;
    private View lowerView;
    private View femaleView;

    private Animation.AnimationListener listener;

    /**
     * Looks up the sliding parts inside the given container.
     *
     * @param context
     * @param container
     */
    public SlideAnimationHelper(Context context, ViewGroup container) {
        this.container = container;
        this.context = context;
        upperView = this.container.findViewById(R.id.ll_upper);
        lowerView = this.container.findViewById(R.id.ll_lower);
        femaleView = this.container.findViewById(R.id.ll_female);

        /**
         * Keep the split views above the sliding parts.
         */
        this.container.findViewById(R.id.lower_split).bringToFront();
        // Brought forward last, so upper_split ends up drawn above lower_split.
        this.container.findViewById(R.id.upper_split).bringToFront();
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }

    public void startSlideAnimation() {
        Animation slideUpAnimation =
        		AnimationUtils.loadAnimation(context, R.animator.slide_up);
        // Only this animation is listened to, so its end alone decides when the container is
        // removed.
        slideUpAnimation.setAnimationListener(this);
        this.upperView.startAnimation(slideUpAnimation);

        Animation slideDownAnimation =
        		AnimationUtils.loadAnimation(context, R.animator.slide_down);
        this.lowerView.startAnimation(slideDownAnimation);
        // One Animation object drives both lower parts, so they move in step.
        this.femaleView.startAnimation(slideDownAnimation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        /**
         * Remove the container once the animation is done.
         */
        if(container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }

        // Forwarded after removal, so the caller's onAnimationEnd sees the container already
        // detached.
        if(listener != null) {
            listener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if(listener != null) {
            listener.onAnimationRepeat(animation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if(listener != null) {
            listener.onAnimationStart(animation);
        }
    }
}
