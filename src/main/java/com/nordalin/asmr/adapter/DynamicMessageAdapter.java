/*
 * Shows the comments of a dynamic post as rows in a RecyclerView, one row per LeanStatusMessage in
 * the list given to the constructor. Each bind fills the row from its message. The payload bind
 * also wires a row click to the ReplyListener set through setReply, which gets the row position,
 * the message text and the user stored on the message. Holders are marked non-recyclable on every
 * bind.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanStatusMessage;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.DynamicCommentHolder;

import java.util.List;

/**
 * 动态页的消息 适配器
 */
public class DynamicMessageAdapter extends BaseAdapter {

    private Context context;
    private List<LeanStatusMessage> leanStatusMessageList;
    /**
     * Optional and set after construction. Clicks are dropped while it is null.
     */
    private ReplyListener replyListener;

    public DynamicMessageAdapter(Context context, List<LeanStatusMessage> list) {
        this.context = context;
        this.leanStatusMessageList = list;
    }

    public void setReply(ReplyListener reply) {
        this.replyListener = reply;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DynamicCommentHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_dynamic_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        //设置不能回收
        holder.setIsRecyclable(false);
        // The position indexes the list directly, since every row is a comment with no header.
        final LeanStatusMessage statusMessage = leanStatusMessageList.get(position);
        if (holder instanceof DynamicCommentHolder) {
            DynamicCommentHolder messageHolder = (DynamicCommentHolder) holder;
            messageHolder.bindTo(statusMessage);
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
        //设置不能回收
        holder.setIsRecyclable(false);
        // RecyclerView itself passes an empty list, not null, when there are no payloads. Only a
        // direct null call falls back to the plain bind, which sets no click listener.
        if (payloads == null) {
            onBindViewHolder(holder, position);
        } else {
            final LeanStatusMessage leanStatusMessage = leanStatusMessageList.get(position);
            if (holder instanceof DynamicCommentHolder) {
                DynamicCommentHolder messageHolder = (DynamicCommentHolder) holder;
                messageHolder.bindTo(leanStatusMessage);
                // The lambda captures this bind's position and message, so a later click reports
                // the row as it was bound here.
                messageHolder.rl_dynamic_comment.setOnClickListener(v -> {
                    if (replyListener != null) {
                        // The user comes from the message's "userList" key, read as a LeanUser.
                        replyListener.replyClick(position, leanStatusMessage.getMessage(), leanStatusMessage.getAVUser("userList", LeanUser.class));
                    }
                });
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's size, so a caller that changes the list must
        // notify the adapter itself.
        return leanStatusMessageList.size();
    }

    public interface ReplyListener {
        void replyClick(int position, String message, LeanUser leanUser);
    }
}
