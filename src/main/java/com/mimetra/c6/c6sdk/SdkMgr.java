/*
 * Bridges a Lua game layer to the RiverSDK API on Android for accounts, payment, sharing and
 * analytics. Lua calls OnCall with a JSON string that carries "cmd" and an optional nested "cxt"
 * JSON string. The singleton handler Mgr re-posts it to its own looper, where OnCallInternal picks
 * a private handler by cmd name, ignoring case. Most handlers call RiverSDKApi with the static
 * activity; in the SDK callback they build a JSON result with "ret" and "errMsg" and pass it to
 * Call, which wraps it as {cmd, cxt} and delivers it 200 ms later through sdkBridgeCallback. The
 * trailing lifecycle methods forward activity events to the SDK.
 */
package com.mimetra.c6.c6sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mimetra.c6.c6sdk.easyphotos.ImageSelectorMgr;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handler subclass whose single instance, stored in Mgr, puts both incoming Lua commands
 * (sendMessage) and outgoing results (postDelayed) on one looper thread. The no-argument Handler
 * constructor binds to the calling thread's Looper, so the instance must be created on a thread
 * that has one. Every command handler and delayed result then runs on that thread.
 */
public class SdkMgr extends Handler {
	/**
	 * Log tag used by Logd and Loge for all bridge logging.
	 */
	public static String SDK = "globalSDK";
	public static String TAG = SdkMgr.class.toString();
	/**
	 * Host activity passed to every RiverSDKApi call and read by onInit for the app version. It
	 * must be assigned before the constructor runs, because the constructor initializes the SDK
	 * with it at once.
	 */
	public static C6SDKMainActivity activity = null;
	public static Bundle savedInstanceState = null;
	/**
	 * Singleton handler used by OnCall and CallInternal. Both dereference it without a null check,
	 * so any Lua call or result sent before it is assigned fails.
	 */
	public static SdkMgr Mgr = null;

	public static final String ARG_LOGIN_TYPE = "ARG_LOGIN_TYPE";
	public static final String ARG_USER_ID = "ARG_USER_ID";

	public static void Logd(String info) {
		Log.d(SDK, info);
	}
	public static void Loge(String info) {
		Log.e(SDK, info);
	}

	// 桥接回调
	public static ISdkBridgeCallback sdkBridgeCallback;

	/**
	 * Registers the receiver of results sent back to Lua. CallInternal checks it only when the
	 * delayed runnable fires, so a result posted while it is still null is logged and then
	 * dropped.
	 */
	public static void SetSdkMgrInit(ISdkBridgeCallback cbk) {
		sdkBridgeCallback = cbk;
	}
	// lua调用入口
	public static void OnCall(String param) {
		Logd("lua调安卓原生层OnCall： " + param);
		// Sending the string to Mgr as a Message moves the work off the caller's thread onto Mgr's
		// looper thread, where handleMessage takes messages in send order.
		Message msg = new Message();
		msg.obj = param;
		Mgr.sendMessage(msg);
	}
	/**
	 * Construction initializes the SDK with no context, and the outcome reaches Lua as an
	 * "SdkInit" result. The activity should be set and the bridge callback registered first, or
	 * that result is lost.
	 */
	public SdkMgr() {
		super();
		onInit(null);
	}

