/*
 * LinearLayout that lets taps reach its children but takes over a gesture once the finger moves
 * more than 25 px on either axis from where it went down; the child then gets ACTION_CANCEL, so
 * its click does not fire.
 */
package com.evlato.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 事件拦截布局，滑动时拦截事件
 */
public class InterceptLayout extends LinearLayout {
    public float downX, downY;// 手指落下的x, y坐标

    public boolean interceptEnabled = true;// 是否拦截滑动事件，默认拦截

    public InterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        downX = 0;
        downY = 0;
    }

    public InterceptLayout(Context context) {
        this(context, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;// 默认不拦截点击事件

        // When interceptEnabled is false, every event passes straight to the children.
        if (!interceptEnabled) {
            return intercept;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float disY = ev.getY() - downY;// 沿y轴上滑、下滑累计的动距离
                float disX = ev.getX() - downX;// 沿x轴左滑、右滑累计的动距离
                // E.g. down at (10,10) and a move to (40,12): disX 30 > 25, so the rest of the
                // gesture goes to this layout's own touch handling.
                if (Math.abs(disY) > 25 || Math.abs(disX) > 25) {// 大于25视为有效滑动事件
                    // 要消费事件了，这时候子View会停止点击事件
                    intercept = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        return intercept;
    }
}
