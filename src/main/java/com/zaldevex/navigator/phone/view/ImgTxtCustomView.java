/*
 * Compound view that inflates the customer_imgtext layout into itself, an image paired with a
 * text. Its setters pass straight through to those two child views, and setSelectedCustom switches
 * the text color and the image's selected state together.
 */
package com.zaldevex.navigator.phone.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldevex.navigator.phone.R;

public class ImgTxtCustomView extends LinearLayout{
	
	private ImageView mImgView = null;
	private TextView mTextView = null;
	
	private Context mContext;
	
	public ImgTxtCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true makes the inflated children part of this LinearLayout, so findViewById
		// finds them right after.
		LayoutInflater.from(context).inflate(R.layout.customer_imgtext, this, true);
		mContext = context;
		mImgView = (ImageView) findViewById(R.id.customer_img);
		mTextView = (TextView) findViewById(R.id.customer_txt);
	}
	
	public void setImageResource(int resId){
		mImgView.setImageResource(resId);
	}

	public void setText(String str){
		mTextView.setText(str);
	}
	
	public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }
    
    /**
     * When selected, the text takes the color_txt_navigator_btn color and the image is marked
     * selected. Otherwise the text is white and the image is unselected.
     */
    public void setSelectedCustom(boolean isselect) {
        if (isselect) {
            mTextView.setTextColor(getResources().getColor(R.color.color_txt_navigator_btn));
            mImgView.setSelected(true);
        } else {
            mTextView.setTextColor(Color.WHITE);
            mImgView.setSelected(false);
        }
    }
	
}