	/**
	 * Runs on Mgr's looper; msg.obj is always the String that OnCall set.
	 */
	@Override
	public void handleMessage(Message msg) {
		Logd("安卓原生层被调用OnCall-->handleMessage");
		String param = (String) msg.obj;
		OnCallInternal(param);
	}
	/**
	 * Parses the envelope and routes it to one handler; unknown commands are only logged. The
	 * "cmd" key must be present, since equalsIgnoreCase is called on it directly. Matching ignores
	 * case, so "sdklogin" and "SdkLogin" both reach onLogin. For example,
	 * {"cmd":"Pay","cxt":"{\"purchaseType\":\"1\"}"} parses cxt from its string form and calls
	 * onPay.
	 */
	public static void OnCallInternal(String param) {
		Logd("安卓原生层被调用OnCall-->handleMessage-->OnCallInternal" + param);
		// param 参数 转成Json
		JSONObject paramJson = JSONObject.parseObject(param);
		String cmd = paramJson.getString("cmd");

		// cxt arrives as a JSON string nested inside the outer JSON, not as an object, so it is
		// parsed a second time. When it is absent, handlers receive null; those that read fields
		// from it, such as login, pay, report and share, need it present.
		String cxt = paramJson.getString("cxt");
		JSONObject cxtJson = cxt != null ? JSONObject.parseObject(cxt) : null;
		// The switch-account listener is registered in onInit, so this command only logs.
		if (cmd.equalsIgnoreCase("ListenerSwitchAccount")) {
			Logd("lua注册了悬浮窗点切换账号监听");
		} else if (cmd.equalsIgnoreCase("SdkInit")) {
			onInit(cxtJson);
		} else if (cmd.equalsIgnoreCase("SdkLogin")) {
			onLogin(cxtJson);
		} else if (cmd.equalsIgnoreCase("Pay")) {
			onPay(cxtJson);
		} else if (cmd.equalsIgnoreCase("Report")) {
			onReport(cxtJson);
		} else if (cmd.equalsIgnoreCase("Logout")) {
			onLogout(cxtJson);
		} else if (cmd.equalsIgnoreCase("UserCenter")) {
			openUserCenter(cxtJson);
		} else if (cmd.equalsIgnoreCase("SwitchAccount")) {
			onSwitchAccount(cxtJson);
		} else if (cmd.equalsIgnoreCase("BindAccount")) {
			onBindAccount(cxtJson);
		} else if (cmd.equalsIgnoreCase("TrackEvent")) {
			onTrackGameEvent(cxtJson);
		} else if (cmd.equalsIgnoreCase("GetSkuDetail")) {
			onGetSkuDetail(cxtJson);
		} else if (cmd.equalsIgnoreCase("Share")) {
			onShare(cxtJson);
		} else if (cmd.equalsIgnoreCase("KeFuService")) {
			OnKeFuService(cxtJson);
		} else if (cmd.equalsIgnoreCase("OpenLink")) {
			onOpenLink(cxtJson);
		} else if (cmd.equalsIgnoreCase("FireBaseToken")) {
			GetFireBaseToken(cxtJson);

		}
		else if (cmd.equalsIgnoreCase("PicCamera")) {
			// The picture commands pass the command name itself, not cxt, to the image selector.
			OnPicCamera(cmd);
		}
		else if (cmd.equalsIgnoreCase("PicSelect")) {
			OnPicSelect(cmd);
		}
		else if (cmd.equalsIgnoreCase("PicSetting")) {
			OnPicSetting(cxtJson);
		} else if (cmd.equalsIgnoreCase("PicLocalization")) {
			OnPicSetLocalization(cxtJson);
		}else if (cmd.equalsIgnoreCase("SetLocalLanguage")) {
			SetLocalLanguage(cxtJson);
		}else {
			Logd("lua的调用没有处理，cmd：" + cmd);
		}
	}
	// 回调lua
	public static void Call(String cmd, JSONObject cxt) {
		// The result envelope mirrors the incoming one: the same cmd name, with the data object as
		// cxt, serialized to one JSON string.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cmd", cmd);
		jsonObject.put("cxt", cxt);
		CallInternal(JSONObject.toJSONString(jsonObject));
	}

	/**
	 * Queued on Mgr, so results are delivered on its looper thread in posting order, each 200 ms
	 * after it is posted, whichever thread the SDK callback ran on.
	 */
	static void CallInternal(final String json) {
		// 延迟200ms回调lua
		Mgr.postDelayed(new Runnable() {
			@Override
			public void run() {
				Logd("安卓原生层回调lua：" + json);
				if (sdkBridgeCallback != null) {
					sdkBridgeCallback.OnCall(json);
				}
			}
		}, 200L);
	}

    //获取FirebaseToken
	public static void GetFireBaseToken(JSONObject cxt){
		// Uses the token already held in MyFirebaseInstanceIDService when it is non-empty.
		// Otherwise it requests one asynchronously and answers in the callback, so Lua gets one
		// "FireBaseToken" result on either path.
		if (MyFirebaseInstanceIDService.fcmtoken != null && !MyFirebaseInstanceIDService.fcmtoken.isEmpty()) {
			// 如果已经有 FCM Token，直接回调
			JSONObject data = new JSONObject();
			data.put("ret", true);
			data.put("errMsg", "");
			data.put("fireBaseToken", MyFirebaseInstanceIDService.fcmtoken);
			Call("FireBaseToken", data);
		} else {
		MyFirebaseInstanceIDService.getInstanceId(activity, new MyFirebaseInstanceIDService.FirebaseCallback() {
			@Override
			public void onSuccess(String fcmToken) {
				// 请求成功后，回调
				Logd("GetFairBaseToken ok");
				JSONObject data = new JSONObject();
				data.put("ret", true);
				data.put("errMsg", "");
				// The success path reports the static fcmtoken field, not the callback argument.
				data.put("fireBaseToken", MyFirebaseInstanceIDService.fcmtoken);
				Call("FireBaseToken", data);
			}

			@Override
			public void onFailed(String errMsg) {
				// 请求失败后，回调
				Logd("GetFairBaseToken fail");
				JSONObject data = new JSONObject();
				data.put("ret", false);
				data.put("errMsg", errMsg);
				Call("FireBaseToken", data);
			}
		});
	  }
	}

