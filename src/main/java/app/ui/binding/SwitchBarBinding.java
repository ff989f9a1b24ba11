/*
 * Binds layoutSwitchBar: a LinearLayout root with a FrameLayout at layoutContainer and a
 * settings-library MainSwitchBar at mainSwitch. inflate loads the layout, adds it to parent only
 * on request, and calls bind. bind checks the container and then the switch bar, throwing a
 * NullPointerException that names the first missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBindings;

import com.android.settingslib.widget.MainSwitchBar;

@SuppressWarnings("unused")
public final class SwitchBarBinding {

    @NonNull
    private final LinearLayout switchRoot;

    /**
     * Shares the layoutContainer id with LayoutFrameBinding's container, so two layouts use one id
     * for their FrameLayout slots.
     */
    @NonNull
    public final FrameLayout switchContainer;

    @NonNull
    public final MainSwitchBar mainSwitchBar;

    private SwitchBarBinding(
            @NonNull LinearLayout switchRoot,
            @NonNull FrameLayout switchContainer,
            @NonNull MainSwitchBar mainSwitchBar
    ) {
        this.switchRoot = switchRoot;
        this.switchContainer = switchContainer;
        this.mainSwitchBar = mainSwitchBar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return switchRoot;
    }

    @NonNull
    public static SwitchBarBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching, so the root carries no parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SwitchBarBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached so the returned view is the layout's own root, which bind casts to
        // LinearLayout.
        final View root = inflater.inflate(LayoutIds.layoutSwitchBar, parent, false);
        if (attachToParent) {
            // parent must be non-null on this path.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SwitchBarBinding bind(@NonNull View rootView) {
        // requiredViewId holds the id reported when a lookup fails
        int requiredViewId;
        final FrameLayout frameLayout =
                ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.layoutContainer);
        if (frameLayout != null) {
            final MainSwitchBar mainSwitchBar =
                    ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.mainSwitch);
            // If mainSwitch is absent, requiredViewId already holds mainSwitch from the lookup
            // above.
            if (mainSwitchBar != null) {
                return new SwitchBarBinding(
                        (LinearLayout) rootView, frameLayout, mainSwitchBar);
            }
        } else {
            requiredViewId = ViewIds.layoutContainer;
        }

        // Every path reaching here has set requiredViewId, so the message names the view whose
        // lookup failed.
        final String missingId = rootView.getResources().getResourceName(requiredViewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
