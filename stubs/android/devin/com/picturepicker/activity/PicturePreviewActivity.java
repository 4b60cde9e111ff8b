// Stand-in for the picture picker's preview screen (devin.com.picturepicker.activity.PicturePreviewActivity).
package devin.com.picturepicker.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannotix.crm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import devin.com.picturepicker.constant.PreviewAction;
import devin.com.picturepicker.javabean.PictureItem;

public class PicturePreviewActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_RESULT = "extra_result_preview_pictures";
    private static final String EXTRA_PICTURES = "extra_preview_pictures";
    private static final String EXTRA_POSITION = "extra_preview_position";
    private static final String EXTRA_ACTION = "extra_preview_action";
    private ArrayList<PictureItem> pictures;
    private int position;
    private ImageView image;
    private TextView index;

    public static void startPicturePreviewActivity(Activity activity, List<PictureItem> list, int position,
                                                   PreviewAction action, int requestCode) {
        activity.startActivityForResult(intent(activity, list, position, action), requestCode);
    }

    public static void startPicturePreviewActivity(Fragment fragment, List<PictureItem> list, int position,
                                                   PreviewAction action, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getActivity(), list, position, action), requestCode);
    }

    private static Intent intent(Context context, List<PictureItem> list, int position, PreviewAction action) {
        return new Intent(context, PicturePreviewActivity.class).putExtra(EXTRA_PICTURES, new ArrayList<>(list))
                .putExtra(EXTRA_POSITION, position).putExtra(EXTRA_ACTION, action);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picturepicker_preview);
        Bundle from = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        pictures = (ArrayList<PictureItem>) from.getSerializable(EXTRA_PICTURES);
        position = from.getInt(EXTRA_POSITION);
        image = findViewById(R.id.pp_image);
        index = findViewById(R.id.pp_index);
        findViewById(R.id.pp_delete).setVisibility(
                getIntent().getSerializableExtra(EXTRA_ACTION) == PreviewAction.PREVIEW_DELETE ? View.VISIBLE : View.GONE);
        for (int id : new int[]{R.id.pp_back, R.id.pp_delete, R.id.pp_prev, R.id.pp_next}) {
            findViewById(id).setOnClickListener(this);
        }
        show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_PICTURES, pictures);
        outState.putInt(EXTRA_POSITION, position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pp_back) {
            finish();
        } else if (id == R.id.pp_delete) {
            pictures.remove(position);
            position = Math.min(position, pictures.size() - 1);
            show();
        } else if (id == R.id.pp_prev && position > 0) {
            position--;
            show();
        } else if (id == R.id.pp_next && position < pictures.size() - 1) {
            position++;
            show();
        }
    }

    /** 显示当前图片；返回结果始终为剩下的图片，删完即关闭 */
    private void show() {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, pictures));
        if (pictures.isEmpty()) {
            finish();
            return;
        }
        index.setText((position + 1) + "/" + pictures.size());
        Glide.with(this).load(new File(pictures.get(position).pictureAbsPath)).into(image);
    }
}
