/*
 * Shows a fixed "about" screen whose version line is read from the build's generated version name,
 * so it follows each build without code edits. Only the back arrow is wired to the click handler.
 */
package com.nordalin.asmr.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordalin.asmr.BuildConfig;
import com.nordalin.asmr.R;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;

/**
 * 关于：应用名与版本号
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_about);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        iv_back.setOnClickListener(this);
        tv_title.setText("关于");
        // BuildConfig is generated at build time, so the text always matches the installed build.
        tv_version.setText("版本 " + BuildConfig.VERSION_NAME);
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onEventReceive(BaseEvent event) {

    }
}
