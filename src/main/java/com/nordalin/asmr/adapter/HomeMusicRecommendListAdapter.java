/*
 * Home-page recommendation list with two fixed layouts chosen by hasCategory. With categories it
 * always shows 25 rows: row 0 is the banner, rows 1, 5, 9, 13, 17 and 21 are category headers, and
 * each header is followed by three music rows. Those music rows read indices 0 through 17 of
 * mMusicBeanList in order, so that list needs at least 18 entries. Without categories, every row
 * is a music row indexed directly into the list, and no banner is shown.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanMusicBanner;
import com.nordalin.asmr.bean.MusicListBean;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.holder.MusicBannerHolder;
import com.nordalin.asmr.holder.MusicListCategoryHolder;
import com.nordalin.asmr.holder.MusicListHolder;

import java.util.List;

/**
 * 首页的音频推荐列表适配器
 * 有分类时: 第0行广告, 之后每个分类一行标题加三行音频
 */
public class HomeMusicRecommendListAdapter extends BaseAdapter {

    /**
     * View type codes: the banner, a music row, and one per category header, named after the
     * label fixed for it in onCreateViewHolder.
     */
    private final int TYPE_MUSIC = 0;
    private final int TYPE_YINSHENG = 1;
    private final int TYPE_ERYU = 2;
    private final int TYPE_NAOBO = 3;
    private final int TYPE_IDOSER = 4;
    private final int TYPE_WUCHU = 5;
    private final int TYPE_JUJUE = 6;
    private final int TYPE_BANNER = 7;
    private Context context;
    private List<MusicListBean> mMusicBeanList;
    private List<LeanMusicBanner> bannerList;
    /**
     * Fixed at construction. getItemCount, getItemViewType and onBindViewHolder all branch on it,
     * so the three stay consistent.
     */
    private boolean hasCategory = false;

    public HomeMusicRecommendListAdapter(Context context, List<MusicListBean> musicListBeanList, List<LeanMusicBanner> bannerList, boolean hasCategory) {
        this.context = context;
        this.mMusicBeanList = musicListBeanList;
        this.bannerList = bannerList;
        this.hasCategory = hasCategory;
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        // A category view is inflated on every call, but only the header cases use it.
        View category = LayoutInflater.from(context).inflate(R.layout.item_music_category, parent, false);
        switch (viewType) {
            case TYPE_MUSIC:
                holder = new MusicListHolder(LayoutInflater.from(context).inflate(R.layout.item_music_list, parent, false));
                break;
            case TYPE_YINSHENG:
                holder = new MusicListCategoryHolder(category, "音声");
                break;
            case TYPE_ERYU:
                holder = new MusicListCategoryHolder(category, "耳语");
                break;
            case TYPE_NAOBO:
                holder = new MusicListCategoryHolder(category, "脑波");
                break;
            case TYPE_IDOSER:
                holder = new MusicListCategoryHolder(category, "I-Doser");
                break;
            case TYPE_WUCHU:
                holder = new MusicListCategoryHolder(category, "物触");
                break;
            case TYPE_JUJUE:
                holder = new MusicListCategoryHolder(category, "咀嚼");
                break;
            case TYPE_BANNER:
                holder = new MusicBannerHolder(LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false));
                break;
        }
        // A view type outside these cases would return null. getItemViewType only produces the
        // listed codes.
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MusicListBean musicListBean;
        if (holder instanceof MusicListHolder) {
            // An empty list returns before binding and before the base class bind runs.
            if (mMusicBeanList.size() == 0) {
                return;
            }
            if (hasCategory) {
                // Music rows only reach this line at positions that are not headers or the banner.
                // getRealPosition subtracts the rows above them.
                musicListBean = mMusicBeanList.get(getRealPosition(position));
            } else {
                musicListBean = mMusicBeanList.get(position);
            }
            MusicListHolder musicListHolder = (MusicListHolder) holder;
            musicListHolder.bindTo(musicListBean);
        } else if (holder instanceof MusicBannerHolder) {
            MusicBannerHolder bannerHolder = (MusicBannerHolder) holder;
            // Header holders get their label in the constructor, so they need no binding here.
            bannerHolder.bindTo(bannerList);
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * 把列表位置换算成数据下标, 跳过广告和分类标题行
     */
    private int getRealPosition(int position) {
        // Subtracts the banner and the headers seen so far. Positions 2–4 map to 0–2, 6–8 to 3–5,
        // and 22–24 to 15–17. Position 0 returns 0, but it is the banner row and is never bound as
        // music.
        return (position == 0)
                ? 0
                : (position < 5)
                ? position - 2
                : (position < 9)
                ? position - 3
                : (position < 13)
                ? position - 4
                : (position < 17) ? position - 5 : (position < 21) ? position - 6 : position - 7;
    }

    @Override
    public int getItemCount() {
        // 25 is 1 banner plus 6 headers times (1 header + 3 tracks).
        return hasCategory ? 25 : mMusicBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header positions here must match the range boundaries in getRealPosition (1, 5, 9,
        // 13, 17, 21), or rows would read the wrong index.
        return hasCategory
                ? (position == 0)
                ? TYPE_BANNER
                : (position == 1)
                ? TYPE_YINSHENG
                : (position == 5)
                ? TYPE_ERYU
                : (position == 9)
                ? TYPE_NAOBO
                : (position == 13)
                ? TYPE_IDOSER
                : (position == 17) ? TYPE_WUCHU : (position == 21) ? TYPE_JUJUE : TYPE_MUSIC
                : TYPE_MUSIC;
    }
}
