/*
 * Redeem-code dialog. init stores the host activity in static state, and show builds a dialog with
 * a code field. Submitting a 10-character code while a network is connected calls senddata, which
 * signs the request with an MD5 hex digest and posts the JSON as the form field "para" on a
 * background thread. handleData turns the server's integer reply into a toast and, for a positive
 * count, a message to the native side. init must run before show or any static helper, since all
 * of them read activity.
 */
package com.galrovel.popstar.mitv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrovel.iap.GalrovelJNI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitedBox {
	private static final String URL = "https://game-server.example/cdkey/cdkey/cdkeyin.php";	
	/**
	 * Instance used to reach senddata and handleData; init creates it once and keeps it.
	 */
	private static InvitedBox self = null;
	private static Activity activity = null; 
	/**
	 * Created on the first show and reused after that, so each show replaces the content view
	 * instead of making a new dialog.
	 */
	private static Dialog dialog = null;
	
	public static void init( Activity context ){
		 if ( self == null ) self = new InvitedBox();
		 // The activity is replaced on every call, while self is kept.
		 activity = context;
	}
	
    public static void show() {

	    if ( dialog == null )	dialog = new Dialog(activity, R.style.dialogStyleWindow);	
	    LayoutInflater inflater = activity.getLayoutInflater();
		// A fresh view is inflated on each show, so the code field starts empty every time.
		View view = inflater.inflate(R.layout.invited_box,null);
		final EditText phoneView = view.findViewById(R.id.call_phone_phoneView);
	    Button commitBtn = view.findViewById(R.id.call_phone_commitBtn);
	    View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch ( v.getId() ) {
				case R.id.call_phone_commitBtn:
					String code = phoneView.getText().toString().trim();
					// An empty entry does nothing. A non-empty one must be exactly 10 characters,
					// e.g. "ABCD123456" passes, while a 9-character code gets an error toast.
					if ( !code.equals("") ) {
						if ( code.length() != 10 ) {
							 ShowToast("兑换码错误!");
							 return ;
						}
						if ( !isNetConnected() ) {
							ShowToast("没有检测到网络，请保持网络连接后重试！");
							return ;
						}
						self.senddata(code);
					}
					break;
				}
			}
		};
	    commitBtn.setOnClickListener(clickListener);
	    dialog.setContentView(view);
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.show();
   }
    
    /**
     * Posts to the UI thread so the worker thread in senddata and handleData can call it.
     */
    public static void ShowToast( final String msg ) {
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});  	
    }
    
    /**
     * Returns true if any entry from getAllNetworkInfo is connected. A null manager or a null
     * array gives false.
     */
    public static boolean isNetConnected(){
    	ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if ( cm != null ) {
    		NetworkInfo[] infos = cm.getAllNetworkInfo();
    		if ( infos != null ) {
	    		for ( NetworkInfo ni : infos ) {
	    			if ( ni.isConnected() ) return true;
	    		}
    		}
    	}
    	return false;
    }
    
	private void senddata(String code) {
		final String gameId = "galrovel022006";
		final String channelId = "zy000";

		PackageManager pm = activity.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String gameVersion = pi.versionName;

		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = tm.getDeviceId();
		// A null device id is sent as the literal text "null". The same value goes into both the
		// signature and the payload, so the two agree.
		String device = IMEI != null ? IMEI : "null";
		
		// 签名：游戏ID + 渠道ID + 设备号 + 兑换码 + 密钥
		String para = gameId + channelId + device + code + "SIGN_SECRET_PLACEHOLDER";

		// The sign covers gameId, channelId, device, code and the secret, joined in that order
		// with no separators. ts and gameVersion are not part of it.
		String sign_str = stringToMD5(para);

		JSONObject sendpara = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("gameID", gameId);
			data.put("channelID", channelId);
			data.put("device", device);
			data.put("devicetype", "android");
			data.put("gameVersion", gameVersion);
			data.put("cdkey", code);
			// Timestamp in milliseconds, sent as a string.
			data.put("ts", String.valueOf(System.currentTimeMillis()));

			sendpara.put("data", data);
			sendpara.put("sign", sign_str);
		} catch (JSONException e) {
			// A JSON failure is only logged, and the request is still sent with whatever fields
			// were put.
			Log.w( "Box", e.getMessage());
		}

		final String overpay = sendpara.toString();
		// Network I/O runs on a plain thread. Any exception there, including one from postData,
		// becomes the generic network error toast.
		new Thread(new Runnable() {
			public void run() {
				try {
					String res = InvitedBox.postData(URL, overpay).trim();
					handleData(res);
				} catch (Exception e) {
					Log.w( "Box", e.getMessage());
					ShowToast("网络错误，请稍后重试!");
				}
			}
		}).start();
	}
	
	/**
	 * After trimming, the reply must parse as an integer. Non-numeric text or a negative value
	 * means a network error, and 0 means the code is wrong or already used. A positive count n
	 * dismisses the dialog and sends n+1000, e.g. 5 sends 1005.
	 */
	private void handleData( final String res) {		
		int ret;
		try {
			ret = Integer.parseInt(res);
		}catch ( Exception e) {
			ShowToast("网络错误，请稍后重试!");			
			return ;
		}
		if ( ret < 0 ){
			ShowToast("网络错误，请稍后重试!");			
			return ;
		}else{
			if ( ret == 0 ) {
				ShowToast("兑换码错误或已被使用!");
			}else{
				dialog.dismiss();
				GalrovelJNI.sendMessage(ret+1000);
				ShowToast("恭喜您，获得"+ret+"个幸运星!!!");
			}
		}
	}

	/**
	 * Posts paramPost, url-encoded, as the single field "para" and returns the trimmed body. It
	 * returns an empty string when the response has no entity. The connection manager is shut down
	 * in finally, even when execute throws.
	 */
	public static String postData(String action, String paramPost)throws Exception {
		String strReturn = "";
		// 创建HttpClient对象
		HttpClient client = new DefaultHttpClient();
		// 创建httppost
		HttpPost httppost = new HttpPost(action);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("para", paramPost));
		httppost.setEntity(new UrlEncodedFormEntity(params));
		// 发送post请求
		try {
			HttpResponse response = client.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				InputStream instreams = resEntity.getContent();
				strReturn = convertStreamToString(instreams);
				strReturn = strReturn.trim();
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		return strReturn;
	}

	/**
	 * Reads UTF-8 lines and joins them with "\n", so the result gains a trailing newline that
	 * postData's trim removes. A null stream gives an empty string.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		String result = "";
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				is.close();
			}
			result = sb.toString();
		}
		return result;
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null if MD5 or UTF-8 is
	 * unavailable.
	 */
	public static String stringToMD5(String plainText) {
		String result = null;
		byte[] secretBytes = null;
		try {
			secretBytes = MessageDigest.getInstance("MD5").digest( plainText.getBytes("UTF-8") );
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return result;
		} catch (UnsupportedEncodingException e) {	
			e.printStackTrace();
			return result;
		}
		StringBuilder stringBuffer = new StringBuilder( secretBytes.length * 2 );
		for (byte item: secretBytes) {
			// A byte below 16 gives one hex digit, e.g. 0x0a gives "a", so the leading 0 keeps
			// every byte at two digits.
			if ((item & 0xff) < 0x10){
				stringBuffer.append("0");	// pad a 0 when length is 1
			}
			stringBuffer.append(Integer.toHexString(item & 0xff));
		}
		result = stringBuffer.toString();
		return result;
	}
}
