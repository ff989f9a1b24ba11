/*
 * Extends the material collapsing toolbar so that, while sitting directly inside an AppBarLayout,
 * it watches the scroll offset and reacts when the toolbar becomes fully collapsed or leaves that
 * state. The listener is added on attach and removed on detach. At each crossing it swaps the
 * toolbar's background, flips the collapsed flag and runs the callback set through setOnCollapse
 * or setOnExpand.
 */
package com.motorola.settingslib.collapsingtoolbar;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewParent;
import android.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import toolbarres.ToolbarDrawables;
import toolbarres.ToolbarIds;

public class MotoCollapsingToolbarLayout extends CollapsingToolbarLayout {
    /**
     * Logging is on for every build type other than user.
     */
    private static final boolean DEBUG = !"user".equals(Build.TYPE);
    private Runnable collapseCallback;
    /**
     * Last reported state, so the background and callbacks change only when the threshold is
     * crossed, not on every offset event.
     */
    private boolean collapsed = false;
    private Runnable expandCallback;
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    /**
     * Chooses between two collapsed backgrounds; false selects the default one.
     */
    private boolean useAlternateBackground = false;

    public MotoCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // The listener is registered only when the direct parent is an AppBarLayout. The null
        // check stops repeated attaches from adding a second listener; detaching clears it.
        if ((parent instanceof AppBarLayout) && this.offsetListener == null) {
            this.offsetListener = new OffsetListener();
            ((AppBarLayout) parent).addOnOffsetChangedListener(this.offsetListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewParent parent = getParent();
        // If the parent is no longer an AppBarLayout here, the listener is neither removed nor
        // cleared.
        if ((parent instanceof AppBarLayout) && this.offsetListener != null) {
            ((AppBarLayout) parent).removeOnOffsetChangedListener(this.offsetListener);
            this.offsetListener = null;
        }
    }

    /**
     * Runs when the toolbar reaches full collapse; null means no action. A replacement applies
     * from the next crossing.
     */
    public void setOnCollapse(Runnable collapseRunnable) {
        this.collapseCallback = collapseRunnable;
    }

    /**
     * Runs when the toolbar leaves full collapse; null means no action.
     */
    public void setOnExpand(Runnable expandRunnable) {
        this.expandCallback = expandRunnable;
    }

    private class OffsetListener implements AppBarLayout.OnOffsetChangedListener {
        private OffsetListener() {
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Looked up by id inside this layout on every offset event.
            Toolbar toolbar = MotoCollapsingToolbarLayout.this.findViewById(ToolbarIds.toolbar);
            // AppBarLayout offsets run from 0 down to minus the scroll range. With a range of 300,
            // -300 counts as collapsed and -299 as expanded.
            if (Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange() && MotoCollapsingToolbarLayout.this.collapsed) {
                // A null background removes the collapsed drawable.
                toolbar.setBackground(null);
                MotoCollapsingToolbarLayout.this.collapsed = false;
                if (MotoCollapsingToolbarLayout.DEBUG) {
                    Log.d("MotoCollapsingToolbarLayout", "Toolbar expanded");
                }
                if (MotoCollapsingToolbarLayout.this.expandCallback != null) {
                    MotoCollapsingToolbarLayout.this.expandCallback.run();
                }
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() && !MotoCollapsingToolbarLayout.this.collapsed) {
                // The drawable is loaded again from resources at each collapse crossing.
                toolbar.setBackground(appBarLayout.getContext().getDrawable(MotoCollapsingToolbarLayout.this.useAlternateBackground ? ToolbarDrawables.collapsedBackgroundAlt : ToolbarDrawables.collapsedBackground));
                MotoCollapsingToolbarLayout.this.collapsed = true;
                if (MotoCollapsingToolbarLayout.DEBUG) {
                    Log.d("MotoCollapsingToolbarLayout", "Toolbar collapsed");
                }
                if (MotoCollapsingToolbarLayout.this.collapseCallback != null) {
                    MotoCollapsingToolbarLayout.this.collapseCallback.run();
                }
            }
        }
    }
}
