package com.motorola.settings.widget;

import app.res.attrs.AttrIdsB;
import app.res.attrs.AttrIdsC;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Button bar that switches from a horizontal row to a vertical stack when its buttons do not fit.
 * The allowStacking attribute defaults to true.
 */
public class MotoButtonBarLayout extends LinearLayout {
    private int lastWidth = -1;
    private boolean stacked;
    private boolean stackingEnabled;

    public MotoButtonBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIdsC.attrs);
        this.stackingEnabled = a.getBoolean(AttrIdsC.attrIndex, true);
        a.recycle();
    }

    private boolean isStacked() {
        return this.stacked;
    }

    /**
     * Once stacked this always returns true, so only the width check in onMeasure can unstack. A
     * button counts as cramped when its measured width is nonzero and no wider than its text.
     */
    private boolean needsStacking() {
        if (isStacked()) {
            return true;
        }
        int childCount = getChildCount();
        int full_size = 0;
        boolean shaped = false;
        for (int i = 0; i <= childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                TextView text = (TextView) child;
                CharSequence textvalues = text.getText();
                if (!TextUtils.isEmpty(textvalues)) {
                    full_size++;
                    float full = text.getPaint().measureText(textvalues.toString());
                    float span = (float) text.getMeasuredWidth();
                    // The text does not fit into the measured width of its button
                    if (span != 0.0f && span <= full) {
                        shaped = true;
                    }
                }
            }
        }
        if (full_size >= childCount) {
            return true;
        }
        return shaped;
    }

    private void setStacked(boolean newStacked) {
        // Unstacking is always allowed, but stacking only when enabled. Orientation 1/0 are
        // VERTICAL/HORIZONTAL, and gravity 8388613/80 are END/BOTTOM.
        if (this.stacked != newStacked && (!newStacked || this.stackingEnabled)) {
            this.stacked = newStacked;
            setOrientation(newStacked ? 1 : 0);
            setGravity(newStacked ? 8388613 : 80);
            View v = findViewById(AttrIdsB.spaceLeft);
            if (v != null) {
                // The spacer is GONE when stacked and INVISIBLE in a row, so in a row it still
                // takes up space.
                v.setVisibility(newStacked ? 8 : 4);
            }
            // Reverse the order of the children
            int i = getChildCount() - 2;
            // Each call moves a child to the end. For A,B,C: moving B gives A,C,B, then moving A
            // gives C,B,A.
            while (i >= 0) {
                bringChildToFront(getChildAt(i));
                i--;
            }
        }
    }

    /**
     * Index of the first VISIBLE child at or after startIndex, or -1 if there is none.
     */
    private int findVisibleChild(int startIndex) {
        int childCount = getChildCount();
        for (int i = startIndex; i < childCount; i++) {
            if (getChildAt(i).getVisibility() == 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxMinHeight = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        boolean needsStacking = needsStacking();
        boolean finalCall = false;
        if (needsStacking && !isStacked()) {
            setStacked(true);
        }
        if (this.stackingEnabled) {
            // Only a wider width than last time may unstack, so repeated or shrinking widths
            // cannot make the bar flip back and forth. The row is tried again below and stacks
            // once more if it does not fit.
            if (widthSize > this.lastWidth && isStacked()) {
                setStacked(false);
            }
            this.lastWidth = widthSize;
        }
        int initialWidthMeasureSpec;
        // 1073741824 is EXACTLY.
        if (!isStacked() && MeasureSpec.getMode(widthMeasureSpec) == 1073741824) {
            // Measure with AT_MOST first to find out whether the buttons fit side by side
            initialWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, Integer.MIN_VALUE);
            finalCall = true;
        } else {
            initialWidthMeasureSpec = widthMeasureSpec;
        }
        super.onMeasure(initialWidthMeasureSpec, heightMeasureSpec);
        // 16777216 is MEASURED_STATE_TOO_SMALL, set by the AT_MOST pass when the row overflows.
        // The bar then stacks and is remeasured with the original spec.
        if (this.stackingEnabled && !isStacked() && (getMeasuredWidthAndState() & View.MEASURED_STATE_MASK) == 16777216) {
            setStacked(true);
            finalCall = true;
        }
        if (finalCall) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        int firstVisible = findVisibleChild(0);
        if (firstVisible >= 0) {
            View c = getChildAt(firstVisible);
            LayoutParams c_lp = (LayoutParams) c.getLayoutParams();
            // The minimum height covers the first visible button. When stacked, a peek of the
            // second (its top padding plus 16dp, e.g. 32px at density 2) is added; otherwise the
            // bottom padding is added.
            maxMinHeight = ((((getPaddingTop() + c.getMeasuredHeight()) + c_lp.topMargin) + c_lp.bottomMargin) + 0) + 0;
            int secondVisible;
            if (isStacked()) {
                secondVisible = findVisibleChild(firstVisible + 1);
                if (secondVisible >= 0) {
                    maxMinHeight += (int) (((float) getChildAt(secondVisible).getPaddingTop()) + (getResources().getDisplayMetrics().density * 16.0f));
                }
            } else {
                maxMinHeight += getPaddingBottom();
            }
        }
        // Only set when changed, because setMinimumHeight requests a new layout.
        if (getMinimumHeight() != maxMinHeight) {
            setMinimumHeight(maxMinHeight);
        }
    }
}
