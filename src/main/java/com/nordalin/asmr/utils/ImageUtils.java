/*
 * Loads images into ImageViews with Glide, falling back to the app's music image on error, writes
 * a Bitmap to a PNG file on external storage and reads a Bitmap from a content Uri. A null uri or
 * path makes the load methods do nothing, leaving the view unchanged.
 */
package com.nordalin.asmr.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordalin.asmr.R;
import com.nordalin.asmr.common.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * 设置网络带有默认图
     */
    public static void setNetImage(Context context, String uri, ImageView imageView, int placeHolder) {
        if (uri != null)
            Glide.with(context)
                    .load(Uri.parse(uri))
                    .placeholder(placeHolder)
                    .error(R.mipmap.music).into(imageView);
    }

    /**
     * 设置网络图片
     */
    public static void setNetImage(Context context, String uri, ImageView imageView) {
        // This overload loads through the application context, not the one passed in.
        if (uri != null)
            Glide.with(MyApplication.CONTEXT)
                    .load(Uri.parse(uri))
                    .error(R.mipmap.music)
                    .into(imageView);
    }
    /**
     * 设置本地图片
     */
    public static void setLocalImage(Context context, String path, ImageView imageView) {
        if (path != null){
            File file = new File(path);
            Glide.with(context)
                    .load(file)
                    .error(R.mipmap.music)
                    .into(imageView);
        }
    }

    @SuppressLint("SdCardPath")
    public static String saveMyBitmap(String bitName, Bitmap mBitmap) {
        // mkdir creates only the last folder level; the file is named bitName plus .png, and an
        // existing file of that name is overwritten.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/amsrpics/";
        File f = new File(dir);

        if (!f.exists()) {
            f.mkdir();
        }
        f = new File(dir + bitName + ".png");
        try {
            f.createNewFile();
        } catch (IOException e) {
            System.out.println("在保存图片时出错：" + e.toString());
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The sentinel string is returned only when compress throws; flush and close failures are
        // printed and the path is still returned.
        String result = "create_bitmap_error";
        try {
            // PNG is lossless, so Android ignores the quality value 50.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut);
        } catch (Exception e) {
            return result;
        }


        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        result = dir + bitName + ".png";

        return result;
    }


    public static Bitmap getBitmapFromUri(Uri uri, Context mContext) {
        // Any failure to read the image is printed and gives null, so callers must check the
        // result.
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }




}
