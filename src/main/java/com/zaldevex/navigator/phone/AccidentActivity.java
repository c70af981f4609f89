/*
 * Shows the easy-report screen under a fixed title. The back button is its only handled control,
 * and it finishes the activity.
 */
package com.zaldevex.navigator.phone;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AccidentActivity extends BaseActivity {

  private ImageView returnImg;
  private TextView titleTxt;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.accident);
    initView();
  }

  @Override
  public void initView() {
    returnImg = (ImageView) findViewById(R.id.btn_left);
    returnImg.setOnClickListener(this);

    titleTxt = (TextView) findViewById(R.id.txt_title);
    titleTxt.setText(R.string.easy_report);
  }

  /**
   * Clicks arrive here through BaseActivity.onClick because this activity is the back button's
   * listener. Ids other than the back button are ignored.
   */
  @Override
  public void handleOnClick(View view) {
    switch (view.getId()) {
    case R.id.btn_left:
      finish();
      break;
    default:
      break;
    }
  }

}
