/*
 * Opens the picture picker and the picture preview screen from an Activity or a Fragment, tagging
 * each launch with a fixed request code. The caller's result handler tells picks from previews by
 * these codes.
 */
package com.lannotix.crm.utils;

import android.app.Activity;
import android.app.Fragment;

import devin.com.picturepicker.activity.PicturePreviewActivity;
import devin.com.picturepicker.constant.PreviewAction;
import devin.com.picturepicker.helper.PickOptions;
import devin.com.picturepicker.helper.PicturePicker;
import devin.com.picturepicker.javabean.PictureItem;

import java.util.List;

public class PhotoUtil {
    // 选择图片、预览图片的请求码
    public static final int PICK_IMG_REQUEST = 1;
    public static final int PREVIEW_IMG_REQUEST = 2;

    /**
     * Allows multiple selection up to maxCount, with preview and a camera entry enabled, and the
     * result comes back under PICK_IMG_REQUEST.
     */
    public static void addPhoto(Activity activity, int maxCount) {
        PickOptions options = new PickOptions.Builder()
                .setMultiMode(true)
                .setPickMaxCount(maxCount)
                .setCanPreviewImg(true)
                .setShowCamera(true)
                .build();

        PicturePicker.getInstance().startPickPicture(activity, PICK_IMG_REQUEST, options);
    }

    /**
     * Same options as the Activity version, but launched from the Fragment so that it receives the
     * result.
     */
    public static void addPhoto(Fragment fragment, int maxCount) {
        PickOptions options = new PickOptions.Builder()
                .setMultiMode(true)
                .setPickMaxCount(maxCount)
                .setCanPreviewImg(true)
                .setShowCamera(true)
                .build();

        PicturePicker.getInstance().startPickPicture(fragment, PICK_IMG_REQUEST, options);
    }

    /**
     * Opens the preview at the given list position with deletion allowed, and the result comes
     * back under PREVIEW_IMG_REQUEST.
     */
    public static void previewPhoto(Activity activity, List<PictureItem> pictureItemList, int position) {
        PicturePreviewActivity.startPicturePreviewActivity(activity,
                pictureItemList, position,
                PreviewAction.PREVIEW_DELETE, PREVIEW_IMG_REQUEST);
    }

    public static void previewPhoto(Fragment fragment, List<PictureItem> pictureItemList, int position) {
        PicturePreviewActivity.startPicturePreviewActivity(fragment,
                pictureItemList, position,
                PreviewAction.PREVIEW_DELETE, PREVIEW_IMG_REQUEST);
    }
}
