/*
 * Covers the internal cache directory and, only when external storage is mounted, the external
 * cache directory. The size is summed recursively over the files and then formatted by
 * getFormatSize. Clearing empties each directory but keeps the directories themselves.
 */
package com.nordalin.asmr.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小的计算与清除（内部缓存目录和外部缓存目录）
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null, and getFolderSize counts null as 0.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null when the directory cannot be read; it is then counted as empty.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 删除目录里的内容，保留目录本身
     */
    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                // The child is deleted only after its contents are gone, since a non-empty
                // directory cannot be deleted. Any failed deletes are ignored.
                child.delete();
            }
        }
    }

    /**
     * 字节数格式化：不足 1K 为 "0K"，其余如 "512K"、"1.5M"、"2.03G"（最多两位小数）
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // For example, 1000 bytes gives "0K", while 1536 bytes gives 1.5 kilobytes, which is below
        // 1 megabyte, so the result is "1.5K".
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "M";
        }
        return format(gigaByte) + "G";
    }

    private static String format(double value) {
        // Rounds HALF_UP to two places. stripTrailingZeros turns 512.00 into "512" and 1.50 into
        // "1.5", and toPlainString keeps the result out of exponent form.
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
