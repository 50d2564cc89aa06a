/*
 * Shows LeanCircle posts in a RecyclerView, one post layout per row, and passes each post to a
 * PostListHolder.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanCircle;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.PostListHolder;

import java.util.List;

public class PostListAdapter extends BaseAdapter {

    private Context mContext;
    private List<LeanCircle> leanCircles;

    public PostListAdapter(Context context, List<LeanCircle> leanCircles) {
        this.mContext = context;
        this.leanCircles = leanCircles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PostListHolder(LayoutInflater.from(mContext).inflate(R.layout.item_post, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to BaseAdapter, so every row gets whatever view type it returns.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // BaseAdapter's binding runs first, before the null check on the list.
        super.onBindViewHolder(holder, position);
        if (leanCircles == null) {
            return;
        }
        // Only PostListHolder rows receive a post, taken from the same index as the row.
        if (holder instanceof PostListHolder) {
            PostListHolder postListHolder = (PostListHolder) holder;
            LeanCircle leanCircle = leanCircles.get(position);
            postListHolder.bindTo(leanCircle);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is created and onBindViewHolder is not called.
        return leanCircles == null ? 0 : leanCircles.size();
    }


    @Override
    public void onViewClick(View v) {
    }
}
