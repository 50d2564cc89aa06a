package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVStatus;

/**
 * 注册后指向 _Status 的指针（如 Reply 的 statusList）会取回为 AVStatus
 */
@AVClassName("_Status")
public class LeanStatus extends AVStatus {
}
