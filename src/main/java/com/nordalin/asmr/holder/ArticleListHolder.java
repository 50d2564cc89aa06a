/*
 * Binds an article row to its cover image, title and abstract, and opens the article in H5Activity
 * when the row is tapped. bindTo stores the article that the click handler later uses for the
 * intent extras.
 */
package com.nordalin.asmr.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.H5Activity;
import com.nordalin.asmr.bean.LeanArticle;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.utils.ImageUtils;

public class ArticleListHolder extends BaseHolder {
    private ImageView iv_article_head;
    private TextView tv_article_title;
    private TextView tv_article_content;

    private LeanArticle mLeanArticle;

    public ArticleListHolder(View itemView) {
        super(itemView);
        // The whole row is the click target, and taps go through the base holder to onViewClick.
        itemView.setOnClickListener(this);

        iv_article_head = (ImageView) itemView.findViewById(R.id.iv_article_head);
        tv_article_title = (TextView) itemView.findViewById(R.id.tv_article_title);
        tv_article_content = (TextView) itemView.findViewById(R.id.tv_article_content);
    }

    @Override
    public void onViewClick(View v) {
        // Ignores taps that come before any article has been bound.
        if (mLeanArticle == null)
            return;

        Intent h5Intent = new Intent(itemView.getContext(), H5Activity.class);
        h5Intent.putExtra("title", "文章");
        h5Intent.putExtra("abstract", mLeanArticle.getAbstracter());
        // The page address is built from the article's object id, so each row opens its own
        // article.
        h5Intent.putExtra("url", "http://www.articles.example/readmobile.html?id="+mLeanArticle.getObjectId());
        h5Intent.putExtra("imageUrl", mLeanArticle.getCoverImage().getUrl());
        itemView.getContext().startActivity(h5Intent);
    }

    public void bindTo(LeanArticle leanArticle) {
        mLeanArticle = leanArticle;
        ImageUtils.setNetImage(itemView.getContext(), leanArticle.getCoverImage().getUrl(), iv_article_head);

        tv_article_title.setText(leanArticle.getTitle());
        // Trims the ends and then removes every ASCII space; for example, " a b " becomes "ab".
        tv_article_content.setText(leanArticle.getAbstracter().trim().replace(" ",""));
    }
}
