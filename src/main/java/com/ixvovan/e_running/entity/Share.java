/*
 * Immutable description of content to share: type, title, description, url, a drawable resource id
 * for the icon and a bitmap compress format. All are fixed in the constructor and exposed through
 * getters only.
 */
package com.ixvovan.e_running.entity;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * share 分享bean
 */
public class Share {
    public static final int TYPE_WEB = 0;

    /**
     * Source-only retention means the allowed values are checked by lint at build time. At runtime
     * any int passes the constructor, and TYPE_WEB is the only listed value.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_WEB})
    public @interface ShareType {
    }

    private int shareType;
    private String title;
    private String description;
    private String url;
    /**
     * The annotation lets lint flag values that are not drawable resource ids.
     */
    @DrawableRes
    private int icon; //图片资源
    private Bitmap.CompressFormat compressFormat; //压缩格式

    public Share(@ShareType int shareType, String title, String description, String url,
                 @DrawableRes int icon, Bitmap.CompressFormat compressFormat) {
        this.shareType = shareType;
        this.title = title;
        this.description = description;
        this.url = url;
        this.icon = icon;
        this.compressFormat = compressFormat;
    }

    public int getShareType() {
        return shareType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }
}
