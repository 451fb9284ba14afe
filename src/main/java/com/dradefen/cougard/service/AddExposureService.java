/*
 * Keeps an in-memory list of users boosted on the rank list and syncs it with the rank/list and
 * rank/add server calls. A single lazily created instance owns the list. After start() registers
 * it with the default EventBus, each RefreshRankListEvent triggers refreshRankTopList, which
 * fetches rank/list and rebuilds the list. The static addExposure sends rank/add and, on success,
 * deducts coins and puts the current user at the head. Every list change is followed by a
 * RankListRefreshedEvent, after which getRankTopList() returns the updated list.
 */
package com.dradefen.cougard.service;

import android.util.Log;

import com.dradefen.cougard.CallBack;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.event.AddExposureEvent;
import com.dradefen.cougard.event.RankListRefreshedEvent;
import com.dradefen.cougard.event.RefreshRankListEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.UiViewHelper;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddExposureService {
	private static final String TAG = "RankTopService";
	private static AddExposureService instance;
	private LinkedList<People> rankTopList = new LinkedList<People>();

	private AddExposureService() {
	}

	public static AddExposureService getInstance() {

		if (instance == null) {
			instance = new AddExposureService();
		}
		return instance;
	}

	/**
	 * Must run before any RefreshRankListEvent is handled; the isRegistered check keeps repeated
	 * calls from registering twice, which EventBus rejects.
	 */
	public void start() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

	}

	public void stop() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	public LinkedList<People> getRankTopList() {
		return rankTopList;
	}

	/**
	 * Swaps out the first entry rather than inserting: [A, B, C] becomes [people, B, C]. On an
	 * empty list pollFirst returns null and the list grows to one entry.
	 */
	public void addExposure(People people) {
		rankTopList.pollFirst();
		rankTopList.offerFirst(people);
		EventBus.getDefault().post(new RankListRefreshedEvent());
	}

	public boolean isInRankTop() {
		for (People people : rankTopList) {
			if (UserInfoHolder.getInstance().getProfile().getId()
					.equals(people.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The 50 coins are deducted and the user is placed at the head only after the server accepts
	 * rank/add; callBack runs last, after both events are posted.
	 */
	public static void addExposure(final BaseActivity activity, final CallBack callBack) {
		RequestParams params = new RequestParams();
		params.put("token", SessionManager.getSessionId());

		NetworkService.getInstance().submitRequest(activity, "rank/add", params,
				new NetworkService.OnJsonHttpResponseCallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						ProfileHelper.changeCoins(-50);

						// get exposure.
						AddExposureService
								.getInstance()
								.addExposure(
										new People(
												UserInfoHolder
														.getInstance()
														.getProfile()
														.getId(),
												UserInfoHolder
														.getInstance()
														.getProfile()
														.getNickname(),
												UserInfoHolder
														.getInstance()
														.getProfile()
														.getHeadImage(),
												UserInfoHolder
														.getInstance()
														.getProfile()
														.getGender()));

						EventBus.getDefault().post(new AddExposureEvent());
						
						if (callBack != null) {
							callBack.process();
						}
					}

					@Override
					public void onFail(JSONObject response) {
						// 110: not enough coins
						if (response.optInt("error_code") == 110) {
							// The not-enough-coins case opens the coin balance screen instead of
							// showing an error.
							FlurryEvents.logEvent(activity, "Coins_charge", "from", "boost_list");
							CommonUtil.openCoinBalance(activity, 0);
						} else {
							UiViewHelper.showErrorMessage("UserFilter", 
									"Add exposure failed.",
									response);
						}
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * Rebuilds the list only when CommonUtil.empty reports items as not empty, and otherwise keeps
	 * the old entries; RankListRefreshedEvent is posted either way.
	 */
	private void refreshRankTopList() {
		RequestParams params = new RequestParams();
		params.put("token", SessionManager.getSessionId());

		NetworkService.getInstance().submitRequest("rank/list", params,
				new NetworkService.OnJsonHttpResponseCallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						JSONArray jsonMatchList = response
								.optJSONArray("items");

						if (!CommonUtil.empty(jsonMatchList)) {
							rankTopList.clear();

							for (int i = 0; i < jsonMatchList.length(); i++) {
								JSONObject jsonFiend = jsonMatchList
										.optJSONObject(i);
								People top = new People();

								ProfileHelper.initProfile(top, jsonFiend);

								top.setId(jsonFiend.optString("user_id"));
								top.setAge(ProfileHelper.
										getAge(top.getBirthday()));

								// contains uses People.equals, so an entry the server repeats is
								// kept once, in first-seen order.
								if (!rankTopList.contains(top)) {
									rankTopList.offer(top);
								}
							}

							Log.i(TAG, "Receive top list count=" + rankTopList.size());
						}

						EventBus.getDefault().post(new RankListRefreshedEvent());
					}

					@Override
					public void onFail(JSONObject response) {
						Log.e(TAG, "Load top pick list failed.");

						// The N/A placeholder is added only if nothing was loaded before, so a
						// failure never displaces real entries.
						if (rankTopList.size() == 0) {
							rankTopList.offerFirst(new People("N/A", "N/A",
									"N/A", 0));
						}

						EventBus.getDefault().post(new RankListRefreshedEvent());
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * ASYNC mode runs the request setup on an EventBus background thread instead of the posting
	 * thread.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onRefreshRankList(RefreshRankListEvent event) {
		refreshRankTopList();
	}
}
