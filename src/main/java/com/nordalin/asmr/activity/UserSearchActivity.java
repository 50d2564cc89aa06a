/*
 * Searches the "_User" class by nickname and lists the matches; tapping a row posts a
 * UserSearchEvent carrying that user's iName and closes the screen. Each text edit runs a new
 * query, the keyboard's search action runs one again, and one runs at startup with empty text.
 * Each successful query replaces the adapter, and the shared click listener reads userList, which
 * holds the latest results.
 */
package com.nordalin.asmr.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.UserSearchResultAdapter;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.UserSearchEvent;
import com.nordalin.asmr.utils.InputUtils;
import com.nordalin.asmr.utils.LogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserSearchActivity extends BaseActivity {

    private TextView tv_title;
    private ImageView iv_back;
    private RecyclerView rv_search_user;
    private UserSearchResultAdapter.UserListClickListener userListClickListener;
    private UserSearchResultAdapter resultAdapter;
    private EditText et_search;
    private List<LeanUser> userList;
    /**
     * Holds the latest typed text so that the keyboard search action can repeat the query without
     * reading the field again.
     */
    private String mContent = "";

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_user_search);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        et_search = (EditText) this.findViewById(R.id.et_search);

        iv_back.setOnClickListener(this);
        rv_search_user = ((RecyclerView) this.findViewById(R.id.rv_search_user));


        rv_search_user.setLayoutManager(new LinearLayoutManager(this));

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Every edit stores the text and starts a fresh query, so several queries can be
                // in flight while the user types.
                if (content != "") {
                    mContent = content;
                    searchUsers(content);
                }
            }
        });

        rv_search_user.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard as soon as the list begins moving, whether the user drags it
                // or it settles on its own.
                if(newState != RecyclerView.SCROLL_STATE_IDLE){
                    InputUtils.closeInput(UserSearchActivity.this,getCurrentFocus());
                }
            }
        });
        // Built once and handed to each new adapter; the position it receives indexes userList,
        // which searchUsers replaces on every successful query.
        userListClickListener = new UserSearchResultAdapter.UserListClickListener() {
            @Override
            public void userListClick(int position) {
                LogUtils.i("点击了---->" + userList.get(position));
                EventBus.getDefault().post(new UserSearchEvent(userList.get(position).getiName()));
                finish();
            }
        };

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action runs the query again with mContent. An Enter key-down with
                // IME_NULL is consumed without searching, and all other actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchUsers(mContent);
                    return true;
                } else if (actionId == EditorInfo.IME_NULL && event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        // The field starts empty, so this first query has no name filter and lists up to 100
        // users.
        searchUsers(mContent);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onEventReceive(BaseEvent event) {

    }

    /**
     * Builds a query on "_User" limited to 100 rows and runs it in the background; only a
     * successful result reaches the list.
     */
    private void searchUsers(String content) {

        AVQuery<LeanUser> userAVQuery = new AVQuery<>("_User");
        userAVQuery.limit(100);

        // When either the field or the argument is empty, no filter is added and the query returns
        // the most recently updated users.
        if (TextUtils.isEmpty(et_search.getText()) || content.equals("")) {
        } else {
            // whereContains matches the text anywhere inside iName, so "an" matches "Dana" as well
            // as "Andy".
            userAVQuery.whereContains("iName", content);
        }
        // Most recently updated users come first, which decides which 100 are kept when more
        // match.
        userAVQuery.addDescendingOrder("updatedAt");
        userAVQuery.findInBackground(new FindCallback<LeanUser>() {
            @Override
            public void done(List<LeanUser> list, AVException e) {

                if (e == null) {
                    // On an error the callback does nothing, so the previous results and userList
                    // stay in place.
                    userList = list;

                    resultAdapter = new UserSearchResultAdapter(UserSearchActivity.this, list);
                    resultAdapter.setUserClickListener(userListClickListener);
                    rv_search_user.setAdapter(resultAdapter);

                }

            }
        });
    }


}
