/*
 * Shows a work menu whose entries are shown or hidden at creation. The entry rl_work1 stays
 * visible only if the stored permission string contains the code 00100007, and the other five
 * entries are hidden. Clicks go through onClick: the back image finishes, rl_work1 opens
 * QianDaoActivity, and the rest show a "正在开发中..." toast.
 */
package com.lannotix.crm.activity.gongzuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannotix.crm.R;
import com.lannotix.crm.activity.QianDaoActivity;
import com.lannotix.crm.base.MyApplication;
import com.lannotix.crm.utils.SPUserInfoUtil;
import com.lannotix.crm.utils.ToastUtil;

/*工作管理*/
public class WorkManageActivity extends Activity {


    /**
     * These fields are package-private so the generated ViewBinder can assign them; all are
     * non-null after ButterKnife.bind.
     */
    @Bind(R.id.back_image)
    ImageView backImage;
    @Bind(R.id.rl_work1)
    RelativeLayout rlWork1;
    @Bind(R.id.ll_work2)
    LinearLayout llWork2;
    @Bind(R.id.ll_work3)
    LinearLayout llWork3;
    @Bind(R.id.ll_work4)
    LinearLayout llWork4;
    @Bind(R.id.ll_work5)
    LinearLayout llWork5;
    @Bind(R.id.ll_work6)
    LinearLayout llWork6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        // Must run after setContentView, since the binder looks up ids in the inflated layout.
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(this);
        initVisibility();
    }

    private void initVisibility() {
        // The code is matched with commas on both sides, so the stored string must be
        // comma-delimited with commas at both ends; an empty or missing value hides the entry.
        String permission = (String) SPUserInfoUtil.get(this,"PERMISSIONS", "");
        if (permission.indexOf(",00100007,") ==-1){
            rlWork1.setVisibility(View.GONE);
        }
        // These five entries are hidden whatever the permissions are, so their click cases can
        // only be reached if they are shown again.
        llWork2.setVisibility(View.GONE);
        llWork3.setVisibility(View.GONE);
        llWork4.setVisibility(View.GONE);
        llWork5.setVisibility(View.GONE);
        llWork6.setVisibility(View.GONE);
    }

    @OnClick({R.id.back_image, R.id.rl_work1, R.id.ll_work2, R.id.ll_work3, R.id.ll_work4, R.id.ll_work5, R.id.ll_work6})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.rl_work1:
                // This is the only entry that opens another screen.
                startActivity(new Intent(this, QianDaoActivity.class));//打开签到界面
                break;
            case R.id.ll_work2:
                // This case and the four that follow all show the same toast.
                ToastUtil.showShort(this, "正在开发中...");
                break;
            case R.id.ll_work3:
                ToastUtil.showShort(this, "正在开发中...");
                break;
            case R.id.ll_work4:
                ToastUtil.showShort(this, "正在开发中...");
                break;
            case R.id.ll_work5:
                ToastUtil.showShort(this, "正在开发中...");
                break;
            case R.id.ll_work6:
                ToastUtil.showShort(this, "正在开发中...");
                break;
        }
    }
}
