// Stand-in for PictureSelector (com.luck.picture.lib): the picker's settings and its result. There is no picker
// page: forResult reads the audio of the device's media store, leaves out what the filter rejects, and hands back
// the first maxSelectNum items (onCancel when the store has none or can't be read).
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnQueryFilterListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import java.util.ArrayList;

public class PictureSelectionModel {
    private final Activity activity;
    private final int chooseMode;
    private int maxSelectNum = 1;
    private OnQueryFilterListener filter;

    PictureSelectionModel(Activity activity, int chooseMode) {
        this.activity = activity;
        this.chooseMode = chooseMode;
    }

    /**
     * These setters ignore their argument. In PictureSelector they configure its picker page,
     * which is never opened here.
     */
    public PictureSelectionModel isPreviewFullScreenMode(boolean value) {
        return this;
    }

    public PictureSelectionModel setLanguage(int language) {
        return this;
    }

    public PictureSelectionModel setSelectionMode(int mode) {
        return this;
    }

    public PictureSelectionModel setSelectorUIStyle(PictureSelectorStyle style) {
        return this;
    }

    public PictureSelectionModel isDisplayTimeAxis(boolean value) {
        return this;
    }

    public PictureSelectionModel isPreviewAudio(boolean value) {
        return this;
    }

    public PictureSelectionModel isDisplayCamera(boolean value) {
        return this;
    }

    public PictureSelectionModel setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel isPreviewZoomEffect(boolean value) {
        return this;
    }

    public PictureSelectionModel isMaxSelectEnabledMask(boolean value) {
        return this;
    }

    public PictureSelectionModel setQueryFilterListener(OnQueryFilterListener filter) {
        this.filter = filter;
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        ArrayList<LocalMedia> picked = new ArrayList<>();
        String[] columns = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DURATION};
        // Modes other than 3 get no cursor and end in onCancel. The listener runs before forResult
        // returns, not after a picker page closes.
        try (Cursor cursor = chooseMode != 3 ? null : activity.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext() && picked.size() < maxSelectNum) {
                LocalMedia media = new LocalMedia(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
                if (filter == null || !filter.onFilter(media)) {
                    picked.add(media);
                }
            }
        }
        if (picked.isEmpty()) {
            listener.onCancel();
        } else {
            listener.onResult(picked);
        }
    }
}
