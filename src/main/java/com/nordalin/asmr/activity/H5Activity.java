/*
 * Shows a web page from the "url" extra inside a WebView. The "title" extra fixes the header; when
 * it is absent, the page's own title fills it once the page reports one. A share button appears
 * only when an "abstract" extra is present, and it shares the same URL along with the image and
 * abstract. The back key first steps back through the WebView's history.
 */
package com.nordalin.asmr.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.utils.ShareUtils;

/**
 * 网页：extras "url" 与 "title"；文章另带 "abstract" 与 "imageUrl"，此时可以分享
 */
public class H5Activity extends BaseActivity {

    private TextView tv_title;
    private WebView wv_h5;
    private String url;
    /**
     * Null for plain links; its presence is what enables sharing.
     */
    private String abstracter;
    private String imageUrl;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_h5);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        wv_h5 = (WebView) findViewById(R.id.wv_h5);
        iv_back.setOnClickListener(this);

        url = getIntent().getStringExtra("url");
        abstracter = getIntent().getStringExtra("abstract");
        imageUrl = getIntent().getStringExtra("imageUrl");
        // Declared final so the WebChromeClient below can read it.
        final String title = getIntent().getStringExtra("title");
        tv_title.setText(title);

        // 只有文章带摘要，才显示分享
        if (abstracter != null) {
            tv_right.setText("分享");
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(this);
        }

        // Pages that rely on JavaScript and DOM storage need both switches on to work.
        wv_h5.getSettings().setJavaScriptEnabled(true);
        wv_h5.getSettings().setDomStorageEnabled(true);
        // 链接在本页内打开
        wv_h5.setWebViewClient(new WebViewClient());
        // 没有传标题时（如 banner 链接）用网页自己的标题
        wv_h5.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A passed title always wins; for example, a banner link with no "title" extra
                // shows the page's own title.
                if (title == null) {
                    tv_title.setText(pageTitle);
                }
            }
        });
        // loadUrl is called after the clients are set, so the first page's title and links already
        // go through them.
        wv_h5.loadUrl(url);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // 文章以其网址作为分享链接，标题取网页标题
                String pageTitle = wv_h5.getTitle() != null ? wv_h5.getTitle() : tv_title.getText().toString();
                ShareUtils.showShare(this, pageTitle, imageUrl, url, "article",
                        isLogin() ? AVUser.getCurrentUser().getObjectId() : "", abstracter);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在网页内后退
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_h5.canGoBack()) {
            wv_h5.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEventReceive(BaseEvent event) {

    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        wv_h5.destroy();
        super.onDestroy();
    }
}
