/*
 * Binds LeanCircleMessage rows into CircleMessageHolder views. Tapping a row's comment area posts
 * a CircleReplyEvent on the default EventBus, carrying the message's "userList" user and its
 * message text for any subscriber. The list is public and never null-checked, so it must be
 * non-null before the RecyclerView asks for a count.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanCircleMessage;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.event.CircleReplyEvent;
import com.nordalin.asmr.holder.CircleMessageHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CircleMessageListAdapter extends BaseAdapter {
	public List<LeanCircleMessage> messageList;
	private ReplyListener replyListener;
	private Context context;

	public CircleMessageListAdapter(Context context, List<LeanCircleMessage> list) {
		this.context = context;
		this.messageList = list;
	}

	public void setReply(ReplyListener reply) {
		replyListener = reply;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_circle_message, parent, false);
		return new CircleMessageHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Marking the holder non-recyclable keeps each view tied to one message, so the click
		// listener and its captured message are not reused for another row.
		holder.setIsRecyclable(false);
		final LeanCircleMessage circleMessage = messageList.get(position);
		if (holder instanceof CircleMessageHolder) {
			CircleMessageHolder messageHolder = (CircleMessageHolder) holder;
			messageHolder.bindTo(circleMessage);
			// The listener is set again on every full bind and captures the final circleMessage,
			// so the event always carries this row's user and text.
			messageHolder.rl_circle_comment.setOnClickListener(v -> {
				EventBus.getDefault().post(
					new CircleReplyEvent(circleMessage.getAVUser("userList", LeanUser.class), circleMessage.getMessage())
				);
			});
		}
		super.onBindViewHolder(holder, position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
		holder.setIsRecyclable(false);
		if (payloads == null) {
			onBindViewHolder(holder, position);
		} else {
			LeanCircleMessage leanCircleMessage = messageList.get(position);
			if (holder instanceof CircleMessageHolder) {
				CircleMessageHolder circleMessageHolder = (CircleMessageHolder) holder;
				circleMessageHolder.bindTo(leanCircleMessage);
			}
		}
		super.onBindViewHolder(holder, position, payloads);
	}

	@Override
	public int getItemCount() {
		// Calls size() directly, so a null list throws here.
		return messageList.size();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public void onViewClick(View v) {

	}

	/**
	 * The callback stored by setReply, giving a row position, an object id and the circle's user.
	 */
	public interface ReplyListener {
		void replyClick(int position, String objectId, LeanUser circleUser);
	}
}
