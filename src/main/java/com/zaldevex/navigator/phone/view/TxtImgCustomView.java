/*
 * Compound view like the image-text one, but inflating the customer_textimg layout with its own
 * child ids. It adds setUnknown, which greys the view, and setSelectedCustom, which changes only
 * the image's enabled and selected states.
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

public class TxtImgCustomView extends LinearLayout{
	
	private ImageView mImgView = null;
	private TextView mTextView = null;
	
	private Context mContext;
	
	public TxtImgCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view lets the findViewById calls below find the inflated children.
		LayoutInflater.from(context).inflate(R.layout.customer_textimg, this, true);
		mContext = context;
		mImgView = (ImageView) findViewById(R.id.customer_img_2);
		mTextView = (TextView) findViewById(R.id.customer_txt_2);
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
     * Greys the text and puts the rear-defrost unknown drawable on the image background.
     * setSelectedCustom does not undo either change.
     */
    public void setUnknown(boolean isselect) {
        mTextView.setTextColor(Color.GRAY);
        mImgView.setBackgroundResource(R.drawable.status_rear_defrost_unknown);
    }
    
    public void setSelectedCustom(boolean isselect) {
    	// The image is re-enabled on every call before its selected state is set to the argument.
    	// The text color is left unchanged.
    	mImgView.setEnabled(true);
        if (isselect) {
            mImgView.setSelected(true);
        } else {
            mImgView.setSelected(false);
        }
    }
	
}
