/*
 * Binds the three required children of LayoutResIds.row (a check box, an icon and a title) to
 * typed final fields on a LinearLayout root. inflate inflates the layout unattached, optionally
 * adds it to the parent, then calls bind. bind looks up each child by id in that order and throws
 * a NullPointerException naming the first one absent.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import res.LayoutResIds;
import res.ViewIds;

public final class RowBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    private RowBinding(@NonNull final LinearLayout rootView, @NonNull final CheckBox checkBox, @NonNull final ImageView icon,
                       @NonNull final TextView title) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.icon = icon;
        this.title = title;
    }

    @NonNull
    public LinearLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    public static RowBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent,
                              final boolean attachToParent) {
        // Inflating against parent without attaching lets the parent supply layout params. If
        // attachToParent is true and parent is null, addView throws NullPointerException.
        final View root = inflater.inflate(LayoutResIds.row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowBinding bind(@NonNull final View rootView) {
        final int id = ViewIds.rowCheckBox;

        final CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);

        if (checkBox == null) {
            final String missingId;
            // The message uses getResourceName to show the id's resource name; that call throws
            // Resources.NotFoundException for an unknown id.
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        } else {

            final int id2 = ViewIds.icon;
            final ImageView icon = ViewBindings.findChildViewById(rootView, id2);
            if (icon == null) {
                final String missingId;
                missingId = rootView.getResources().getResourceName(id2);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            } else {

                final int id3 = ViewIds.title;
                final TextView title = ViewBindings.findChildViewById(rootView, id3);

                if (title == null) {

                    final String missingId;
                    missingId = rootView.getResources().getResourceName(id3);
                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                }

                // The LinearLayout cast runs after all three lookups, so a missing child is
                // reported before a wrong root type could throw ClassCastException.
                return new RowBinding((LinearLayout) rootView, checkBox, icon, title);
            }

        }
    }


}
