/*
 * Binds the layoutFrame layout, whose FrameLayout root holds a RecyclerView at recyclerList and a
 * TextView at textSummary. inflate loads the layout and defers to bind. bind checks the
 * RecyclerView first and the text second, and throws a NullPointerException naming the first one
 * absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBindings;

@SuppressWarnings("unused")
public final class FrameListBinding {

    @NonNull
    private final FrameLayout frameRoot;

    @NonNull
    public final RecyclerView frameList;

    @NonNull
    public final TextView frameText;

    private FrameListBinding(
            @NonNull FrameLayout frameRoot,
            @NonNull RecyclerView frameList,
            @NonNull TextView frameText
    ) {
        this.frameRoot = frameRoot;
        this.frameList = frameList;
        this.frameText = frameText;
    }

    @NonNull
    public FrameLayout getRoot() {
        return frameRoot;
    }

    @NonNull
    public static FrameListBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and never attaches, so the root gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrameListBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Parent is given here for layout params only; attaching is done by hand below so bind
        // receives the frame root.
        final View root = inflater.inflate(LayoutIds.layoutFrame, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameListBinding bind(@NonNull View rootView) {
        // requiredViewId holds the id reported when a lookup fails
        int requiredViewId;
        final RecyclerView recyclerView =
                ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.recyclerList);
        if (recyclerView != null) {
            final TextView textView =
                    ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.textSummary);
            // If textSummary is missing, requiredViewId still holds the value assigned in its
            // lookup, so the message names it.
            if (textView != null) {
                // The cast to FrameLayout fails with ClassCastException when the layout's root is
                // another type.
                return new FrameListBinding((FrameLayout) rootView, recyclerView, textView);
            }
        } else {
            requiredViewId = ViewIds.recyclerList;
        }

        final String missingId = rootView.getResources().getResourceName(requiredViewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
