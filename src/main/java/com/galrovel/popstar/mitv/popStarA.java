/*
 * Main game activity for the cocos2d-x native library "game". A Handler polls the native side
 * every 100 ms while the activity is started. It forwards analytics events to TCAgent and
 * dispatches numeric commands to exit, a web dialog, the redeem box or an in-game purchase.
 * Purchases go through the MiCommplatform offline pay flow, logging in first when needed. Purchase
 * results and remote key presses are reported back through GalrovelJNI.sendMessage. onStart begins
 * the polling loop and onStop removes it.
 */
package com.galrovel.popstar.mitv;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tendcloud.tenddata.TCAgent;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;
import com.galrovel.android.sdk.notify.GalrovelNotifier;
import com.galrovel.iap.GalrovelJNI;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class popStarA extends Cocos2dxActivity {
	static{
        // Runs once when the class is loaded, before onCreate.
        System.loadLibrary("game");
 	}
	/**
	 * Static reference to the current instance, set in onCreate and used by the handler and the
	 * SDK callbacks.
	 */
	private static Activity context;

	private static String URL_ZHOUBIAN = "http://game-server.example/activity/index_mitv.php";
	
/*
 * handle messages from cocos2d
 * */
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Removing any pending message 0 before queuing the next keeps a single poll
			// outstanding, 100 ms after the last. Rescheduling first means the early return below
			// doesn't stop the loop.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), 100);
					
			int event_state = GalrovelJNI.getEventState();
			String event_str;
			// State 1 sends a name-only event and state 2 a name with a label; any other state
			// sends nothing.
			switch ( event_state ){
			case 1:
				event_str = GalrovelJNI.getEventString();
				TCAgent.onEvent(context, event_str );
				break;
			case 2:
				String label;
				event_str = GalrovelJNI.getEventString();
				label = GalrovelJNI.getLabelString();
				TCAgent.onEvent(context,event_str, label);
				break;
			}
			
			int ret = GalrovelJNI.getMessage();
			// A 0 means no command this tick. 851 finishes the activity and exits the process, 821
			// opens the web page and 861 shows the redeem box. Values 1 to 9 go to inGamePay minus
			// one, e.g. 3 becomes index 2, "star6".
			if (ret == 0) return;
			if (ret == 851) {
				context.finish();
				System.exit(0);
			}
			if (ret == FUNC_ZHOUBIAN) {
				popStarA.this.openWebview(URL_ZHOUBIAN);
			}
			if ( ret == 861 ) {
				InvitedBox.show();
			}
			if ( ret > 0 && ret < 10 ) {
				inGamePay(ret - 1);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// 初始化统计
		TCAgent.LOG_ON=false;  // 关闭日志
		TCAgent.init(this);

		// 初始化popup
		GalrovelNotifier.startWork(this);
		
		// 初始化邀请兑礼箱
		InvitedBox.init(this);

	}	

	/**
	 * Login state and a deferred purchase index, shared by inGamePay and the login callback; -1
	 * means nothing is pending.
	 */
	private static boolean isLogin = false;
    private static int payCode = -1;
	private void MiLogin() {		
		MiCommplatform.getInstance().miLogin(context, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo account) {
                // Any non-zero code leaves isLogin false and the pending purchase unrun. On
                // success the saved payCode is retried, and this time it takes the logged-in
                // branch.
                isLogin = false;
                Log.w("login",""+code);
                switch (code) {
                    case 0:
                        String uid = account.getUid();
                        String sessionId = account.getSessionId();
                        isLogin = true;
                        inGamePay(payCode);
                        break;
                }
            }
        });		
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    TCAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();       
	    TCAgent.onPause(this);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onStart(){
		// Queues the first poll with no delay.
		mUpdateHandler.sendMessageDelayed(mUpdateHandler.obtainMessage(0), 0);
		super.onStart();
	}
	
	@Override
	public void onStop(){
		// Each tick reschedules itself, so removing the pending message here is what ends the loop
		// while the activity is stopped.
		mUpdateHandler.removeMessages(0);
		super.onStop();
	}
	
	
