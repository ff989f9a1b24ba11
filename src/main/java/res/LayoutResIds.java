/*
 * Holds the ids of the focal_item and focal_row layouts in static fields.
 */
package res;

import com.motorola.appforecast.R;

public abstract class LayoutResIds {
    public static int item = R.layout.focal_item;
    public static int row = R.layout.focal_row;
}
