// Stand-in for the picture picker's pick screen (devin.com.picturepicker.activity.PicturePickActivity):
// picks through the system gallery or the camera.
package devin.com.picturepicker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.lannotix.crm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import devin.com.picturepicker.helper.PickOptions;
import devin.com.picturepicker.javabean.PictureItem;
import devin.com.picturepicker.utils.Utils;

public class PicturePickActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_OPTIONS = "extra_pick_options";
    public static final String EXTRA_RESULT = "extra_result_pick_pictures";
    private static final int REQ_ALBUM = 1;
    private static final int REQ_CAMERA = 2;
    private PickOptions options;
    private String takePhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picturepicker_pick);
        options = (PickOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        if (savedInstanceState != null) takePhotoPath = savedInstanceState.getString("take_photo_path");
        findViewById(R.id.pp_album).setOnClickListener(this);
        findViewById(R.id.pp_cancel).setOnClickListener(this);
        View camera = findViewById(R.id.pp_camera);
        camera.setVisibility(options.showCamera ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("take_photo_path", takePhotoPath);
    }

    private int maxCount() {
        return options.multiMode ? options.pickMaxCount : 1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pp_album) {
            // This stub hands picking to the system's content picker instead of showing the
            // library's own grid of pictures.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount() > 1);
            startActivityForResult(intent, REQ_ALBUM);
        } else if (id == R.id.pp_camera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) == null) {
                Utils.showToast(this, "系统不支持拍照");
                return;
            }
            takePhotoPath = Utils.createTakePhotoPath(this);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoPath)));
            startActivityForResult(intent, REQ_CAMERA);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;
        ArrayList<PictureItem> items = new ArrayList<>();
        if (requestCode == REQ_CAMERA) {
            items.add(item(new File(takePhotoPath)));
        } else if (data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            // The limit is enforced only after the system picker returns: the extra pictures are
            // dropped with a toast, since the count cannot be capped while choosing.
            if (uris.size() > maxCount()) Utils.showToast(this, "最多只能选择" + maxCount() + "张图片");
            for (int i = 0; i < uris.size() && items.size() < maxCount(); i++) {
                File file = toFile(uris.get(i), i);
                if (file != null) items.add(item(file));
            }
        }
        if (items.isEmpty()) return;
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, items));
        finish();
    }

    /** 非文件路径的图片复制到缓存目录 */
    private File toFile(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath());
        File dir = new File(getCacheDir(), "picturepicker");
        dir.mkdirs();
        File file = new File(dir, "PICK_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return file;
        } catch (IOException e) {
            Utils.showToast(this, "图片读取失败");
            return null;
        }
    }

    private static PictureItem item(File file) {
        PictureItem item = new PictureItem();
        item.pictureAbsPath = file.getAbsolutePath();
        item.pictureSize = file.length();
        item.pictureName = file.getName();
        return item;
    }
}
