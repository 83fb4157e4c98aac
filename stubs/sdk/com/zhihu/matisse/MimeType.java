// Stand-in written for this project for Matisse's MimeType: the picture types a pick may return.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp"), WEBP("image/webp");

    final String type;

    MimeType(String type) {
        this.type = type;
    }

    /**
     * Matisse's own allOf also includes video types.
     */
    public static Set<MimeType> allOf() {
        return EnumSet.allOf(MimeType.class);
    }
}
