/*
 * Maps the toolbar handle to the app's action_bar view id.
 */
package toolbarres;

import com.motorola.appforecast.R;

public abstract class ToolbarIds {
    public static int toolbar = R.id.action_bar;
}
