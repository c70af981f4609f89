/*
 * Help screen showing contact details, with a back button, an address icon and a call icon that
 * each have this activity as their listener. Clicks arrive in handleOnClick, which dispatches by
 * view id to finish, locateShopAddr or callHelp.
 */
package com.zaldevex.navigator.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class HelpActivity extends BaseActivity {
    private ImageView returnImg;
    private TextView titleTxt;
    
    private TextView addrTxt;
    private TextView phoneTxt;
    private TextView shopTxt;
    
    private ImageView addrImg;
    private ImageView callImg;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        initView();
    }
    
    @Override
    public void initView() {
        returnImg = (ImageView) findViewById(R.id.btn_left);
        returnImg.setOnClickListener(this);
        titleTxt = (TextView) findViewById(R.id.txt_title);
        // The title comes from a string resource.
        titleTxt.setText(R.string.easy_help);
        
        addrTxt = (TextView) findViewById(R.id.addr_txt);
        phoneTxt = (TextView) findViewById(R.id.phone_txt);
        shopTxt = (TextView) findViewById(R.id.shop_txt);
        
        addrImg = (ImageView) findViewById(R.id.addr_img);
        addrImg.setOnClickListener(this);
        callImg = (ImageView) findViewById(R.id.call_img);
        callImg.setOnClickListener(this);
    }

    @Override
    public void handleOnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left: {
                finish();
                break;
            }
            case R.id.addr_img: {
                locateShopAddr();
                break;
            }
            case R.id.call_img: {
                callHelp();
                break;
            }
        }
    }
    
    public void locateShopAddr() {
        
    }
    
    public void callHelp() {
        // The number is whatever text the phone field shows, so a field reading 12345 becomes the
        // URI tel:12345; an empty field starts no call, and ACTION_CALL dials without a
        // confirmation screen.
        String phoneNo = (String) phoneTxt.getText();
        if (!TextUtils.isEmpty(phoneNo)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
            startActivity(intent);

        }
    }

}
