/*
 * Retrofit endpoint that fetches the recommended videos from api/recommendTwo as a list of video
 * beans.
 */
package com.nordalin.asmr.http;

import com.nordalin.asmr.bean.VideoListBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface APIService {

    @GET("api/recommendTwo")
    Call<List<VideoListBean>> getVideoList();

}
