/*
 * Inflates item_article rows and binds each LeanArticle to an ArticleListHolder by position.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanArticle;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.ArticleListHolder;

import java.util.List;

public class ArticleListAdapter extends BaseAdapter {

	private List<LeanArticle> mArticleList;
	private Context mContext;
	public ArticleListAdapter(Context context,List<LeanArticle> articleList) {
		mArticleList = articleList;
		mContext = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_article, parent, false);
		return new ArticleListHolder(view);
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// A null list reports zero items, and the base class bind is skipped as well. The base
		// bind runs for every holder type once the list exists.
		if (mArticleList != null) {
			if(holder instanceof ArticleListHolder) {
				ArticleListHolder listHolder= (ArticleListHolder) holder;
				LeanArticle article = mArticleList.get(position);
				listHolder.bindTo(article);
			}
			super.onBindViewHolder(holder, position);
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so a null list passed to the constructor shows nothing
		// instead of failing.
		return mArticleList == null? 0 : mArticleList.size();
	}

	@Override
	public void onViewClick(View v) {

	}
}
