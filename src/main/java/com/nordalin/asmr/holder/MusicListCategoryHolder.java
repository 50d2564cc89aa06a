/*
 * Shows one category row with three sub-category images and a "look more" link, chosen by the
 * category string given to the constructor. Each image's content description holds a sub-category
 * name. Tapping an image posts that name with the row's adapter position as a MusicCategoryEvent
 * on the default EventBus. The link starts MusicChildListActivity with the category as the
 * "musicTag" extra. The descriptions set in the constructor are the only per-image state the click
 * handler reads, so the two must be changed together.
 */
package com.nordalin.asmr.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicChildListActivity;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.event.MusicCategoryEvent;

import org.greenrobot.eventbus.EventBus;

public class MusicListCategoryHolder extends BaseHolder {
    private TextView tv_look_more;
    private ImageView iv_category_first;
    private ImageView iv_category_second;
    private ImageView iv_category_third;
    /**
     * Top-level category name, read again on clicks to build the child-list intent; an empty
     * string means the link opens nothing.
     */
    private String category;

    public MusicListCategoryHolder(View itemView, String category) {
        super(itemView);
        this.category = category;
        tv_look_more = (TextView) itemView.findViewById(R.id.tv_look_more);
        iv_category_first = (ImageView) itemView.findViewById(R.id.iv_category_first);
        iv_category_second = (ImageView) itemView.findViewById(R.id.iv_category_second);
        iv_category_third = (ImageView) itemView.findViewById(R.id.iv_category_third);
        // Every image first gets the same placeholder, so an unmatched category still shows
        // something; each matched case below overwrites it.
        iv_category_first.setImageResource(R.mipmap.category_eryu);
        iv_category_second.setImageResource(R.mipmap.category_eryu);
        iv_category_third.setImageResource(R.mipmap.category_eryu);
        // All four views use this holder as their click listener, and onViewClick tells them apart
        // by view id.
        iv_category_first.setOnClickListener(this);
        iv_category_second.setOnClickListener(this);
        iv_category_third.setOnClickListener(this);
        tv_look_more.setOnClickListener(this);

        // A switch on a String throws NullPointerException when category is null, so callers must
        // pass a non-null value. Each case sets three sub-category names as content descriptions
        // and the three matching images; the first image always carries the category's own name,
        // so tapping it posts the same string that was passed in.
        switch (category) {
            case "音声":
                iv_category_first.setContentDescription("音声");
                iv_category_second.setContentDescription("宠音");
                iv_category_third.setContentDescription("磁音");
                iv_category_first.setImageResource(R.mipmap.music_category_first_a);
                iv_category_second.setImageResource(R.mipmap.music_category_first_b);
                iv_category_third.setImageResource(R.mipmap.music_category_first_c);
                break;
            case "耳语":
                iv_category_first.setContentDescription("耳语");
                iv_category_second.setContentDescription("采耳");
                iv_category_third.setContentDescription("扮演");
                iv_category_first.setImageResource(R.mipmap.music_category_second_a);
                iv_category_second.setImageResource(R.mipmap.music_category_second_b);
                iv_category_third.setImageResource(R.mipmap.music_category_second_c);
                break;
            case "脑波":
                iv_category_first.setContentDescription("脑波");
                iv_category_second.setContentDescription("巴洛克");
                iv_category_third.setContentDescription("门罗");
                iv_category_first.setImageResource(R.mipmap.music_category_third_a);
                iv_category_second.setImageResource(R.mipmap.music_category_third_b);
                iv_category_third.setImageResource(R.mipmap.music_category_third_c);
                break;
            case "I-Doser":
                iv_category_first.setContentDescription("I-Doser");
                iv_category_second.setContentDescription("天籁");
                iv_category_third.setContentDescription("电音");
                iv_category_first.setImageResource(R.mipmap.music_category_forth_a);
                iv_category_second.setImageResource(R.mipmap.music_category_forth_b);
                iv_category_third.setImageResource(R.mipmap.music_category_forth_c);
                break;
            case "物触":
                iv_category_first.setContentDescription("物触");
                iv_category_second.setContentDescription("剪发");
                iv_category_third.setContentDescription("液体");
                iv_category_first.setImageResource(R.mipmap.music_category_fifth_a);
                iv_category_second.setImageResource(R.mipmap.music_category_fifth_b);
                iv_category_third.setImageResource(R.mipmap.music_category_fifth_c);
                break;
            case "咀嚼":
                iv_category_first.setContentDescription("咀嚼");
                iv_category_second.setContentDescription("唇音");
                iv_category_third.setContentDescription("口腔");
                iv_category_first.setImageResource(R.mipmap.music_category_sixth_a);
                iv_category_second.setImageResource(R.mipmap.music_category_sixth_b);
                iv_category_third.setImageResource(R.mipmap.music_category_sixth_c);
                break;
            // Unknown categories keep the placeholder images and get no description here, so
            // onViewClick's null checks decide whether their image taps post anything.
            default:
                break;
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_category_first:
                // The null check skips posting when an image has no description, for example when
                // the category hit the default branch.
                if (iv_category_first.getContentDescription() != null) {
                    // getAdapterPosition is read at tap time, so the event carries the row's
                    // current position in the list, not the position it was created at.
                    EventBus.getDefault().post(new MusicCategoryEvent(iv_category_first.getContentDescription().toString(), getAdapterPosition()));
                }
                break;
            case R.id.iv_category_second:
                if (iv_category_second.getContentDescription() != null) {
                    EventBus.getDefault().post(new MusicCategoryEvent(iv_category_second.getContentDescription().toString(), getAdapterPosition()));
                }
                break;
            case R.id.iv_category_third:
                if (iv_category_third.getContentDescription() != null) {
                    EventBus.getDefault().post(new MusicCategoryEvent(iv_category_third.getContentDescription().toString(), getAdapterPosition()));
                }
                break;
            case R.id.tv_look_more:
                // An empty category opens nothing; any other value is passed unchanged as the
                // musicTag extra.
                if (!"".equals(category)) {
                    Intent intent = new Intent(itemView.getContext(), MusicChildListActivity.class);
                    intent.putExtra("musicTag", category);
                    itemView.getContext().startActivity(intent);
                }
                break;
            default:
                break;

        }
    }
}
