/*
 * ShapeDrawable filled with one colour whose top two corners are rounded while the bottom two stay
 * square.
 */
package com.evlato.sdk.drawable;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class TopRoundDrawable extends ShapeDrawable {
    public TopRoundDrawable(int backgroundColor, final int radius) {
        this(backgroundColor, radius, radius, radius, radius);
    }

    //左上,右上,右下,左下（仅使用上方两个角）
    public TopRoundDrawable(int backgroundColor, int leftTop, int rightTop, int rightBottom, int leftBottom) {
        getPaint().setColor(backgroundColor);
        // The bottom radii are passed as 0 whatever the arguments, so even the single-radius
        // constructor rounds only the top; e.g. radius 20 gives {20,20,20,20,0,0,0,0}.
        RoundRectShape rectShape = CornerShapeFactory.createShape(leftTop, rightTop, 0, 0);
        setShape(rectShape);
    }
}
