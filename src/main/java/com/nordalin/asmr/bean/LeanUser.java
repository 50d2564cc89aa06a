/*
 * Wraps AVUser so that each getter and setter reads or writes one named field of the underlying
 * object through the key constants below; values are not kept in Java fields. Two static helpers
 * turn numbers into display state. getLevel sorts an integral score into one of the LEVEL_
 * constants. setIdentityImage shows or hides a badge ImageView for an identity code.
 */
package com.nordalin.asmr.bean;

import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.utils.LogUtils;

public class LeanUser extends AVUser {
    /**
     * These are the field names of the stored user record, and every accessor goes through them,
     * so renaming one changes which stored field is read and written. SIGNATURE keeps the key
     * spelled "signaTure".
     */
    public static final String INAME = "iName";
    public static final String EMAIL = "email";
    public static final String IDENTITY = "identity";
    public static final String INTEGRAL = "integral";
    public static final String AGE = "age";
    public static final String PASSWORD = "password";
    public static final String HEAD_IMAGE_URL = "headImageUrl";
    public static final String BACKGROUND_IMAGE_URL = "backgroundImageUrl";
    public static final String SIGNATURE = "signaTure";
    public static final String USER_NAME = "username";
    public static final String MOBILE_PHONE_NUMBER = "mobilePhoneNumber";

    /**
     * These are the results of getLevel; the thresholds that choose between them are in that
     * method.
     */
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_BI = 1;
    public static final int LEVEL_AI = 2;

    private int identity;

    /**
     * Reads the identity code from the stored record rather than from the private field;
     * setIdentityImage gives codes 0 to 6 a display.
     */
    public int getIdentity() {
        return getInt(IDENTITY);
    }

    public void setIdentity(int identity) {
        put(IDENTITY, identity);
    }

    public int getIntegral() {
        return getInt(INTEGRAL);
    }

    public void setIntegral(int integral) {
        put(INTEGRAL, integral);
    }

    public String getSignature() {
        return getString(SIGNATURE);
    }

    public void setSignature(String signature) {
        put(SIGNATURE, signature);
    }

    /**
     * The AVUser email, username, password and mobile phone accessors are overridden so they go
     * through this class's key constants.
     */
    @Override
    public String getEmail() {
        return getString(EMAIL);
    }

    @Override
    public void setEmail(String email) {
        put(EMAIL, email);
    }

    public String getAge() {
        return getString(AGE);
    }

    public void setAge(String age) {
        put(AGE, age);
    }

    public String getPassword() {
        return getString(PASSWORD);
    }

    @Override
    public void setPassword(String password) {
        put(PASSWORD, password);
    }

    /**
     * The head image is stored and returned as an AVFile reference, not a URL string. The
     * background image accessors below work the same way.
     */
    public AVFile getHeadImageUrl() {
        return getAVFile(HEAD_IMAGE_URL);
    }

    public void setHeadImageUrl(AVFile avFile) {
        put(HEAD_IMAGE_URL, avFile);

    }


    public String getiName() {
        return getString(INAME);
    }

    public void setiName(String iName) {
        put(INAME, iName);

    }

    @Override
    public String getUsername() {
        return getString(USER_NAME);
    }

    @Override
    public void setUsername(String username) {
        this.put(USER_NAME, username);
    }


    public AVFile getBackgroundImageUrl() {
        return getAVFile(BACKGROUND_IMAGE_URL);
    }

    public void setBackgroundImageUrl(AVFile avFile) {
        put(BACKGROUND_IMAGE_URL, avFile);
    }

    @Override
    public String getMobilePhoneNumber() {
        return getString(MOBILE_PHONE_NUMBER);
    }

    @Override
    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        put(MOBILE_PHONE_NUMBER, mobilePhoneNumber);
    }

    /**
     * Sorts an integral score into a level: below 5000 gives LEVEL_NONE, 5000 to 9999 gives
     * LEVEL_BI, and 10000 or more gives LEVEL_AI. For example, 4999 maps to 0, 5000 to 1 and 10000
     * to 2. Negative values fall in the first bucket.
     */
    public static int getLevel(int integral) {
        if (integral < 5000) {
            return LEVEL_NONE;
        } else if (integral >= 5000 && integral < 10000) {
            return LEVEL_BI;
        } else {
            return LEVEL_AI;
        }
    }

    /**
     * For identity codes 1 to 6 it shows the badge, each code with its own mipmap drawable. For 0
     * it hides the badge with GONE, so it takes no layout space. Any other code matches no case,
     * and the view's visibility and image stay as they were.
     */
    public static void setIdentityImage(int identity, ImageView identityImage) {
        LogUtils.i("get the identity value is " + identity);
        switch (identity) {
            case 0:
                identityImage.setVisibility(View.GONE);
                break;
            case 1:
                identityImage.setVisibility(View.VISIBLE);
                identityImage.setImageResource(R.mipmap.identity_a);
                break;
            case 2:
                identityImage.setVisibility(View.VISIBLE);
                identityImage.setImageResource(R.mipmap.identity_b);
                break;
            case 3:
                identityImage.setVisibility(View.VISIBLE);
                identityImage.setImageResource(R.mipmap.identity_c);
                break;

            case 4:
                identityImage.setVisibility(View.VISIBLE);
                identityImage.setImageResource(R.mipmap.identity_d);
                break;
            case 5:
                identityImage.setVisibility(View.VISIBLE);
                identityImage.setImageResource(R.mipmap.identity_e);
                break;

            case 6:
                identityImage.setVisibility(View.VISIBLE);
                identityImage.setImageResource(R.mipmap.identity_f);
                break;

        }
    }


}
