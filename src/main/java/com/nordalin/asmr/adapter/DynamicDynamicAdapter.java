/*
 * Binds AVStatus entries and their StatusCount entries, paired by position, into
 * DynamicDynamicHolder rows and handles the like button. zanCounts remembers statuses liked during
 * this adapter's life, together with the count text to show, so rebound rows show the liked icon
 * and the raised count instead of the bound data. Tapping like on a status not yet liked raises
 * the shown count locally. When the status has a "statusCountId", praise also sends a GET with
 * that id to a like-count endpoint through OkHttpUtils. The item count comes from statusCountList,
 * so both lists must stay aligned index for index.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVStatus;
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.StatusCount;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.DynamicDynamicHolder;
import com.nordalin.asmr.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DynamicDynamicAdapter extends BaseAdapter {
	private List<AVStatus> statusList;
	private List<StatusCount> statusCountList;
	private Context mContext;
	/**
	 * Maps a status objectId to the like count text shown after the local like. Presence in the
	 * map is what marks the status as liked.
	 */
	private Map<String, String> zanCounts = new LinkedHashMap<>();

	public DynamicDynamicAdapter(Context context, List<AVStatus> statusList, List<StatusCount> statusCountList) {
		mContext = context;
		this.statusList = statusList;
		this.statusCountList = statusCountList;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_dynamic, parent, false);
		return new DynamicDynamicHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// An empty or null list on either side skips binding entirely, including the base class
		// bind.
		if (statusList != null && statusList.size() != 0 && statusCountList != null && statusCountList.size() != 0) {
			if (holder instanceof DynamicDynamicHolder) {
				AVStatus status = statusList.get(position);
				StatusCount statusCount = statusCountList.get(position);
				DynamicDynamicHolder dynamicDynamicHolder = (DynamicDynamicHolder) holder;
				dynamicDynamicHolder.bindTo(status, statusCount);
				// After bindTo, a liked status overrides the count with the remembered text. For
				// example, if the row showed "4" when it was liked, it shows "5" again after
				// recycling.
				if (zanCounts.containsKey(status.getObjectId())) {
					dynamicDynamicHolder.iv_dynamic_zan.setImageResource(R.mipmap.yizan);
					dynamicDynamicHolder.tv_dynamic_comment_zan_count.setText(
							zanCounts.get(status.getObjectId()));
				} else {
					dynamicDynamicHolder.iv_dynamic_zan.setImageResource(R.mipmap.weizan);
				}
				dynamicDynamicHolder.iv_dynamic_zan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!zanCounts.containsKey(status.getObjectId())) {
							//没点过赞
							String statusCountId = status.getData().get("statusCountId") == null ? "" : status
									.getData().get("statusCountId").toString();
							if ("".equals(statusCountId)) {
								// The local-only like: empty text becomes "1", otherwise the
								// number goes up by one, for example "4" becomes "5". No request
								// is sent.
								dynamicDynamicHolder.iv_dynamic_zan.setImageResource(R.mipmap.yizan);
								dynamicDynamicHolder.tv_dynamic_comment_zan_count.setText(
										"".equals(dynamicDynamicHolder.tv_dynamic_comment_zan_count.getText().toString()) ? "1" : ""
												+ (Integer.parseInt(dynamicDynamicHolder.tv_dynamic_comment_zan_count.getText().toString()) + 1));
								// The count is read back after setText, so the map stores the new
								// value ("5" in the example above), which the bind code restores
								// later.
								zanCounts.put(status.getObjectId(),
										"".equals(dynamicDynamicHolder.tv_dynamic_comment_zan_count.getText().toString()) ? "" : ""
												+ Integer.parseInt(dynamicDynamicHolder.tv_dynamic_comment_zan_count.getText().toString()));
							} else
							if(!zanCounts.containsKey(dynamicDynamicHolder.tv_dynamic_comment_zan_count)){
								// A status with a server count id goes through praise, which also
								// updates the text, icon and map.
								praise(status.getData().get("statusCountId").toString(), dynamicDynamicHolder, status
										.getObjectId());
							}
						}
					}
				});
			}
			super.onBindViewHolder(holder, position);
		}
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		return statusCountList.size();
	}

	@Override
	public void onViewClick(View v) {

	}

	/**
	 * Updates the count, the map and the icon first, then sends the request. The display is not
	 * changed by the request's outcome: errors are ignored and the response is only logged.
	 */
	private void praise(String statusCountId, DynamicDynamicHolder holder, String statusObjectId) {
		holder.tv_dynamic_comment_zan_count.setText("".equals(holder.tv_dynamic_comment_zan_count.getText().toString())
				? "1" : (Integer.parseInt(holder.tv_dynamic_comment_zan_count.getText().toString()) + 1) + "");
		zanCounts.put(statusObjectId, "".equals(holder.tv_dynamic_comment_zan_count.getText().toString())
				? "" : Integer.parseInt(holder.tv_dynamic_comment_zan_count.getText().toString()) + "");
		holder.iv_dynamic_zan.setImageResource(R.mipmap.yizan);
		// A GET carrying the count record id as the "StatusCountId" query parameter.
		OkHttpUtils.get()
				.url("https://api.example/api/likeCount")
				.addParams("StatusCountId", statusCountId)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
					}

					@Override
					public void onResponse(String response, int id) {
						LogUtils.i("动态点赞回调结果为 " + response);
					}
				});
	}

}