	// 安卓原生层的功能
	private static void onInit(JSONObject cxt) {
		// Runs both from the constructor and from the "SdkInit" command. Each run calls sqSDKInit
		// and onCreate, then sets the switch-account callback again.
		RiverSDKApi sdk = RiverSDKApi.getInstance();

		Logd("安卓原生层OnInit被调用 sqSDKInit - onCreate - sqSDKSetSwitchAccountCallback");

		// sdk初始化
		sdk.sqSDKInit(activity, new SDKCallback() {
			@Override
			public void onResult(int code, Map<String, String> params) {
				// Code 1 is the SDK's success code throughout this class. Any other value is a
				// failure whose message is built as "code:msg"; for example, code 0 with msg
				// "timeout" gives "0:timeout".
				if (code == 1) { // 初始化成功
					Logd("onInit ok");
					// response 是JSONObject
					JSONObject data = new JSONObject();
					data.put("ret", true);
					data.put("errMsg", "");
					data.put("packageName", params.get("packageName"));
					data.put("pid", params.get("pid"));
					data.put("gid", params.get("gid"));
					data.put("ptCode", params.get("ptCode"));
					//device==>clientId
					data.put("clientId", params.get("device"));
					// device is forwarded under the name clientId, and versionCode comes from the
					// host activity, not the SDK.
					data.put("versionCode", activity.GetAppVer());
					// 回调lua
					Call("SdkInit", data);
				} else { // 初始化失败
					Logd("onInit fail");
					JSONObject data = new JSONObject();
					data.put("ret", false);
					data.put("errMsg", "" + code + ":" + params.get("msg"));
					Call("SdkInit", data);
				}
			}
		});

		// Riversdk is onCreate
		sdk.onCreate(activity);

		// 切换账号回调
		sdk.sqSDKSetSwitchAccountCallback(new SDKCallback() {
			// Fires when the account changes inside SDK views, always sent as
			// "ListenerSwitchAccount". If isLogout is "1" it sends a bare success; any other value
			// sends the new userId, with userType under loginType.
			@Override
			public void onResult(int code, Map<String, String> params) {
				if (1 == code) {
					String isLogout = params.get("isLogout");
					if ("1".equals(isLogout)) {
						Logd("ListenerSwitchAccount ok isLogout");
						JSONObject data = new JSONObject();
						data.put("ret", true);
						data.put("errMsg", "");
						// 回调lua
						Call("ListenerSwitchAccount", data);
					} else {
						Logd("ListenerSwitchAccount ok isLogin");
						JSONObject data = new JSONObject();
						data.put("ret", true);
						data.put("errMsg", "");
						data.put("userId", params.get("userId"));
						data.put("loginType", params.get("userType"));
						// 回调lua
						Call("ListenerSwitchAccount", data);
					}
				} else {
					Logd("ListenerSwitchAccount fail");
					JSONObject data = new JSONObject();
					data.put("ret", false);
					data.put("errMsg", "" + code + ":" + params.get("msg"));
					Call("ListenerSwitchAccount", data);
				}
			}
		});

	}

	/**
	 * Chooses a login flow from cxt.loginType: "1" guest, "2" Facebook, "3" Google, "4" Twitter. A
	 * missing value becomes "0" and, like any unlisted value such as "5", falls through to auto
	 * login. Each flow reports through loginSuccess or loginFail, so the result reaches Lua as
	 * "SdkLogin".
	 */
	private static void onLogin(JSONObject cxt) {
		// loginType 登录方式
		String loginType = cxt.getString("loginType");
		if(loginType==null){
			loginType="0";
		}
		// login 登录
		if ("1".equals(loginType)) { // 游客登录

			RiverSDKApi.getInstance().sqSDKGuestLogin(activity, new SDKCallback() {
				@Override
				public void onResult(int code, Map<String, String> params) {
					if (1 == code) {

						/**
						 * Login success
						 */
						loginSuccess(params);
					} else {
						/**
						 * Login fail
						 */
						loginFail(code, params);
					}
				}
			});

		} else if ("2".equals(loginType)) { // fb

			RiverSDKApi.getInstance().sqSDKFacebookLogin(activity, new SDKCallback() {
				@Override
				public void onResult(int code, Map<String, String> params) {
					if (1 == code) {
						/**
						 * Login success
						 */
						loginSuccess(params);
					} else {
						/**
						 * Login fail
						 */
						loginFail(code, params);
					}
				}
			});

		} else if ("3".equals(loginType)) { // gp

			RiverSDKApi.getInstance().sqSDKGoogleLogin(activity, new SDKCallback() {
				@Override
				public void onResult(int code, Map<String, String> params) {
					if (1 == code) {
						/**
						 * Login success
						 */
						loginSuccess(params);
					} else {
						/**
						 * Login fail
						 */
						loginFail(code, params);
					}
				}
			});

		} else if ("4".equals(loginType)) { // tw

			RiverSDKApi.getInstance().sqSDKTwitterLogin(activity, new SDKCallback() {
				@Override
				public void onResult(int code, Map<String, String> params) {
					if (1 == code) {
						/**
						 * Login success
						 */
						loginSuccess(params);
					} else {
						/**
						 * Login fail
						 */
						loginFail(code, params);
					}
				}
			});

		} else {
			
			RiverSDKApi.getInstance().sqSDKAutoLogin(activity, new SDKCallback() {
				
				@Override
				public void onResult(int code, Map<String, String> params) {
					
					if (1 == code) {
						/**
						 * Login success
						 */
						loginSuccess(params);
					} else {
						/**
						 * Login fail
						 */
						loginFail(code, params);
					}
				
				}
				
			});
		}

	}

