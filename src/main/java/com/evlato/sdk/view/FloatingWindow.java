/*
 * Shows a small draggable image in its own application window: the constructor builds the view,
 * adds it hidden near the top right, and two seconds later tucks it half past the edge at 30%
 * opacity. Touches flow from InterceptLayout, which takes drags away from the clickable image,
 * into DragListener, which moves the window with the finger, snaps it flush to the nearer side on
 * release and tucks it half away again a second later. These steps share layoutParams, the
 * Handler's pending runnables and the touch fields, and remove() detaches the window.
 */
package com.evlato.sdk.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.evlato.sdk.utils.AppUtils;

import java.lang.reflect.Field;

public class FloatingWindow {

    /**
     * Set to null by remove(); the delayed tucks and layout updates check it before touching the
     * window.
     */
    public View view;
    public WindowManager windowManager;// 窗口管理器
    public WindowManager.LayoutParams layoutParams;// 窗口layout参数设置类
    private Context context;// 上下文
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the object must be
     * built on a thread that has one, normally the main thread; it runs the delayed tucks.
     */
    private Handler handler;
    private int height;// 布局的高度
    private int width;// 布局的宽度
    // 当前按下点在悬浮窗中的坐标
    private float touchOffsetX, touchOffsetY;
    // 当前移动点（手指的坐标）
    private float rawX, rawY;
    /**
     * 0 means not read yet, so a failed lookup is tried again on the next call.
     */
    private int statusBarHeightCache = 0;// 状态栏高度缓存
    private int screenHeight, screenWidth;// 屏幕的宽高
    private int maxX = 0;// x轴最大值
    private int maxY = 0;// y轴最大值
    private int minX = 0;// x轴最小值
    private int minY = 0;// y轴最小值
    /**
     * Added to the touch's y offset, so a nonzero value places the dragged window that many pixels
     * higher relative to the finger.
     */
    private int topInset;// 弹窗距离顶部的偏移量
    /**
     * Set only by EdgeAnimator's start and end callbacks.
     */
    private boolean animating = false;// 吸附动画中
    /**
     * Read at click time, so it may be set after construction; while null, clicks do nothing.
     */
    private View.OnClickListener clickListener;// 单击回调

    public FloatingWindow(Context context) {
        this.context = context;

        handler = new Handler();

        // 初始化布局
        initWindow();
    }

