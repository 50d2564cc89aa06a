/*
 * Loads a list of LeanReply items into a RecyclerView and picks one of four row layouts for each
 * item. getItemViewType turns each reply's type number into a view type. onCreateViewHolder builds
 * the matching holder, and onBindViewHolder hands the reply at that position to whichever of the
 * four holders the row got. Replies whose type is not 1, 2 or 3 fall back to the status row. View
 * types outside the four known codes are left to BaseAdapter.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanReply;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.MyMessageCircleHolder;
import com.nordalin.asmr.holder.MyMessageMusicHolder;
import com.nordalin.asmr.holder.MyMessageStatusHolder;
import com.nordalin.asmr.holder.MyMessageVideoHolder;

import java.util.List;

public class MyMessageAdapter extends BaseAdapter {
    private List<LeanReply> leanReplyList;
    /**
     * View-type codes. Each one equals the reply type number that getItemViewType maps to it, and
     * 0 also serves as the fallback for any other type.
     */
    private final int TYPE_MESSAGE_CIRCLE=3;
    private final int TYPE_MESSAGE_STATUS=0;
    private final int TYPE_MESSAGE_MUSIC=1;
    private final int TYPE_MESSAGE_VIDEO=2;
    private Context context;

    public MyMessageAdapter(Context context, List<LeanReply> leanReplies) {
        this.context=context;
        leanReplyList=leanReplies;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All four layouts are inflated on every call, but only the one that matches viewType is
        // attached to a holder.
        View viewMusic = LayoutInflater.from(context).inflate(R.layout.item_type_my_message_music, parent, false);
        View viewVideo = LayoutInflater.from(context).inflate(R.layout.item_type_my_message_video, parent, false);
        View viewStatus = LayoutInflater.from(context).inflate(R.layout.item_type_my_message_status, parent, false);
        View viewCircle = LayoutInflater.from(context).inflate(R.layout.item_type_my_message_circle, parent, false);
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case TYPE_MESSAGE_STATUS:
                holder=new MyMessageStatusHolder(viewStatus);
                break;
            case TYPE_MESSAGE_MUSIC:
                holder=new MyMessageMusicHolder(viewMusic);
                break;
            case TYPE_MESSAGE_VIDEO:
                holder=new MyMessageVideoHolder(viewVideo);
                break;
            case TYPE_MESSAGE_CIRCLE:
                holder=new MyMessageCircleHolder(viewCircle);
                break;
            default:
                // Any view type that is not one of the four codes goes to BaseAdapter's own holder
                // creation.
                holder = super.onCreateViewHolder(parent,viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // BaseAdapter's binding runs before the null or empty check, so it happens even when there
        // is no reply to show.
        super.onBindViewHolder(holder, position);
        if(leanReplyList==null||leanReplyList.size()==0){
            return;
        }
        LeanReply leanReply = leanReplyList.get(position);
        // The choice is made by holder class, not by view type, so the reply reaches whichever of
        // the four holders was created for this row.
        if(holder instanceof MyMessageCircleHolder){
            MyMessageCircleHolder circleHolder= (MyMessageCircleHolder) holder;
            circleHolder.bindTo(leanReply);
        }else if(holder instanceof MyMessageMusicHolder){
            MyMessageMusicHolder myMessageMusicHolder= (MyMessageMusicHolder) holder;
            myMessageMusicHolder.bindTo(leanReply);
        }else if(holder instanceof MyMessageVideoHolder){
            MyMessageVideoHolder videoHolder = (MyMessageVideoHolder) holder;
            videoHolder.bindTo(leanReply);
        }else if(holder instanceof MyMessageStatusHolder){
            MyMessageStatusHolder statusHolder= (MyMessageStatusHolder) holder;
            statusHolder.bindTo(leanReply);
        }

    }

    @Override
    public int getItemCount() {
        return leanReplyList!=null?leanReplyList.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_MESSAGE_STATUS;
        // Example: a reply with type 2 gives TYPE_MESSAGE_VIDEO, while a type of 0, 5 or any other
        // value keeps the status default.
        LeanReply leanReply = leanReplyList.get(position);
        switch (leanReply.getType()){
            case 1:
                viewType=TYPE_MESSAGE_MUSIC;
                break;
            case 2:
                viewType=TYPE_MESSAGE_VIDEO;
                break;
            case 3:
                viewType=TYPE_MESSAGE_CIRCLE;
                break;
        }
        return viewType;
    }

    @Override
    public void onViewClick(View v) {

    }
}
