package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 一条动态的点赞数 likeCount 与评论数 messageCount
 */
@AVClassName("StatusCount")
public class LeanStatusCount extends AVObject {
}
