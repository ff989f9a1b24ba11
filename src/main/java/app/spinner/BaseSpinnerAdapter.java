/*
 * Base for spinner adapters, which sets a shared item layout for the closed spinner and a separate
 * layout for drop-down rows, and keeps an inflater from the caller's context.
 */
package app.spinner;

import resources.SpinnerLayoutIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

public abstract class BaseSpinnerAdapter extends ArrayAdapter {

    private final LayoutInflater inflater;

    final private static int itemLayout = SpinnerLayoutIds.spinnerItem;
    final private static int dropDownLayout = SpinnerLayoutIds.spinnerDropDownItem;

    public BaseSpinnerAdapter (Context context) {
        super(context, itemLayout);
        // Without this call, ArrayAdapter would reuse the item layout for the open drop-down list.
        setDropDownViewResource(dropDownLayout);
        inflater = LayoutInflater.from(context);
    }
}
