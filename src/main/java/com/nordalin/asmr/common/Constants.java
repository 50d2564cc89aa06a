/*
 * A central table of server endpoints and SharedPreferences key names. Most API paths are built on
 * URL_HOST, so changing it moves them together. The backend script addresses are absolute and must
 * be changed one by one. Some entries end in a slash or a query key so that callers can append an
 * id or a tag. BaseActivity.sendMessageReply uses URL_REPLY_MESSAGE, and
 * BaseHolder.startLevelActivity uses URL_LEVEL_INTRODUCTION.
 */
package com.nordalin.asmr.common;

public class Constants {

    /**
     * Ends with a slash because every suffix built on it starts without one.
     */
    public static final String URL_HOST = "https://www.sound-app.example/";

    public static final String URL_SIGNATURE = URL_HOST + "api/signaTure";
    public static final String URL_CHANGE_BACKGROUND_IMAGE = URL_HOST + "api/backgroundImage";
    public static final String URL_CHANGE_HEAD_IMAGE = URL_HOST + "api/headImage";
    public static final String URL_CHANGE_USER_NAME = URL_HOST + "api/updateUser";
    /**
     * Absolute and on a separate backend host, so it does not follow URL_HOST.
     */
    public static final String URL_SIGN = "https://backend.sound-app.example/leancloud/sign.php";

    //消息模块
    public static final String URL_DYNAMIC_PRAISE = URL_HOST + "api/likeCount";
    public static final String URL_DYNAMIC_COMMENT_SEND = URL_HOST + "api/messageCount";
    public static final String URL_REPLY_MESSAGE = URL_HOST + "api/messageReply";
    /**
     * With a trailing slash, a value appended by the caller becomes the last path segment.
     */
    public static final String URL_READ_MESSAGE = URL_HOST + "api/readMessage/";
    public static final String URL_ADD_INTEGRAL = URL_HOST + "api/integral";

    //记录视频播放量与音频播放量
    public static final String URL_VIDEO_PLAY_TIME = URL_HOST + "api/videoPlayAmount/";
    /**
     * This and the video address above also end in a slash, ready for an appended segment.
     */
    public static final String URL_MUSIC_PLAY_TIME = URL_HOST + "api/lymusicPlayAmount/";

    //音乐/视频评分
    public static final String URL_RATING_VIDEO = "https://backend.sound-app.example/leancloud/averagScoreVideo.php";
    /**
     * From here on, video and music have separate scripts in each pair; callers choose by media
     * type.
     */
    public static final String URL_RATING_MUSIC = "https://backend.sound-app.example/leancloud/averagScoreMusic.php";

    public static final String URL_REDUCE_VIDEO_INTEGRAL = "https://backend.sound-app.example/leancloud/reduceIntegral.php";
    public static final String URL_REDUCE_MUSIC_INTEGRAL = "https://backend.sound-app.example/leancloud/reduceIntegralMusic.php";

    //音频、视频推荐
    public static final String URL_VIDEO_RECOMMEND = "https://backend.sound-app.example/leancloud/recommendVideoLove.php";
    public static final String URL_MUSIC_RECOMMEND = "https://backend.sound-app.example/leancloud/recommendMusicLove.php";

    public static final String URL_VIDEO_RECOMMEND_LIST = "https://backend.sound-app.example/leancloud/VideoCategoryController.php";
    public static final String URL_MUSIC_RECOMMEND_LIST = "https://backend.sound-app.example/leancloud/MusicCategoryController.php";

    /**
     * Ends with the query key, so a tag appended as is becomes the categoryTag value; the music
     * variant below works the same way.
     */
    public static final String URL_VIDEO_CATEGORY = "https://backend.sound-app.example/leancloud/videoCategoryTag.php?categoryTag=";
    public static final String URL_MUSIC_CATEGORY = "https://backend.sound-app.example/leancloud/musicCategoryTag.php?categoryTag=";

    public static final String URL_LEVEL_INTRODUCTION = "http://www.sound-site.example/score.html";

    /**
     * Preference Table Key
     */
    public static final String SP_PLAY_LIST = "playList";
    /**
     * Preference key names are what stored values are saved under, so renaming one leaves earlier
     * saved data unread.
     */
    public static final String SP_DOWNLOAD_LIST = "downloadList";
    public static final String SP_INAME = "iName";
    public static final String SP_MY_MESSAGE_COUNT = "my_message_count";

    /**
     * 签到相关
     */
    public static final String SP_SIGN_TIME = "sign_time";
    /**
     * Each topic from here down has its own _TIME key and _DAY key, stored separately.
     */
    public static final String SP_SIGN_DAY = "sign_day";

    /**
     * 分享相关
     */
    public static final String SP_SHARE_TIME = "share_time";
    public static final String SP_SHARE_DAY = "share_day";

    /**
     * 发送相关
     */
    public static final String SP_SEND_TIME = "send_time";
    public static final String SP_SEND_DAY = "send_day";

    /**
     * 评价相关
     */
    public static final String SP_EVALUATE_TIME = "evaluate_time";
    public static final String SP_EVALUATE_DAY = "evaluate_day";

    /**
     * 游戏相关
     */
    public static final String SP_GAME_TIME = "game_time";
    public static final String SP_GAME_DAY = "game_day";
}
