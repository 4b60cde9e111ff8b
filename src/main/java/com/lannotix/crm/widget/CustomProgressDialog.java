/*
 * A dialog with no title on a transparent window that shows the given drawable resource, and
 * starts it when the dialog is shown if it is a frame animation.
 */
package com.lannotix.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ImageView;

import com.lannotix.crm.R;

/**
 * 等待对话框：播放帧动画
 */
public class CustomProgressDialog extends Dialog {
    private final ImageView imageView;

    public CustomProgressDialog(Context context, int animRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        // The transparent background leaves only the layout visible, without the default dialog
        // frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        imageView = (ImageView) findViewById(R.id.dialog_progress_img);
        imageView.setImageResource(animRes);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Drawable drawable = imageView.getDrawable();
        // Any other drawable stays still. Starting in onStart runs the frames each time the dialog
        // appears.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }
}
