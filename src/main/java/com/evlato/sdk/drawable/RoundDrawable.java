/*
 * ShapeDrawable filled with one colour and shaped by CornerShapeFactory, with either one radius
 * for all four corners or a separate pixel radius for each.
 */
package com.evlato.sdk.drawable;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class RoundDrawable extends ShapeDrawable {
    public RoundDrawable(int backgroundColor, final int radius) {
        // One radius is copied to all four corners; e.g. 30 rounds every corner by 30 px.
        this(backgroundColor, radius, radius, radius, radius);
    }

    //左上,右上,右下,左下
    public RoundDrawable(int backgroundColor, int leftTop, int rightTop, int rightBottom, int leftBottom) {
        getPaint().setColor(backgroundColor);
        RoundRectShape rectShape = CornerShapeFactory.createShape(leftTop, rightTop, rightBottom, leftBottom);
        setShape(rectShape);
    }
}
