package com.dradefen.cougard.service;

import android.util.Log;

import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.MatchUser;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.event.NewMatchEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton caching the first page of new matches. Listeners learn of each successful load through
 * NewMatchEvent.
 */
public class MatchListService {
	private static final String TAG = "MatchService";
	public static final String LIKE_TAG = "#like#";
	private static MatchListService instance;
	private List<MatchUser> matchList = new ArrayList<MatchUser>();

	public static MatchListService getInstance() {
		if (instance == null) {
			instance = new MatchListService();
		}
		return instance;
	}

	public void loadNewMatches() {
		RequestParams params = new RequestParams();
		params.put("token", SessionManager.getSessionId());
		// play history type: new match
		params.put("type", 6);
		// Only the first page is requested, at most 15 matches each time.
		params.put("page", 1);
		params.put("per_page", 15);

		NetworkService.getInstance().submitRequest("me/play_history",
				params, new NetworkService.OnJsonHttpResponseCallBack() {
					@Override
					public void onSuccess(JSONObject response) {
						JSONArray jsonMatchList = response.optJSONArray("items");

						// The list is replaced only when the server returns items. Otherwise the
						// earlier matches remain.
						if (!CommonUtil.empty(jsonMatchList)) {
							matchList.clear();

							for (int i = 0; i < jsonMatchList.length(); i++) {
								JSONObject jsonMidMan = jsonMatchList.optJSONObject(i);

								People people = new People();
								ProfileHelper.initProfile(people, jsonMidMan);
								people.setDistance(jsonMidMan.optLong("distance"));
								int isRead = jsonMidMan.optInt("is_read");
								MatchUser mu = new MatchUser(people, isRead);
								matchList.add(mu);
							}
						}

						int likeCount = UserInfoHolder.getInstance().getBadge().getTotalLikeCount();
						
						// For non-VIP users with pending likes, a synthetic entry goes in at index
						// 0. It has id "-1" and nickname LIKE_TAG, and its album count carries the
						// like count. It is added only when there is at least one match.
						if (matchList.size() > 0 &&
								likeCount > 0 &&
			    			!UserInfoHolder.getMyProfile().isVip()) {
							People people = new People();
							people.setId("-1");
							people.setNickname(LIKE_TAG);
							people.setAlbumCount(likeCount);
							matchList.add(0,  new MatchUser(people, 0));
						}
						
						EventBus.getDefault().post(new NewMatchEvent());
					}

					@Override
					public void onFail(JSONObject response) {
						Log.w(TAG, "Load new matches failed: " + response);
					}

					@Override
					public void onCancel() {
					}
				});
	}

	public List<MatchUser> getNewMatchList() {
		return matchList;
	}

	public int getNewMatchCount() {
		int newCount = 0;

		for (MatchUser matchUser : matchList) {
			try {
				// The synthetic "-1" entry is never counted as unread. A null inside one entry is
				// logged and skipped, so counting continues.
				if (!matchUser.isRead() && !"-1".equals(matchUser.getInfo().getId())) {
					newCount++;
				}
			} catch (NullPointerException e) {
				Log.e(TAG, "Null exception", e);
			}
		}

		return newCount;
	}

	public void clear() {
		if (matchList != null) {
			matchList.clear();
		}
	}
}
