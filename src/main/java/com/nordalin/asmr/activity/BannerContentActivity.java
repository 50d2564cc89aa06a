/*
 * Shows one text-and-image banner's detail page. Both the picture URL and the body come only from
 * the launching intent's extras, so the page makes no data request of its own beyond the image
 * load in ImageUtils.
 */
package com.nordalin.asmr.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.utils.ImageUtils;

/**
 * 图文类型的 banner 详情：extras "imageUrl" 与 "content"
 */
public class BannerContentActivity extends BaseActivity {

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_banner_content);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_banner_image = (ImageView) findViewById(R.id.iv_banner_image);
        TextView tv_banner_content = (TextView) findViewById(R.id.tv_banner_content);
        iv_back.setOnClickListener(this);
        tv_title.setText("详情");
        // The image is loaded from the "imageUrl" extra, with this activity passed as the context.
        ImageUtils.setNetImage(this, getIntent().getStringExtra("imageUrl"), iv_banner_image);
        // If the "content" extra is absent, getStringExtra returns null and the TextView shows
        // empty text.
        tv_banner_content.setText(getIntent().getStringExtra("content"));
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
