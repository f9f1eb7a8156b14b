package com.jaychang.srv;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Stand-in for SimpleRecyclerView's view holder (library not served). */
public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
