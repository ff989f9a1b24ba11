/*
 * Lays out a set of buttons as a horizontal row, and turns them into a vertical stack when they do
 * not fit side by side. onMeasure drives the work: it asks needsStacking whether labels are
 * cramped, calls setStacked to switch orientation, gravity, spacer visibility and child order, and
 * then measures through LinearLayout once or twice. The stacked flag and lastWidth persist between
 * measure passes, so a stacked bar goes back to a row only when it is offered more width. Each
 * pass ends by resetting the minimum height from the first one or two visible children.
 */
package com.motorola.settings.widget;

import app.res.attrs.AttrIdsB;
import app.res.attrs.AttrIdsC;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MotoButtonBarLayout extends LinearLayout {
    /**
     * Width from the previous measure pass; -1 makes the first pass count as wider, so an already
     * stacked bar gets one try as a row.
     */
    private int lastWidth = -1;
    /**
     * True while children are laid out vertically in reversed order; it is changed only through
     * setStacked.
     */
    private boolean stacked;
    /**
     * When this is false, setStacked refuses to stack, so the bar stays a row.
     */
    private boolean stackingEnabled;

    public MotoButtonBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIdsC.attrs);
        // The attribute defaults to true when it is not set in XML.
        this.stackingEnabled = a.getBoolean(AttrIdsC.attrIndex, true);
        a.recycle();
    }

    private boolean isStacked() {
        return this.stacked;
    }

    /**
     * Returns true when the bar is already stacked, when the labelled TextView count reaches the
     * child count, or when some button is cramped. For example, a label measuring 120px in a
     * button measured at 120px counts as cramped because the comparison uses <=. A width of 0 is
     * skipped.
     */
    private boolean needsStacking() {
        if (isStacked()) {
            return true;
        }
        int childCount = getChildCount();
        int labelledCount = 0;
        boolean cramped = false;
        for (int i = 0; i <= childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                TextView button = (TextView) child;
                CharSequence label = button.getText();
                if (!TextUtils.isEmpty(label)) {
                    labelledCount++;
                    float labelWidth = button.getPaint().measureText(label.toString());
                    float buttonWidth = button.getMeasuredWidth();
                    // The text does not fit into the measured width of its button
                    if (buttonWidth != 0.0f && buttonWidth <= labelWidth) {
                        cramped = true;
                    }
                }
            }
        }
        if (labelledCount >= childCount) {
            return true;
        }
        return cramped;
    }

    private void setStacked(boolean newStacked) {
        // Unstacking is always allowed, but stacking only when enabled.
        if (this.stacked != newStacked && (!newStacked || this.stackingEnabled)) {
            this.stacked = newStacked;
            setOrientation(newStacked ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            setGravity(newStacked ? Gravity.END : Gravity.BOTTOM);
            // The spacer keeps its space as INVISIBLE in a row, but becomes GONE when stacked so
            // it adds no height.
            View spacer = findViewById(AttrIdsB.spaceLeft);
            if (spacer != null) {
                spacer.setVisibility(newStacked ? View.GONE : View.INVISIBLE);
            }
            // Reverse the order of the children
            int i = getChildCount() - 2;
            // With children A, B, C, i starts at 1: moving B to the end gives A, C, B, and then
            // moving A gives C, B, A.
            while (i >= 0) {
                bringChildToFront(getChildAt(i));
                i--;
            }
        }
    }

    /**
     * Returns the index of the first child at or after startIndex whose visibility is VISIBLE,
     * skipping INVISIBLE and GONE children, or -1 if there is none.
     */
    private int findVisibleChild(int startIndex) {
        int childCount = getChildCount();
        for (int i = startIndex; i < childCount; i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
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
        // Set when the first pass used a substitute AT_MOST spec, or when the bar stacked after
        // it, so that a second pass with the caller's spec follows.
        boolean finalCall = false;
        if (needsStacking && !isStacked()) {
            // setStacked ignores this request when stacking is disabled.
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
        if (!isStacked() && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            // Measure with AT_MOST first to find out whether the buttons fit side by side
            initialWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            finalCall = true;
        } else {
            initialWidthMeasureSpec = widthMeasureSpec;
        }
        super.onMeasure(initialWidthMeasureSpec, heightMeasureSpec);
        // MEASURED_STATE_TOO_SMALL is set by the AT_MOST pass when the row overflows.
        // The bar then stacks and is remeasured with the original spec.
        if (this.stackingEnabled && !isStacked() && (getMeasuredWidthAndState() & View.MEASURED_STATE_MASK) == View.MEASURED_STATE_TOO_SMALL) {
            setStacked(true);
            finalCall = true;
        }
        if (finalCall) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        int firstVisible = findVisibleChild(0);
        if (firstVisible >= 0) {
            View firstChild = getChildAt(firstVisible);
            LayoutParams firstParams = (LayoutParams) firstChild.getLayoutParams();
            // The minimum height starts from the top padding plus the first visible child's height
            // and vertical margins.
            maxMinHeight = getPaddingTop() + firstChild.getMeasuredHeight() + firstParams.topMargin + firstParams.bottomMargin;
            int secondVisible;
            if (isStacked()) {
                secondVisible = findVisibleChild(firstVisible + 1);
                if (secondVisible >= 0) {
                    // Adds the second child's top padding plus 16dp, truncated to int. For
                    // example, padding 8, height 48, no margins, second padding 4 and density 2
                    // give 8+48+(int)(4+32) = 92.
                    maxMinHeight += (int) (getChildAt(secondVisible).getPaddingTop() + (getResources().getDisplayMetrics().density * 16.0f));
                }
            } else {
                // A row has no second line, so only the bottom padding is added.
                maxMinHeight += getPaddingBottom();
            }
        }
        // With no visible child the minimum height drops to 0.
        if (getMinimumHeight() != maxMinHeight) {
            setMinimumHeight(maxMinHeight);
        }
    }
}
