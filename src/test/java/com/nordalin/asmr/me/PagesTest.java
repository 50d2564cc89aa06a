/*
 * Covers two content pages. A home banner opens its text and image, and a level badge opens the
 * rules web page. A user's profile opens an article as a web page. Records are saved first, each
 * with uploaded files from file(), and views are found by walking the window with find().
 * assertPage checks both the visible title and the URL the WebView last loaded.
 */
package com.nordalin.asmr.me;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.AppTestBase;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.BannerContentActivity;
import com.nordalin.asmr.activity.H5Activity;
import com.nordalin.asmr.activity.PersonalShowActivity;
import com.nordalin.asmr.common.Constants;
import com.youth.banner.Banner;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banner content and the H5 pages: level rules from a level badge, an article from a profile. */
public class PagesTest extends AppTestBase {

    @Test
    public void bannerOpensItsContent() throws Exception {
        // The banner links a track and the maker, so both exist before it is saved.
        AVUser maker = signUp("maker", 0);
        AVObject music = music(maker);
        AVObject banner = new AVObject("MusicBanner");
        banner.put("type", 0);
        banner.put("banner", file("banner.png"));
        banner.put("content", "夏夜的雨声合集");
        banner.put("musicList", music);
        banner.put("userList", maker);
        banner.save();
        Activity home = launch();
        // The check waits for a shown Banner, because one found before the home has loaded may be
        // hidden; find is then run again to get the view itself.
        waitUntil(() -> find(home.getWindow().getDecorView(), v -> v instanceof Banner && v.isShown()) != null);
        Banner shown = (Banner) find(home.getWindow().getDecorView(), v -> v instanceof Banner && v.isShown());
        // The first ImageView inside the banner is the page image that takes the tap.
        find(shown, v -> v instanceof ImageView).performClick();
        BannerContentActivity content = next(home, BannerContentActivity.class);
        assertEquals("夏夜的雨声合集", ((TextView) content.findViewById(R.id.tv_banner_content)).getText().toString());
        // The banner image loads asynchronously, so the test waits for a drawable.
        waitUntil(() -> ((ImageView) content.findViewById(R.id.iv_banner_image)).getDrawable() != null);
    }

    @Test
    public void levelBadgeOpensRulesAndProfileOpensArticle() throws Exception {
        AVUser maker = signUp("maker", 6000);
        music(maker);
        AVObject article = new AVObject("Article");
        article.put("title", "助眠的声音");
        article.put("abstracter", "白噪音为什么让人放松");
        article.put("coverImage", file("cover.png"));
        article.put("userList", maker);
        article.save();
        Activity home = launch();
        // Any shown view with the iv_user_level id serves; its appearance marks the home as
        // loaded.
        waitUntil(() -> find(home.getWindow().getDecorView(), v -> v.getId() == R.id.iv_user_level && v.isShown()) != null);
        find(home.getWindow().getDecorView(), v -> v.getId() == R.id.iv_user_level && v.isShown()).performClick();
        H5Activity rules = next(home, H5Activity.class);
        assertPage(rules, "积分规则", Constants.URL_LEVEL_INTRODUCTION);

        home.findViewById(R.id.iv_me).performClick();
        idle();
        // For a signed-in user, this row opens the user's own profile.
        home.findViewById(R.id.rl_login).performClick();
        PersonalShowActivity profile = next(home, PersonalShowActivity.class);
        // The article tab has no id here, so it is found by its label text.
        waitUntil(() -> find(profile.getWindow().getDecorView(), v -> v instanceof TextView && "文章".contentEquals(((TextView) v).getText())) != null);
        find(profile.getWindow().getDecorView(), v -> v instanceof TextView && "文章".contentEquals(((TextView) v).getText())).performClick();
        waitUntil(() -> find(profile.getWindow().getDecorView(), v -> v.getId() == R.id.tv_article_title) != null);
        // The title view itself has no listener, so the walk goes up to the nearest ancestor that
        // has one, which is the row.
        View row = (View) find(profile.getWindow().getDecorView(), v -> v.getId() == R.id.tv_article_title).getParent();
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        H5Activity page = next(profile, H5Activity.class);
        // The article URL is built from the saved article's object id.
        assertPage(page, "文章", "http://www.articles.example/readmobile.html?id=" + article.getObjectId());
        assertTrue(visibleText(page.getWindow().getDecorView()).contains("分享"));
    }

    /**
     * Checks the title in the visible text and the WebView's last loaded URL through its shadow.
     */
    private static void assertPage(H5Activity page, String title, String url) {
        assertTrue(visibleText(page.getWindow().getDecorView()).contains(title));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_h5)).getLastLoadedUrl());
    }

    /**
     * Saves a reviewed track owned by the maker, with uploaded cover and sound files.
     */
    private static AVObject music(AVUser maker) throws Exception {
        AVObject music = new AVObject("LYMusic");
        music.put("musicName", "雨声");
        music.put("singerName", "maker");
        music.put("categoryTag", "音声");
        music.put("review", 1);
        music.put("coverImageUrl", file("rain.png"));
        music.put("musicUrl", file("rain.mp3"));
        music.put("userList", maker);
        music.save();
        return music;
    }

    /**
     * Writes three bytes to a temp file and saves it as an AVFile, so records link to an uploaded
     * file.
     */
    private static AVFile file(String name) throws Exception {
        File f = File.createTempFile("page", name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        AVFile file = AVFile.withAbsoluteLocalPath(name, f.getAbsolutePath());
        file.save();
        return file;
    }
}
