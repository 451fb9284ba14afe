/*
 * Sends JSON API requests through the loopj HTTP clients and turns each response into a success,
 * failure or cancel callback. submitRequest resolves relative paths against BASE_URL, sets the
 * timeout, builds a loading dialog for an Activity and appends api_version. It then calls post or
 * get, which check connectivity and choose the synchronous or asynchronous client by the handler's
 * mode. SimpleJsonHttpResponseHandler shows and dismisses the dialog, sorts the body by its
 * error_code or code key, and reacts to logout and suspend codes before it reports. Both clients
 * belong to one lazily created instance and are changed together.
 */
package com.dradefen.cougard.network;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.presentation.view.dialog.LoadingDialog;
import com.dradefen.cougard.tool.CommonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkService {
	private static final String TAG = "NetworkService";

	/**
	 * This is read once at class load from the cougard.api.url system property, with a built-in
	 * fallback. Endpoint paths are appended to it without a separator, so it must end with a
	 * slash.
	 */
	private static final String BASE_URL = System.getProperty("cougard.api.url", "https://api.dating-service.example/v1/");
	/**
	 * Timeouts in milliseconds: 60 000 applies only to IMG_UPLOAD, and 30 000 applies to every
	 * other URL.
	 */
	public static final int LONG_TIMEOUT = 60*1000;
	public static final int NORMAL_TIMEOUT = 30*1000;

	/**
	 * submitRequest compares these type strings, and any value other than TYPE_POST is sent as
	 * GET.
	 */
	public static final String TYPE_GET = "GET";
	public static final String TYPE_POST = "POST";

	// response key
	public static final String ERROR_MSG = "error_message";
	/**
	 * Failure objects carry both keys. On the success path, error_code is checked before code, so
	 * a body that has both is treated as a failure.
	 */
	public static final String ERROR_CODE = "error_code";
	public static final String CODE = "code";
	public static final String PROFILE_UL = "profile_ul";
	/**
	 * This is a full URL, so submitRequest uses it as given instead of adding BASE_URL. It can be
	 * overridden with the cougard.geocode.url property.
	 */
	public static final String GET_ADDRESS = System.getProperty("cougard.geocode.url", "https://nominatim.openstreetmap.org/reverse");

	//////////
	// Login / Logout
	//////////

	// 登录以及登录相关
	public static final String LOGOUT = "me/log_out";
	/**
	 * The endpoint constants below are relative paths that submitRequest prefixes with BASE_URL,
	 * so MOMENT_LIST becomes BASE_URL followed by moment/list.
	 */
	public static final String LOGIN = "me/sign_in";
	public static final String FORGET_PWD = "me/forgot_pwd";
	public static final String RESET_PWD = "me/set_pwd";
	public static final String UPDATE_PWD = "settings/change_pwd";
	public static final String EMAIL_CHECK = "me/check_email";
	public static final String SIGN_UP = "me/sign_up";

	//user profile
	public static final String PROFILE = "me/update_profile";
	public static final String HISTORY = "me/play_history";
	public static final String IMAGE_UPDATE = "me/update_img";
	public static final String IMG_UPLOAD = "me/upload_img";
	public static final String VIDEO_UPLOAD = "me/upload_video";
	public static final String UPDATE_GPS = "me/update_gps";
	public static final String USER_VERIFY_RECEIPT = "me/android_purchase_verify";

	public static final String ADD_FRIEND = "me/add_friend";
	public static final String DEFRIEND = "me/remove_friend";
	public static final String BLOCK_LIST = "me/block_list";
	public static final String BLOCK_USER = "me/block";
	public static final String UNBLOCK_USER = "me/unblock";
	public static final String DELETE_ACCOUNT = "me/remove_account";
	public static final String MSG_CHECK_BLOCK = "msg/user";
	public static final String OVERVIEW = "me/over_view";


	public static final String DETAIL = "me/intro";
	public static final String USER_BADGE = "me/badge";
	public static final String USER_ORDER = "me/order";
	public static final String COIN_RECORD = "coins_record";

	//others
	public static final String CONNECTION_MY_FAV = "connect/fav_list";
	public static final String FEEDBACK = "feedback/new";
	public static final String FEEDBACK_LIST = "feedback/list";
	public static final String FEEDBACK_DETAIL = "feedback/detail";
	public static final String FEEDBACK_REPLY = "feedback/reply";
    public static final String VERSION = "settings/version";

	// connections
	public static final String CONNECTION_FLIRT = "connect/flirt";
	public static final String CONNECTION_FLIRT_ME = "connect/flirt_list";
	public static final String CONNECTION_VIEWED_ME = "connect/view_list";

	//settings
    public static final String SETTING_UPDATE = "settings/push_set";
	public static final String SETTING_CONTACT = "settings/contact";

	//Notification
	public static final String NOTIFICATION_LIST = "notification/list";
	public static final String NOTIFICATION_CLEAR = "notification/clear";


	//messages
	public static final String MSG_DEVICE = "msg/device";
	public static final String DATA_LIST = "im/data_list";
	public static final String ADD_FAV = "connect/fav";
	public static final String WINK = "wink";
	public static final String WINK_ADD = "wink/add";
	public static final String RANK_ADD = "rank/add";
	public static final String RANK_LIST = "rank/list";
	public static final String MSG_REPORT = "msg/report";

	//MOM
	public static final String MOMENT_POST = "moment/post";
	public static final String MOMENT_LIST = "moment/list";
	public static final String MOMENT_USER = "moment/user";
	public static final String MOMENT_LIKE = "moment/like";
	public static final String MOMENT_UNLIKE = "moment/unlike";
	public static final String DELETE_MOMENT = "delete_moment";
	public static final String MOMENT_DETAIL = "moment/detail";
	public static final String MOMENT_MSGLIST = "moment/msg_list";
	public static final String MOMENT_COMMENT_LIST = "comment/list";
	public static final String MOMENT_LIKE_LIST = "moment/like_list";
	public static final String MOMENT_COMMENT = "comment/add";
	public static final String DELETE_COMMENT = "comment/delete";
	public static final String MOMENT_CLEAR_MSGLIST = "moment/clear_msg";

	//Search
	public static final String MATCH_USER_SEARCH = "search/find";
	public static final String MATCH_PLAY = "search/play";
	public static final String MATCH_READ = "search/read";
	public static final String MATCH_ACTION = "search/action";


	/**
	 * Both clients get the same headers, timeouts and cancellation. Each request is sent on only
	 * one of them, chosen by its handler.
	 */
	private AsyncHttpClient asynClient = null;
	private SyncHttpClient synClient = null;

	private static NetworkService instance = null;

	/**
	 * The default headers are added once per instance, so the device id, carrier and agent values
	 * are captured at construction. CougarDApp's context and device id factory must already be
	 * available.
	 */
	public NetworkService() {
		asynClient = new AsyncHttpClient();
		asynClient.addHeader("X-APP-TYPE", "2");
		asynClient.addHeader("HTTP_USER_AGENT", CommonUtil.getClientAgent(CougarDApp.getContext()));
		asynClient.addHeader("user-agent", CommonUtil.getClientAgent(CougarDApp.getContext()));
		asynClient.addHeader("X-Device", CougarDApp.getDeviceUUIDFactory().getDeviceID());
		asynClient.addHeader("X-Ca", CommonUtil.getCarrier());
		asynClient.addHeader("X-Code", CommonUtil.getXCode());

		synClient = new SyncHttpClient();
		synClient.addHeader("X-APP-TYPE", "2");
		synClient.addHeader("HTTP_USER_AGENT", CommonUtil.getClientAgent(CougarDApp.getContext()));
		synClient.addHeader("user-agent", CommonUtil.getClientAgent(CougarDApp.getContext()));
		synClient.addHeader("X-Device", CougarDApp.getDeviceUUIDFactory().getDeviceID());
		synClient.addHeader("X-Ca", CommonUtil.getCarrier());
		synClient.addHeader("X-Code", CommonUtil.getXCode());
	}

	/**
	 * The first call builds the shared instance with its clients and headers, and later calls
	 * return that same object.
	 */
	public static NetworkService getInstance() {
		if(instance == null){
			instance = new NetworkService();
		}
		return instance;
	}


	public AsyncHttpClient getAsyncHttpClient(){
		return asynClient ;
	}

	public SyncHttpClient getSynHttpClient(){
		return synClient;
	}

	/**
	 * onSuccess receives the parsed body, and onFail receives the body or a built error object,
	 * which can be null. For code 996 neither method is called.
	 */
	public interface OnJsonHttpResponseCallBack{
		void onSuccess(JSONObject rst);
		void onFail(JSONObject rst);
		void onCancel();
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}

	/**
	 * With no network, onFail gets {"error_code":100} on the calling thread and nothing is sent,
	 * so the dialog never appears. Otherwise the client is chosen by the mode the library gave the
	 * handler when it was built.
	 */
	private void post(LoadingDialog dialog, String url, RequestParams params, OnJsonHttpResponseCallBack callback) {
		if(!NetworkStatusManager.getInstance().checkNetWork()){
			if(callback != null){
				JSONObject obj = null;
				try {
					// org.json accepts the single-quoted key, so this parses to an object whose
					// error_code is 100.
					obj = new JSONObject("{'error_code': "+ ErrorCode.ErrorCode_100+ "}");
					callback.onFail(obj);
				} catch (JSONException e) {
				}
			}
			return;
		}
		SimpleJsonHttpResponseHandler handler = new SimpleJsonHttpResponseHandler(dialog, url,callback);
		if(handler.getUseSynchronousMode())
		{
			synClient.post(url, params, handler);
		}else{
			asynClient.post(url, params, handler);
		}
	}

	/**
	 * This mirrors post, including the offline error 100, but sends the params as a query string.
	 */
	private void get(LoadingDialog dialog, String url, RequestParams params, OnJsonHttpResponseCallBack callback) {
		if(!NetworkStatusManager.getInstance().checkNetWork()){
			if(callback != null){
				JSONObject obj = null;
				try {
					obj = new JSONObject("{'error_code': "+ ErrorCode.ErrorCode_100+ "}");
					callback.onFail(obj);
				} catch (JSONException e) {
				}
			}
			return;
		}
		SimpleJsonHttpResponseHandler handler = new SimpleJsonHttpResponseHandler(dialog, url,callback);
		if(handler.getUseSynchronousMode())
		{
			synClient.get(url, params, handler);
		}else{
			asynClient.get(url, params, handler);
		}
	}

	/**
	 * Each entry is added to both clients, so every later request carries it, whichever client
	 * sends it. A null map is ignored.
	 */
	public void addHeader(Map<String,String> map ){
		if(map == null){
			return;
		}

		for(String key : map.keySet()){
			asynClient.addHeader(key,map.get(key));
			synClient.addHeader(key, map.get(key));
		}
	}

	/**
	 * The shorter overloads all feed the full submitRequest. With a null Context no dialog is
	 * created, and forms without a type use POST.
	 */
	public void submitRequest(String url, RequestParams params, OnJsonHttpResponseCallBack callback) {
		submitRequest(null, url, TYPE_POST, params, callback);
	}

	public void submitRequest(String url, RequestParams params,String requestType,OnJsonHttpResponseCallBack callback ){
		submitRequest(null, url, requestType, params, callback);
	}

	public void submitRequest(Context context, String url, RequestParams params, OnJsonHttpResponseCallBack callback) {
		submitRequest(context, url, TYPE_POST, params, callback);
	}

	public void submitRequest(Context context, String url, String type, RequestParams params,OnJsonHttpResponseCallBack callback ){
		submitRequest(context,0, 0, url, type, params, callback);
	}

	/**
	 * The steps are: resolve the URL, set the shared timeout, build the optional dialog, add
	 * api_version, then dispatch by type.
	 */
	public void submitRequest(Context context, int progressMessageId, int progressIconId, String url, String type, RequestParams params,OnJsonHttpResponseCallBack callback ){
		if (!url.startsWith("http://") && !url.startsWith("https://")){
			url = getAbsoluteUrl(url);
		}

		Uri.parse(url);
		Log.i("network api","Network request for " + url);

		// The timeout is set on the shared clients, not per request, so it stays in effect until
		// the next submitRequest changes it.
		if(url.equals(getAbsoluteUrl(IMG_UPLOAD)))
		{
			asynClient.setTimeout(LONG_TIMEOUT);
			synClient.setTimeout(LONG_TIMEOUT);
		}else{
			asynClient.setTimeout(NORMAL_TIMEOUT);
			synClient.setTimeout(NORMAL_TIMEOUT);
		}

		LoadingDialog dialog = null;
		// A dialog is only built for an Activity context. It uses the custom message and icon only
		// when both ids are non-zero, and otherwise the default look.
		if(context instanceof Activity)
		{
			if(progressMessageId != 0 && progressIconId !=0){
				dialog = new LoadingDialog(context,progressMessageId,progressIconId);
			}else{
				dialog = new LoadingDialog(context);
			}
		}

		// A caller's RequestParams is changed in place, because api_version is added to the same
		// object.
		if(params == null){
			params = new RequestParams();
		}

		params.put("api_version",CommonUtil.getAppVersionName(CougarDApp.getContext()));

		// type.equals requires a non-null type, and the match is case-sensitive, so "post" is sent
		// as GET.
		if(type.equals(TYPE_POST)){
			post(dialog, url, params, callback);
		}else {
			get(dialog, url, params, callback);
		}


	}


	/**
	 * Each request gets its own handler, which holds that request's callback and dialog.
	 */
	private class SimpleJsonHttpResponseHandler extends  TextHttpResponseHandler {
		//Json http result callback
		private OnJsonHttpResponseCallBack mCallback = null;
		private LoadingDialog mDialog = null;
		private String requestUrl = null;

		public SimpleJsonHttpResponseHandler(LoadingDialog dialog, String requestUrl, OnJsonHttpResponseCallBack callback) {
			super();
			this.requestUrl = requestUrl;
			this.mCallback = callback;
			this.mDialog = dialog;
		}

		@Override
		public void onStart() {
			// The dialog is only shown if it is not already showing, and any exception from show
			// is ignored so the request goes on without it.
			if(mDialog != null && !mDialog.isShowing()){
				try{
					mDialog.show();
				}catch (Exception e){
				}
			}
		}

		/**
		 * A 2xx body with error_code goes to onFail. With code, a value of 1 goes to onSuccess and
		 * anything else to onFail. With neither key it goes to onSuccess, so {"code":0} fails and
		 * {} succeeds.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			//take off dialog
			netResponeResult(responseString);

            try {
				Log.i("Raw success response","requestUrl: " + requestUrl + " " + responseString);
				JSONObject obj = new JSONObject(responseString);
				if(obj.has(ERROR_CODE)){
					int errCode = obj.optInt(ERROR_CODE);
					if (ErrorCode.ErrorCode_106 == errCode
							|| ErrorCode.ErrorCode_107 == errCode) {

						// Logout only happens while a session id exists, and onLogout's second
						// argument is true only for 107.
						if (!CommonUtil.empty(SessionManager
								.getSessionId())) {
							CougarDApp.getAuthenManager().onLogout(false,
									ErrorCode.ErrorCode_107 == errCode);
						}
					} else if (ErrorCode.ErrorCode_996 == errCode) {
						// For 996 the account is suspended and the method returns before any
						// callback, so the caller hears nothing.
						CougarDApp.getAuthenManager().suspend();
						return;
					}

					if (mCallback != null) {
						mCallback.onFail(obj);
					}
				} else if (obj.has(CODE)) {
					if (1 == obj.optInt(CODE)) {
						if (mCallback != null) {
							mCallback.onSuccess(obj);
						}
					} else {
						if (mCallback != null) {
							mCallback.onFail(obj);
						}
					}
				}else{
					if (mCallback != null)
					{
						mCallback.onSuccess(obj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A body that is not JSON is reported as a failure with status -1, which ErrorCode
				// maps to internal_error, and the exception message becomes error_message. The
				// dialog was already dismissed, so the second dismiss does nothing.
				onFailure(ErrorCode.ErrorCode_n1, headers,e.getMessage(), e);
				return;
			}
        }


		/**
		 * error_code here is the HTTP status, or -1 from a parse error, not a server code, so a
		 * 500 with a body gives error_code 500. If there is neither content nor an exception,
		 * onFail receives null.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, String content, Throwable e) {
			//take off dialog
			netResponeResult(content);
			Log.i("Raw Error response","requestUrl: " + requestUrl + " " + content);
			if(mCallback != null){
				JSONObject rst = new JSONObject();
				if(!CommonUtil.empty(content)){
					try {
						rst.put(ERROR_MSG, content);
						rst.put(ERROR_CODE, statusCode);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					mCallback.onFail(rst);
				}else if(e != null){
					try {
						rst.put(ERROR_MSG, e.getLocalizedMessage());
						rst.put(ERROR_CODE, statusCode);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					mCallback.onFail(rst);
				}else{
					mCallback.onFail(null);
				}
			}
		}

		/**
		 * A JSON error body is turned into text and passed on. A null object falls through to the
		 * exception's message instead.
		 */
		public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject rst) {
			onFailure(statusCode, headers, (rst == null ? null : rst.toString()), e);
		}

		@Override
		public void onCancel() {
			netResponeResult(null);
			if (mCallback != null) {
				mCallback.onCancel();
			}
		}

		/**
		 * After the first dismissal the field is cleared, so a later call from onFailure or
		 * onCancel does not touch the dialog again.
		 */
		private  void netResponeResult(String content)
		{
			if(mDialog!= null){
				try{
					mDialog.dismiss();
				}catch (Exception e){}

				mDialog = null;
			}
		}
	}

	/**
	 * This cancels every request in flight on both clients and interrupts running ones, which
	 * affects all callers that share this instance.
	 */
	public void cancelAllRequests(){
		asynClient.cancelAllRequests(true);
		synClient.cancelAllRequests(true);
	}
}
