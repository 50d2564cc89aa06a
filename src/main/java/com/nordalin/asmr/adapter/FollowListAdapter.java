/*
 * Lists the users held in a LeanUser list as follow-list rows, one FollowListHolder per user. A
 * null or empty list shows no rows and makes binding a no-op.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.FollowListHolder;

import java.util.List;

/**
 * 我的关注列表
 */
public class FollowListAdapter extends BaseAdapter {

    private Context mContext;
    private List<LeanUser> leanUserList;

    public FollowListAdapter(Context context, List<LeanUser> list) {
        this.mContext = context;
        this.leanUserList = list;
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowListHolder(LayoutInflater.from(mContext).inflate(R.layout.item_follow_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        holder.setIsRecyclable(false);
        // These guards return before any binding, so a row bound while the list is null or empty
        // stays as inflated.
        if (leanUserList == null) {
            return;
        }
        if (leanUserList.size() == 0) {
            return;
        }
        if (holder instanceof FollowListHolder) {
            LeanUser leanUser = leanUserList.get(position);
            FollowListHolder listHolder = (FollowListHolder) holder;
            listHolder.bindTo(leanUser);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return leanUserList == null ? 0 : leanUserList.size();
    }
}
