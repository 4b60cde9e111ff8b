/*
 * Lets the user confirm or edit an address that starts from the last location held in
 * MyApplication. A broadcast receiver, registered in onCreate and unregistered in onDestroy, keeps
 * the address and coordinates current while the screen is open. On confirm, the edited text and
 * the latest coordinates (as strings) are returned with result code 123.
 */
package com.lannotix.crm.activity.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lannotix.crm.R;
import com.lannotix.crm.base.MyApplication;

/**
 * 选择地址：以当前定位的地址为准（可手动修改），确定后以结果码 123 返回 address、longitude、latitude
 */
public class SelectAddress extends Activity {

    private EditText etAddress;
    /**
     * These three are seeded from the application-wide last location, and the receiver overwrites
     * them together.
     */
    private String address = MyApplication.address;
    private double longitude = MyApplication.longitude;
    private double latitude = MyApplication.latitude;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyApplication.LOCATION.equals(intent.getAction())) {
                String address = intent.getStringExtra("address");
                // Ignores empty addresses and repeats of the address already held.
                if (!"".equals(address) && !address.equals(SelectAddress.this.address)) {
                    //用户没有改动过地址时才显示新的定位地址
                    if (etAddress.getText().toString().equals(SelectAddress.this.address)) {
                        etAddress.setText(address);
                    }
                    // Updated even when the box keeps the user's own text, so the coordinates
                    // returned always follow the newest location.
                    SelectAddress.this.address = address;
                    longitude = intent.getDoubleExtra("longitude", 0);
                    latitude = intent.getDoubleExtra("latitude", 0);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        MyApplication.getInstance().addActivity(this);
        etAddress = (EditText) findViewById(R.id.et_select_address);
        etAddress.setText(address);
        registerReceiver(mBroadcastReceiver, new IntentFilter(MyApplication.LOCATION));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.txt_select_address_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("address", etAddress.getText().toString().trim());
                // Coordinates are put as strings, so callers must read them with getStringExtra
                // rather than getDoubleExtra.
                intent.putExtra("longitude", String.valueOf(longitude));
                intent.putExtra("latitude", String.valueOf(latitude));
                setResult(123, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }
}
