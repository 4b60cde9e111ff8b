// Stand-in for the picture picker's entry point (devin.com.picturepicker.helper.PicturePicker).
package devin.com.picturepicker.helper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import devin.com.picturepicker.activity.PicturePickActivity;

public class PicturePicker {
    private static final PicturePicker INSTANCE = new PicturePicker();

    public static PicturePicker getInstance() {
        return INSTANCE;
    }

    public void startPickPicture(Activity activity, int requestCode, PickOptions options) {
        activity.startActivityForResult(intent(activity, options), requestCode);
    }

    public void startPickPicture(Fragment fragment, int requestCode, PickOptions options) {
        fragment.startActivityForResult(intent(fragment.getActivity(), options), requestCode);
    }

    private static Intent intent(Context context, PickOptions options) {
        return new Intent(context, PicturePickActivity.class).putExtra(PicturePickActivity.EXTRA_OPTIONS, options);
    }
}
