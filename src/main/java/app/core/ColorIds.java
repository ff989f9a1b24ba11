/*
 * Holds the icon background colour resource id in a static field.
 */
package app.core;

import com.motorola.appforecast.R;

public abstract class ColorIds {
    public static int iconBackground = R.color.icon_background;
}