	/**
	 * Every field is copied as a string except purchaseType, which goes into the bundle as an int.
	 * Integer.parseInt throws NumberFormatException when it is missing or not a number, before any
	 * purchase starts.
	 */
	private static void onPay(JSONObject cxt) {
		String purchaseType = cxt.getString("purchaseType");
		String serverId = cxt.getString("serverId");
		String roleId = cxt.getString("roleId");
		String roleName = cxt.getString("roleName");
		String roleLevel = cxt.getString("roleLevel");
		String productId = cxt.getString("productId");
		String cpOrderId = cxt.getString("cpOrderId");
		String cpProductId = cxt.getString("cpProductId");
		String tagCurrency = cxt.getString("tagCurrency");
		String tagMoney = cxt.getString("tagMoney");//金额
		String productDesc = cxt.getString("productDesc");//商品名;
		String remark = cxt.getString("remark");// 支付备注
		// 调用支付逻辑
		Bundle bundle = new Bundle();			
		bundle.putInt("purchaseType", Integer.parseInt(purchaseType)); // int类型
		bundle.putString("roleId", roleId);
		bundle.putString("roleName", roleName);
		bundle.putString("roleLevel", roleLevel);
		bundle.putString("serverId", serverId);
		bundle.putString("productId", productId);
		bundle.putString("cpOrderId", cpOrderId);
		bundle.putString("cpProductId", cpProductId);
		bundle.putString("tagCurrency", tagCurrency);
		bundle.putString("tagMoney", tagMoney);
		bundle.putString("productDesc", productDesc);
		bundle.putString("remark", remark);// 支付备注
		RiverSDKApi.getInstance().sqSDKInAppPurchase(activity, bundle,
								
				new SDKCallback() {
					@Override
					public void onResult(final int code, final Map<String, String> params) {
						// On success only the SDK's productId is passed back; failure reports
						// "code:msg".
						if (1 == code) { // 支付成功 
							//获取参数 productId;
							String productId = params.get("productId");
							String msg ="productId: " +productId;
							Logd("pay ok -- "+ msg);
							JSONObject data = new JSONObject();
							data.put("ret", true);
							data.put("errMsg", "");
							data.put("productId", productId);
							// 回调lua
							Call("Pay", data);
						} else { // 支付失败
							String msg = params.get("msg");
							Logd("pay fail:"+msg);
							JSONObject data = new JSONObject();
							data.put("ret", false);
							data.put("errMsg", ""+code+":"+msg);
							// 回调lua
							Call("Pay", data);
						}
					}
				}
		);
	}

	/**
	 * Sends role state to the SDK and sends nothing back to Lua. Two keys are renamed on the way
	 * into the bundle: zoneId becomes serverCode and balance becomes diamonds.
	 */
	private static void onReport(JSONObject cxt) {
		String zoneId = cxt.getString("zoneId");//区服id
		String roleId = cxt.getString("roleId");//角色id
		String roleName = cxt.getString("roleName");//角色名
		String roleLevel = cxt.getString("roleLevel");//角色等级
		String vipLevel = cxt.getString("vipLevel");//vip 等级
		String balance = cxt.getString("balance");//游戏币数量
		String castleLevel = cxt.getString("castleLevel");//城堡等级

		Bundle bundle = new Bundle();						
		 bundle.putString("serverCode", zoneId);
		 bundle.putString("roleId", roleId);
		 bundle.putString("roleName", roleName);
		 bundle.putString("roleLevel", roleLevel);
		 bundle.putString("vipLevel", vipLevel);
		 bundle.putString("diamonds", balance);
		 bundle.putString("castleLevel", castleLevel);
		RiverSDKApi.getInstance().sqSDKReportServerCode(activity,bundle);

		Logd("事件上报");
	}

	private static void onTrackGameEvent(JSONObject cxt) {
		String eventType = cxt.getString("eventType");//事件类型
		String eventName = cxt.getString("eventName");//事件名称
		String eventValue = cxt.getString("eventValue");//event 对应参数

		// Arguments go in the order name, type, value, which differs from the order the fields are
		// read above.
		RiverSDKApi.getInstance().sqSDKTrackGameEvent(eventName,eventType,eventValue);
		Logd("事件打点");
	}

