/*
 * Serializable holder for one album's id, title and image address, each starting as an empty
 * string.
 */
package com.ku6.android.microfilm.api;

import java.io.Serializable;

public class Album implements Serializable {
    private static final long serialVersionUID = 864694793788902529L;
    public String id = "";         //专辑ID
    public String title = "";     //专辑名称
    public String image = "";      // 专辑截图(PS:没有缩略图,接口中只有一个最大的图m:large_pic)
}
