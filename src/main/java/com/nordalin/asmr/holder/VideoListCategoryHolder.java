/*
 * Builds one category row. The constructor's title picks three images and a label for each, and
 * taps either open the full category list or report a chosen sub-category. Each label is stored as
 * its image's content description, which doubles as the data sent when that image is tapped. "Look
 * more" starts VideoChildListActivity with the title as "categoryName". An image tap posts a
 * VideoCategoryEvent through the default EventBus with the label and this row's adapter position,
 * leaving the receiver to react.
 */
package com.nordalin.asmr.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.VideoChildListActivity;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.event.VideoCategoryEvent;

import org.greenrobot.eventbus.EventBus;

public class VideoListCategoryHolder extends BaseHolder {

    private TextView tv_look_more;
    private ImageView iv_category_first;
    private ImageView iv_category_second;
    private ImageView iv_category_third;
    /**
     * Fixed at construction; it selects the images and labels and is passed on by "look more".
     */
    private String title;

    public VideoListCategoryHolder(View itemView, String title) {
        super(itemView);
        tv_look_more = (TextView) itemView.findViewById(R.id.tv_look_more);
        iv_category_first = (ImageView) itemView.findViewById(R.id.iv_category_first);
        iv_category_second = (ImageView) itemView.findViewById(R.id.iv_category_second);
        iv_category_third = (ImageView) itemView.findViewById(R.id.iv_category_third);
        // All four views route to this holder's click handling, which onViewClick dispatches by
        // view id.
        tv_look_more.setOnClickListener(this);
        iv_category_first.setOnClickListener(this);
        iv_category_second.setOnClickListener(this);
        iv_category_third.setOnClickListener(this);
        this.title = title;
        // Placeholders are set first, so a title matching no case keeps these images and gets no
        // content descriptions.
        iv_category_first.setImageResource(R.mipmap.category_eryu);
        iv_category_second.setImageResource(R.mipmap.category_eryu);
        iv_category_third.setImageResource(R.mipmap.category_eryu);
        // A String switch needs a non-null title. Each case labels the first image with the title
        // itself and the other two with related sub-categories, e.g. "POV" yields "POV", "影视" and
        // "VR".
        switch (title) {
            case "耳搔":
                iv_category_first.setContentDescription("耳搔");
                iv_category_second.setContentDescription("扮演");
                iv_category_third.setContentDescription("音声");
                iv_category_first.setImageResource(R.mipmap.video_category_first_a);
                iv_category_second.setImageResource(R.mipmap.video_category_first_b);
                iv_category_third.setImageResource(R.mipmap.video_category_first_c);
                break;
            case "指触":
                iv_category_first.setContentDescription("指触");
                iv_category_second.setContentDescription("美妆");
                iv_category_third.setContentDescription("SPA");
                iv_category_first.setImageResource(R.mipmap.video_category_second_a);
                iv_category_second.setImageResource(R.mipmap.video_category_second_b);
                iv_category_third.setImageResource(R.mipmap.video_category_second_c);
                break;
            case "料理":
                iv_category_first.setContentDescription("料理");
                iv_category_second.setContentDescription("吃播");
                iv_category_third.setContentDescription("旅游");
                iv_category_first.setImageResource(R.mipmap.video_category_third_a);
                iv_category_second.setImageResource(R.mipmap.video_category_third_b);
                iv_category_third.setImageResource(R.mipmap.video_category_third_c);
                break;
            case "POV":
                iv_category_first.setContentDescription("POV");
                iv_category_second.setContentDescription("影视");
                iv_category_third.setContentDescription("VR");
                iv_category_first.setImageResource(R.mipmap.video_category_forth_a);
                iv_category_second.setImageResource(R.mipmap.video_category_forth_b);
                iv_category_third.setImageResource(R.mipmap.video_category_forth_c);
                break;
            case "游戏":
                iv_category_first.setContentDescription("游戏");
                iv_category_second.setContentDescription("格斗");
                iv_category_third.setContentDescription("虫怪");
                iv_category_first.setImageResource(R.mipmap.video_category_fifth_a);
                iv_category_second.setImageResource(R.mipmap.video_category_fifth_b);
                iv_category_third.setImageResource(R.mipmap.video_category_fifth_c);
                break;
            case "热舞":
                iv_category_first.setContentDescription("热舞");
                iv_category_second.setContentDescription("电音");
                iv_category_third.setContentDescription("演唱会");
                iv_category_first.setImageResource(R.mipmap.video_category_sixth_a);
                iv_category_second.setImageResource(R.mipmap.video_category_sixth_b);
                iv_category_third.setImageResource(R.mipmap.video_category_sixth_c);
                break;
            case "脑波":
                iv_category_first.setContentDescription("脑波");
                iv_category_second.setContentDescription("黑科技");
                iv_category_third.setContentDescription("机器人");
                iv_category_first.setImageResource(R.mipmap.video_category_seventh_a);
                iv_category_second.setImageResource(R.mipmap.video_category_seventh_b);
                iv_category_third.setImageResource(R.mipmap.video_category_seventh_c);
                break;
            case "动画":
                iv_category_first.setContentDescription("动画");
                iv_category_second.setContentDescription("鬼畜");
                iv_category_third.setContentDescription("MAD");
                iv_category_first.setImageResource(R.mipmap.video_category_eighth_a);
                iv_category_second.setImageResource(R.mipmap.video_category_eighth_b);
                iv_category_third.setImageResource(R.mipmap.video_category_eighth_c);
                break;
        }
    }

    @Override
    public void onViewClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.tv_look_more:
                Intent videoListIntent = new Intent(itemView.getContext(), VideoChildListActivity.class);
                // The title passes unchanged, so the child list receives the same category name
                // the row was built with.
                videoListIntent.putExtra("categoryName", title);
                itemView.getContext().startActivity(videoListIntent);
                break;
            case R.id.iv_category_first:
                // The event carries the label set in the constructor plus the row's current
                // adapter position, e.g. "耳搔" for the first image of that row. Only the eight
                // titles above set a label.
                EventBus.getDefault().post(new VideoCategoryEvent(iv_category_first.getContentDescription().toString(), getAdapterPosition()));
                break;
            case R.id.iv_category_second:
                // The second image sends its related label, e.g. "扮演" in the "耳搔" row.
                EventBus.getDefault().post(new VideoCategoryEvent(iv_category_second.getContentDescription().toString(), getAdapterPosition()));
                break;
            case R.id.iv_category_third:
                // The third image sends its label, e.g. "音声" in the "耳搔" row or "VR" in the "POV"
                // row.
                EventBus.getDefault().post(new VideoCategoryEvent(iv_category_third.getContentDescription().toString(), getAdapterPosition()));
                break;
        }
    }
}
