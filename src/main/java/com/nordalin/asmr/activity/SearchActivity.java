/*
 * Search screen: a text box whose query is pushed into two paged result fragments, one per tab.
 * bindViews builds the pager, tabs and listeners once, from onCreate, after the layout is set. The
 * keyboard search action, a hardware Enter press and the search icon all lead to getSearchList.
 * getSearchList checks the text and hands it, with the flag read from the launching intent, to
 * both fragments, so the two tabs search the same query.
 */
package com.nordalin.asmr.activity;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.MyFragmentPagerAdapter;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.fragment.SearchHotFragment;
import com.nordalin.asmr.fragment.SearchLatestFragment;
import com.nordalin.asmr.utils.InputUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.nordalin.asmr.views.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private ImageView iv_back;
    private ImageView iv_search;
    private EditText et_search;
    private ViewPager vp_search;
    private TabPageIndicator tab_indicator_search;
    private MyFragmentPagerAdapter pagerAdapter;
    private SearchLatestFragment searchLatestFragment;
    private SearchHotFragment searchHotFragment;
    /**
     * Replaced in bindViews by the "searchFlag" intent extra, which is null when the launcher did
     * not supply one; it is passed unchanged to both fragments on every search.
     */
    private String flag = "";
    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        et_search = (EditText)findViewById(R.id.et_search);
        vp_search =(ViewPager)findViewById(R.id.vp_search);
        tab_indicator_search = (TabPageIndicator)findViewById(R.id.tab_indicator_search);
        iv_search.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        flag = getIntent().getStringExtra("searchFlag");


        // Titles and fragments are added in the same order, so tab 0 is the latest list and tab 1
        // the hot list; reordering one list without the other mislabels the tabs.
        List<Fragment> fragmentList =new ArrayList<>();
        List<String> titles = new ArrayList<>();
        titles.add("最新");
        titles.add("最热");
        searchLatestFragment = new SearchLatestFragment();
        searchHotFragment = new SearchHotFragment();
        fragmentList.add(searchLatestFragment);
        fragmentList.add(searchHotFragment);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentList);
        pagerAdapter.setTitles(titles);
        vp_search.setAdapter(pagerAdapter);
        // Bound after setAdapter, so the pager already has both pages when the indicator is
        // attached; styling follows.
        tab_indicator_search.setViewPager(vp_search);
        setTabPagerIndicator();

        // The soft keyboard's search action searches directly. A hardware Enter arrives as
        // IME_NULL with a key event, and only its ACTION_DOWN counts, so one key press searches
        // once rather than on both down and up. Returning true consumes the action.
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getSearchList();
                handled = true;
            }else if(actionId == EditorInfo.IME_NULL && event != null &&
                    event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                getSearchList();
                handled = true;
            }
            return handled;
        });
    }


    private void setTabPagerIndicator(){
        tab_indicator_search.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_NOSAME);
        tab_indicator_search.setDividerPadding(10);
        tab_indicator_search.setIndicatorColorResource(R.color.blue);
        tab_indicator_search.setTextColorSelected(ContextCompat.getColor(this,R.color.blue));
        tab_indicator_search.setTextColorResource(R.color.white);
    }

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_search);
        bindViews();
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                // Only the icon path hides the keyboard; the editor-action paths leave it open.
                InputUtils.closeInput(this,getCurrentFocus());
                getSearchList();
                break;
        }
    }

    private void getSearchList(){
        // isEmpty rejects only zero-length text; a query of spaces passes and is sent as typed,
        // without trimming.
        if (TextUtils.isEmpty(et_search.getText())){
            ToastUtils.TextToast(this,"查询内容不能为空！",Toast.LENGTH_SHORT);
        }else {
            String content = et_search.getText().toString();
            searchHotFragment.setValue(content,flag);
            searchLatestFragment.setValue(content,flag);
        }
    }


    @Override
    public void onEventReceive(BaseEvent baseEvent) {

    }
}
