/*
 * Comments on a track, one row per LeanDanmu, each paired with the LeanUser at the same index of
 * the parallel list. A row click reports the position, the comment text and its user to the
 * ReplyListener set through setReply. Only the two-argument bind sets that click handler; the
 * payload bind refreshes the row's content only.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanDanmu;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.MusicMessageHolder;

import java.util.List;

/**
 * 音频评论
 */
public class MusicMessageListAdapter extends BaseAdapter {

    private List<LeanDanmu> leanDanmuList;
    private ReplyListener replyListener;
    /**
     * Must hold at least as many entries as leanDanmuList, or binding a row past its end throws.
     */
    private List<LeanUser> leanUserList;


    public void setReply(ReplyListener reply) {
        this.replyListener = reply;
    }

    public MusicMessageListAdapter(Context context, List<LeanDanmu> list, List<LeanUser> leanUsers) {
        this.context = context;
        this.leanDanmuList = list;
        this.leanUserList = leanUsers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicMessageHolder(LayoutInflater.from(context).inflate(R.layout.item_music_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //设置不能回收
        holder.setIsRecyclable(false);
        final LeanDanmu leanDanmu = leanDanmuList.get(position);
        // Read at the same position as the comment, so the two lists must stay in step when either
        // one changes.
        final LeanUser leanUser = leanUserList.get(position);

        if (holder instanceof MusicMessageHolder) {
            MusicMessageHolder messageHolder = (MusicMessageHolder) holder;
            messageHolder.bindTo(leanDanmu, leanUser);
            // The captured position and user are fixed at bind time. A click after rows shift
            // reports those values until the row is bound again.
            messageHolder.rl_music_comment.setOnClickListener(v -> {
                if (replyListener != null) {
                    replyListener.replyClick(position, leanDanmu.getMessageDanmuM(), leanUser);
                }
            });
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
        //设置不能回收
        holder.setIsRecyclable(false);
        // RecyclerView passes an empty list, not null, when there are no payloads. The fallback to
        // the full bind is for explicit null calls only.
        if (payloads == null) {
            onBindViewHolder(holder, position);
        } else {
            final LeanDanmu leanDanmu = leanDanmuList.get(position);
            final LeanUser leanUser = leanUserList.get(position);
            if (holder instanceof MusicMessageHolder) {
                MusicMessageHolder messageHolder = (MusicMessageHolder) holder;
                // No click listener is set here. A listener from an earlier full bind of this
                // holder stays attached.
                messageHolder.bindTo(leanDanmu, leanUser);
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onViewClick(View v) {
    }

    @Override
    public int getItemCount() {
        // Counts comments only, so an extra user entry adds no row.
        return leanDanmuList.size();
    }

    public interface ReplyListener {
        void replyClick(int position, String message, LeanUser leanUser);
    }
}
