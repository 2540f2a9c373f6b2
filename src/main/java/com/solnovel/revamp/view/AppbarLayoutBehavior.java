/*
 * CoordinatorLayout behavior for an ImageView that reacts to movement of the view with id
 * appBarLayout. onStartNestedScroll accepts vertical scrolls, and onNestedPreScroll records the
 * direction from dy in mScrollingDirection. onDependentViewChanged reads that field each time the
 * app bar moves. It looks up the header views inside the app bar and compares the toolbar's top
 * with the header's height and with the circle image's top. From that it sets the toolbar alpha,
 * header visibility, back icon and action text alpha, and the header fade. The padding limit
 * fields are static, so all instances share them and each update overwrites them.
 */
package com.solnovel.revamp.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovel.R;

public class AppbarLayoutBehavior extends CoordinatorLayout.Behavior<ImageView>
{

    /**
     * UP is set when dy is positive, DOWN when dy is negative.
     */
    private static final int DIRECTION_UP = 1;
    private static final int DIRECTION_DOWN = -1;
    private static int CART_PADDING_LOWER_LIMIT = 0;
    private static float CART_PADDING_UPPER_LIMIT;
    private static final float SEARCH_SCALING_LOWER_LIMIT = 0f;
    private static final float SEARCH_SCALING_UPPER_LIMIT = 1f;
    int mPrevDiff1;
    int mPrevDiff2;
    /**
     * Starts at 0, which is neither direction, so until the first nested pre-scroll every
     * direction-gated branch below takes its else path.
     */
    int mScrollingDirection;
    boolean mIsSetupDone = false;

    RelativeLayout relativeLayoutCircleImage;
    FrameLayout frameLayoutHeader;
    Toolbar mToolbar;
    TextView textViewName;
    ImageView imageViewMain;
    ImageView imageViewBack;
    TextView textViewAction;


    private float CART_ALPHA_FACTOR = 0f;
    private float CART_PADDING_MULTIPLICATION_FACTOR;
    private float SEARCH_SCALE_MULTIPLICATION_FACTOR;
    Context mContext;
    public AppbarLayoutBehavior()
    {
    }

    /**
     * CoordinatorLayout needs this (Context, AttributeSet) form to create the behavior from a
     * layout attribute; the no-arg constructor leaves mContext null.
     */
    public AppbarLayoutBehavior(Context context, AttributeSet attrs)
     {
        super(context, attrs);
        mContext=context;
    }

