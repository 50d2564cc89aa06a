/*
 * Shows user search results in a RecyclerView and reports row taps to an optional listener set
 * through setUserClickListener. Each bind fills the row from the user at that position. It also
 * installs a click handler that passes the row's position back to the listener.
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
import com.nordalin.asmr.holder.UserSearchResultHolder;

import java.util.List;

public class UserSearchResultAdapter extends BaseAdapter {
    private List<LeanUser> userList;
    private Context context;
    /**
     * Stays null until setUserClickListener is called, and taps made before then are ignored.
     */
    private UserListClickListener clickListener;

    public UserSearchResultAdapter(Context context, List<LeanUser> userList) {
        this.userList = userList;
        this.context = context;
    }

    public void setUserClickListener(UserListClickListener userClickListener) {
        this.clickListener = userClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserSearchResultHolder(LayoutInflater.from(context).inflate(R.layout.item_user_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserSearchResultHolder) {
            UserSearchResultHolder userSearchResultHolder = (UserSearchResultHolder) holder;
            LeanUser leanUser = userList.get(position);
            userSearchResultHolder.bindTo(leanUser);
            // A new click handler replaces the previous one on every bind, so a reused row reports
            // the position it was last bound at.
            userSearchResultHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Only the position is passed, not the LeanUser itself.
                        clickListener.userListClick(position);
                    }
                }
            });
        }
        // BaseAdapter's binding runs after the row has been filled and its click handler set.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }


    @Override
    public void onViewClick(View v) {

    }

    /**
     * Callback for row taps. It receives the adapter position the tapped row was bound at.
     */
    public interface UserListClickListener {
        public void userListClick(int position);
    }
}
