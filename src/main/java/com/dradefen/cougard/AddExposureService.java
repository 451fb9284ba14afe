/*
 * Keeps an in-memory ranked list of People in step with the server's "rank/list" and "rank/add"
 * endpoints. A RefreshRankListEvent, delivered only between start() and stop(), triggers a
 * "rank/list" request whose result replaces the list. The static addExposure submits "rank/add"
 * and, on success, puts the current user at the head of the list. Both paths post
 * RankListRefreshedEvent so views can reread the list through getRankTopList, which returns the
 * live list itself. All of this state belongs to the single instance from getInstance.
 */
package com.dradefen.cougard;

import android.util.Log;

import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.event.AddExposureEvent;
import com.dradefen.cougard.event.RankListRefreshedEvent;
import com.dradefen.cougard.event.RefreshRankListEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.dialog.CoinChargeDialog;
import com.dradefen.cougard.tool.CommonUtil;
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

    /**
     * Log tag used when loading the list fails.
     */
    private static final String TAG = "RankTopService";

    /**
     * Created lazily on the first getInstance call and kept for the rest of the process.
     */
    private static AddExposureService instance;

    /**
     * Shared by the refresh callbacks, addExposure and every caller of getRankTopList; the head
     * slot may hold an "N/A" placeholder instead of a real user.
     */
    private LinkedList<People> rankTopList;

    private AddExposureService(){
        rankTopList = new LinkedList<>();
    }

    public static AddExposureService getInstance() {
        if (instance == null) {
            instance = new AddExposureService();
        }
        return instance;
    }

    public void start() {
        // EventBus throws if the same subscriber registers twice, so this check lets start() be
        // called repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void stop() {
        // Guarded like start(), so stop() can be called whether or not start() ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public LinkedList<People> getRankTopList() {
        return rankTopList;
    }

    public void addExposure(People people) {

        // Replaces the head rather than adding to it: [X, A, B] becomes [people, A, B], which
        // drops any placeholder a refresh put there. On an empty list pollFirst returns null and
        // the result is [people].
        rankTopList.pollFirst();
        rankTopList.offerFirst(people);

        EventBus.getDefault().post(new RankListRefreshedEvent());
    }

    /**
     * Matches entries by id against the signed-in user's profile, so one matching entry is enough;
     * an empty list gives false.
     */
    public boolean isInRankTop() {
        for (People p : rankTopList) {
            if (UserInfoHolder.getInstance().getProfile().getId().equals(p.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs an activity so a coin-charge dialog can be shown over it when the server answers with
     * error 110. callBack may be null; it runs only after a successful request, once the coin
     * count and list are updated.
     */
    public static void addExposure(BaseActivity activity, CallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());

        NetworkService.getInstance().submitRequest(activity, "rank/add",
                params, new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onFail(JSONObject jResponse) {
                        int errCode = jResponse.optInt("error_code");
                        // error 110: offer the coin charge dialog
                        if (errCode == 110) {
                            CoinChargeDialog.create(activity,
                                    1).show();
                        } else {
                            UiViewHelper.showErrorMessage("UserFilter",
                                    "Add exposure failed.", jResponse);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jObject) {

                        // Adjusts the client-side coin count by -5 once the server has accepted
                        // the request.
                        ProfileHelper.changeCoins(-5);
                        // Builds the entry from the current profile and puts it at the head; this
                        // call also posts RankListRefreshedEvent.
                        AddExposureService.getInstance()
                                .addExposure(new People(UserInfoHolder.getInstance().getProfile().getId(),
                                        UserInfoHolder.getInstance().getProfile().getNickname(),
                                        UserInfoHolder.getInstance().getProfile().getHeadImage(),
                                        UserInfoHolder.getInstance().getProfile().getGender()));

                        EventBus.getDefault().post(new AddExposureEvent());

                        if (callBack != null) {
                            callBack.process();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

    /**
     * Runs on an EventBus background thread via onRefreshRankList; the callbacks below write the
     * shared list directly.
     */
    private void refreshRankTopList() {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());

        NetworkService.getInstance().submitRequest("rank/list",
                params, new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onFail(JSONObject jResponse) {
                        Log.e(TAG, "Load top pick list failed.");

                        // A failure keeps any existing list, and only an empty list gets the
                        // placeholder, so after a failed first load the list holds at least one
                        // entry.
                        if(rankTopList.size() == 0) {
                            rankTopList.offerFirst(new People("N/A",
                                    "N/A", "N/A", 0));
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jObject) {
                        JSONArray listJson = jObject.optJSONArray("items");
                        // An empty or missing "items" array leaves the previous list untouched and
                        // posts no event.
                        if (CommonUtil.empty(listJson)) {
                            return;
                        }

                        // Rebuilt from scratch in server order; an entry already present, as
                        // judged by People.equals, is added only once.
                        rankTopList.clear();
                        for (int i = 0; i < listJson.length(); ++i) {
                            JSONObject json = listJson.optJSONObject(i);
                            People p = new People();
                            ProfileHelper.initProfile(p, json);
                            // The id comes from "user_id" and is set after initProfile fills the
                            // other fields from the same object.
                            p.setId(json.optString("user_id"));
                            if (!rankTopList.contains(p)) {
                                rankTopList.offer(p);
                            }
                        }

                        // placeholder entry at the head when the current user is not ranked
                        if(!isInRankTop()){
                            rankTopList.offerFirst(new People("N/A",
                                    "N/A", "N/A", 0));
                        }

                        EventBus.getDefault().post(new RankListRefreshedEvent());
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

    /**
     * ASYNC delivers on a separate background thread, so the request is started off the posting
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onRefreshRankList(RefreshRankListEvent event) {
        refreshRankTopList();
    }
}
