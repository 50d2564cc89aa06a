/*
 * Binds one row of a recommended-video list: cover, uploader avatar and name, a score icon, up to
 * three category icons and the title, and registers the row's player slot with a shared
 * ListVideoUtil. Tapping play goes through a login and purchase check: free videos, or videos
 * already in the user's "buyVideo" relation, play at once; others open a confirm dialog whose
 * confirm button deducts points over HTTP. Playback resolves the stored video address through a
 * resolver request, picks one stream by site id and hands it to the player. The owner must call
 * setListVideoUtil and setAdapter before bindTo and play; the last bound bean is kept in a field
 * that click handlers and callbacks read.
 */
package com.nordalin.asmr.holder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.PersonalShowActivity;
import com.nordalin.asmr.adapter.VideoRecommendAdapter;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideo;
import com.nordalin.asmr.bean.VideoRecommendBean;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.event.MusicControlEvent;
import com.nordalin.asmr.event.VideoAddressBean;
import com.nordalin.asmr.fragment.ConfirmDialogFragment;
import com.nordalin.asmr.utils.DialogUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ShareUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.nordalin.asmr.utils.VideoAddressUtils;
import com.nordalin.asmr.views.CircleImageView;
import com.shuyu.gsyvideoplayer.utils.ListVideoUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class VideoRecommendHolder extends BaseHolder {

    /**
     * Passed to both addVideoPlayer and setPlayPositionAndTag, so registration and playback refer
     * to the same list; changing one use without the other would target a different slot.
     */
    public static final String TAG = "RecyclerView2List";


    /**
     * Shared player helper, set from outside through setListVideoUtil; bindTo dereferences it, so
     * it must be set before the first bind.
     */
    ListVideoUtil listVideoUtil;
    private ImageView list_item_btn;
    private FrameLayout list_item_container;
    private TextView tv_title;
    private TextView tv_user_name;
    private ImageView iv_score_status;
    private CircleImageView iv_user_avatar;
    private ImageView iv_video_share;
    private ImageView iv_category_first;
    private ImageView iv_category_second;
    private ImageView iv_category_third;
    /**
     * Cover view created once per holder and handed to the player helper on every bind; FIT_XY
     * stretches the image to the player area.
     */
    ImageView imageView;
    /**
     * Last bean passed to bindTo; the avatar, share and purchase code reads this field rather than
     * a parameter.
     */
    private VideoRecommendBean videoRecommendBean;
    /**
     * Needed only when playback starts, to refresh all rows after the play position changes.
     */
    private VideoRecommendAdapter videoRecommendAdapter;

    public VideoRecommendHolder(View itemView) {
        super(itemView);
        list_item_btn = (ImageView) itemView.findViewById(R.id.list_item_btn);
        list_item_container = (FrameLayout) itemView.findViewById(R.id.list_item_container);
        tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
        iv_score_status = (ImageView) itemView.findViewById(R.id.iv_score_status);
        iv_user_avatar = (CircleImageView) itemView.findViewById(R.id.iv_user_avatar);
        iv_video_share = (ImageView) itemView.findViewById(R.id.iv_video_share);
        iv_category_first = (ImageView) itemView.findViewById(R.id.iv_category_first);
        iv_category_second = (ImageView) itemView.findViewById(R.id.iv_category_second);
        iv_category_third = (ImageView) itemView.findViewById(R.id.iv_category_third);

        // The holder itself is set as the click listener for these five views.
        iv_category_third.setOnClickListener(this);
        iv_category_second.setOnClickListener(this);
        iv_category_first.setOnClickListener(this);
        iv_video_share.setOnClickListener(this);
        iv_user_avatar.setOnClickListener(this);

        imageView = new ImageView(itemView.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Rebinds the row for a recycled position. The cover is loaded into the shared imageView
     * before it is registered as the player's cover for this position.
     */
    public void bindTo(final VideoRecommendBean videoRecommendBean, final int position) {
        this.videoRecommendBean = videoRecommendBean;
        //封面
        ImageUtils.setNetImage(itemView.getContext(), videoRecommendBean.getCoverImageFile(), imageView);

        listVideoUtil.addVideoPlayer(position, imageView, TAG, list_item_container, list_item_btn);

        // The avatar is only reloaded when a URL exists, so a row without one keeps whatever image
        // its view already showed.
        if (!TextUtils.isEmpty(videoRecommendBean.getUserList().getHeadImageUrl()))
            ImageUtils.setNetImage(itemView.getContext(), videoRecommendBean.getUserList().getHeadImageUrl(), iv_user_avatar);
        tv_user_name.setText(videoRecommendBean.getUserList().getIName());
        // Scores outside 1 to 5 match no case and leave the previous row's icon in place.
        switch (videoRecommendBean.getScore()) {
            case 1:
                iv_score_status.setImageResource(R.mipmap.normal_a);
                break;
            case 2:
                iv_score_status.setImageResource(R.mipmap.normal_b);
                break;
            case 3:
                iv_score_status.setImageResource(R.mipmap.normal_c);
                break;
            case 4:
                iv_score_status.setImageResource(R.mipmap.normal_d);
                break;
            case 5:
                iv_score_status.setImageResource(R.mipmap.normal_e);
                break;
        }

        // 复用的行先清掉上一个视频的分类图标
        for (ImageView icon : new ImageView[]{iv_category_first, iv_category_second, iv_category_third}) {
            // Content description serves as the slot's tag store; clearing it here stops a
            // recycled row from keeping an icon from the video it showed before.
            icon.setContentDescription(null);
            icon.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(videoRecommendBean.getCategoryTag())) {
            String categoryTag = videoRecommendBean.getCategoryTag();
            // Example: "耳搔,SPA" splits into two tags, filling the first and second slots. A
            // trailing comma, as in "耳搔,", splits to one tag, and four or more tags match no case,
            // so every slot stays empty.
            if (categoryTag.contains(",")) {
                String[] tags = categoryTag.split(",");
                switch (tags.length) {
                    case 1:
                        iv_category_first.setContentDescription(tags[0]);
                        break;
                    case 2:
                        iv_category_first.setContentDescription(tags[0]);
                        iv_category_second.setContentDescription(tags[1]);
                        break;
                    case 3:
                        iv_category_first.setContentDescription(tags[0]);
                        iv_category_second.setContentDescription(tags[1]);
                        iv_category_third.setContentDescription(tags[2]);
                        break;
                }
            } else {
                iv_category_first.setContentDescription(categoryTag);
            }
            // Icons are chosen only for slots that received a tag; unlisted labels map to resource
            // 0 through getImageId.
            if (!TextUtils.isEmpty(iv_category_first.getContentDescription()))
                iv_category_first.setImageResource(getImageId(iv_category_first.getContentDescription().toString()));
            if (!TextUtils.isEmpty(iv_category_second.getContentDescription()))
                iv_category_second.setImageResource(getImageId(iv_category_second.getContentDescription().toString()));
            if (!TextUtils.isEmpty(iv_category_third.getContentDescription()))
                iv_category_third.setImageResource(getImageId(iv_category_third.getContentDescription().toString()));

        }


        tv_title.setText(videoRecommendBean.getVideoName());

        // The title is shown again on each bind because setVideoPlayUrl hides it once a stream
        // starts.
        tv_title.setVisibility(View.VISIBLE);
        // Built inside bindTo so the click captures this bind's bean and position. An EventBus
        // MusicControlEvent carrying 0 is posted before the login and purchase check.
        list_item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MusicControlEvent(0));
                searchBuyVideo(videoRecommendBean, position);
            }
        });
    }

    @Override
    public void onViewClick(View view) {
        // Only the avatar and share views are handled; other ids fall through.
        switch (view.getId()) {
            case R.id.iv_user_avatar:
                if (videoRecommendBean != null) {
                    Intent intent = new Intent(itemView.getContext(), PersonalShowActivity.class);
                    // Opens the uploader's profile, passing the user's objectId under
                    // "userObjectId".
                    intent.putExtra("userObjectId", videoRecommendBean.getUserList().getObjectId());
                    LogUtils.i("获得的userObjectId为--------" + videoRecommendBean.getObjectId());
                    itemView.getContext().startActivity(intent);
                }
                break;
            case R.id.iv_video_share:
                // Share text joins the video name and singer name; the current user's objectId is
                // sent when logged in, otherwise an empty string.
                ShareUtils.showShare(itemView.getContext(), videoRecommendBean.getVideoName() + "  作者:" +
                        videoRecommendBean.getSingerName(), videoRecommendBean.getCoverImageFile(), videoRecommendBean
                        .getObjectId(), "video", isLogin() ? AVUser.getCurrentUser().getObjectId() : "", "");
                break;
        }
    }

    public void setListVideoUtil(ListVideoUtil listVideoUtil) {
        this.listVideoUtil = listVideoUtil;
    }

    public void setAdapter(VideoRecommendAdapter videoRecommendAdapter) {
        this.videoRecommendAdapter = videoRecommendAdapter;
    }

    /**
     * Marks this position as the playing one, starts the player with an empty URL, and refreshes
     * the adapter so other rows rebind. The real stream is then requested from the resolver, and
     * nothing more happens if the address is empty or the request fails.
     */
    private void getVideoUrl(String videoUrl, final String videoName, final int position) {
        listVideoUtil.setPlayPositionAndTag(position, TAG);
        listVideoUtil.startPlay("", "");
        videoRecommendAdapter.notifyDataSetChanged();

        if (!TextUtils.isEmpty(videoUrl))
            OkHttpUtils.get().url(VideoAddressUtils.getVideoParams(videoUrl)).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.i("视频解析地址返回数据-------" + response);
                    String videoRealUrl = "";
                    // The resolver's error field must be empty before any stream is chosen;
                    // otherwise the player keeps the empty start.
                    VideoAddressBean videoAddressBean = JsonUtils.jsonToBean(response,
                            VideoAddressBean.class);
                    if (TextUtils.isEmpty(videoAddressBean.getError())) {
                        switch (videoAddressBean.getSiteID()) {
                            case 17:
                            case 8:
                                // Sites 17 and 8 take the last file's first segment, for example
                                // index 2 when there are three files.
                                videoRealUrl = videoAddressBean.getFiles()
                                        .get(videoAddressBean.getFiles().size() - 1).getSeg().get(0).getFurl();
                                break;
                            case 36:
                                //36需要特殊处理，有第三个清晰度时取第三个
                                if (videoAddressBean.getFiles().size() > 2) {
                                    videoRealUrl = videoAddressBean.getFiles()
                                            .get(2).getSeg().get(0).getFurl();

                                } else {
                                    videoRealUrl = videoAddressBean.getFiles()
                                            .get(0).getSeg().get(0).getFurl();
                                }
                                break;
                            case 35:
                            case 2:
                                // Sites 35 and 2 keep only files that have exactly one segment and
                                // use the last of those. If none qualify, or the site id matches
                                // no case, the URL stays empty and is still passed on to the
                                // player.
                                List<VideoAddressBean.FilesBean> filesBeanList = new ArrayList<>();
                                for (VideoAddressBean.FilesBean filesBean : videoAddressBean.getFiles()) {
                                    if (filesBean.getSeg().size() == 1) {
                                        filesBeanList.add(filesBean);
                                    }
                                }
                                if (filesBeanList.size() != 0)
                                    videoRealUrl = filesBeanList.get(filesBeanList.size() - 1).getSeg().get(0).getFurl();
                                break;
                        }
                        setVideoPlayUrl(videoRealUrl, videoName);
                    }
                }
            });
    }

    /**
     * Hides the title overlay so the video is visible, then restarts the helper with the resolved
     * URL.
     */
    private void setVideoPlayUrl(String videoPlayUrl, String videoName) {
        tv_title.setVisibility(View.GONE);
        LogUtils.i("推荐视频地址为--" + videoPlayUrl);
        listVideoUtil.startPlay(videoPlayUrl, videoName);
    }

    /**
     * 购买视频。传入视频的积分
     */
    private void buyVideo(String integral, String videoId, final int position) {
        // A progress dialog covers the request and is dismissed on both the error and response
        // paths.
        final DialogUtils dialogUtils = new DialogUtils(itemView.getContext());
        dialogUtils.show();
        Map<String, String> map = new HashMap<>();
        map.put("userId", AVUser.getCurrentUser().getObjectId());
        // The caller passes the price already negated, so a 20-point video sends "-20".
        map.put("integral", integral);
        map.put("videoId", videoId);
        OkHttpUtils.get().url("https://api.example/leancloud/reduceIntegral.php").params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("buy music error is " + e.toString());
                dialogUtils.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("buy music callback is " + response);
                dialogUtils.dismiss();
                // A body of exactly "2" is treated as not enough points; any other reply,
                // including unexpected text, starts playback.
                if (response.equals("2")) {
                    ToastUtils.TextToast(itemView.getContext(), "积分不够~", 0);
                } else {
                    // Uses the bound bean field, not videoId, to get the address and name.
                    getVideoUrl(videoRecommendBean.getVideoUrl(), videoRecommendBean.getVideoName(), position);
                }
            }
        });
    }


    /**
     * 搜索购买
     */
    private void searchBuyVideo(final VideoRecommendBean videoRecommendBean, final int position) {
        // Order of checks: login first, then price, then ownership. A zero-point video plays
        // without any server lookup.
        if (videoRecommendBean != null) {

            if (!isLogin()) {
                itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
            } else {
                if (videoRecommendBean.getIntegral() == 0) {
                    getVideoUrl(videoRecommendBean.getVideoUrl(), videoRecommendBean.getVideoName(), position);
                } else {
                    if (!isLogin()) {
                        itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
                    } else {
                        //查询该用户的购买列表是否已存在此视频
                        AVRelation<LeanVideo> relation = ((LeanUser) AVUser.getCurrentUser
                                (LeanUser.class)).getRelation("buyVideo");
                        AVQuery<LeanVideo> query = relation.getQuery();
                        query.whereEqualTo("objectId", videoRecommendBean.getObjectId());
                        query.findInBackground(new FindCallback<LeanVideo>() {
                            @Override
                            public void done(List<LeanVideo> list, AVException e) {
                                if (e == null) {
                                    if (list.size() != 0) {
                                        getVideoUrl(videoRecommendBean.getVideoUrl(), videoRecommendBean.getVideoName(),
                                                position);
                                    } else {
                                        showBuyDialog(position);
                                    }
                                } else {
                                    // A failed lookup is only logged, so the tap gives no visible
                                    // result.
                                    LogUtils.i("get the music buy list error is " + e.toString());
                                }
                            }
                        });

                    }

                }
            }

        }
    }

    /**
     * 购买对话框
     */
    private void showBuyDialog(final int position) {
        // Price and title come from the bound bean and are passed as arguments under "price" and
        // "title". The item view's context is cast to Activity, so this holder must sit inside an
        // Activity.
        final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("price", String.valueOf(videoRecommendBean.getIntegral()) + " 积分");
        bundle.putString("title", videoRecommendBean.getVideoName());
        confirmDialogFragment.setArguments(bundle);
        confirmDialogFragment.show(((Activity) itemView.getContext()).getFragmentManager(), "PasswordDialogFragment");
        confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        confirmDialogFragment.dismiss();
                        break;
                    case R.id.confirm:
                        // The user is checked again at confirm time; without one the login screen
                        // opens and the dialog closes without a purchase.
                        if (AVUser.getCurrentUser() != null) {
                            confirmDialogFragment.dismiss();
                            buyVideo(String.valueOf(-videoRecommendBean.getIntegral()), videoRecommendBean.getObjectId(), position);
                        } else {
                            itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
                            confirmDialogFragment.dismiss();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 根据分类标签，返回对应的资源图片
     */
    private int getImageId(String category) {
        // Maps a category label to its icon resource by exact string match, so spaces or case
        // changes around a tag miss every case. Unlisted labels return 0.
        int imageID;
        switch (category) {
            case "耳搔":
                imageID = R.mipmap.video_category_first_a;
                break;
            case "扮演":
                imageID = R.mipmap.video_category_first_b;
                break;
            case "音声":
                imageID = R.mipmap.video_category_first_c;
                break;
            case "指触":
                imageID = R.mipmap.video_category_second_a;
                break;
            case "美妆":
                imageID = R.mipmap.video_category_second_b;
                break;
            case "SPA":
                imageID = R.mipmap.video_category_second_c;
                break;
            case "料理":
                imageID = R.mipmap.video_category_third_a;
                break;
            case "吃播":
                imageID = R.mipmap.video_category_third_b;
                break;
            case "旅游":
                imageID = R.mipmap.video_category_third_c;
                break;
            case "POV":
                imageID = R.mipmap.video_category_forth_a;
                break;
            case "影视":
                imageID = R.mipmap.video_category_forth_b;
                break;
            case "VR":
                imageID = R.mipmap.video_category_forth_c;
                break;
            case "游戏":
                imageID = R.mipmap.video_category_fifth_a;
                break;
            case "格斗":
                imageID = R.mipmap.video_category_fifth_b;
                break;
            case "虫怪":
                imageID = R.mipmap.video_category_fifth_c;
                break;
            case "热舞":
                imageID = R.mipmap.video_category_sixth_a;
                break;
            case "电音":
                imageID = R.mipmap.video_category_sixth_b;
                break;
            case "演唱会":
                imageID = R.mipmap.video_category_sixth_c;
                break;
            case "动画":
                imageID = R.mipmap.video_category_eighth_a;
                break;
            case "鬼畜":
                imageID = R.mipmap.video_category_eighth_b;
                break;
            case "MAD":
                imageID = R.mipmap.video_category_eighth_c;
                break;
            case "脑波":
                imageID = R.mipmap.video_category_seventh_a;
                break;
            case "黑科技":
                imageID = R.mipmap.video_category_seventh_b;
                break;
            case "机器人":
                imageID = R.mipmap.video_category_seventh_c;
                break;
            default:
                imageID = 0;
                break;
        }
        return imageID;
    }
}
