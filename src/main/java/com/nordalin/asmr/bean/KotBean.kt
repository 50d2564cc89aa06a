/*
 * Empty AVObject subclass; the annotation silences Android's ParcelCreator lint check for it.
 */
package com.nordalin.asmr.bean

import android.annotation.SuppressLint
import com.avos.avoscloud.AVObject

@SuppressLint("ParcelCreator")
class KotBean :AVObject() {
}
