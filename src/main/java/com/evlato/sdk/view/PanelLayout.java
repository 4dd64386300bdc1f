/*
 * Base class for vertical panels that start GONE and are always measured to exactly 346 x 200 dp.
 * display() runs the overridable hooks prepare, loadContent, bindViews and startAnimation in that
 * order, then makes the panel visible.
 */
package com.evlato.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evlato.sdk.utils.DensityUtils;

/**
 * 基础父类
 */
public class PanelLayout extends LinearLayout {
    protected Context context;

    public PanelLayout(Context context) {
        this(context, null);
    }

    public PanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; both sizes are forced EXACTLY after dp2px
        // conversion, so children lay out inside that fixed box.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(DensityUtils.dp2px(context, 346.0F), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtils.dp2px(context, 200.0F), MeasureSpec.EXACTLY));
    }

    /**
     * These hooks are empty here; subclasses override the ones they need.
     */
    protected void prepare() {}

    protected void loadContent() {}

    protected void bindViews() {}

    protected void startAnimation() {}

    public void display() {
        prepare();
        loadContent();
        bindViews();
        startAnimation();
        setVisibility(View.VISIBLE);
    }
}
