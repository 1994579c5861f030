// Stand-in for PictureSelector (com.luck.picture.lib): the picker's styles.
package com.luck.picture.lib.style;

public class PictureSelectorStyle {
    private final SelectMainStyle selectMainStyle = new SelectMainStyle();

    public SelectMainStyle getSelectMainStyle() {
        return selectMainStyle;
    }
}
