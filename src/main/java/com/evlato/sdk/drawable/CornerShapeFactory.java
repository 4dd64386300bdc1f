/*
 * Builds a RoundRectShape with its own radius for each corner, both x and y set to that radius, in
 * the order top-left, top-right, bottom-right, bottom-left.
 */
package com.evlato.sdk.drawable;

import android.graphics.drawable.shapes.RoundRectShape;

class CornerShapeFactory {
    // outerRadii: 每个角两个半径(x, y)，从左上角开始顺时针，共8个值
    public static RoundRectShape createShape(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        float[] outerRadii = new float[8];
        // A zero or negative radius leaves both slots at 0, a square corner; e.g. (30, 0, -5, 10)
        // gives {30,30,0,0,0,0,10,10}.
        if (leftTop > 0) {
            outerRadii[0] = leftTop;
            outerRadii[1] = leftTop;
        }
        if (rightTop > 0) {
            outerRadii[2] = rightTop;
            outerRadii[3] = rightTop;
        }
        if (rightBottom > 0) {
            outerRadii[4] = rightBottom;
            outerRadii[5] = rightBottom;
        }
        if (leftBottom > 0) {
            outerRadii[6] = leftBottom;
            outerRadii[7] = leftBottom;
        }

        // Null inset and inner radii give a solid shape with no hole.
        return new RoundRectShape(outerRadii, null, null);
    }
}
