/*
 * Holds the ids of the plain and alternative collapsed-background drawables as static fields.
 */
package toolbarres;

import com.motorola.appforecast.R;

public abstract class ToolbarDrawables {
    public static int collapsedBackground = R.drawable.collapsed_background;
    public static int collapsedBackgroundAlt = R.drawable.collapsed_background_alt;
}
