/*
 * Binds layoutSpinner: a LinearLayout root with a RecyclerView at recyclerList and a
 * SettingsSpinner at spinnerSelector. inflate loads and optionally attaches the layout, then bind
 * checks the list before the spinner. It throws a NullPointerException naming the first view it
 * cannot find. FrameListBinding binds the same recyclerList id, so both layouts must define it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBindings;

import com.android.settingslib.widget.settingsspinner.SettingsSpinner;

@SuppressWarnings("unused")
public final class SpinnerLayoutBinding {

    @NonNull
    private final LinearLayout spinnerRoot;

    @NonNull
    public final RecyclerView spinnerList;

    /**
     * A SettingsSpinner from the settings library; the view at spinnerSelector must be that class,
     * or the assignment fails with ClassCastException.
     */
    @NonNull
    public final SettingsSpinner spinnerView;

    private SpinnerLayoutBinding(
            @NonNull LinearLayout spinnerRoot,
            @NonNull RecyclerView spinnerList,
            @NonNull SettingsSpinner spinnerView
    ) {
        this.spinnerRoot = spinnerRoot;
        this.spinnerList = spinnerList;
        this.spinnerView = spinnerView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return spinnerRoot;
    }

    @NonNull
    public static SpinnerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerLayoutBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent only supplies layout params here; attaching happens next, by hand.
        final View root = inflater.inflate(LayoutIds.layoutSpinner, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpinnerLayoutBinding bind(@NonNull View rootView) {
        // requiredViewId holds the id reported when a lookup fails
        int requiredViewId;
        final RecyclerView recyclerView =
                ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.recyclerList);
        if (recyclerView != null) {
            final SettingsSpinner settingsSpinner =
                    ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.spinnerSelector);
            // A missing spinner leaves requiredViewId at spinnerSelector from its lookup.
            if (settingsSpinner != null) {
                // The root cast demands a LinearLayout at the top of layoutSpinner.
                return new SpinnerLayoutBinding(
                        (LinearLayout) rootView, recyclerView, settingsSpinner);
            }
        } else {
            requiredViewId = ViewIds.recyclerList;
        }

        final String missingId = rootView.getResources().getResourceName(requiredViewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