/*
 * 在应用内购买个数星星
 * */
	private String[] orderID = {"star2", "star4" ,"star6", "star10", "star20","star30"};	
	/**
	 * Without a login, this stores the index and starts login, whose success calls back here. With
	 * a login, it clears the pending index and buys orderID[id] with count 1 and a random UUID as
	 * the order id.
	 */
	void  inGamePay(final int id) {
		  if ( !isLogin ){
			  payCode = id;
			  MiLogin();
		  }else {
			    payCode = -1;
			  	Log.w("pay",""+id);	        
		        MiBuyInfoOffline miBuyInfoOffline = new MiBuyInfoOffline();
		        miBuyInfoOffline.setCpOrderId(UUID.randomUUID().toString());
		        miBuyInfoOffline.setProductCode(orderID[id]);
		        miBuyInfoOffline.setCount(1);
		        
			        MiCommplatform.getInstance().miUniPayOffline(
			        		context, miBuyInfoOffline,
			                new OnPayProcessListener() {
			         
				                @Override
				                public void finishPayProcess(int code) {
					                // Code 0 sends 1 to the native side and -18006 sends nothing.
					                // Every other code, -18003 and -18004 included, sends 0.
					                switch (code) {
					                case 0:
					                        //进入游戏发放支付成功后的虚拟物品                	
					                        GalrovelJNI.sendMessage(1);                        
					                        break;
					                case -18003:
					                        GalrovelJNI.sendMessage(0);                        
					                        break;
					                case -18004:
					                        GalrovelJNI.sendMessage(0);                       
					                        break;
					                case -18006:
					                    break;
					                default:
					                        //支付失败
					                		GalrovelJNI.sendMessage(0);  
					                        break;
					                }
				                }
	                });
		        
		  }		
	}
	
/*
 * 从游戏内部打开网页
 * */
	private static final int FUNC_ZHOUBIAN = 821;
	/**
	 * Each call builds a new full-screen dialog with a JavaScript-enabled WebView, on the UI
	 * thread.
	 */
	public void openWebview( final String url)
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Dialog dialog = new Dialog(popStarA.this, android.R.style.Theme_Black_NoTitleBar);
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.show_web,null);
				WebView m_webView = view.findViewById(R.id.show_web_webView);
				m_webView.getSettings().setJavaScriptEnabled(true);
				m_webView.getSettings().setSupportZoom(true);
				m_webView.loadUrl( url );
				m_webView.requestFocus();
				m_webView.setWebViewClient(new WebViewClient(){
					@Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				        // Every navigation returns true and is handled here. URLs containing
				        // "tel:" are dropped, and the rest load in the same view.
				        if ( url.indexOf("tel:") < 0 ) {  
				            view.loadUrl(url);  
				        }
				        return true;  
				    }  
				});
				dialog.setContentView(view);
				dialog.show();
			}
			});
	}
	

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		
		// Each mapped key sends its Constant code to the native side, with DPAD_CENTER and ENTER
		// both sending 711. The event still goes to super, so default key handling such as Back is
		// kept.
		switch ( keyCode ) {
		case KeyEvent.KEYCODE_HOME:
	    	GalrovelJNI.sendMessage(Constant.KEYCODE_HOME);
			break;
		case KeyEvent.KEYCODE_BACK:
	    	GalrovelJNI.sendMessage(Constant.KEYCODE_BACK);
			break;
		case KeyEvent.KEYCODE_MENU:
	    	GalrovelJNI.sendMessage(Constant.KEYCODE_MENU);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
	    	GalrovelJNI.sendMessage(Constant.KEYCODE_VOLUME_DOWN);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
	    	GalrovelJNI.sendMessage(Constant.KEYCODE_VOLUME_UP);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
	    	GalrovelJNI.sendMessage(Constant.KEYCODE_DPAD_LEFT);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
	    	GalrovelJNI.sendMessage(Constant.KEYCODE_DPAD_RIGHT);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
	    	GalrovelJNI.sendMessage(Constant.KEYCODE_DPAD_DOWN);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
	    	GalrovelJNI.sendMessage(Constant.KEYCODE_DPAD_UP);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
	    	GalrovelJNI.sendMessage(Constant.KEYCODE_DPAD_OK);
			break;
		case KeyEvent.KEYCODE_POWER:
	    	GalrovelJNI.sendMessage(Constant.KEYCODE_POWER);
			break;
		}
		return super.onKeyDown( keyCode, event);
	}
  
}
