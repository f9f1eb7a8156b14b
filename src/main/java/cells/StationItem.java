/*
 * Shows one Station as a list row with its logo and name; onBindViewHolder reads the cell's item
 * each time the row is bound, and ViewHolder keeps the two views it found once per inflated view.
 */
package cells;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavan.radyo7.R;
import com.beldavan.radyo7.model.Station;
import com.bumptech.glide.Glide;
import com.jaychang.srv.SimpleCell;
import com.jaychang.srv.SimpleViewHolder;

/**
 * A station of HomeActivity's list: its logo and name.
 */
public class StationItem extends SimpleCell<Station, StationItem.ViewHolder> {

    public StationItem(Station station) {
        super(station);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.station_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent, View cellView) {
        return new ViewHolder(cellView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, Context context, Object payload) {
        holder.name.setText(getItem().name);
        // Glide fetches the logo off the main thread and, because the same ImageView is targeted,
        // replaces any earlier request for it, so a recycled row does not end up with another
        // station's logo.
        Glide.with(context).load(getItem().logo).into(holder.logo);
    }

    static class ViewHolder extends SimpleViewHolder {
        final ImageView logo;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.logo);
            name = itemView.findViewById(R.id.name);
        }
    }
}
