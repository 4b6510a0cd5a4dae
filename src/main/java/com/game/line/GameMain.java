/*
 * Hosts a Cocos2d-x game screen and bridges its native code to Android billing, Umeng analytics,
 * ads and sharing. onCreate stores the activity in the static cc, which rtnActivity hands to
 * native code. It then starts a background NTP query whose result is cached in the "ranks"
 * preferences for getTime, and initializes the purchase SDK with an IAPListener. Native code calls
 * callPay, which checks the SIM operator, maps the action to a paycode in readPaycode, orders
 * through order and reports back through callCJson. jniCall sends other numeric actions to MySDK,
 * always on the UI thread.
 */
package com.game.line;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.play.ads.MyLinearLayout;
import com.play.ads.MySDK;
import com.play.ads.UpgradeListener;
import com.play.ads.WeChatListener;
import com.play.log.MyLog;
import com.play.sdk.R;
import com.play.util.Configure;
import com.play.util.IOUtils;
import com.play.util.ServerDataInit;
import com.play.util.SharePresferencesUtils;
import com.play.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.zl.properties.GTime;
import com.zl.properties.IAPHandler;
import com.zl.properties.IAPListener;
import com.zl.properties.ICall;
import com.zl.properties.IPayState;
import com.zl.properties.SntpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("NewApi") public class GameMain extends Cocos2dxActivity { 
  /**
   * Static handle to the running activity, set in onCreate; rtnActivity and the jniCall and
   * callPay runnables reach the activity through it or through GameMain.this.
   */
  static GameMain cc;
	private static final String APPID = "YOUR_MM_APP_ID";
	private static final String APPKEY = "YOUR_MM_APP_KEY";
	public static Purchase purchase;
	private IAPListener mListener;
	 private ProgressDialog mProgressDialog;
	/**
	 * Purchase action types sent from native code; readPaycode turns each into a billing paycode,
	 * and several types share one paycode.
	 */
	static final int DIALOG_PAY_30 = 1110;
	static final int DIALOG_PAY_15 = 1111;
	static final int DIALOG_PAY_10 = 1112;
	static final int DIALOG_PAY_6 = 1113;
	static final int DIALOG_PAY_3 = 1114;
	static final int DIALOG_PAY_01 = 1115;
	static final int DIALOG_PAY_15_unlock = 1116;
	static final int DIALOG_PAY_15_add20s = 1117;
	static final int DIALOG_PAY_15_addmagic = 1118;
	static final int DIALOG_PAY_3_end_add20s = 1119;
	/**
	 * Non-purchase action codes that jniCall compares against, one branch per code.
	 */
	static  int ACTION_SHARE = 1100;
	static  int ACTION_SHARE_SUCCESS = 1101;
	static  int ACTION_SHARE_FAIL = 1102;
	static  int ACTION_RATE = 1201;
	static  int ACTION_RATE_SYS = 1202;
	static  int ACTION_EXIT = 1301;
	static  int ACTION_EXIT_BACK = 1302;
	static  int ACTION_AD_PAUSE = 2000;
	static  int ACTION_AD_RESULT = 2001;
	static  int ACTION_MORE = 2002;
	static  int ACTION_TO_APP = 2003;
	static  int ACTION_TO_WECHAT = 2004;
	static  int ACTION_TO_WECHAT_AUTO = 2005;
	static  int ACTION_RANKS = 3000;
	static  int ACTION_RANKS_LOGIN = 3001;
	ICall myCall;
	/**
	 * Preferences file "ranks", holding current_net_time, written by the NTP callback and read by
	 * getTime.
	 */
	SharedPreferences share; 
	static Map<Integer, Integer> stageDj = new HashMap<Integer, Integer>();
	final int STATE_PAUSE = 10;
	final int STATE_RESUME = 20;
	 @Override
	   protected void onCreate(Bundle savedInstanceState)
	   {
		 super.onCreate(savedInstanceState);
		    cc = this;
		    share =   getSharedPreferences("ranks", Context.MODE_PRIVATE);
		GTime time = new GTime() {
			@Override
			public void response(Date time,long ntime) {
				 // commit writes synchronously, which is acceptable here because response runs on
				 // the worker thread started in request.
				 share.edit().putLong("current_net_time", ntime).commit();
			}

			@Override
			public void request() {
				// query the network time off the UI thread
				new Thread() {
					@Override
					public void run() {
						SntpClient client = new SntpClient();
						// Waits up to 30000 ms; if the query fails nothing is stored and getTime
						// keeps using its fallback.
						if (client.requestTime("pool.ntp.org", 30000)) {
							// nanoTime/1000000 is milliseconds on the monotonic clock, so the time
							// elapsed since the reference is added to the NTP time; e.g. NTP
							// 1,000,000, reference 5,000 and now 5,200 gives 1,000,200.
							long now = client.getNtpTime() + System.nanoTime() / 1000000 - client.getNtpTimeReference();
							response(new Date(now), now);
						}
					}
				}.start();
			}
		};
		// Returns at once; the cached time arrives later, so early getTime calls see the fallback.
		time.request();
		new ServerDataInit().initServer(cc,true);
		UMGameAgent.init(this);
		IAPHandler handler = new IAPHandler(this);
		
		mListener = new IAPListener(this, handler);
		purchase = Purchase.getInstance();
		// A failure in setAppInfo is only printed, and init is still attempted.
		try {
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			purchase.init(cc, mListener);
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips the progress dialog and the banner, but the activity stays
			// open.
			return;
		}

       showProgressDialog();
       addBanner();
	}
	
	 /**
	  * Creates the dialog lazily on first use and shows it only if it is not already showing, so
	  * repeated calls never stack dialogs; dismissProgressDialog is public so that code outside
	  * this file can close it.
	  */
	 private void showProgressDialog(){
	    	if(mProgressDialog==null){
	    		mProgressDialog=new ProgressDialog(this);
	    		mProgressDialog.setIndeterminate(true);
	    		mProgressDialog.setMessage("请稍候.....");
	    	}
	    	 if(!mProgressDialog.isShowing()){
	    		 mProgressDialog.show();
		    	}
	    	
	    }
	    
	    public void dismissProgressDialog(){
	    	if(mProgressDialog!=null&&mProgressDialog.isShowing()){
	    		mProgressDialog.dismiss();
	    	}
	    }
	//判断当前的计费点  
	    private String readPaycode(int actionType) {  
	        // An action type that matches no branch returns this empty string, and spend passes it
	        // on to order unchanged.
	        String paycode = "";     
	        if (actionType== DIALOG_PAY_01) {  
	            paycode = "30000858054606";   
	        } else if (actionType==DIALOG_PAY_3  ) { 
	            paycode = "30000858054601";  
	        } else if (actionType==DIALOG_PAY_3_end_add20s  ) { 
	            paycode = "30000858054601";  
	        }else if (actionType==DIALOG_PAY_15_add20s  ) { 
	            paycode = "30000858054604";  
	        }else if (actionType==DIALOG_PAY_15_addmagic  ) { 
	            paycode = "30000858054604";  
	        } else if (actionType==DIALOG_PAY_3_end_add20s  ) { 
	            paycode = "30000858054601";  
	        
	        }else if (actionType==DIALOG_PAY_15_unlock  ) { 
	            paycode = "30000858054604";  
	        }else if (actionType==DIALOG_PAY_6  ) { 
	            paycode = "30000858054602";  
	        }else if (actionType==DIALOG_PAY_10  ) { 
	            paycode = "30000858054603";  
	        }else if (actionType==DIALOG_PAY_15  ) { 
	            paycode = "30000858054604";  
	        }else if (actionType==DIALOG_PAY_30  ) { 
	            paycode = "30000858054605";  
	        }
	        
	     
	     return paycode;  
	    }  
	   
	    //签购计费点接口。待用该接口
	    public void order(Context context, String payCode, String cpparam, IPayState pState) {
			try {
				mListener.setCallState(pState);
				purchase.order(context, payCode, mListener);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    void spend(int type,final ICall call) {
	    	// Resolves the paycode, records it under "action_code" and sends an analytics event
	    	// before placing the order.
	    	final String actionCode = readPaycode(type);
	    	MyLog.d("", ">>>>>>>>>>>>>spend  actionCode:"+actionCode+"   type:"+type);
	     		SharePresferencesUtils.put(this, "action_code",  actionCode);
	    		MobclickAgent.onEvent(this, "action_"+actionCode);
				order(this, actionCode, "", new IPayState() {
					@Override
					public void failure(String arg0) {
						call.call(0);
					}
					@Override
					public void Success(String arg0) {
						// On success the paycode chooses the amount and a second value passed to
						// UMGameAgent.pay, with getPayCode as the source; a paycode not listed
						// skips this report but still calls call(1).
						if(actionCode.equals("30000858054606")){
							UMGameAgent.pay(0.1f, 10, getPayCode());
						}else if(actionCode.equals("30000858054601")){
							UMGameAgent.pay(3, 25, getPayCode());
						}else if(actionCode.equals("30000858054602")){
							UMGameAgent.pay(6, 55, getPayCode());
						}else if(actionCode.equals("30000858054603")){
							UMGameAgent.pay(10, 100, getPayCode());
						}else if(actionCode.equals("30000858054604")){
							UMGameAgent.pay(15, 180, getPayCode());
						}else if(actionCode.equals("30000858054605")){
							UMGameAgent.pay(30, 400, getPayCode());
						}
						 
						call.call(1);
						MobclickAgent.onEvent(GameMain.this, "action_success_"+actionCode);
					}
				});
	    }
	    
	    
	    
	    /**
	     * True when the operator is null or one of the listed codes; callPay refuses payment
	     * otherwise.
	     */
	    public boolean isMM() {
	    	TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	    	String operator = telManager.getSimOperator();
	    	return  operator == null ||		 // 模拟器
	    	operator.equals("46000") ||  // 中国移动
	    	operator.equals("46002") ||
	    	"46007".equals(operator);
	    }
	    
	    public long getTime(){
	    	// Without a cached NTP value this falls back to device time minus 12 hours
	    	// (1000*60*60*12 = 43,200,000 ms).
	    	return share.getLong("current_net_time", System.currentTimeMillis()-1000*60*60*12);
	    }
	/**
	 * Maps the SIM operator to the source number given to UMGameAgent.pay: 5 for 46000 or 46002, 6
	 * for 46001, 7 for 46003, and 1 for null or any other code.
	 */
	public int getPayCode() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String operator = telManager.getSimOperator();
		if (operator == null) {
			// 模拟器
			return 1;
		} else {
			if (operator.equals("46000") || operator.equals("46002")) {
				// 中国移动
				return 5;
			} else if (operator.equals("46001")) {
				// 中国联通
				return 6;
			} else if (operator.equals("46003")) {
				// 中国电信
				return 7;
			} else {
				return 1;
			}
		}
	}
	 
	  // from cocos
		public void callPay(final int actionCode) {
 
		 	 // Work is posted to the UI thread so that toasts and SDK dialogs run there, whatever
		 	 // thread native code calls from.
		 	 runOnUiThread(new Runnable() {  
			     @Override  
			     public void run() {  
			  
			 		    // An operator outside isMM's list fails at once, without reaching the
			 		    // billing SDK.
			 		    if(  !isMM()  ) {
			 		    	payResultCall(actionCode,false,"pay fail");
			 		    	Toast.makeText(GameMain.this, "只支持移动号码!", Toast.LENGTH_LONG).show();
			 		    }else{
				 		    	spend(actionCode, new ICall() {
									
									@Override
									public void call(int what) {
										if(what == 1){
											// Stores the integer action type under the same
											// "action_code" key, replacing the paycode string that
											// spend saved.
											SharePresferencesUtils.put(GameMain.this, "action_code",  actionCode);
								    		MobclickAgent.onEvent(GameMain.this, "action_"+actionCode);
			 		    	        payResultCall(actionCode,true,"pay success");
								    	Toast.makeText(GameMain.this, "恭喜,成功获取钻石!", Toast.LENGTH_LONG).show();
							 		     }else{
							 		    	payResultCall(actionCode,false,"pay fail");
									    	Toast.makeText(GameMain.this, "支付失败!", Toast.LENGTH_LONG).show();
							 		     }
									}
								});
			        }  
			     }  
		   });  
		 }
		private static native void callCJson(int action, int isSucc);
		public static void payResultCall(int action, boolean isSucc, String des) {
			// Native code receives the result as 1 or 0; des is not forwarded.
			callCJson(action,isSucc?1:0);
		}
		private static native void callGameStart();
	 
		private static native void callActState(int action);
		 
		public boolean isWeChatClose(){
			return 	MySDK.getSDK().isWeChatClose(cc);
		}
	    /** 添加广告Banner */
	    @SuppressLint("NewApi")
		private void addBanner() {
	    	// Adds the banner only when width divided by height is at most 0.7, e.g. 720/1280 =
	    	// 0.5625.
	    	if(Configure.getSwidth(this)/Configure.getSheight(this)<=0.7f){
	        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	        adParams.bottomMargin = 0;
	        adParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
	        MyLinearLayout ad = new MyLinearLayout(this);
	        // The banner alpha comes from the remote config param "b_alpha"; a missing or
	        // unparsable value falls back to 0.88.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
	        	 String alpha = MobclickAgent.getConfigParams(this, "b_alpha");
	        	 try {
					float al= Float.parseFloat(alpha);
					 ad.setAlpha(al);
				} catch (Exception e) {
					 ad.setAlpha(0.88f);
				}
	        
	     
	        }
	        // Converts 50 density-independent units to pixels, e.g. density 2.0 gives 100 px.
	        adParams.height = (int)(50*Configure.getSdensity(this));
	        addContentView(ad,adParams);
	    	}
	    }
	    
		@Override
	    protected void onResume() {
	        super.onResume();
	        MySDK.getSDK().onResume(this,true);
	    	UMGameAgent.onResume(this);
	    }
	    
	    @Override
	    protected void onPause() {
	        super.onPause();
	        MySDK.getSDK().onPause(this);
	    	UMGameAgent.onPause(this);
	    }
	     @Override
	    protected void onStart() {
	    	 super.onStart();
	    	 MySDK.getSDK().onStart(this);
	     }
	     @Override
	    protected void onStop() {
	    	 super.onStop();
	    	 MySDK.getSDK().onStop(this);
	     }
	    
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			boolean use = true;
			// Back shows the exit ad and returns false without calling super; other keys use the
			// default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				MySDK.getSDK().exitAd(cc,true);
				use = false;
			}else{
				use = super.onKeyDown(keyCode, event);
			}
			return use;
		}
	     @Override
	    public void onBackPressed() {
	    	 // 退出
	    	 MySDK.getSDK().onBackPressed(GameMain.this);
	     }
	   
		  @Override
		  protected void onDestroy() {
			  super.onDestroy();
			  MySDK.getSDK().destory(GameMain.this);
		  }
		  @Override
		  public void finish() {
				super.finish();
				// Analytics is notified before the whole process is ended, so finishing this
				// activity ends the app.
				UMGameAgent.onKillProcess(this);
				Cocos2dxHelper.terminateProcess();
		}
	    static {
		    	// Loads the native library "game" when the class loads, before any native method
		    	// here can be called.
		    	System.loadLibrary("game");
		    }
	    @Override
		public Cocos2dxGLSurfaceView onCreateView() {
			Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
			// Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
			// buffer.
			glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
			return glSurfaceView;
		}
	    
	    public static Object rtnActivity()
	    {   MyLog.d("Cocos2dJNI", "----------rtnActivity");
	    // Returns null if native code asks before onCreate has run.
	    return cc;
	    }
	    
	    private void copyShareImage(String path){
	      
	         // Copies the asset share.jpg to the given path only if no file exists there, so a
	         // file already present is reused as is.
	         File file = new File(path);
	         
	         if(!file.exists()){ 
	          InputStream is = null;
	          FileOutputStream fos=null;
	          
	          try { 
	           is = getAssets().open("share.jpg");
	           fos = new FileOutputStream(file);   
	           byte[] buffer = new byte[is.available()];
	           int count;
	           while ((count = is.read(buffer)) > 0) {
	            fos.write(buffer, 0, count);
	           }
	           // Both streams are closed in finally, even after an IOException, which is only
	           // printed.
	           fos.flush();
	          } catch (IOException e) {
	           e.printStackTrace();
	          }finally{
	          
	           IOUtils.closeQuietly(is); 
	           IOUtils.closeQuietly(fos);
	          }
	         }
	      
	         
	      
	    
	    
	     }
	    /**
	     * Empty; rank calls from native code have no effect.
	     */
	    public void jniCallRank(final int stage,final int score){
	    }
	    
	    
	    /**
	     * Dispatches action codes from native code on the UI thread; a code that matches no branch
	     * does nothing.
	     */
	    public void jniCall(final int action) {
	    	 MyLog.d("Cocos2dJNI", ">>>>>jniCall action:" + action);
	   	 	 runOnUiThread(new Runnable() {  
			     @Override  
			     public void run() {  
			      //动作
			    	  if(ACTION_SHARE == action){
			    		  MySDK.getSDK().toShare(cc);
			    			 
			    	  }else if(ACTION_SHARE_SUCCESS == action){
			    		  Intent intent = new Intent(Intent.ACTION_SEND);  
			            intent.setType("image/*");  
			            intent.putExtra(Intent.EXTRA_SUBJECT, cc.getString(R.string.str_share_success_title));  
			            intent.putExtra(Intent.EXTRA_TEXT, Utils.getString(cc, R.string.str_share_success,cc.getString(com.hj.game.popjewels.mms.R.string.app_name),MobclickAgent.getConfigParams(cc, "app_url")));
			    		  // The image is copied into internal storage and exposed through the
			    		  // FileProvider authority packageName + ".fileprovider";
			    		  // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open it.
			    		  final String path = cc.getFilesDir()+"/share.png";
			    		  GameMain.this.copyShareImage(path);
			          intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(cc, cc.getPackageName()+".fileprovider", new File(path)));
			          
			          // getTotalSpace reports the size of the partition holding the file, not the
			          // size of the file.
			          Log.i("debug", path+"   exists:"+new File(path).exists() +"  size:" + new File(path).getTotalSpace());
			          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    	  MySDK.getSDK().toShare(cc,intent);
			    	  }else if(ACTION_SHARE_FAIL == action){
			    		  // Same steps as the success branch, but with the failure title and text.
			    		  Intent intent = new Intent(Intent.ACTION_SEND);  
				            intent.setType("image/*");  
				            intent.putExtra(Intent.EXTRA_SUBJECT, cc.getString(R.string.str_share_fail_title));  
				            intent.putExtra(Intent.EXTRA_TEXT, Utils.getString(cc, R.string.str_share_fail,cc.getString(com.hj.game.popjewels.mms.R.string.app_name),MobclickAgent.getConfigParams(cc, "app_url")));
				    		  final String path = cc.getFilesDir()+"/share.png";
				    		  GameMain.this.copyShareImage(path);
				          intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(cc, cc.getPackageName()+".fileprovider", new File(path)));
				          
				          Log.i("debug", path+"   exists:"+new File(path).exists() +"  size:" + new File(path).getTotalSpace());
				          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				    	  MySDK.getSDK().toShare(cc,intent);
				    	  }else if(ACTION_MORE == action){
				    		  MySDK.getSDK().toMore(cc);
				    	  }else if(ACTION_RATE == action){
				    		  MySDK.getSDK().toRate(cc,false);
				    	  }else if(ACTION_RATE_SYS == action){
				    		  MySDK.getSDK().showRate(cc);
				    	  }else if(ACTION_TO_WECHAT_AUTO == action){
				    		  // Both listener callbacks are empty, so closing or opening WeChat
				    		  // has no effect on the game.
				    		  MySDK.getSDK().toWeChat_once(cc,new WeChatListener(){

								@Override
								public void to_close() {
								}

								@Override
								public void to_wechat() {
									 
								} 
				    		  });
				    	  }else if(ACTION_TO_WECHAT == action){
				    		
				    		  MySDK.getSDK().toWeChat(cc,new WeChatListener(){

								@Override
								public void to_close() {
								 
								}

								@Override
								public void to_wechat() {
								
									 
								} 
				    		  });
				    	  }else if(ACTION_TO_APP == action){
				    		  // Only to_old notifies native code through callGameStart; to_upgrade
				    		  // does nothing.
				    		  MySDK.getSDK().toUpgrade(cc,new UpgradeListener() {
									
									@Override
									public void to_upgrade() {
									 
									}
									
									@Override
									public void to_old() {
									    callGameStart();
									}
								});
				    	  }else if(ACTION_EXIT == action){
				    		  // Exit with false here, whereas ACTION_EXIT_BACK and the back key
				    		  // pass true.
				    		  MySDK.getSDK().exitAd(cc,false);
				    	  }else if(ACTION_EXIT_BACK == action){
				    		  MySDK.getSDK().exitAd(cc,true);
				    	  }else if(ACTION_AD_PAUSE == action){
				    		  MySDK.getSDK().showPopGamePause(cc); 
				    	  }else if(ACTION_RANKS_LOGIN == action){
				    		   // The flag is read only when the package com.android.vending is
				    		   // installed.
				    		   if(Utils.isInstalled(GameMain.this, "com.android.vending")){
				    		boolean existsSign = share.getBoolean("existsSign", false);
							    				  }
				    	  }else if(ACTION_RANKS == action){
				    		  // ranks are not handled
				    	  }else if(ACTION_AD_RESULT == action){
				    		  MySDK.getSDK().showPopGameResult(cc);
				    	  }
			      
			     }  
		   });  
	    }
}
