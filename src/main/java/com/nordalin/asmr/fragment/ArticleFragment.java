/*
 * Shows the articles linked to one user in a pull-to-refresh RecyclerView. initViewsAndEvents
 * starts the first query right away using userObjectId, so setUserObjectId must be called before
 * the view is built. Each pull reruns the same query, and a successful result replaces the
 * contents of articleList and installs a new adapter over it. The other lifecycle hooks and the
 * click handler are empty.
 */
package com.nordalin.asmr.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.ArticleListAdapter;
import com.nordalin.asmr.bean.LeanArticle;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.NoClashSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ArticleFragment extends BaseFragment {

    private NoClashSwipeRefreshLayout srl_article;
    private RecyclerView rv_article;

    private String userObjectId;
    /**
     * The same list instance is kept across refreshes and handed to each new adapter, so its
     * contents are what the adapter shows.
     */
    private List<LeanArticle> articleList = new ArrayList<>();
    private ArticleListAdapter articleListAdapter;
    private LeanUser leanUser;

    /**
     * Must run before initViewsAndEvents, whose first query reads userObjectId.
     */
    public void setUserObjectId(String userObjectId, LeanUser leanUser) {
        this.userObjectId = userObjectId;
        this.leanUser = leanUser;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_article;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        srl_article = (NoClashSwipeRefreshLayout) view.findViewById(R.id.srl_article);
        rv_article = (RecyclerView) view.findViewById(R.id.rv_article);
        rv_article.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Loads the first time without a pull gesture; getArticleList turns the spinner on itself.
        getArticleList();
        srl_article.setOnRefreshListener(() -> getArticleList());
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void DestroyViewAndThing() {

    }

    private void getArticleList() {
        // The spinner is turned on here and turned off in the callback, whatever the query's
        // outcome.
        srl_article.setRefreshing(true);
        AVQuery<LeanArticle> articleAVQuery = new AVQuery<>("Article");
        // The pointer is built from the object id alone, without fetching the user first.
        articleAVQuery.whereEqualTo("userList", AVObject.createWithoutData("_User", userObjectId));
        articleAVQuery.addDescendingOrder("createdAt");
        // Articles without a coverImage are left out of the results.
        articleAVQuery.whereExists("coverImage");
        // There is no paging: this single request, with a limit of 10000, is the only fetch.
        articleAVQuery.setLimit(10000);
        // Tries the network first and uses the cached result for this query when the network
        // request fails.
        articleAVQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        articleAVQuery.findInBackground(new FindCallback<LeanArticle>() {
            @Override
            public void done(List<LeanArticle> list, AVException e) {
                // The spinner stops on both success and error. On error the articles shown stay.
                srl_article.setRefreshing(false);
                if (e == null) {
                    //查询成功
                    // The list is cleared only once the new articles are here, so a refresh
                    // replaces the articles rather than appending to them, and the shown list
                    // keeps its items while the query runs.
                    articleList.clear();
                    articleList.addAll(list);
                    LogUtils.i("get the personal music list size is " + articleList.size());
                    // Each successful load sets a fresh adapter over the same articleList instead
                    // of notifying the existing one.
                    articleListAdapter = new ArticleListAdapter(getActivity(), articleList);
                    rv_article.setAdapter(articleListAdapter);
                }
            }
        });
    }
}