 /**
  * Fades in when the target visibility is VISIBLE and fades out otherwise. Visibility itself is
  * not changed, and because fill-after is false the view shows its own alpha again once the
  * animation ends.
  */
 public static void startAlphaAnimation(View v, long duration, int visibility) {
    AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
            ? new AlphaAnimation(0f, 1f)
            : new AlphaAnimation(1f, 0f);

    alphaAnimation.setDuration(duration);
    alphaAnimation.setFillAfter(false);
    v.startAnimation(alphaAnimation);
}

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ImageView child, View dependency)
    {
        // Limits the dependency to the app bar, so onDependentViewChanged runs only for its
        // changes.
        return dependency.getId() == R.id.appBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ImageView child, View dependency)
    {
        // The views are looked up again on every change; if the app bar lacks any of these ids,
        // the calls below throw NullPointerException.
        relativeLayoutCircleImage = (RelativeLayout) dependency.findViewById(R.id.relativeLayoutCircleImage);
        frameLayoutHeader=(FrameLayout)dependency.findViewById(R.id.frameLayoutHeader);
        mToolbar = (Toolbar) dependency.findViewById(R.id.toolbar_actionbar);
        textViewName=(TextView)dependency.findViewById(R.id.textViewName);
        imageViewMain=(ImageView)dependency.findViewById(R.id.imageViewMain);
        imageViewBack =(ImageView)dependency.findViewById(R.id.imageViewBack);
        textViewAction=(TextView)dependency.findViewById(R.id.textViewAction);


        int top = frameLayoutHeader.getBottom();
        top = frameLayoutHeader.getTop();
        top = mToolbar.getBottom();
        top = dependency.getTop() + mToolbar.getTop();

        CART_PADDING_LOWER_LIMIT=relativeLayoutCircleImage.getTop();
        CART_PADDING_UPPER_LIMIT = (textViewName.getTop());

        // The factor is zero when the toolbar sits at top 0 (avoiding division by zero) or when
        // the header height equals the toolbar's bottom. Otherwise it is circleTop / toolbarTop,
        // e.g. circle top 50 and toolbar top 200 give 0.25 and a toolbar alpha of 0.75.
        if(frameLayoutHeader.getBottom() - frameLayoutHeader.getTop()==mToolbar.getBottom() || mToolbar.getTop()==0)
            CART_ALPHA_FACTOR = 0f;
        else
            CART_ALPHA_FACTOR = (1.0f  / (float)  mToolbar.getTop())  * (float) relativeLayoutCircleImage.getTop();

        if (CART_ALPHA_FACTOR > 0)
        {
            mToolbar.setAlpha(1.0f - CART_ALPHA_FACTOR);
        }
        else if (mToolbar.getTop()==0)
        {
            mToolbar.setAlpha(0);
        }


        // A zero factor with the toolbar at least 10 px down hides the header and makes the main
        // image fully transparent.
        if(CART_ALPHA_FACTOR == 0f && mToolbar.getTop()>=10)
        {
            frameLayoutHeader.setVisibility(View.INVISIBLE);
            imageViewMain.setImageAlpha(0);

        }
        else
        {
            frameLayoutHeader.setVisibility(View.VISIBLE);
            imageViewMain.setImageAlpha(255);
        }


        if (mToolbar.getTop()!=0)
            SEARCH_SCALE_MULTIPLICATION_FACTOR = (1f) / ((float) frameLayoutHeader.getBottom());

        //Hide back icon and action text when scrolling up past the threshold
        if (mToolbar.getTop()>=(frameLayoutHeader.getBottom()/12) && mScrollingDirection == DIRECTION_UP)
        {
            // Integer division sets the threshold, e.g. a header bottom of 600 gives 50 px; the
            // icon and text hide only while scrolling up past it.
            textViewAction.setAlpha(0.0f);
            imageViewBack.setImageAlpha(0);
        }
         else
        {
            textViewAction.setAlpha(1.0f);
            imageViewBack.setImageAlpha(255);
        }


        //Fade out header once the toolbar passes the threshold
        if (mToolbar.getTop()>=(frameLayoutHeader.getBottom()/5) && mScrollingDirection == DIRECTION_UP)
        {
            // With a header bottom of 600 the threshold is 120 px. Past it the header fades out in
            // either direction; below it, or before any direction is known, it fades back in over
            // 10 ms.
            frameLayoutHeader.animate().alpha(0.0f).setDuration(10).start();
        }
        else if(mToolbar.getTop()>=(frameLayoutHeader.getBottom()/5)  && mScrollingDirection == DIRECTION_DOWN)
        {
            frameLayoutHeader.animate().alpha(0.0f).setDuration(10).start();
        }
        else
        {
            frameLayoutHeader.animate().alpha(1.0f).setDuration(10).start();
        }

        if (mScrollingDirection == DIRECTION_UP)
        {
            moveCart(relativeLayoutCircleImage, true);
        }
        else if (mScrollingDirection == DIRECTION_DOWN)
        {
            moveCart(relativeLayoutCircleImage,false);
        }

        // The toolbar is made visible on every change, even when its alpha is 0.
        mToolbar.setVisibility(View.VISIBLE);
        // Returning false tells CoordinatorLayout that this behavior did not change the child's
        // size or position.
        return false;
    }

    private void moveCart(View view, boolean up)
    {
        float currentPadding = view.getTranslationX();
        float newPadding = up ? CART_PADDING_UPPER_LIMIT : CART_PADDING_UPPER_LIMIT;
        float diff = currentPadding - newPadding;
        float cartScale = view.getScaleX();
        float searchScale = view.getScaleY();
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, ImageView child,
                                  View target, int dx, int dy, int[] consumed)
    {
        // The direction is written only when it actually changes, and dy of 0 leaves it as is.
        // consumed is never touched, so the whole scroll still goes to the target.
        if (dy > 0 && mScrollingDirection != DIRECTION_UP)
        {
            mScrollingDirection = DIRECTION_UP;
        }
        else if (dy < 0 && mScrollingDirection != DIRECTION_DOWN)
        {
            mScrollingDirection = DIRECTION_DOWN;
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, ImageView child,
                                       View directTargetChild, View target, int nestedScrollAxes)
    {
        // Accepting vertical scrolls is what makes CoordinatorLayout call onNestedPreScroll at
        // all.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
}
