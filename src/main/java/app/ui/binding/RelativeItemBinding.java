/*
 * Inflates layoutRelative and binds its two views so callers can reach them through public fields.
 * inflate creates the view detached, adds it to parent only when asked, and passes the new root to
 * bind. bind looks up divider, then textTitle, and builds the binding, or throws a
 * NullPointerException naming the first absent view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for layoutRelative: a RelativeLayout root, a view at divider and a TextView at
 * textTitle.
 */
@SuppressWarnings("unused")
public final class RelativeItemBinding {

    /**
     * Kept private and exposed through getRoot.
     */
    @NonNull
    private final RelativeLayout itemRoot;

    @NonNull
    public final View itemDivider;

    @NonNull
    public final TextView itemText;

    private RelativeItemBinding(
            @NonNull RelativeLayout itemRoot,
            @NonNull View itemDivider,
            @NonNull TextView itemText
    ) {
        this.itemRoot = itemRoot;
        this.itemDivider = itemDivider;
        this.itemText = itemText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return itemRoot;
    }

    @NonNull
    public static RelativeItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): no layout params from a parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RelativeItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so inflate returns the item root that bind needs; true would
        // return parent instead.
        final View root = inflater.inflate(LayoutIds.layoutRelative, parent, false);
        if (attachToParent) {
            // parent must not be null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RelativeItemBinding bind(@NonNull View rootView) {
        // requiredViewId holds the id reported when a lookup fails
        int requiredViewId;
        // Typed as View, so any view found under divider is accepted without a narrower type
        // check.
        final View itemDivider =
                ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.divider);
        if (itemDivider != null) {
            final TextView itemText =
                    ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.textTitle);
            // If textTitle is missing, requiredViewId keeps textTitle from the lookup above.
            if (itemText != null) {
                // Fails with ClassCastException if layoutRelative's root is not a RelativeLayout.
                return new RelativeItemBinding((RelativeLayout) rootView, itemDivider, itemText);
            }
        } else {
            requiredViewId = ViewIds.divider;
        }

        final String missingId = rootView.getResources().getResourceName(requiredViewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
