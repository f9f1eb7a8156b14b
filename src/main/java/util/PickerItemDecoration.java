package util;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The channel picker's item decoration; it adds nothing to the items.
 */
public class PickerItemDecoration extends RecyclerView.ItemDecoration {
}
