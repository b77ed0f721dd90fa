/*
 * Hosts the home screen and a side menu in two stacked frames, and moves the content frame aside
 * to reveal the menu. toggleFragment flips menuShowing, shows or hides the menu frame and shifts
 * the content. dispatchTouchEvent sees every touch before the views do, and calls toggleFragment
 * for a long enough horizontal swipe. Swiping works only while slidingEnabled is true. That flag
 * starts from the login state and can be changed through setSlidingEnabled. Swipes that begin over
 * a view passed to addIgnoredView are left alone. onCreate also starts LocService.
 */
package com.miririx.ride.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.miririx.ride.R;
import com.miririx.ride.RideAppContext;
import com.miririx.ride.fragment.HomeFragment;
import com.miririx.ride.fragment.MenuFragment;
import com.miririx.ride.service.LocService;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: HomeFragment as the content, MenuFragment as a side menu lying under it. Opening the
 * menu slides the content to the right.
 */
public class MainActivity extends FragmentActivity {

    private View mMenu;
    private View mContent;
    /**
     * True while the menu is revealed; toggleFragment is the only code that changes it.
     */
    private boolean menuShowing;
    private boolean slidingEnabled;
    private List<View> ignoredViews = new ArrayList<View>();
    /**
     * X of the last ACTION_DOWN; it is subtracted from the ACTION_UP x to get the swipe distance.
     */
    private float downX;
    /**
     * Set on ACTION_DOWN when the touch began inside an ignored view, and kept for the whole
     * gesture until the next down.
     */
    private boolean downIgnored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMenu = findViewById(R.id.menu_frame);
        mContent = findViewById(R.id.content_frame);
        // Only a logged-in user can swipe the menu at first; setSlidingEnabled changes this later.
        slidingEnabled = RideAppContext.getInstance(this).isLogin();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new HomeFragment())
                .replace(R.id.menu_frame, new MenuFragment())
                .commit();
        startService(new Intent(this, LocService.class));
    }

    public void toggleFragment() {
        menuShowing = !menuShowing;
        mMenu.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
        // Example: on a 1080-pixel-wide screen the content moves 864 pixels right, uncovering that
        // much of the menu underneath.
        mContent.setTranslationX(menuShowing ? getResources().getDisplayMetrics().widthPixels * 0.8f : 0);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** A swipe that starts on one of these views does not move the menu. */
    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downIgnored = false;
            Rect rect = new Rect();
            for (View view : ignoredViews) {
                // getGlobalVisibleRect returns false for a view that is not on screen, so such an
                // ignored view never blocks a swipe.
                if (view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getX(), (int) ev.getY())) {
                    downIgnored = true;
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP && slidingEnabled && !downIgnored) {
            float dx = ev.getX() - downX;
            // A swipe counts when it travels more than 100 pixels in the direction that changes
            // the state. With the menu closed, dx = 200 opens it, while dx = -200 or dx = 90 does
            // nothing. With the menu open, dx = -200 closes it.
            if (Math.abs(dx) > 100 && (dx > 0) != menuShowing) {
                toggleFragment();
                // the swipe is no tap on the view under the finger
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
