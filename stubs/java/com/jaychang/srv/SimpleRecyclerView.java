/*
 * Lists cells in a vertical RecyclerView only; the attributes reach RecyclerView alone, whereas
 * the library also reads its own, such as its layout mode.
 */
package com.jaychang.srv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for SimpleRecyclerView (library not served): a vertical RecyclerView of SimpleCells.
 * A tap on a cell calls its click listener with the cell's item.
 */
public class SimpleRecyclerView extends RecyclerView {

    private final List<SimpleCell> cells = new ArrayList<>();
    private final Map<Integer, SimpleCell> cellsByLayout = new HashMap<>();
    private final Adapter<SimpleViewHolder> adapter = new Adapter<SimpleViewHolder>() {
        @Override
        public int getItemViewType(int position) {
            SimpleCell cell = cells.get(position);
            cellsByLayout.put(cell.getLayoutRes(), cell);
            return cell.getLayoutRes();
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int layoutRes) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            return cellsByLayout.get(layoutRes).onCreateViewHolder(parent, view);
        }

        @Override
        public void onBindViewHolder(SimpleViewHolder holder, int position) {
            onBindViewHolder(holder, position, new ArrayList<>());
        }

        @Override
        public void onBindViewHolder(SimpleViewHolder holder, int position, List<Object> payloads) {
            SimpleCell cell = cells.get(position);
            holder.itemView.setOnClickListener(view -> {
                if (cell.getOnCellClickListener() != null) {
                    cell.getOnCellClickListener().onCellClicked(cell.getItem());
                }
            });
            cell.onBindViewHolder(holder, position, getContext(), payloads.isEmpty() ? null : payloads.get(0));
        }

        @Override
        public int getItemCount() {
            return cells.size();
        }
    };

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    public void addCell(SimpleCell cell) {
        cells.add(cell);
        adapter.notifyItemInserted(cells.size() - 1);
    }

    public void addCells(List<? extends SimpleCell> newCells) {
        int start = cells.size();
        cells.addAll(newCells);
        adapter.notifyItemRangeInserted(start, newCells.size());
    }

    public void removeAllCells() {
        cells.clear();
        adapter.notifyDataSetChanged();
    }

    /** Rebinds the cells from fromPosition up to, not including, toPosition with the payload. */
    public void updateCells(int fromPosition, int toPosition, Object payload) {
        adapter.notifyItemRangeChanged(fromPosition, toPosition - fromPosition, payload);
    }
}