	/**
	 * Requires cxt.productIds to be a JSON array. Each element is read as a string, so a numeric
	 * id 101 is sent as "101".
	 */
	private static void onGetSkuDetail(JSONObject cxt) {
		Logd("获取商品项信息");

		//广义表对应JsonArray;
		List<String> productIdsList= new ArrayList<String>();
		JSONArray productIdsJSONArray = cxt.getJSONArray("productIds");

		int size = productIdsJSONArray.size();
		for (int i = 0; i < size; i++) {
			String productId = productIdsJSONArray.getString(i);
			productIdsList.add(productId);
			Loge("商品项id："+productId);
		}

		//获得商品项详细信息,code,params
		RiverSDKApi.getInstance().sqSDKRequestGoogleSkuDetail(activity, productIdsList,	new SDKCallback() {
			@Override
			public void onResult(int code, Map<String, String> params) {
				 //商品sku回调
				if (1 == code) { //商品查询成功
					Logd("获取商品项信息成功");
					/**
					 * Get sku detail success
					 */
					Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
					// ret and errMsg go in first, then each SDK entry is added under its own key,
					// with its value parsed from a JSON string into an object. A key equal to
					// "ret" or "errMsg" would replace the status fields. Example: {"gem1":
					// "{\"price\":\"0.99\"}"} produces data.gem1.price.
					JSONObject data = new JSONObject();
					data.put("ret", true);
					data.put("errMsg", "");
					while (iterator.hasNext()) {
						Map.Entry<String, String> entry = iterator.next();
						data.put(entry.getKey(), JSONObject.parseObject(entry.getValue()));
					}
					// 回调lua
					Call("GetSkuDetail", data);
				} else { // 商品查询失败
					String msg = params.get("msg");
					Logd("获取商品项信息失败："+msg);
					JSONObject data = new JSONObject();
					data.put("ret", false);
					data.put("errMsg", msg);
					// 回调lua
					Call("GetSkuDetail", data);
				}
			}
		});
	}

	/**
	 * Logout requested from Lua; the result goes back as "Logout", with "code:msg" on failure.
	 */
	private static void onLogout(JSONObject cxt) {
		// 登出 logouts		
		RiverSDKApi.getInstance().sqSDKLogout(activity, new SDKCallback() {
			@Override
			public void onResult(int code, Map<String, String> params) {
				if (code == 1) {
					Logd("logout success");
					JSONObject data = new JSONObject();
					data.put("ret", true);
					data.put("errMsg", "");
					// 回调lua
					Call("Logout", data);
				} else {
					
					String msg = params.get("msg");
					Logd("logout fail-- "+code+":"+msg);
					JSONObject data = new JSONObject();
					data.put("ret", false);
					data.put("errMsg", ""+code+":"+msg);
					// 回调lua
					Call("Logout", data);
				}
			}
		});
	}

	/**
	 * Both view events are reported as "UserCenter": ret true when the view appears and ret false
	 * when it is dismissed. Here ret signals visibility, not success or failure.
	 */
	private static void openUserCenter(JSONObject cxt) {
		RiverSDKApi.getInstance().sqSDKPresentUserCenterView(activity, new ShowViewCallback() {
			@Override
			public void onViewShow() {
				// 悬浮窗显示回调
				Logd("UserCenter onViewShow");
				JSONObject data = new JSONObject();
				data.put("ret", true);
				data.put("errMsg", "");
				// 回调lua
				Call("UserCenter", data);
			}
			@Override
			public void onViewDismiss() {
				// 悬浮窗消失回调
				Logd("UserCenter onViewDismiss");
				JSONObject data = new JSONObject();
				data.put("ret", false);
				data.put("errMsg", "");
				// 回调lua
				Call("UserCenter", data);
			}
		});

	}

	//切换登录
	private static void onSwitchAccount(JSONObject cxt) {
		//当前是否有登录有效用户信息
		if (RiverSDKApi.getInstance().sqSDKhasLogin()) {
			//登出
			RiverSDKApi.getInstance().sqSDKLogout(activity, new SDKCallback() {
				// Opens the login view only when logout returns code 1; any other code sends
				// nothing to Lua. This command never answers as "SwitchAccount" itself; a
				// successful login arrives as "SdkLogin" through loginSuccess.
				@Override
				public void onResult(int code, Map<String, String> params) {
					//登出成功，打开登录界面
					if (code == 1) {
						startSDKLoginView();
					}
				}
			});
		} else {
			// No session is active, so the login view opens without a logout first.
			startSDKLoginView();
		}
	
	
	}

