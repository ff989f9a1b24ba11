/*
 * Binds layoutBanner into a LinearLayout root holding a FrameLayout content slot at
 * layoutContainer and a ViewTopBanner at topBanner. inflate loads the layout and passes it to
 * bind. bind checks the container before the banner and throws a NullPointerException naming
 * whichever is absent first.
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

import com.motorola.appforecast.ui.widget.ViewTopBanner;

@SuppressWarnings("unused")
public final class LayoutFrameBinding {

    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Looked up at layoutContainer, the same id SwitchBarBinding uses for its own FrameLayout.
     */
    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final ViewTopBanner bannerView;

    private LayoutFrameBinding(
            @NonNull LinearLayout rootLayout,
            @NonNull FrameLayout frameContainer,
            @NonNull ViewTopBanner bannerView
    ) {
        this.rootLayout = rootLayout;
        this.frameContainer = frameContainer;
        this.bannerView = bannerView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static LayoutFrameBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for no parent and no attaching, so the root gets no parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutFrameBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Although the class is named for a frame, it inflates layoutBanner; layoutFrame is the
        // layout FrameListBinding loads.
        final View root = inflater.inflate(LayoutIds.layoutBanner, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutFrameBinding bind(@NonNull View rootView) {
        // requiredViewId holds the id reported when a lookup fails
        int requiredViewId;
        final FrameLayout frameLayout =
                ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.layoutContainer);
        if (frameLayout != null) {
            // If the banner is missing, requiredViewId is left at topBanner from this call.
            final ViewTopBanner topBanner =
                    ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.topBanner);
            if (topBanner != null) {
                // The root cast requires layoutBanner's top element to be a LinearLayout.
                return new LayoutFrameBinding(
                        (LinearLayout) rootView, frameLayout, topBanner);
            }
        } else {
            requiredViewId = ViewIds.layoutContainer;
        }

        final String missingId = rootView.getResources().getResourceName(requiredViewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
