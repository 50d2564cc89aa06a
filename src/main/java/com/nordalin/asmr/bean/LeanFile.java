package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 云端的文件记录
 */
@AVClassName("_File")
public class LeanFile extends AVObject {
}
