/*
 * Sets up the application-wide services when the process starts and reacts to account and cache
 * events for the rest of the app. onCreate sets the static appContext, registers the device with
 * the Umeng push service, and installs a handler that parses each custom push into a MoPush and
 * dispatches it by pushCode. Pushes are routed to RemindManager, the coupon preview screen, a
 * forced relogin or an in-app broadcast. Login and logout bind or unbind the current user id as a
 * push alias of type "MoUserId", the same type that foreign-user pushes remove. Cache-change
 * callbacks refresh a photo list only when the activity in front shows the matching cache id.
 */
package cn.beldavel.ihoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.Toast;

import cn.beldavel.android.QnApplication;
import cn.beldavel.android.activity.BaseActivity;
import cn.beldavel.android.entity.QnLocation;
import cn.beldavel.android.log.Log;
import cn.beldavel.android.net.QnHttpClient;
import cn.beldavel.android.net.QnServiceHandler;
import cn.beldavel.android.net.QnServiceResult;
import cn.beldavel.android.partner.impl.SinaWeiboRequest;
import cn.beldavel.android.service.CacheService;
import cn.beldavel.android.service.SettingService;
import cn.beldavel.android.thread.ThreadManager;
import cn.beldavel.android.util.PhoneUtils;
import cn.beldavel.android.util.StringUtils;
import cn.beldavel.android.util.ViewUtils;
import cn.beldavel.ihold.entity.MoPush;
import cn.beldavel.ihold.entity.MoRemind;
import cn.beldavel.ihold.entity.MoUser;
import cn.beldavel.ihold.enums.CacheItem;
import cn.beldavel.ihold.enums.SettingItem;
import cn.beldavel.ihold.service.MoUserService;
import cn.beldavel.ihoo.activity.ClerkMyPhotoListActivity;
import cn.beldavel.ihoo.activity.IHooActivity;
import cn.beldavel.ihoo.activity.UnitMgtPhotoListActivity;
import cn.beldavel.ihoo.activity.UserCouponPreviewActivity;
import cn.beldavel.ihoo.activity.WelcomeActivity;
import cn.beldavel.ihoo.geo.IHooLocationService;
import cn.beldavel.ihoo.manager.IHooManager;
import cn.beldavel.ihoo.manager.RemindManager;
import cn.beldavel.ihoo.net.IHooHttpClient;
import cn.beldavel.ihoo.service.IHooService;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IHooApplication extends QnApplication {

	/** 默认的“加载更多”Item返回条数限制 */
	public static final int DEFAULT_GET_MORE_LIMIT = 10;
	
	/** 广播名称  */
	public static final String BROADCAST_NAME_RICH_TEXT_EDITOR = "quan.bc.rich_text_editor";

	public static final String BROADCAST_NAME_KEYBOARD_SHOW = "quan.bc.on_keyboard_show";
	
	public static final String BROADCAST_NAME_KEYBOARD_HIDE = "quan.bc.on_keyboard_hide";
	
	public static final String BROADCAST_NAME_HAS_NEW_COMMENT = "quan.bc.has_new_comment";
	
	public static final String BROADCAST_NAME_HAS_NEW_ACTIVITY_COMMENT = "quan.bc.has_new_activity_comment";
	
	public static final String BROADCAST_NAME_ACCOUNT_REWARD_SUCCEED = "quan.bc.account.reward.succeed";
	
	public static final String BROADCAST_NAME_TAG_SELECTOR = "quan.bc.tag_selector";
	
	public static final String BROADCAST_NAME_SELECTED_GOODS = "quan.bc.selected_goods";
	
	public static final String BROADCAST_NAME_USER_ORDER_DETAIL = "quan.bc.user_order_detail";
	
	/** 新提醒产生 */
	public static final String PUSH_CODE_NEW_REMIND = "NEW_REMIND";
	
	public static final String PUSH_CODE_BROADCAST = "BROADCAST";
	
	/** 优惠券被使用 */
	public static final String PUSH_CODE_COUPON_USED = "COUPON_USED";
	
	public static final String PUSH_CODE_OTHER_PLACE_LOGIN = "OTHER_PLACE_LOGIN";

	public static boolean isScreenOn = true;
	public static long runInBg = 0;
	public static long runInFg = 0;

	/**
	 * Set in onCreate and used by the push callbacks and alias calls; it stays null until onCreate
	 * has run.
	 */
	public static IHooApplication appContext;
	
	public long lastActivityShowTime = 0;
	
	private PushAgent mPushAgent;
	
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = (IHooApplication)getApplicationContext();
		SinaWeiboRequest.APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";
		SinaWeiboRequest.APP_SECRET = "YOUR_SINA_WEIBO_APP_SECRET";
		SinaWeiboRequest.APP_REDIRECT_URI = "http://sns.whalecloud.com/sina2/callback";
		
		// Registration returns a device token through the callback, and the server copy is kept in
		// step with the locally stored one.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(final String deviceToken) {
				Log.d("umeng device token: " + deviceToken);
				if(StringUtils.stringIsNotEmpty(deviceToken)) {
					String oldDeviceToken = SettingService.getStringSetting(SettingItem.PUSH_DEVICE_TOKEN);
					// Uploads only when the token is new or differs from the stored one. The token
					// is stored only after the upload succeeds, so a later start retries a failed
					// upload.
					if(StringUtils.stringIsEmpty(oldDeviceToken) || !oldDeviceToken.equals(deviceToken)) {
						//获取到DeviceToken后上传到服务器
						MoUserService.updateUserPushDeviceInfo(deviceToken, oldDeviceToken, new QnServiceHandler<MoUser>() {
							@Override
							public void onComplete(QnServiceResult<MoUser> result) {
								if(result.errCode.equals("")) {
									SettingService.setStringSetting(SettingItem.PUSH_DEVICE_TOKEN, deviceToken);
									Log.d("umeng device token update succeed.");
								} else {
									Log.e("umeng device token update failed.");
								}
							}
						});
					}
				}
			}

			@Override
			public void onFailure(String s, String s2) {
				// A failed registration is only logged; the stored token is left unchanged.
				Log.e("umeng device token: is empty.");
			}
		});
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// Posts the work to the main looper, so the activity calls, toasts and broadcasts
				// below run on the main thread.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {		
						//调用统计SDK
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						Log.e("dealWithCustomMessage: " + msg.custom);
						// 处理自定义消息
						try {
							MoPush push = new MoPush();
							// msg.custom must be a JSON object. Malformed JSON, or a null pushCode
							// at the comparisons below, throws; the outer catch logs it and the
							// push is dropped.
							push.parseFromJSON(new JSONObject(msg.custom));
							// The user check runs only when both ids are present. If either is
							// null, the push is dispatched without it.
							if (push.userId != null && MoUserService.getCurrentUserId() != null) {
								if(push.userId.equals(MoUserService.getCurrentUserId())) {
									// same user , do next...
								} else {
									try {
										// A push aimed at another user id unbinds that id's alias
										// from this device, and the return skips all dispatching.
										// For example, push.userId 7 while the current user is 9
										// removes alias "7".
										PushAgent.getInstance(appContext).removeAlias(Long.toString(push.userId),"MoUserId", new UTrack.ICallBack(){
											@Override
											public void onMessage(boolean isSuccess, String message) {
												
											}										
										});
									} catch (Exception e) {
										Log.e(e);
									}
									return;
								}
							}
							
							if (push.pushCode.equals(PUSH_CODE_NEW_REMIND)) {
								if (push.moRemind != null) {
									List<MoRemind> reminds = new ArrayList<MoRemind>();
									reminds.add(push.moRemind);
									// Handles the pushed remind at once and then starts the
									// service with START_TYPE_GET_REMIND_BACK. A NEW_REMIND push
									// without a remind falls back to the same handler message as
									// unknown codes.
									RemindManager.processRemind(reminds,false);
									IHooManager.startService(appContext,IHooService.START_TYPE_GET_REMIND_BACK,false);
								} else {
									RemindManager.remindHandler.sendEmptyMessage(1);
								}
							} else if(push.pushCode.equals(IHooApplication.PUSH_CODE_COUPON_USED)) {
								
								// A coupon-used push updates the screen only while a
								// UserCouponPreviewActivity is in front; otherwise nothing is
								// done.
								if(BaseActivity.currentActivity != null && BaseActivity.currentActivity instanceof UserCouponPreviewActivity) {
									UserCouponPreviewActivity activity = (UserCouponPreviewActivity)BaseActivity.currentActivity; 
									// 更新当前界面
									activity.onCouponUsed(push.objId);
								}
							} else if (push.pushCode.equals("OTHER_PLACE_LOGIN")) {
								IHooApplication.this.relogin();
								ViewUtils.showToast("您的魅都账号已在其他设备上登陆。");
							} else if (push.pushCode.equals(PUSH_CODE_BROADCAST)) {
								// push.data is parsed as a JSON object, and its "name" field
								// becomes the intent action. The raw data string is passed on
								// unchanged as the "data" extra.
								JSONObject data = new JSONObject(push.data);
								String name = "";
								if(data.has("name")) {
									name = data.getString("name");
								}
								if(StringUtils.stringIsEmpty(name)) {
									ViewUtils.showToast("name is null!!");
								} else {
									Intent it = new Intent(name);
									// setPackage limits delivery of the broadcast to receivers in
									// this app's own package.
									it.setPackage(context.getPackageName());
									it.putExtra("data", push.data);
									context.sendBroadcast(it);
								}
							} else {
								// Any pushCode not matched above sends the same handler message as
								// onHasNewRemind.
								RemindManager.remindHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							Log.e(e);
						}
					}
				});
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		// Clicks on notifications with a custom action show msg.custom in a toast.
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Toast.makeText(context, "dealWithCustomAction"+msg.custom, Toast.LENGTH_LONG).show();
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		
		IntentFilter act = new IntentFilter(Intent.ACTION_SCREEN_ON);
		act.addAction(Intent.ACTION_SCREEN_OFF);
		
		// Started here and closed in onTerminate. getLastPositionLocation reads the position this
		// service keeps.
		IHooLocationService.init(this);
	}
	
	@Override
	public void onTerminate() {
		// The location service is closed before the superclass terminates.
		IHooLocationService.close();
		super.onTerminate();
	}

	/** 从资源中获取应用名称 */
	public final String getaAppName() {
		return getResources().getString(R.string.app_name);
	}
	
	@Override
	public QnLocation getLastPositionLocation() {
		return IHooLocationService.lastPositionLocation;
	}

	@Override
	public QnHttpClient getHttpClient() {
		// Lazily creates the inherited httpClient once and returns the same instance on later
		// calls. The client is built with the Wi-Fi MAC address of the device.
		if(httpClient == null) {
			httpClient = new IHooHttpClient(30000, PhoneUtils.getWifiMacAddress(getApplicationContext()));
		}
		return httpClient;
	}

	@Override
	public void relogin() {
		// Logs the user out first, then opens WelcomeActivity from whatever screen can start it.
		super.relogin();
		MoUserService.logout();
		// 跳转到欢迎界面
		if (BaseActivity.currentActivity != null) {
			final Activity activity = BaseActivity.currentActivity;
			// A top-level activity starts WelcomeActivity and finishes itself. An activity with a
			// parent starts it through the parent, and neither activity is finished.
			if(activity.getParent() == null) {
				Intent intent = new Intent();
				intent.setClass(activity, WelcomeActivity.class);
				activity.startActivity(intent);
				activity.finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(activity.getParent(), WelcomeActivity.class);
				activity.getParent().startActivity(intent);
			}
		} else if (IHooActivity.mainActivity != null) {
			Intent intent = new Intent();
			intent.setClass(IHooActivity.mainActivity, WelcomeActivity.class);
			IHooActivity.mainActivity.startActivity(intent);
		}
	}
	@Override
	public void onUserLogout() {
		super.onUserLogout();
		// 清理提醒发送规则
		RemindManager.badgeRemindMap.clear();
		// 清理登陆用户相关资源
		if(MoUserService.getCurrentUserId() != null){
			final long userId = MoUserService.getCurrentUserId();
			ThreadManager.submit(new Runnable() {
				@Override
				public void run() {
					try {
						// Errors are logged and not rethrown, and the result callback ignores the
						// outcome.
						PushAgent.getInstance(appContext).removeAlias(Long.toString(userId),"MoUserId", new UTrack.ICallBack(){
							@Override
							public void onMessage(boolean isSuccess, String message) {
								
							}										
						});
					} catch (Exception e) {
						Log.e(e);
					}
				}
			});
		}
	}
	@Override
	public void onUserLogin() {
		super.onUserLogin();
		// 初始化提醒发送规则
		RemindManager.badgeRemindMap.clear();
		if(MoUserService.getCurrentUserId() != null){
			// Binds the current user id as the "MoUserId" alias. The foreign-user branch of the
			// push handler and onUserLogout remove this same alias type.
			PushAgent.getInstance(appContext).addExclusiveAlias(MoUserService.getCurrentUserId().toString(), "MoUserId", new UTrack.ICallBack(){
				@Override
				public void onMessage(boolean isSuccess, String message) {
					
				}
			});
		}
	}

	@Override
	public void onHasNewRemind() {
		super.onHasNewRemind();
		Log.i("IHooApplication.onHasNewRemind(): ");
		// Message 1 on remindHandler is the same signal the push handler sends for reminds it does
		// not process itself.
		RemindManager.remindHandler.sendEmptyMessage(1);
	}
	@Override
	public void onCacheItemChanged(CacheService.QnCacheItem item,String cacheId) {
		if(BaseActivity.currentActivity == null) {
			return;
		}
		// Both ids are trimmed and nulls become empty before comparing. For example, cacheId " 42
		// " matches an activity id of "42", and a null cacheId matches an activity whose id is
		// null.
		if(!StringUtils.trimToEmpty(cacheId).equals(StringUtils.trimToEmpty(BaseActivity.currentActivity.getCacheIdString()))) {
			return;
		}
		// Reloads and redisplays the list only when the changed item matches the activity type in
		// front. Any other pairing is ignored.
		if(item.equals(CacheItem.SHOP_PHOTO_LIST) && BaseActivity.currentActivity instanceof UnitMgtPhotoListActivity) {
			((UnitMgtPhotoListActivity)BaseActivity.currentActivity).getPhotoList();
			((UnitMgtPhotoListActivity)BaseActivity.currentActivity).refreshList();
		} else if(item.equals(CacheItem.CLERK_PHOTO_LIST) && BaseActivity.currentActivity instanceof ClerkMyPhotoListActivity) {
			((ClerkMyPhotoListActivity)BaseActivity.currentActivity).getPhotoList();
			((ClerkMyPhotoListActivity)BaseActivity.currentActivity).refreshList();
		}
	}
	@Override
	public void onAppSettingInfoChanged() {
		super.onAppSettingInfoChanged();
		Log.i("App setting updated.");
	}
}
