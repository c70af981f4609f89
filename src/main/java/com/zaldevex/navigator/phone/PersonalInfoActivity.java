/*
 * Shows the rider's personal and vehicle details fetched through CarStatusManager. onCreate builds
 * the views, then calls getPersonInfo; the XML reply reaches mListener, which parses it with SAX
 * and PersonInfoParseHandler. The listener copies the parsed values into fields and posts
 * UPDATEVIEW or FAILED to HomeHandler, which fills the text views or shows a toast on the main
 * looper. Values that are null or the literal text "null" are shown as unknown.
 */
package com.zaldevex.navigator.phone;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldevex.navigator.phone.remotecontrol.CarStatusManager;
import com.zaldevex.navigator.phone.remotecontrol.utils.LogUtils;
import com.zaldevex.navigator.phone.remotecontrol.utils.Requestinterface;
import com.zaldevex.navigator.phone.utils.NumUtil;
import com.zaldevex.navigator.phone.utils.PersonInfoParseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class PersonalInfoActivity extends BaseActivity implements Requestinterface {

	private static final String TAG              = "RemoteControl";

	private ImageView returnImg;
	private TextView titleTxt;
	private TextView fridIdTxt;
	private TextView nicknameTxt;
	private TextView sexTxt;
	private TextView cityTxt;
	private TextView emailTxt;
	private TextView cartypeTxt;
	private TextView cartypenameTxt;
	private TextView licensenumTxt;
	private TextView enginenumTxt;
	private TextView emissionTxt;
	private TextView carframenumTxt;
	private TextView regtimeTxt;
	private ImageView photoImg;

	private String resultcode;
	private String fid;
	private String photo;
	private String nickname;
	private String sex;
	private String city;
	private String email;
	private String cartype;
	private String cartypename;
	private String licensenum;
	private String enginenum;
	private String emission;
	private String carframenum;
	private String regtime;

	/**
	 * Message codes for HomeHandler; only UPDATEVIEW and FAILED are sent from this class.
	 */
	private static final int FAILED                                     = 2001;
	private static final int SUCCESS                                    = 2002;
	private static final int FAILED_NETWORK                             = 2003;
	private static final int FAILED_NETWORK_NOT_CONN                    = 2004;
	private static final int SHOW_PROGRESS                              = 2005;
	private static final int HIDE_PROGRESS                              = 2006;
	private static final int SUCCESS_CONTROL                            = 2007;
	private static final int UPDATEVIEW                                 = 2008;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper and may touch views.
	 */
	private HomeHandler mHandler = new HomeHandler(this);

	private Context mContext;
	private CarStatusManager carStatusManager;
	/**
	 * Server error text from the last parse, shown by the FAILED case.
	 */
	public String errormsg;
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		mContext = this;
		// mListener is a field initializer, so it is already set when passed here.
		carStatusManager = new CarStatusManager(mContext, mListener);
		initView();
		// The request starts only after initView, because its reply ends in updateView writing to
		// these views.
		carStatusManager.getPersonInfo();
	}

	@Override
	public void initView() {
		returnImg = (ImageView)findViewById(R.id.btn_left);
		// Clicks go to handleOnClick, where btn_left closes the screen.
		returnImg.setOnClickListener(this);//返回
		
		titleTxt = (TextView)findViewById(R.id.txt_title);
		titleTxt.setText(R.string.personal_settings);
		
		fridIdTxt = (TextView)findViewById(R.id.txt_rider_no);//骑手ID
		nicknameTxt = (TextView)findViewById(R.id.txt_nickname);//骑士昵称
		sexTxt = (TextView)findViewById(R.id.txt_gender);//性别
		cityTxt = (TextView)findViewById(R.id.txt_region);//所属地区
		emailTxt = (TextView)findViewById(R.id.txt_email);//邮箱
		cartypeTxt = (TextView)findViewById(R.id.txt_models);//车型
		licensenumTxt = (TextView)findViewById(R.id.txt_license_no);//车牌号
		carframenumTxt = (TextView)findViewById(R.id.txt_drive_no);//车架号
		photoImg = (ImageView)findViewById(R.id.photo_img);//本人照片头像
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateView() {
		// Each field falls back to 未知 when the parser left it null or the server sent the text
		// "null".
		if (fid != null && !fid.equals("null")) {
			fridIdTxt.setText(fid);
		}else{
			fridIdTxt.setText("未知");
		}
		
		if (nickname != null && !nickname.equals("null")) {
			nicknameTxt.setText(nickname);
		}else{
			nicknameTxt.setText("未知");
		}
		
		if (sex != null && !sex.equals("null")) {
			// Code "0" shows 女; any other value, including an unexpected code, shows 男.
			sexTxt.setText(sex.equals("0")?"女":"男");
		}else{
			sexTxt.setText("未知");
		}
		
		if (city != null && !city.equals("null")) {
			cityTxt.setText(city);
		}else{
			cityTxt.setText("未知");
		}
		
		if (email != null && !email.equals("null")) {
			emailTxt.setText(email);
		}else{
			emailTxt.setText("未知");
		}
		
		if (cartype != null && !cartype.equals("null")) {
			cartypeTxt.setText(cartype);
		}else{
			cartypeTxt.setText("未知");
		}
		
		if (licensenum != null && !licensenum.equals("null")) {
			licensenumTxt.setText(licensenum);
		}else{
			licensenumTxt.setText("未知");
		}
		
		if (carframenum != null && !carframenum.equals("null")) {
			carframenumTxt.setText(carframenum);
		}else{
			carframenumTxt.setText("未知");
		}
		
		// With no photo, the view keeps its layout image; a photo that fails to decode gives a
		// null bitmap, which clears the image.
		if (photo != null && !photo.equals("null")) {
			photoImg.setImageBitmap(stringToBitmap(photo));
		}
	}
	
	/**
	 * Decodes the Base64 text and wraps the bitmap in a drawable; invalid Base64 makes
	 * Base64.decode throw rather than return null.
	 */
	public synchronized Drawable byteToDrawable(String icon){
        byte[] img = Base64.decode(icon.getBytes(),Base64.DEFAULT);
        BitmapDrawable drawable = null;  
        if(img !=null){
            Bitmap bitmap = BitmapFactory.decodeByteArray(img,0,img.length);
            drawable =  new  BitmapDrawable(bitmap); 
         
        }
        return drawable;
        
       
    }
	
	/**
	 * Same decoding, but any exception, such as invalid Base64, is caught and null returned;
	 * BitmapFactory also returns null for bytes that are not an image.
	 */
	private Bitmap stringToBitmap(String str){
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray; 
			  bitmapArray = Base64.decode(str, Base64.DEFAULT);
			  bitmap =BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			  
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return bitmap;
	}
	/**
	 * Returns null for an empty array instead of decoding zero bytes.
	 */
	public Bitmap  bytesToBitmap(byte[] b) {   
	     return (b.length != 0) ? BitmapFactory.decodeByteArray(b, 0, b.length) : null;   
	   }   
	
	/**
	 * Receives the raw XML reply for the person-info request, parses it and hands the result to
	 * mHandler, so no view is touched here.
	 */
	private CarStatusManager.ICarStatusChangeListener mListener = new CarStatusManager.ICarStatusChangeListener() {
		@Override
		public void onCarStatus(String xml) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			PersonInfoParseHandler handler = new PersonInfoParseHandler();
			byte[] messageByte;
			try {
				// Encodes the XML string as UTF-8 bytes for the parser.
				messageByte = xml.getBytes("utf-8");
				ByteArrayInputStream messageByteArray = new ByteArrayInputStream(messageByte);
				try {
					SAXParser parser = factory.newSAXParser();
					// 禁止解析外部实体
					try {
						// If the reader rejects either feature, the exception is printed and
						// parsing still goes ahead.
						parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
						parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						e.printStackTrace();
					}
					parser.parse(messageByteArray, handler);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				// Fields are copied even when parsing threw, so they hold whatever the handler has
				// at that point. A resultcode other than "0", including null, leads to FAILED.
				resultcode = handler.resultcode;
				fid = handler.fid;
				photo = handler.photo;
				nickname = handler.nickname;
				sex = handler.sex;
				city = handler.city;
				email = handler.email;
				cartype = handler.cartype;
				cartypename = handler.cartypename;
				licensenum = handler.licensenum;
				enginenum = handler.enginenum;
				emission = handler.emission;
				carframenum = handler.carframenum;
				regtime = handler.regtime;
				errormsg = handler.errormsg;
				mHandler.sendEmptyMessage("0".equals(resultcode) ? UPDATEVIEW : FAILED);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	public void success() {
		
	}

	public void failed() {
	
	}
	/**
	 * Static, with a weak reference, so a pending message does not keep a destroyed activity in
	 * memory; messages that arrive after the activity is collected are dropped.
	 */
	public static class HomeHandler extends Handler {

		WeakReference<PersonalInfoActivity> activityRef = null;

		public HomeHandler(PersonalInfoActivity activity) {
			activityRef = new WeakReference<PersonalInfoActivity>(activity);
		}

		public void handleMessage(Message msg) {
			PersonalInfoActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			case FAILED:
				LogUtils.d(TAG, "FAILED!!!!"+"errormsg="+activity.errormsg);
				// Falls back to the generic "failed" text when errormsg is null, empty or the
				// literal "null".
				if(activity.errormsg != null && !activity.errormsg.equals("") && !activity.errormsg.equals("null")){
					Toast.makeText(activity.mContext, activity.errormsg, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(activity.mContext, "failed", Toast.LENGTH_SHORT).show();
				}
				break;
			case UPDATEVIEW:
				activity.updateView();
				break;
			case FAILED_NETWORK:
				LogUtils.d(TAG, "FAILED_NETWORK!!!!");
				Toast.makeText(activity.mContext,"网络获取失败,请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			case FAILED_NETWORK_NOT_CONN:
				LogUtils.d(TAG, "FAILED_NETWORK_NOT_CONN!!!!");
				Toast.makeText(activity.mContext,"网络未连接,请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			case SHOW_PROGRESS:
				LogUtils.d(TAG, "SHOW_PROGRESS!!!!");
				break;
			case HIDE_PROGRESS:
				LogUtils.d(TAG, "HIDE_PROGRESS!!!!");
				break;
			case SUCCESS_CONTROL:
				LogUtils.d(TAG, "SUCCESS_CONTROL!!!!");
				break;
			case NumUtil.SESSIONKEY_FAILED:
				// 被强制下线，返回登录界面
				Toast.makeText(activity.mContext,
						activity.getResources().getString(R.string.force_quit),
						Toast.LENGTH_LONG).show();
				// This screen is not finished here; the login screen is opened on top of it.
				Intent intent = new Intent(activity.mContext,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void handleOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
