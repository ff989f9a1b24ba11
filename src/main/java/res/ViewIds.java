/*
 * Gathers view ids as static fields for looking up the recycler, spinner, fab, container, both
 * check boxes, icon and title views.
 */
package res;

import com.motorola.appforecast.R;

public abstract class ViewIds {
    public static int recyclerView = R.id.recycler_view;
    public static int spinner = R.id.spinner;
    public static int fab = R.id.fab;
    public static int container = R.id.container;
    public static int itemCheckBox = R.id.item_check_box;
    public static int rowCheckBox = R.id.row_check_box;
    public static int icon = R.id.icon;
    public static int title = R.id.title;
}
