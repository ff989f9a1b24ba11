/*
 * Binds layoutImageRow: a LinearLayout root with two ImageViews, at imageLeading and
 * imageTrailing, and a TextView at textBadge. inflate loads the layout, optionally adds it to
 * parent, then calls bind. bind verifies the three views in that order and throws a
 * NullPointerException naming the first one it cannot find. Its single inflate takes the parent
 * and the attach flag explicitly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBindings;

@SuppressWarnings("unused")
public final class ImageRowBinding {

    @NonNull
    private final LinearLayout rowRoot;

    @NonNull
    public final ImageView leadingImage;

    @NonNull
    public final ImageView trailingImage;

    /**
     * Filled from the view at textBadge.
     */
    @NonNull
    public final TextView rowText;

    private ImageRowBinding(
            @NonNull LinearLayout rowRoot,
            @NonNull ImageView leadingImage,
            @NonNull ImageView trailingImage,
            @NonNull TextView rowText
    ) {
        this.rowRoot = rowRoot;
        this.leadingImage = leadingImage;
        this.trailingImage = trailingImage;
        this.rowText = rowText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rowRoot;
    }

    @NonNull
    public static ImageRowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached so bind receives the row itself; parent, when given, only shapes its
        // layout params.
        final View root = inflater.inflate(LayoutIds.layoutImageRow, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageRowBinding bind(@NonNull View rootView) {
        // requiredViewId holds the id reported when a lookup fails
        int requiredViewId;
        final ImageView leadingImage =
                ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.imageLeading);
        if (leadingImage != null) {
            final ImageView trailingImage =
                    ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.imageTrailing);
            if (trailingImage != null) {
                final TextView rowText =
                        ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.textBadge);
                if (rowText != null) {
                    return new ImageRowBinding(
                            (LinearLayout) rootView, leadingImage, trailingImage, rowText);
                }
            }
        } else {
            requiredViewId = ViewIds.imageLeading;
        }

        // Each path reaching here has set requiredViewId to one of the three ids above, so the
        // message names the view whose lookup failed.
        final String missingId = rootView.getResources().getResourceName(requiredViewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
