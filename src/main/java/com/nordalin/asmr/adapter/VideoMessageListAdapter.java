/*
 * Lists comments on a video, pairing each LeanVideoMessage with the LeanUser at the same index of
 * a second list. Tapping a row's comment area reports its position, message text and user to an
 * optional ReplyListener. Every bind marks the row as not recyclable. A bind that carries a
 * payload redraws the comment without setting a new click handler.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideoMessage;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.VideoMessageHolder;

import java.util.List;

public class VideoMessageListAdapter extends BaseAdapter {
    private List<LeanVideoMessage> leanVideoMessageList;
    /**
     * Parallel to leanVideoMessageList, so it needs at least as many entries, matched index for
     * index.
     */
    private List<LeanUser> leanUserList;
    private Context context;
    private ReplyListener replyListener;

    public VideoMessageListAdapter(Context context, List<LeanVideoMessage> leanVideoMessageList, List<LeanUser> leanUserList) {
        this.context=context;
        this.leanVideoMessageList=leanVideoMessageList;
        this.leanUserList=leanUserList;
    }

    public void setReply(ReplyListener replyListener){
        this.replyListener=replyListener;
    }

    /**
     * Receives the tapped row's position, the comment text and the commenter.
     */
    public interface ReplyListener {
        void replyClick(int position, String message,LeanUser user);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoMessageHolder(LayoutInflater.from(context).inflate(R.layout.item_video_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Marks the row as not recyclable, so RecyclerView keeps this holder for this row instead
        // of reusing it for another.
        holder.setIsRecyclable(false);
        LeanVideoMessage leanVideoMessage = leanVideoMessageList.get(position);
        LeanUser leanUser=leanUserList.get(position);
        if(holder instanceof VideoMessageHolder){
            VideoMessageHolder videoMessageHolder= (VideoMessageHolder) holder;
            videoMessageHolder.bindTo(leanVideoMessage,leanUser);
            videoMessageHolder.rl_video_comment.setOnClickListener(v->{
                // Taps made before setReply is called do nothing.
                if(replyListener!=null){
                    replyListener.replyClick(position,leanVideoMessage.getMessage(),leanUser);
                }
            });
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        holder.setIsRecyclable(false);
        // A null payload list takes the full bind path, which also sets the click handler.
        if(payloads==null) {
            onBindViewHolder(holder, position);
        } else {
            // Otherwise the holder is redrawn from the current data, and the click handler from an
            // earlier full bind stays in place.
            LeanVideoMessage leanVideoMessage = leanVideoMessageList.get(position);
            LeanUser leanUser = leanUserList.get(position);
            if (holder instanceof VideoMessageHolder) {
                VideoMessageHolder videoMessageHolder = (VideoMessageHolder) holder;
                videoMessageHolder.bindTo(leanVideoMessage, leanUser);
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // The row count follows the message list only.
        return leanVideoMessageList.size();
    }


    @Override
    public void onViewClick(View v) {

    }
}
