/*
 * Gives typed access to the views of the LayoutResIds.item layout. Both inflate overloads inflate
 * that layout, optionally add it to a parent, and pass the root to bind. bind looks up five
 * required children by id and builds the binding only when all five are found. Otherwise it throws
 * a NullPointerException that names the first missing id. After construction, a binding only holds
 * its final references.
 */
package app.ui.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.settingslib.widget.settingsspinner.SettingsSpinner;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;
import res.LayoutResIds;
import res.ViewIds;

public final class ItemBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final FloatingActionButton fab;

    @NonNull
    public final SettingsSpinner spinner;

    @NonNull
    public final RelativeLayout container;

    /**
     * The constructor is private, so instances come only from bind after every lookup has
     * succeeded. The parameter order (checkBox before fab) differs from bind's lookup order, so
     * match arguments by name when editing.
     */
    private ItemBinding(@NonNull final RelativeLayout rootView, @NonNull final RecyclerView recyclerView,
                        @NonNull final CheckBox checkBox, @NonNull final FloatingActionButton fab, @NonNull final SettingsSpinner spinner
            , @NonNull final RelativeLayout container) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.checkBox = checkBox;
        this.fab = fab;
        this.spinner = spinner;
        this.container = container;
    }

    @NonNull
    public RelativeLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    public static ItemBinding inflate(@NonNull final LayoutInflater inflater) {
        // Passes a null parent and no attachment, so the inflated root gets no layout params from
        // a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent,
                                      final boolean attachToParent) {
        // attachToRoot stays false, so the parent only supplies layout params. Attaching happens
        // separately below and needs a non-null parent whenever attachToParent is true; otherwise
        // addView throws NullPointerException.
        final View root = inflater.inflate(LayoutResIds.item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBinding bind(@NonNull final View rootView) {
        // Lookups run in a fixed order: recyclerView, spinner, fab, container, itemCheckBox. When
        // several views are missing, the exception reports the earliest one in that order.
        final int id = ViewIds.recyclerView;

        final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);

        if (recyclerView == null) {
            final String missingId;
            // getResourceName turns the numeric id into its resource name for the message, and it
            // throws Resources.NotFoundException for an unknown id.
            missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        } else {

            final int id2 = ViewIds.spinner;
            final SettingsSpinner spinner = ViewBindings.findChildViewById(rootView, id2);
            if (spinner == null) {
                final String missingId;
                missingId = rootView.getResources().getResourceName(id2);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            } else {

                final int id3 = ViewIds.fab;
                final FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id3);

                if (fab == null) {

                    final String missingId;
                    missingId = rootView.getResources().getResourceName(id3);
                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                }

                final int id4 = ViewIds.container;
                final RelativeLayout container = ViewBindings.findChildViewById(rootView, id4);

                if (container == null) {

                    final String missingId;
                    missingId = rootView.getResources().getResourceName(id4);
                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                }

                final int id5 = ViewIds.itemCheckBox;
                final CheckBox checkBox = ViewBindings.findChildViewById(rootView, id5);

                if (checkBox == null) {

                    final String missingId;
                    missingId = rootView.getResources().getResourceName(id5);
                    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                }

                // The cast runs only after all five lookups succeed. A missing child is therefore
                // reported before a root that isn't a RelativeLayout fails with
                // ClassCastException.
                return new ItemBinding((RelativeLayout) rootView, recyclerView, checkBox, fab, spinner, container);
            }

        }
    }


}