    /**
     * 初始化布局
     */
    private void initWindow() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        topInset = 0;// 默认距离顶部偏移量为0
        minX = 0;// 默认x轴最小值为0
        minY = 0;// 默认y轴最小值为0

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        // With minX and minY both 0, maxX and maxY are just the display width and height; e.g.
        // 1080x1920 gives maxX 1080 and maxY 1920.
        maxX = dm.widthPixels - minX;
        maxY = dm.heightPixels - (minY + minX);
        // From 4.2 on the size comes from the display metrics already read; older releases fall
        // back to the resources' display metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {// 4.2及以上
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }

        // WRAP_CONTENT lets the window size follow the image.
        height = WindowManager.LayoutParams.WRAP_CONTENT;// 根据图片大小定高宽
        width = WindowManager.LayoutParams.WRAP_CONTENT;// 根据图片大小定高宽

        // addToWindow adds the view field, so it must be assigned first; the drag listener sits on
        // the outer layout, which gets move events once it intercepts them from the image.
        view = createView();
        view.setOnTouchListener(new DragListener());// 触摸事件监听器

        addToWindow(view,width, height);
    }

    /**
     * 创建view
     */
    private View createView() {
        InterceptLayout interceptLayout = new InterceptLayout(context);
        interceptLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imageView = new ImageView(context);
        // getIdentifier returns 0 when no drawable named user exists in that package.
        int resId = context.getResources().getIdentifier("user", "drawable", AppUtils.getPackageName());
        imageView.setImageResource(resId);

        interceptLayout.addView(imageView);

        // Clicks on the image are forwarded to whatever listener is set at that moment.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onClick(v);
            }
        });

        return interceptLayout;
    }

    /**
     * 添加点击事件重写使用
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 添加到窗口
     */
    private void addToWindow(View holderView, int width, int height) {
        // 创建时需要添加子布局
        layoutParams = new WindowManager.LayoutParams();
        // Not focusable, so key input keeps going to the window below; FLAG_LAYOUT_NO_LIMITS lets
        // the window sit partly off screen, which the half-width tucks depend on.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;// 不能获得按键输入焦点
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;// 扩展到布局外面
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        // With RIGHT|TOP gravity, x counts leftward from the right edge, so the view starts 50 px
        // in from the right and 100 px plus the status bar height down from the top.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.x = 50;
        layoutParams.y = 100 + getStatusBarHeight();
        layoutParams.format = PixelFormat.RGBA_8888;

        // The window is added invisible and stays so until a caller uses setVisibility, though the
        // timer still moves it.
        view.setVisibility(View.INVISIBLE);// 仅初始化时隐藏

        windowManager.addView(this.view, layoutParams);

        scheduleHide();
    }

    /**
     * 定时器
     */
    private void scheduleHide() {
        // x = -width/2 pushes half the view past the edge its gravity measures from: the right
        // edge under the initial RIGHT|TOP, the left one once a drag has set TOP|LEFT; e.g. width
        // 120 gives x = -60.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped after remove() or while the view is not attached.
                if (view != null && view.getParent() != null && windowManager != null) {
                    layoutParams.x = 0 - view.getWidth() / 2;// 向左偏移1半宽度
                    view.setAlpha(0.3f);// 设置透明度
                    windowManager.updateViewLayout(view, layoutParams);
                }
            }
        }, 2000);// 2s后隐藏到边界
    }

    /**
     * Runs one second after a release, when ACTION_UP has already set LEFT gravity and placed the
     * view flush against a side, and tucks half of it past that side at 30% opacity.
     */
    private void snapToEdge(int targetX) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null && view.getParent() != null && windowManager != null) {
                    // rawX still holds the release point; e.g. targetX 1080 and rawX 700 ≥ 540
                    // give x = 1080 - 60 = 1020 for a 120 px view, half past the right edge.
                    if (rawX >= targetX / 2) {
                        // 靠近右边，向右偏移1半宽度
                        layoutParams.x = targetX - view.getWidth() / 2;
                    } else {
                        layoutParams.x = 0 - view.getWidth() / 2;// 向左偏移1半宽度
                    }
                    view.setAlpha(0.3f);// 设置透明度
                    windowManager.updateViewLayout(view, layoutParams);
                }
            }
        }, 1000);// 1s后隐藏到边界
    }

    /**
     * 更新位置
     */
    private void updatePosition() {
        // Subtracting the press offset keeps the finger over the same point of the view, and
        // TOP|LEFT makes x and y absolute from the top-left corner; e.g. rawX 500 with offset 30
        // gives x = 470.
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;// 左上对齐
        if (view != null && view.getParent() != null && windowManager != null) {
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    /**
     * 设置view显示隐藏
     *
     * @param visibility
     */
    public void setVisibility(int visibility) {
        // Does nothing after remove().
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 移除view相关
     */
    public void remove() {
        // removeViewImmediate detaches at once; nulling view and windowManager turns later timer
        // runs, updates and setVisibility calls into no-ops.
        if (view != null && view.getParent() != null && windowManager != null) {
            windowManager.removeViewImmediate(view);
            view = null;
        }
        if (layoutParams != null) {
            layoutParams.x = 0;
            layoutParams.y = 0;
        }
        if (windowManager != null) {
            windowManager = null;
        }
    }

    /**
     * 当前view的触摸监听事件处理类
     */
    public class DragListener implements View.OnTouchListener {
        /**
         * Records the raw screen point on every event and restores full opacity, undoing a tuck's
         * 30% alpha; returning false lets the event go on to the view's own touch handling.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 获得当前点击坐标
            rawX = event.getRawX();
            rawY = event.getRawY();
            view.setAlpha(1f);// 恢复透明度

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch cancels the tuck to the edge that an earlier release or the
                    // start scheduled.
                    handler.removeCallbacksAndMessages(null);
                    // touchOffset表示在当前view的坐标
                    touchOffsetX = event.getX();
                    // getX and getY are relative to the view, so this is where inside it the
                    // finger landed, with topInset added to the y part.
                    touchOffsetY = event.getY() + topInset;
                    break;

                case MotionEvent.ACTION_UP:
                    // Snaps at once to the side holding the release point; e.g. on a 1080 px
                    // screen rawX 300 < 540 gives x = 0, and rawX 700 gives 1080 minus the view
                    // width.
                    final int targetX = screenWidth;
                    if (view != null && view.getParent() != null && windowManager != null) {
                        if (rawX >= screenWidth / 2) {
                            // 靠近右边，向右偏移
                            layoutParams.x = screenWidth - view.getWidth();
                        } else {
                            layoutParams.x = 0;// 向左偏移
                        }
                        // y follows the finger and is clamped to [0, screenHeight - view height];
                        // e.g. rawY 2000, offset 40, view 120 px and screen 1920 give 1960,
                        // clamped to 1800.
                        layoutParams.y = (int) (rawY - touchOffsetY);
                        if (layoutParams.y <= 0) {
                            layoutParams.y = 0;
                        } else if (layoutParams.y > screenHeight - view.getHeight()) {
                            layoutParams.y = screenHeight - view.getHeight();
                        }
                        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;// 左上对齐
                        windowManager.updateViewLayout(view, layoutParams);
                    }
                    // Queues the half-width tuck for one second later; it reads rawX when it runs.
                    snapToEdge(targetX);

                    // 吸附到左右
                    final EdgeAnimator anim = new EdgeAnimator();
                    final int startX = layoutParams.x;
                    final int startY = layoutParams.y;
                    int endX = startX;
                    int endY = startY;

                    // 吸附至四边
                    boolean flagEdge = false;//是否吸附至边界

                    if (layoutParams.x + layoutParams.width < minX) {
                        // 超出最小x坐标
                        endX = minX - layoutParams.width;
                        flagEdge = true;
                    }
                    if (layoutParams.x > maxX) {
                        // 超出最大x坐标
                        endX = maxX;
                        flagEdge = true;
                    }
                    if (layoutParams.y + layoutParams.height < minY) {
                        // 超出最小y坐标
                        endY = minY - layoutParams.height;
                        flagEdge = true;
                    }
                    if (layoutParams.y > maxY) {
                        // 超出最大y坐标
                        endY = maxY;
                    }

                    // 重置触摸屏幕偏移量
                    touchOffsetX = 0;
                    touchOffsetY = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The offsets are 0 only before any press or after an up or cancel, so 0,0
                    // means this listener missed the press, e.g. when the child image took
                    // ACTION_DOWN before the layout intercepted; the first move then records the
                    // offset.
                    if (touchOffsetX == 0 && touchOffsetY == 0) {
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY() + topInset;
                    }

                    // Compares the view-relative offset with the raw screen coordinate and moves
                    // the window only when either axis differs by more than 50 px.
                    if (Math.abs(touchOffsetY - rawY) > 50 || Math.abs(touchOffsetX - rawX) > 50) {
                        updatePosition();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // 重置触摸屏幕偏移量
                    touchOffsetX = 0;
                    touchOffsetY = 0;
                    break;
            }
            return false;
        }
    }

    /**
     * Animator listener: start and end toggle the shared animating flag, and each update copies
     * the Position target into layoutParams and lays out the window again.
     */
    public class EdgeAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        ObjectAnimator animator;
        private Position position;
        // 缓出插值器
        private Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                // Power.easeOut
                return ((v = v - 1) * v * v + 1);
            }
        };

        private class Position {
            /**
             * 目标位置
             */
            private float x;
            private float y;

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animator = null;
            position = null;
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Stops here once remove() has nulled the window manager.
            if (windowManager == null || layoutParams == null)
                return;
            layoutParams.x = (int) position.getX();
            layoutParams.y = (int) position.getY();

            if (view != null && view.getParent() != null && windowManager != null) {
                windowManager.updateViewLayout(view, layoutParams);// 每次界面刷新使用
            }
        }
    }

    /**
     * 获取状态栏的高度
     */
    private int getStatusBarHeight() {
        // Without a context the height is 0.
        if (context == null) {
            return 0;
        }
        // Reads the internal status_bar_height dimension id by reflection and turns it into pixels
        // with the app's resources; any failure is printed and leaves 0, and since 0 also means
        // uncached, the lookup runs again on the next call.
        if (statusBarHeightCache == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeightCache = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return statusBarHeightCache;
    }
}
