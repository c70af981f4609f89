/*
 * Feedback screen with a text input, a submit button and a loading bar. initView sets this
 * activity as the listener for both the back and submit buttons, so BaseActivity routes their
 * clicks to handleOnClick.
 */
package com.zaldevex.navigator.phone;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class FeedbackActivity extends BaseActivity {

  private ImageView returnImg;
  private TextView titleTxt;

  private EditText inputEdit;
  private Button submitBtn;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback);
    initView();
  }

  @Override
  public void initView() {
    returnImg = (ImageView) findViewById(R.id.btn_left);
    returnImg.setOnClickListener(this);

    titleTxt = (TextView) findViewById(R.id.txt_title);
    titleTxt.setText(R.string.feedback);

    inputEdit = (EditText) findViewById(R.id.feedback_input);
    submitBtn = (Button) findViewById(R.id.submit_btn);
    submitBtn.setOnClickListener(this);
    
    // Assigning the inherited field makes BaseActivity.showLoadingBar work on this screen.
    loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
  }

  @Override
  public void handleOnClick(View view) {
    switch (view.getId()) {
    case R.id.submit_btn:
      submitUserFeedback();
      break;
    case R.id.btn_left:
      finish();
      break;
    default:
      break;
    }
  }

  public void submitUserFeedback() {
    // Trimming removes leading and trailing whitespace, so input of only spaces becomes an empty
    // string.
    String content = inputEdit.getText().toString().trim();
  }

}
