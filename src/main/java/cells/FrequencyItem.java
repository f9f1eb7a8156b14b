/*
 * Shows one Frequency as a list row: the cell library inflates frequency_item, ViewHolder finds
 * its four TextViews once per inflated view, and onBindViewHolder fills them from the cell's item
 * each time the row is bound.
 */
package cells;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldavan.radyo7.R;
import com.beldavan.radyo7.model.Frequency;
import com.jaychang.srv.SimpleCell;
import com.jaychang.srv.SimpleViewHolder;

/**
 * A row of the frequencies list: its number on the frequency's colour, city, region and frequency.
 */
public class FrequencyItem extends SimpleCell<Frequency, FrequencyItem.ViewHolder> {

    public FrequencyItem(Frequency frequency) {
        super(frequency);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frequency_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent, View cellView) {
        return new ViewHolder(cellView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, Context context, Object payload) {
        Frequency frequency = getItem();
        // String.valueOf is needed because setText with a bare int would treat it as a string
        // resource id.
        holder.id.setText(String.valueOf(frequency.id));
        // color is applied as a packed ARGB value, not a resource id, so a value with zero alpha
        // gives a transparent background.
        holder.id.setBackgroundColor(frequency.color);
        holder.city.setText(frequency.city);
        holder.region.setText(frequency.region);
        holder.frequency.setText(frequency.frequency);
    }

    static class ViewHolder extends SimpleViewHolder {
        final TextView id;
        final TextView city;
        final TextView region;
        final TextView frequency;

        ViewHolder(View itemView) {
            super(itemView);
            id = itemView.findViewById(R.id.id);
            city = itemView.findViewById(R.id.city);
            region = itemView.findViewById(R.id.region);
            frequency = itemView.findViewById(R.id.frequency);
        }
    }
}
