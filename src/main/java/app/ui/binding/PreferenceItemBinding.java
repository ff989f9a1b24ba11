/*
 * Binds a preference row that other code has already inflated; bind is the class's only entry
 * point. Four of its seven views use platform ids from android.R.id (icon, progress, summary and
 * title), and three use app ids from ViewIds. The private constructor runs only once every lookup
 * succeeds, so each public field is non-null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.internal.PreferenceImageView;

import app.resources.ViewIds;
import androidx.viewbinding.ViewBindings;

@SuppressWarnings("unused")
public final class PreferenceItemBinding {

    @NonNull
    private final LinearLayout itemRoot;

    /**
     * Typed as the preference library's PreferenceImageView, so the view at android.R.id.icon must
     * be that class or a subclass.
     */
    @NonNull
    public final PreferenceImageView iconView;

    /**
     * Held as iconContainer but found at layoutBody.
     */
    @NonNull
    public final LinearLayout iconContainer;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Found at statusDot; named badgeIcon here.
     */
    @NonNull
    public final ImageView badgeIcon;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView summaryText;

    @NonNull
    public final TextView titleText;

    private PreferenceItemBinding(
            @NonNull LinearLayout itemRoot,
            @NonNull PreferenceImageView iconView,
            @NonNull LinearLayout iconContainer,
            @NonNull ProgressBar progressBar,
            @NonNull ImageView badgeIcon,
            @NonNull TextView detailText,
            @NonNull TextView summaryText,
            @NonNull TextView titleText
    ) {
        this.itemRoot = itemRoot;
        this.iconView = iconView;
        this.iconContainer = iconContainer;
        this.progressBar = progressBar;
        this.badgeIcon = badgeIcon;
        this.detailText = detailText;
        this.summaryText = summaryText;
        this.titleText = titleText;
    }

    /**
     * Checked in order icon, layoutBody, progress, statusDot, textDetail, summary, title. The
     * first missing view is the one named.
     */
    @NonNull
    public static PreferenceItemBinding bind(@NonNull View rootView) {
        // requiredViewId holds the id reported when a lookup fails
        int requiredViewId;
        // The generic lookup result is cast to the declared type on assignment. A view of the
        // wrong class therefore fails with ClassCastException instead of the missing-view message.
        final PreferenceImageView iconView =
                ViewBindings.findChildViewById(rootView, requiredViewId = android.R.id.icon);
        if (iconView != null) {
            final LinearLayout iconContainer =
                    ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.layoutBody);
            if (iconContainer != null) {
                final ProgressBar progressBar =
                        ViewBindings.findChildViewById(rootView, requiredViewId = android.R.id.progress);
                if (progressBar != null) {
                    final ImageView badgeIcon =
                            ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.statusDot);
                    if (badgeIcon != null) {
                        // The textDetail, summary and title checks have no else branch. A miss
                        // leaves requiredViewId at the id assigned in that lookup; for example, a
                        // missing title yields android.R.id.title in the message.
                        final TextView detailText =
                                ViewBindings.findChildViewById(rootView, requiredViewId = ViewIds.textDetail);
                        if (detailText != null) {
                            final TextView summaryText =
                                    ViewBindings.findChildViewById(rootView, requiredViewId = android.R.id.summary);
                            if (summaryText != null) {
                                final TextView titleText =
                                        ViewBindings.findChildViewById(rootView, requiredViewId = android.R.id.title);
                                if (titleText != null) {
                                    // Root is cast to LinearLayout; a row with another root type
                                    // fails here, after all lookups have succeeded.
                                    return new PreferenceItemBinding(
                                            (LinearLayout) rootView,
                                            iconView,
                                            iconContainer,
                                            progressBar,
                                            badgeIcon,
                                            detailText,
                                            summaryText,
                                            titleText);
                                }
                            }
                        }
                    } else {
                        requiredViewId = ViewIds.statusDot;
                    }
                } else {
                    requiredViewId = android.R.id.progress;
                }
            } else {
                requiredViewId = ViewIds.layoutBody;
            }
        } else {
            requiredViewId = android.R.id.icon;
        }

        // Platform ids resolve through the same Resources, so names such as android:id/title can
        // appear in the message.
        final String missingId = rootView.getResources().getResourceName(requiredViewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
