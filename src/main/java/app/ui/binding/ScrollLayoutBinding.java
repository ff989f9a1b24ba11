/*
 * Inflates layoutScroll, a ScrollView wrapping one TextView at scrollContent, and exposes that
 * TextView. Because only one view is required, bind needs no running id: it checks that view
 * directly and throws a NullPointerException naming scrollContent when it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBindings;

@SuppressWarnings("unused")
public final class ScrollLayoutBinding {

    @NonNull
    private final ScrollView scrollRoot;

    @NonNull
    public final TextView scrollText;

    private ScrollLayoutBinding(
            @NonNull ScrollView scrollRoot,
            @NonNull TextView scrollText
    ) {
        this.scrollRoot = scrollRoot;
        this.scrollText = scrollText;
    }

    @NonNull
    public ScrollView getRoot() {
        return scrollRoot;
    }

    @NonNull
    public static ScrollLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from one and is never attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollLayoutBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached so bind receives the ScrollView itself rather than parent.
        final View root = inflater.inflate(LayoutIds.layoutScroll, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollLayoutBinding bind(@NonNull View rootView) {
        final TextView scrollText = ViewBindings.findChildViewById(rootView, ViewIds.scrollContent);
        if (scrollText == null) {
            final String missingId = rootView.getResources().getResourceName(ViewIds.scrollContent);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast requires layoutScroll's root to be a ScrollView.
        return new ScrollLayoutBinding((ScrollView) rootView, scrollText);
    }
}
