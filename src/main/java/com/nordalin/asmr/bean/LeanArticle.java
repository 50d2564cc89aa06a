/*
 * Gives typed read access to an Article row's title, abstract and cover file.
 */
package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

@AVClassName("Article")
public class LeanArticle extends AVObject {

    public String getTitle() {
        return getString("title");
    }

    /**
     * @return 文章摘要
     */
    public String getAbstracter() {
        // The cloud column is named "abstracter".
        return getString("abstracter");
    }

    public AVFile getCoverImage() {
        return getAVFile("coverImage");
    }
}
