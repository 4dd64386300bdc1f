/*
 * TextView with a solid background and centred text whose whole drawing, background included, is
 * clipped to a rounded rectangle. draw() paints a white rounded rect into an offscreen layer, then
 * draws the text view into a second layer composited with SRC_IN, so only pixels over that rect
 * remain. The radius is in dp and the bounds come from onLayout.
 */
package com.evlato.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.evlato.sdk.utils.DensityUtils;

public class RoundedTextView extends TextView {
    //圆角
    private float cornerRadius = 27f;
    // 标记裁剪区域
    private final RectF bounds = new RectF();

    private Context context;

    // 创建绘制工具并设置裁剪模式
    private final Paint clipPaint = new Paint();

    // 填充父布局画笔
    private final Paint fillPaint = new Paint();

    public RoundedTextView(Context context) {
        this(context, null);
    }

    public RoundedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // 设置背景色，文字在中间
        setBackgroundColor(Color.parseColor("#FF686B"));
        setGravity(Gravity.CENTER);

        // 创建绘制工具并设置裁剪模式
        clipPaint.setAntiAlias(true);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // 设置填充颜色
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * 设置圆角
     */
    public void setCorner(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 标记裁剪区域
        int width = getWidth();
        int height = getHeight();
        // Refreshed on every layout so the clip follows the current size.
        bounds.set(0, 0, width, height);
    }

    /**
     * 裁剪
     */
    @Override
    public void draw(Canvas canvas) {
        // 在畫布上创建并绘制一个与 TextView 大小相同的图层
        canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG); // ALL_SAVE_FLAG表示所有信息都在这个层中

        // 绘制圆角矩形作为裁剪形状
        canvas.drawRoundRect(
                bounds,
                DensityUtils.dp2px(context, cornerRadius),
                DensityUtils.dp2px(context, cornerRadius),
                fillPaint
        );

        // 再创建一个与 TextView 大小相同的图层，并应用裁剪模式
        canvas.saveLayer(bounds, clipPaint, Canvas.ALL_SAVE_FLAG);
        // Everything the TextView draws, background and text, lands in the SRC_IN layer.
        super.draw(canvas);

        // 绘制完毕，恢复画布状态 (both layers)
        canvas.restore();
        canvas.restore();
    }
}
