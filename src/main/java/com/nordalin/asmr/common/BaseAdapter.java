package com.nordalin.asmr.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for the list adapters: clicks on views given this adapter as listener arrive at
 * onViewClick. The payload variant of onBindViewHolder is left to RecyclerView, which hands it on
 * to the two-argument one.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    protected Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    /**
     * 处理 View 点击事件
     */
    public abstract void onViewClick(View v);
}
