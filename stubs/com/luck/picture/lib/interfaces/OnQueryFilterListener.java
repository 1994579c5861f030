// Stand-in for PictureSelector (com.luck.picture.lib): true leaves a media item out of the choice.
package com.luck.picture.lib.interfaces;

import com.luck.picture.lib.entity.LocalMedia;

public interface OnQueryFilterListener {
    boolean onFilter(LocalMedia media);
}
