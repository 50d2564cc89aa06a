/*
 * Inflates item_circle_list rows and binds each CircleBean to a CircleListHolder by position. A
 * null list counts as empty.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.CircleBean;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.CircleListHolder;

import java.util.List;

public class CircleListAdapter extends BaseAdapter {
	private Context mContext;
	private List<CircleBean> mCircleList;
	public CircleListAdapter(Context context,List<CircleBean> circleBeanList) {
		mContext = context;
		mCircleList = circleBeanList;
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Unlike ArticleListAdapter, this bind never calls the base class onBindViewHolder, so any
		// work done there does not happen for these rows.
		if (mCircleList != null && holder instanceof CircleListHolder ) {
			CircleListHolder circleListHolder = (CircleListHolder) holder;
			CircleBean circleBean = mCircleList.get(position);
			circleListHolder.bindTo(circleBean);
		}
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_circle_list, parent, false);
		return new CircleListHolder(view);
	}
	@Override
	public int getItemCount() {
		return mCircleList == null ? 0 : mCircleList.size();
	}
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	@Override
	public void onViewClick(View v) {
	}
}