	/**
	 * Only registers the SDK's bind callback and starts no binding itself. Each result the SDK
	 * later reports is sent as "BindAccount", with an empty errMsg even on failure.
	 */
	private static void onBindAccount(JSONObject cxt) {
		// 设置绑定账号回调
		RiverSDKApi.getInstance().sqSDKSetAccountBindCallback(new SDKCallback(){
			@Override
			public void onResult(int code, Map<String, String> params) {
				if (1 == code) {
					Logd("bindAccount success");
					JSONObject data = new JSONObject();
					data.put("ret", true);
					data.put("errMsg", "");
					// 回调lua
					Call("BindAccount", data);
				} else {
					Logd("bindAccount fail");
					JSONObject data = new JSONObject();
					data.put("ret", false);
					data.put("errMsg", "");
					// 回调lua
					Call("BindAccount", data);
				}
				
			}
		});

	}

	/**
	 * type "1" shares a link (title and url) and "2" shares a local image. Any other value uses
	 * the award overload with awardId, image and role data. The callback echoes the branch as "1",
	 * "2" or "3", so a missing type is reported back as "3".
	 */
	private static void onShare(JSONObject cxt) {
		// socialType 社交类型
		String socialTypeCode = cxt.getString("socialType");
		//分享类型
		String shareType = cxt.getString("type"); //分享类型   1，分享链接  2，分享图片  3，分享图片并发奖
		String title = cxt.getString("title");//分享链接标题
		String url = cxt.getString("url");//分享链接地址
		String imagePath = cxt.getString("imagePath");//分享图片
		String awardId = cxt.getString("awardId");//奖励ID
		String serverId = cxt.getString("serverId");//区服
		String roleId = cxt.getString("roleId");//角色
		String roleName = cxt.getString("roleName");
		// socialType is an index into SocialType.values() in declaration order; for example, "0"
		// picks the first constant. An index out of range throws ArrayIndexOutOfBoundsException,
		// and a non-numeric value throws NumberFormatException.
		SocialType socialType = SocialType.values()[Integer.parseInt(socialTypeCode)];
		//分享链接
		if("1".equals(shareType)){
			// url 为需要分享的地址
			RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, socialType, title, url, "", new SDKCallback(){
				@Override
				public void onResult(int code, Map<String, String> params) {
					String msg = params.get("msg");
					if (code == 1) {
						Logd("分享链接  success");
						JSONObject data = new JSONObject();
						data.put("ret", true);
						data.put("errMsg", "");
						data.put("type", "1");
						// 回调lua
						Call("Share", data);
					} else {
						Logd("分享链接 fail-- "+code+":"+msg);
						JSONObject data = new JSONObject();
						data.put("ret", false);
						data.put("errMsg", ""+code+":"+msg);
						data.put("type", "1");
						// 回调lua
						Call("Share", data);
					}
					
				}
			});
		}
		//分享图片
		else if("2".equals(shareType)){
			// imagePath 为图片的本地地址
			RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, socialType, "", "", imagePath, new SDKCallback(){
				@Override
				public void onResult(int code, Map<String, String> params) {
					String msg = params.get("msg");
					if (code == 1) {
						Logd("分享图片  success");
						JSONObject data = new JSONObject();
						data.put("ret", true);
						data.put("errMsg", "");
						data.put("type", "2");
						// 回调lua
						Call("Share", data);
					} else {
						Logd("分享图片 fail-- "+code+":"+msg);
						JSONObject data = new JSONObject();
						data.put("ret", false);
						data.put("errMsg", ""+code+":"+msg);
						data.put("type", "2");
						// 回调lua
						Call("Share", data);
					}
					
				}
			});
		}
		else {
			RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, socialType, awardId, imagePath, serverId, roleId, roleName, new SDKCallback(){
				@Override
				public void onResult(int code, Map<String, String> params) {
					String msg = params.get("msg");
					if (code == 1) {
						Logd("分享图片并发奖  success");
						JSONObject data = new JSONObject();
						data.put("ret", true);
						data.put("errMsg", "");
						data.put("type", "3");
						// 回调lua
						Call("Share", data);
					} else {
						Logd("分享图片并发奖 fail-- "+code+":"+msg);
						JSONObject data = new JSONObject();
						data.put("ret", false);
						data.put("errMsg", ""+code+":"+msg);
						data.put("type", "3");
						// 回调lua
						Call("Share", data);
					}
					
				}
			});
		}
		

	}
	/**
	 * Opens the SDK's FAQ view. Show and dismiss are only logged, so Lua gets no result for
	 * "KeFuService".
	 */
	private static void OnKeFuService(JSONObject cxt) {
		RiverSDKApi.getInstance().sqSDKPresentFAQView(activity, new ShowViewCallback() {
			@Override
			public void onViewShow() {
				Logd("KeFuService onViewShow");
			}
			@Override
			public void onViewDismiss() {
				Logd("KeFuService onViewDismiss");
			}
		});
	}

	/**
	 * Opens url through the SDK. As with the FAQ view, view events are only logged and nothing is
	 * returned to Lua.
	 */
	private static void onOpenLink(JSONObject cxt) {
		//链接地址
		String url = cxt.getString("url");
		RiverSDKApi.getInstance().sqSDKOpenLink(activity, url
				, new ShowViewCallback() {
			@Override
			public void onViewShow() {
				Logd("webview: onViewShow");
			}
			@Override
			public void onViewDismiss() {
				Logd("webview: onViewDismiss");
			}
		});
	}

	// 打开登录悬浮窗
	private static void startSDKLoginView() {
		// Only code 1 is reported, through loginSuccess as "SdkLogin"; any other code from this
		// view sends nothing to Lua.
		RiverSDKApi.getInstance().sqSDKPresentLoginView(activity, new SDKCallback() {
			@Override
			public void onResult(int code, Map<String, String> params) {
				if (1 == code) {
					loginSuccess(params);
				}
			}
		});
	}
	// 登陆成功
	private static void loginSuccess(Map<String, String> params) {
		// Builds the "SdkLogin" payload from the SDK login result. userId becomes uid, device
		// becomes clientId and the encoded sign becomes token. The remaining listed keys are
		// copied under their own names.
		Logd("onLogin ok");
		
		UserType userType = UserType.toUserType(params.get("userType"));
		String userId = params.get("userId");
		String sign = params.get("sign");
		// The sign is URL-encoded as UTF-8 so characters such as "+" survive; for example,
		// "ab+c/d=" becomes "ab%2Bc%2Fd%3D". If encoding throws, the raw sign is kept.
		try {
			// tonken有"+"符号; 需要URL编码
			sign = URLEncoder.encode(sign,"utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		String timeStamp=params.get("timeStamp");
		String dev=params.get("device");
		String gameCode=params.get("gameCode");
		String channelId=params.get("channelId");
		String uniqueId=params.get("uniqueId");//账户唯一id
		String is_gp_bind=params.get("is_gp_bind");//是否绑定gp
		String is_fb_bind=params.get("is_fb_bind");//是否绑定Fb
		String is_tw_bind=params.get("is_tw_bind");//是否绑定Tw
		String is_line_bind=params.get("is_line_bind");//是否绑定Line
		String is_naver_bind=params.get("is_naver_bind");//是否绑定Naver
		String gp_name=params.get("gp_name");//gp绑定名称
		String tw_name=params.get("tw_name");//tw绑定名称
		String fb_name=params.get("fb_name");//fb绑定名称
		String line_name=params.get("line_name");//line绑定名称
		String naver_name=params.get("naver_name");//naver绑定名称
		String remark=params.get("remark");
		String af_id=params.get("afid");
		//广义表数据;
		JSONObject data = new JSONObject();
		data.put("ret", true);
		data.put("errMsg", "");
		// Stores the UserType object, not the raw string, so its JSON form is whatever fastjson
		// produces for that type.
		data.put("userType", userType);
		data.put("uid", userId);
		data.put("uniqueId", uniqueId);
		data.put("token", sign);
		data.put("timeStamp", timeStamp);
		data.put("clientId", dev);
		data.put("gameCode", gameCode);
		data.put("channelId", channelId);
		data.put("is_gp_bind", is_gp_bind);
		data.put("is_fb_bind", is_fb_bind);
		data.put("is_tw_bind", is_tw_bind);
		data.put("is_line_bind", is_line_bind);
		data.put("is_naver_bind", is_naver_bind);
		data.put("gp_name", gp_name);
		data.put("tw_name", tw_name);
		data.put("fb_name", fb_name);
		data.put("line_name", line_name);
		data.put("naver_name", naver_name);
		data.put("remark", remark);
		data.put("afid", af_id);

		// 回调lua
		Call("SdkLogin", data);
		// The log leaves out the token, the unique id and the binding details.
		Logd(
			"userType:" + userType  + "    \n"
			+ "userId:" + userId    + "    \n"
			+ "timeStamp:"+timeStamp+ "    \n"
			+ "dev:"+dev+ "    \n"
			+ "gameCode:"+gameCode+ "    \n"
			+ "channelId:"+channelId+ "    \n"
			+ "remark:"+remark+ "    \n"
			+ "afid:"+af_id
				
		);
		
	}
	// 登陆失败
	private static void loginFail(int code, Map<String, String> params) {
		// Shared failure path for every login flow; Lua receives ret false and "code:msg".
		String msg = params.get("msg");
		Logd("onLogin fail --"+code+":"+msg);

		JSONObject data = new JSONObject();
		data.put("ret", false);
		data.put("errMsg", ""+code+":"+msg);
		// 回调lua
		Call("SdkLogin", data);
	}

	// 绑定已登陆账号
	private static void BindPlat(String loginType) {
		// Maps "fb" to Facebook and "twitter" to Twitter; any other value, including null, binds
		// Google. The result is sent as "BindPlat" with a subset of the login fields, the user
		// type under bindUserType and device under dev.
		UserType userType = UserType.GOOGLE_TYPE;//默认gp;
		//type类型;
		if ("fb".equals(loginType)) {
			userType = UserType.FACEBOOK_TYPE;
		}else if("twitter".equals(loginType)){
			userType = UserType.TWITTER_TYPE;
		}
		RiverSDKApi.getInstance().sqSDKBindPlatform(activity,userType, new SDKCallback() {
			@Override
			public void onResult(int code, Map<String, String> params) {
				if (1 == code) {
					Logd("BindPlat success");
					UserType userType = UserType.toUserType(params.get("userType"));
					String userId = params.get("userId");
					String dev=params.get("device");
					String gameCode=params.get("gameCode");					
					String channelId=params.get("channelId");
					String is_gp_bind=params.get("is_gp_bind");//是否绑定gp
					String is_fb_bind=params.get("is_fb_bind");//是否绑定Fb
					String is_tw_bind=params.get("is_tw_bind");//tw
					String gp_name=params.get("gp_name");//gp名称
					String tw_name=params.get("tw_name");//tw名称
					String fb_name=params.get("fb_name");//fb名称					
					JSONObject data = new JSONObject();
					data.put("ret", true);
					data.put("errMsg", "");
					data.put("bindUserType", userType);
					data.put("userId", userId);
					data.put("dev", dev);
					data.put("gameCode", gameCode);
					data.put("channelId", channelId);
					//是否绑定fb,tw,gp
					data.put("is_gp_bind", is_gp_bind);
					data.put("is_fb_bind", is_fb_bind);
					data.put("is_tw_bind", is_tw_bind);
					//名称
					data.put("gp_name", gp_name);
					data.put("tw_name", tw_name);
					data.put("fb_name", fb_name);
					// 回调lua
					Call("BindPlat", data);
				} else {
					Logd("BindPlat fail");
					JSONObject data = new JSONObject();
					data.put("ret", false);
					data.put("errMsg", ""+code+":"+params.get("msg"));
					// 回调lua
					Call("BindPlat", data);
				}
			}
		});
	} 

	//启动系统拍照
	private static void OnPicCamera(String cmd) {
		// Hands the command name to the image selector's camera entry; no result is built here.
		ImageSelectorMgr.Camera(cmd);
	}  

	//启动图片选择
	private static void OnPicSelect(String cmd) {
		ImageSelectorMgr.SingleSelect(cmd);
	}  

	//设置图片选择器
	private static void OnPicSetting(JSONObject cxt) {
		ImageSelectorMgr.Setting(cxt);
	}  

	private static void OnPicSetLocalization(JSONObject cxt) {
		ImageSelectorMgr.SetLocalization(cxt);
	}  


	private static void SetLocalLanguage(JSONObject cxt) {
		// language must be a numeric string. It is parsed to the int code the SDK takes, and no
		// result is sent back.
		int type = Integer.parseInt(cxt.getString("language"));
		RiverSDKApi.getInstance().sqSDKSetLocalLanguage(activity, type);
	}
	public static void onBackPressed() {
		// Passes the back key to the SDK's exit flow; the callback ignores its result.
		RiverSDKApi.getInstance().sqSDKExitGame(activity, new SDKCallback() {
			@Override
			public void onResult(int code, Map<String, String> params) {
			}
			});
	}
	
	/**
	 * Each lifecycle forwarder passes the static activity to the matching RiverSDKApi hook. Each
	 * should be called from the activity callback of the same name.
	 */
	public static void onStart() {
		RiverSDKApi.getInstance().onStart(activity);
	}

	public static void onRestart() {
		RiverSDKApi.getInstance().onRestart(activity);
	}
	public static void onResume() {
		RiverSDKApi.getInstance().onResume(activity);
	}
	public static void onPause() {
		RiverSDKApi.getInstance().onPause(activity);
	}
	public static void onStop() {
		RiverSDKApi.getInstance().onStop(activity);
	}
	
	public static void onDestroy() {
		RiverSDKApi.getInstance().onDestroy(activity);
	}
	public static void onNewIntent(Intent intent) {
		RiverSDKApi.getInstance().onNewIntent(activity,intent);
	}
	/**
	 * Passes request code, result code and data unchanged to the SDK together with the static
	 * activity.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
		RiverSDKApi.getInstance().onActivityResult(activity, requestCode,resultCode,intent);
	}
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	
	public static void  onConfigurationChanged(Configuration newConfig) {
	}

	
}
