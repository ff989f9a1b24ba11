/*
 * Wraps the buttons layout. inflate loads layoutButtons, then bind looks up three Buttons, a
 * header TextView and three Spaces under the root and hands them to the private constructor. bind
 * checks the views in a fixed order and stops at the first one absent, throwing a
 * NullPointerException that names its resource. Callers reach the views through the public final
 * fields, which are set once and are non-null whenever construction succeeds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBindings;

@SuppressWarnings("unused")
public final class ButtonBarBinding {

    /**
     * Root view of the inflated layout. bind casts rootView to LinearLayout, so a layout whose
     * root has another type fails with ClassCastException.
     */
    @NonNull
    private final LinearLayout barRoot;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final Button tertiaryButton;

    /**
     * Filled from the view at textHeader.
     */
    @NonNull
    public final TextView barText;

    @NonNull
    public final Space spaceLeft;

    @NonNull
    public final Space spaceCenter;

    @NonNull
    public final Space spaceRight;

    private ButtonBarBinding(
            @NonNull LinearLayout barRoot,
            @NonNull Button primaryButton,
            @NonNull Button secondaryButton,
            @NonNull Button tertiaryButton,
            @NonNull TextView barText,
            @NonNull Space spaceLeft,
            @NonNull Space spaceCenter,
            @NonNull Space spaceRight
    ) {
        this.barRoot = barRoot;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.barText = barText;
        this.spaceLeft = spaceLeft;
        this.spaceCenter = spaceCenter;
        this.spaceRight = spaceRight;
    }

    @NonNull
    public static ButtonBarBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so inflate returns the inflated root rather than parent, which
        // is what bind needs; parent, when given, still supplies layout params.
        final View root = inflater.inflate(LayoutIds.layoutButtons, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonBarBinding bind(@NonNull View rootView) {
        // requiredViewId holds the id reported when a lookup fails
        int requiredViewId;
        // Each lookup assigns requiredViewId inside the call, so when a check fails the variable
        // already names that view. For example, if spaceCenter is missing after spaceLeft passed,
        // the message names spaceCenter.
        final Button primaryButton =
                ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.buttonPrimary);
        if (primaryButton != null) {
            final Button secondaryButton =
                    ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.buttonSecondary);
            if (secondaryButton != null) {
                final Button tertiaryButton =
                        ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.buttonTertiary);
                if (tertiaryButton != null) {
                    final TextView barText =
                            ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.textHeader);
                    if (barText != null) {
                        final Space spaceLeft =
                                ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.spaceLeft);
                        if (spaceLeft != null) {
                            final Space spaceCenter =
                                    ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.spaceCenter);
                            if (spaceCenter != null) {
                                final Space spaceRight =
                                        ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.spaceRight);
                                if (spaceRight != null) {
                                    // Reached only when all seven lookups returned non-null.
                                    return new ButtonBarBinding(
                                            (LinearLayout) rootView,
                                            primaryButton,
                                            secondaryButton,
                                            tertiaryButton,
                                            barText,
                                            spaceLeft,
                                            spaceCenter,
                                            spaceRight);
                                }
                            }
                        }
                    }
                } else {
                    // The failure branches for the three buttons set the id to the view just
                    // checked. The checks from textHeader onward rely on the value set during
                    // their own lookup.
                    requiredViewId = ViewIds.buttonTertiary;
                }
            } else {
                requiredViewId = ViewIds.buttonSecondary;
            }
        } else {
            requiredViewId = ViewIds.buttonPrimary;
        }

        // getResourceName turns the numeric id into its package:type/entry name for the message.
        final String missingId = rootView.getResources().getResourceName(requiredViewId);
        // Thrown instead of returning null, so callers never receive a partly bound object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
