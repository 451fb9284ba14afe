/*
 * Runs a swipe-card match screen. It checks location permission, runs a search on a background
 * HandlerThread, and passes the results to a main-thread handler that either fills a card queue or
 * shows an error panel. Swipes return through CardEventListener callbacks, which post the action
 * to the server, update the per-round and daily counters in UserInfoHolder, and open dialogs at
 * set counts. EventBus events can retry the search, force a card choice or mark the top card as
 * flirted. Both handlers share the message codes, and matcherList holds the cards loaded so far.
 */
package com.dradefen.cougard.presentation.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.CallBack;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.bean.SearchFilter;
import com.dradefen.cougard.bean.WinkSentEvent;
import com.dradefen.cougard.event.CardActionEvent;
import com.dradefen.cougard.event.DoSuperLikeEvent;
import com.dradefen.cougard.event.ReSearchEvent;
import com.dradefen.cougard.event.UserFlirtEvent;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.MapFilterActivity;
import com.dradefen.cougard.presentation.activity.MatchSuccessActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.UrlImageView;
import com.dradefen.cougard.presentation.view.card.CardAction;
import com.dradefen.cougard.presentation.view.card.CardEventListener;
import com.dradefen.cougard.presentation.view.card.CardQueueAdapter;
import com.dradefen.cougard.presentation.view.card.CardQueueView;
import com.dradefen.cougard.presentation.view.card.PlayCardView;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.service.AddExposureService;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.UiViewHelper;
import com.dradefen.cougard.tool.UserCache;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SwipeFragment extends TabFragment implements View.OnTouchListener, CardEventListener {
	private static final String TAG = "SwipeFragment";
	/**
	 * LOAD_QUICK_MATCH means different things on each handler: on the worker it starts a fresh
	 * search, and on the main handler it carries the resulting list in msg.obj.
	 */
	private static final int LOAD_QUICK_MATCH = 10001;
	private static final int LOAD_QUICK_MATCH_FAIL = 10002;
	private static final int LOCATION_ERROR = 10003;
	private static final int CLEAR_CARD_LAYOUT = 10004;
	/**
	 * Remaining-play value at which a non-VIP user sees the count-down dialog; the check is an
	 * exact match, so the dialog only appears when the count equals 10.
	 */
	private static final int PLAY_COUNT_DOWN = 10;

	private CardQueueView cardView;
	private CardQueueAdapter cardAdapter;
	private UrlImageView likeIcon, dislikeIcon;
	private View searchingFrame;
	private View errorTipView, filterTipView;
	private ImageView errorTipIcon;
	private TextView errorTipTextView, errorButton;
	private View gestureIntroView;
	private Handler workerHandler, mHandler;
	private ImageView userImage;

	private HandlerThread workerHandlerThread;
	/**
	 * Cards loaded so far, in server order. initCardView replaces it, incremental searches append
	 * to it, and it is cleared when the queue empties. Its size sets the load-more threshold in
	 * onCardProcessed.
	 */
	private ArrayList<People> matcherList = new ArrayList<>();
	/**
	 * Set lazily to screen width / 2.2 on the first showMatchActionIcon call; 0 means not yet
	 * computed.
	 */
	private int matchActionMoveDistance = 0;

	/**
	 * Only showSearch sets this to true. After one search has started, checkLocationPermission
	 * skips the permission check and searches straight away.
	 */
	private boolean hasLocationPermission;
	/**
	 * Set while the location error panel is shown, so onStart checks permission again when the
	 * user comes back, for example from system settings.
	 */
	private boolean showNoLocation = false;

	/**
	 * Main-thread handler that holds the fragment weakly, so queued messages do not keep a
	 * destroyed fragment alive; a message that arrives after the fragment is collected is dropped.
	 */
	private static class InnerHandler extends Handler {
		private final WeakReference<SwipeFragment> mFragment;

		public InnerHandler(SwipeFragment fragment) {
			mFragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SwipeFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			switch (msg.what) {
			case LOAD_QUICK_MATCH_FAIL:
				// A drawable of 0 makes showError load the user's own avatar in place of an icon.
				fragment.showError(0, R.string.play_match_no_result,
						R.string.filter_settings, new CallBack() {
							@Override
							public void process() {
								fragment.showFilterMenu();
							}
						});
				break;

			case LOAD_QUICK_MATCH:
				// Hides the searching and error panels before the cards are built.
				fragment.showCardView();
				// msg.obj is the copy built in doSearch's success callback; initCardView adopts it
				// as matcherList.
				fragment.initCardView((ArrayList<People>) msg.obj);
				break;

			case LOCATION_ERROR:
				// Lets onStart check permission again once the user returns to the fragment.
				fragment.setShowNoLocation(true);
				fragment.showError(R.drawable.location_grey_b,
						R.string.need_your_location,
						R.string.turn_on_location, new CallBack() {

							@Override
							public void process() {
								CommonUtil.goSystemSetting(fragment.getActivity(),
										Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							}
						});
				break;

			case CLEAR_CARD_LAYOUT:
				// Sent before a fresh result set, so the old cards are removed before
				// LOAD_QUICK_MATCH rebuilds the queue.
				fragment.clearCards();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_swipe, container, false);

		// EventBus throws if the same subscriber registers twice, so registration is guarded;
		// onDestroyView unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		if (savedInstanceState != null) {
			// Restores the card list kept under "match" when the fragment is recreated.
			if (savedInstanceState.containsKey("match")) {
				matcherList = (ArrayList<People>) savedInstanceState
						.getSerializable("match");
			}
		}

		// Order matters: checkLocationPermission may post LOCATION_ERROR to mHandler or post
		// showSearchTask on cardView, which then uses workerHandler. Both handlers and the views
		// must therefore exist first.
		initHandler();
		initView(root);
		checkLocationPermission();
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (cardView != null) {
			// Removes pending delayed tasks so they do not run against a view that has been torn
			// down.
			cardView.removeCallbacks(initCardViewTask);
			cardView.removeCallbacks(showSearchTask);
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Retries the permission check only after the location error has been shown.
		if (showNoLocation)
			checkLocationPermission();
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onShow() {
		// The filter tip appears one second after the tab is shown, and only until the flag is
		// stored as 1; after the first showing it never appears again.
		new Handler().postDelayed(() -> {
            if ((CougarDApp.getSharedPreferenceUtils().getIntData(
                    "flags", "show_filter_tip") != 1)) {
                filterTipView.setVisibility(View.VISIBLE);
                CougarDApp.getSharedPreferenceUtils().updatePreference(
                        "flags",
                        "show_filter_tip", 1);
            }
        }, 1000);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRetrySearch(ReSearchEvent event) {
		showSearch();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSuperLikeReceive(final DoSuperLikeEvent event) {
		// Posted through cardView so the dialog opens on its message queue. On confirm, fewer than
		// 20 coins opens the coin page. Otherwise the success dialog appears after 800 ms, and its
		// callback super-likes the top card; doAction then deducts the same 20 coins.
		cardView.post(() -> DialogFactory.showSuperLikeTipDialog(getActivity(),
                PhotoUtils.getMediaUrl(event.avatar, 1, event.userId),
                () -> {
                    if (UserInfoHolder.getInstance().getProfile()
                            .getCoins() < 20) {
                        showCoinChargeDialog();
                    } else {
                        new Handler().postDelayed(
                                () -> showSuperLikeSuccess(event.nick),
                                800);
                    }
                }));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onWinkSent(WinkSentEvent event) {
		// Only the top card is updated, and only when the event's recipient id equals that card's
		// user id.
		PlayCardView cardView = this.cardView.getTopCard();
		if (cardView == null || !event.to.equals(cardView.getContent().getId())) {
			return;
		}
		cardView.setFlirted();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCardAction(CardActionEvent event) {
		// Once the daily like limit is reached, a LIKE opens the VIP purchase page in place of the
		// swipe. Other actions always reach the card view.
		if (event.action == CardAction.LIKE
				&& UserInfoHolder.getInstance().isMatchPlayDayLimit()) {
			CommonUtil.purchaseVip(getActivity(), 0);
		} else {
			this.cardView.makeChoice(event.action);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserFlirted(UserFlirtEvent event) {
		PlayCardView cardView = this.cardView.getTopCard();
		if (cardView == null || !event.userId.equals(cardView.getContent().getId())) {
			return;
		}
		cardView.setFlirted();
	}

	private void initView(View parent) {
		cardView = parent.findViewById(R.id.quick_match_card_view);
		cardView.setParentFragment(this);
		dislikeIcon = parent.findViewById(R.id.swipe_dislike_icon);
		likeIcon = parent.findViewById(R.id.swipe_like_icon);
		searchingFrame = parent.findViewById(R.id.swipe_searching_fr);
		filterTipView = parent.findViewById(R.id.user_filter_tip_fr);
		gestureIntroView = parent.findViewById(R.id.swipe_gesture_intro);
		// Tapping the gesture intro dismisses it.
		gestureIntroView.setOnClickListener(v -> gestureIntroView.setVisibility(View.GONE));
		filterTipView.findViewById(R.id.user_filter_tip_close).setOnClickListener(
				v -> filterTipView.setVisibility(View.GONE));
		// initErrorView fills the error panel fields that showError and showSearching rely on.
		initTopFilter(parent);
		initSearchingView(parent);
		initErrorView(parent);
	}

	private void initHandler() {
		mHandler = new InnerHandler(this);

		// initHandler runs on every onCreateView, so any previous worker thread is quit first and
		// only one worker looper is active at a time.
		if (workerHandlerThread != null) {
			workerHandlerThread.quit();
		}
		workerHandlerThread = new HandlerThread("quick-match-load");
		workerHandlerThread.start();
		// Runs doSearch(false) on the worker thread. Results reach the UI only through messages to
		// mHandler.
		workerHandler = new Handler(workerHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOAD_QUICK_MATCH:
					doSearch(false);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 3001 is the request code showFilterMenu uses. When the filter screen returns OK, the
			// permission check runs again, and with permission held it starts a fresh search that
			// uses the updated filter.
			case 3001:
				checkLocationPermission();
				break;

			// super_like defaults to true when the extra is absent; in that case the success
			// dialog opens after 800 ms with the returned nickname.
			case 4001:
				boolean superLike = data.getBooleanExtra("super_like", true);
				final String nickname = data.getStringExtra("nickname");
				String uid = data.getStringExtra("uid");
				String avatar = data.getStringExtra("headimg");
				if (superLike) {
					new Handler().postDelayed(() -> showSuperLikeSuccess(nickname), 800);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding to EasyPermissions lets a grant for request 904 invoke showSearch through its
		// @AfterPermissionGranted annotation.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
				grantResults, this);
		// 904 is the request code used by checkLocationPermission.
		if (requestCode == 904 && !EasyPermissions.hasPermissions(getActivity(), permissions)
				&& !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
						Manifest.permission.ACCESS_FINE_LOCATION)) {
			// The system will not ask again, so the app settings page is offered instead.
			DialogFactory.showPermissionDeniedTip(getActivity(), R.string.location_perm_tip);
		}
	}

	@Override
	public void preCardProcess() {
	}

	@Override
	public void onCardProcessing() {
	}

	@Override
	public void onCardProcessed(int position, People card, CardAction action) {
		// The action is posted to the server first; the counter bookkeeping below does not wait
		// for the reply.
		doAction(card, action);
		if (action == CardAction.LIKE) {
			// The round count is incremented before it is read, so the first like of a round reads
			// as 1.
			UserInfoHolder.getInstance().addMatchPlayRoundCount();
			if (!UserInfoHolder.getInstance().getProfile().isVip()) {
				int countDown = UserInfoHolder.getInstance()
						.getMatchPlayCountDown();
				if (countDown == PLAY_COUNT_DOWN) {
					DialogFactory.showMatchPlayCountDown(getActivity(),
							PLAY_COUNT_DOWN);
				}
			}
			int roundCount = UserInfoHolder.getInstance()
					.getMatchPlayRoundCount();
			// On exactly the 4th like of a round, a non-female user with a new like-me badge count
			// above 0 gets a fetch of recent likers.
			if (roundCount == 4 && !UserInfoHolder.getMyProfile().isFemale()) {
				if (UserInfoHolder.getInstance().getBadge()
						.getNewLikeMeCount() > 0) {
					checkNewLikeMe();
				}
			}
			// Logs an analytics event on every 10th like: 10, 20, 30 and so on.
			if (roundCount > 0 && roundCount % 10 == 0) {
				FlurryEvents.logEvent(getActivity(), "Meet_action",
						"count",
						Integer.valueOf(roundCount).toString());
			}
		}
		String dailyKey = "play_count_daily";
		// The daily counter counts every processed card, dislikes included. At 15 a non-VIP user
		// sees the upgrade dialog. At 30 the boost dialog appears at most once per calendar day,
		// tracked by today's formatted date stored under show_boost_tip.
		UserInfoHolder.getInstance().addDailyCount(dailyKey);
		int dailyCount = UserInfoHolder.getInstance().getDailyCount(dailyKey);
		if (dailyCount == 15
				&& !UserInfoHolder.getInstance().getProfile().isVip()) {
			showVipTipDialog();
		} else if (dailyCount == 30) {
			String boostTipDate = CougarDApp.getSharedPreferenceUtils()
					.getStringData("flags",
							"show_boost_tip");
			String todayDate = DateTimeUtil.getFormatTime(new Date(),
					DateTimeUtil.simpleSdf);
			if (!todayDate.equals(boostTipDate)) {
				DialogFactory.showBoostTipDialog(getActivity(), () -> {
					// Boost needs at least 50 coins; with less, the coin balance page opens
					// instead.
					if (UserInfoHolder.getInstance().getProfile().getCoins() < 50) {
						FlurryEvents.logEvent(getActivity(),
								"Coins_charge", "from",
								"boost_square");
						CommonUtil.openCoinBalance((BaseActivity) getActivity(), 0);
					} else {
						AddExposureService.addExposure((BaseActivity) getActivity(), null);
					}
				});
				CougarDApp.getSharedPreferenceUtils().updatePreference(
						"flags",
						"show_boost_tip", todayDate);
			}
		}
		Log.i(TAG, "Process card #" + position + " card count:" + matcherList.size());
		// Load more cards before the queue runs out
		if (position >= matcherList.size() - 2 - 4) {
			doSearch(true);
		}
		// After each card, checks 500 ms later whether the gesture intro should appear.
		gestureIntroView.postDelayed(this::showGestureIntro, 500);
	}

	private void showVipTipDialog() {
		DialogFactory.showVipUpgradeTipDialog((BaseActivity) getActivity());
	}

	@Override
	public void onCardEmpty() {
		// Once the queue is empty, the list is cleared and a full search starts again.
		if (matcherList != null)
			matcherList.clear();
		showSearch();
	}

	public void showCardView() {
		searchingFrame.setVisibility(View.GONE);
		errorTipView.setVisibility(View.GONE);
	}

	public void setShowNoLocation(boolean showNoLocation) {
		this.showNoLocation = showNoLocation;
	}

	public void clearCards() {
		if (cardView != null) {
			cardView.clear();
		}
	}

	/**
	 * Called directly once permission is known, and by EasyPermissions when request 904 is
	 * granted. It marks permission as held and starts the search after 200 ms.
	 */
	@AfterPermissionGranted(904)
	public void showSearch() {
		hasLocationPermission = true;
		showNoLocation = false;
		cardView.postDelayed(showSearchTask, 200);
	}

	/**
	 * Kept as fields so onDestroyView can remove them from cardView's queue.
	 */
	private Runnable initCardViewTask = () -> cardView.startInitAnimation();

	/**
	 * Shows the searching panel on the main thread, then hands the network search to the worker
	 * thread.
	 */
	private Runnable showSearchTask = () -> {
        showSearching();
        workerHandler.sendEmptyMessage(LOAD_QUICK_MATCH);
    };

	private void showSearching() {
		errorTipView.setVisibility(View.GONE);
		searchingFrame.setVisibility(View.VISIBLE);
		// Raises the searching overlay above the cards.
		searchingFrame.bringToFront();
	}

	/**
	 * Each call replaces the button listener, so the button runs the most recent backAction.
	 */
	public void showError(int resDrawable, int resString, int resBtnString, final CallBack backAction) {
		searchingFrame.setVisibility(View.GONE);
		errorTipView.setVisibility(View.VISIBLE);
		if (resDrawable != 0) {
			errorTipIcon.setImageResource(resDrawable);
		} else {
			Glide.with(getActivity())
					.load(ProfileHelper.getOwnAvatar())
					.circleCrop()
					.placeholder(R.drawable.empty_avatar)
					.into(errorTipIcon);
		}
		errorTipTextView.setText(resString);
		errorButton.setText(resBtnString);
		errorButton.setOnClickListener(v -> backAction.process());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void showMatchActionIcon(CardAction action, float animateFraction) {
		// Computed on first use because the activity is needed to read the screen width.
		if (matchActionMoveDistance == 0)
			matchActionMoveDistance = (int) (UiViewHelper
					.getScreenWidth(getActivity()) / 2.2);
		UrlImageView iconView = (action == CardAction.DISLIKE) ? dislikeIcon
				: likeIcon;
		int distance = 0;
		// Dislike slides in from the left and like from the right edge. Example with a 1080 px
		// screen, density 3 and a distance of 490: dislike goes from -240 at fraction 0 to 250 at
		// fraction 1, and like goes from 1080 to 590. Width grows from 40 dp to 80 dp, and alpha
		// equals the fraction.
		if (action == CardAction.DISLIKE) {
			distance = (int) (matchActionMoveDistance * animateFraction - CommonUtil
					.dip2px(getActivity(), 80));

		} else {
			distance = (int) (UiViewHelper.getScreenWidth(getActivity()) - matchActionMoveDistance
					* animateFraction);
		}
		iconView.bringToFront();
		ViewHelper.setTranslationX(iconView, distance);
		// A height of -1 is MATCH_PARENT.
		iconView.setLayoutParams(new RelativeLayout.LayoutParams(CommonUtil.dip2px(
				getActivity(), (40 * (1 + animateFraction))), -1));
		ViewHelper.setAlpha(iconView, animateFraction);
	}

	private void showGestureIntro() {
		// The flag is stored only when the intro is actually shown. Later calls therefore keep
		// retrying until a card with an album reaches the top.
		if ((CougarDApp.getSharedPreferenceUtils().getIntData(
				"flags",
				"show_gesture_intro") != 1)) {
			if (cardView != null && cardView.isTopCardWithAlbum()) {
				gestureIntroView.setVisibility(View.VISIBLE);
				CougarDApp
						.getSharedPreferenceUtils()
						.updatePreference("flags",
								"show_gesture_intro", 1);
			}
		}
	}

	/**
	 * Returns the icon off screen over 200 ms, to -40 dp for dislike or to screen width + 40 dp
	 * for like, while its width shrinks back to 40 dp.
	 */
	public void backMatchActionIcon(CardAction action) {
		UrlImageView iconView = (action == CardAction.DISLIKE) ? dislikeIcon
				: likeIcon;
		int distance = 0;
		if (action == CardAction.DISLIKE) {
			distance = -1
					* CommonUtil.dip2px(getActivity(), 40);

		} else {
			distance = UiViewHelper
					.getScreenWidth(getActivity())
					+ CommonUtil.dip2px(getActivity(), 40);
		}
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(iconView,
				"translationX", distance);
		alphaAnim.setDuration(200);

		ObjectAnimator widthAnim = ObjectAnimator.ofInt(iconView, "width",
				CommonUtil.dip2px(getActivity(), 40));
		widthAnim.setDuration(200);

		AnimatorSet animator = new AnimatorSet();
		animator.playTogether(alphaAnim, widthAnim);

		animator.start();
	}

	/**
	 * search=false is a fresh load that replaces everything; it runs on the worker thread.
	 * search=true appends to the existing queue; it is called from onCardProcessed. Each request
	 * asks for 30 users.
	 */
	private void doSearch(boolean search) {
		RequestParams params = new RequestParams();
		params.put("token", SessionManager.getSessionId());
		params.put("num", 30);
		params.put("type", 1);
		SearchFilter filter = UserInfoHolder.getInstance().getSearchFilter(
				"search_preference");
		// The saved search filter fills its params first; the location keys are added after it.
		if (filter != null) {
			filter.fillRequestParams(params);
		}
		Location myLocation = CougarDApp.getLocationManager().getLocation();
		// A filter with non-zero coordinates overrides the device location, with keys lx/ly when
		// it is marked as current location and Long/Lat otherwise. Without it, the device location
		// is required and the search stops if none is available.
		if (filter != null
				&& (filter.getLatitude() != 0 || filter.getLongitude() != 0)) {
			params.put(
					filter.isCurrentLocation() ? "lx" : "Long",
					filter.getLongitude());
			params.put(
					filter.isCurrentLocation() ? "ly" : "Lat",
					filter.getLatitude());
		} else {
			boolean set = setMyLocationParams(params, myLocation);
			if (!set) {
				mHandler.sendEmptyMessage(LOCATION_ERROR);
				return;
			}
		}
		NetworkService.getInstance().submitRequest("search/play", params,
				new NetworkService.OnJsonHttpResponseCallBack() {
					@Override
					public void onSuccess(JSONObject response) {
						JSONArray matchArray = response.optJSONArray("match");
						// A fresh load clears the list and the card layout before parsing. An
						// empty or missing array reports no results.
						if (!search) {
							matcherList.clear();
							mHandler.sendEmptyMessage(CLEAR_CARD_LAYOUT);
							if (CommonUtil.empty(matchArray)) {
								mHandler.sendEmptyMessage(LOAD_QUICK_MATCH_FAIL);
								return;
							}
						}
						// The null check covers append mode, where an absent array is not caught
						// above.
						for (int i = 0; matchArray != null && i < matchArray.length(); i++) {
							JSONObject matchObj = matchArray.optJSONObject(i);
							People user = new People();
							ProfileHelper.initProfile(user, matchObj);
							user.setAge(ProfileHelper.getAge(user.getBirthday()));
							user.setDistance(matchObj.optDouble("distance"));
							// Any superliked value above 0 counts as a super like.
							user.setSuperLikedMe(matchObj.optInt("superliked", 0) > 0);
							if (search) {
								// In append mode, cards already in matcherList (by People.equals)
								// are skipped, and new ones go straight into the existing adapter.
								// cardAdapter must already exist from an earlier fresh load.
								if (!matcherList.contains(user)) {
									matcherList.add(user);
									cardAdapter.add(user);
								}
							} else {
								matcherList.add(user);
							}
						}
						if (!search) {
							Message msg = new Message();
							msg.what = LOAD_QUICK_MATCH;
							// Sends a copy, so the list handed to initCardView is separate from
							// the one this callback filled.
							msg.obj = new ArrayList<People>(matcherList);
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onFail(JSONObject error) {
						Log.e("quick_match_search", error.toString());
						// A failure shows the error panel only when no cards are loaded; a failed
						// append keeps the current queue.
						if (CommonUtil.empty(matcherList))
							mHandler.sendEmptyMessage(LOAD_QUICK_MATCH_FAIL);
					}
				});
	}

	/**
	 * Returns false and posts LOCATION_ERROR when there is no location fix; otherwise it adds
	 * lx/ly.
	 */
	private boolean setMyLocationParams(RequestParams params, Location location) {
		if (location == null) {
			mHandler.sendEmptyMessage(LOCATION_ERROR);
			return false;
		}
		params.put("lx", location.getLongitude());
		params.put("ly", location.getLatitude());
		return true;
	}

	/**
	 * Posts the option and user id. On success the user is removed from UserCache, a match value
	 * of 1 opens MatchSuccessActivity with that user, and a super like deducts 20 coins locally.
	 * Failures are only logged.
	 */
	private void doAction(final People people, final CardAction action) {
		RequestParams params = new RequestParams();
		params.put("token", SessionManager.getSessionId());
		params.put("option", getLikeOption(action));
		params.put("uid", people.getId());

		NetworkService.getInstance().submitRequest("search/action", params,
				new NetworkService.OnJsonHttpResponseCallBack() {
					@Override
					public void onSuccess(JSONObject response) {
						UserCache.removePeople(people.getId());
						if (response.optInt("match", 0) == 1) {
							Intent intent = new Intent(getActivity(),
									MatchSuccessActivity.class);
							intent.putExtra("user", people);
							((BaseActivity) getActivity()).startNextActivity(
									intent, 7);
						}
						if (action == CardAction.SUPER_LIKE) {
							ProfileHelper.changeCoins(-20);
						}
						FlurryEvents.logEvent(getActivity(),
								"Meet_action", "type",
								getLikeOption(action));
					}

					@Override
					public void onFail(JSONObject error) {
						Log.e(TAG, "Do match failed: " + error.toString());
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * Any action not listed maps to "like".
	 */
	private String getLikeOption(CardAction action) {
		String option;
		switch (action) {
		case LIKE:
			option = "like";
			break;
		case DISLIKE:
			option = "unlike";
			break;
		case SUPER_LIKE:
			option = "super_like";
			break;
		default:
			option = "like";
			break;
		}
		return option;
	}
	
	/**
	 * Requests the first page of 5 history items of type 6 and shows at most 3 of them in the
	 * like-me dialog. An empty result or a failure shows nothing.
	 */
	private void checkNewLikeMe() {
		RequestParams params = new RequestParams();
		params.put("num", 5);
		params.put("page", 1);
		params.put("token", SessionManager.getSessionId());
		params.put("type", 6);
		NetworkService.getInstance().submitRequest("me/play_history", params,
				new NetworkService.OnJsonHttpResponseCallBack() {
					@Override
					public void onSuccess(JSONObject response) {
						JSONArray likeMeArray = response.optJSONArray("items");
						if (!CommonUtil.empty(likeMeArray)) {
							List<People> likeMeList = new ArrayList<>();
							for (int i = 0; i < Math
									.min(3, likeMeArray.length()); i++) {
								JSONObject user = likeMeArray.optJSONObject(i);
								People likeMe = new People();
								ProfileHelper.initProfile(likeMe, user);
								likeMeList.add(likeMe);
							}
							DialogFactory.showCardLikeMeDialog(getActivity(), likeMeList);
						}
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onFail(JSONObject error) {

					}
				});
	}

	private void sendMessage(People user) {
		FlurryEvents.logEvent(getActivity(), "Chat_page",
				"from", "match_success");
		MessageUtils.showChatPage((BaseActivity) getActivity(), user);
	}

	private void showCoinChargeDialog() {
		FlurryEvents.logEvent(getActivity(), "Coins_charge", "from",
				"meet_super_like");
		CommonUtil.openCoinBalance((BaseActivity) getActivity(), 1);
	}

	private void showSuperLikeSuccess(String nickname) {
		// The dialog closes after 2000 ms. Its callback makes a SUPER_LIKE choice on the card
		// view, which goes through onCardProcessed and doAction like a swipe.
		DialogFactory.showSuperLikeSuccessDialog(getActivity(), nickname, 2000, new CallBack() {
			@Override
			public void process() {
				cardView.makeChoice(CardAction.SUPER_LIKE);
			}
		});
	}

	private void initTopFilter(View parent) {
		View filterIcon = parent.findViewById(R.id.swipe_top_filter);
		filterIcon.setOnClickListener(v -> showFilterMenu());
	}

	private void showFilterMenu() {
		FlurryEvents.logEvent(getActivity(), "Meet_action", "type",
				"meet_filter");
		Intent intent = new Intent(getActivity(), MapFilterActivity.class);
		// search_preference is the same key doSearch reads the filter from. The result returns as
		// request 3001, which starts a new search.
		intent.putExtra("type", "search_preference");
		((BaseActivity) getActivity()).startNextActivityForResult(intent,
				3001,
				2);
	}

	private void initSearchingView(View parent) {
		userImage = parent.findViewById(R.id.quick_match_search_image);
		// The searching panel shows the user's own avatar.
		Profile profile = UserInfoHolder.getInstance().getProfile();
		Glide.with(getActivity())
				.load(PhotoUtils.getMediaUrl(profile.getHeadImage(), 1,
						profile.getId()))
				.circleCrop()
				.placeholder(R.drawable.empty_avatar)
				.into(userImage);
	}

	private void initErrorView(View parent) {
		errorTipView = parent.findViewById(R.id.quick_match_error);
		errorTipIcon = parent.findViewById(R.id.swipe_none_icon);
		errorTipTextView = parent.findViewById(R.id.swipe_none_tip);
		errorButton = parent.findViewById(R.id.swipe_none_button);
	}

	/**
	 * Each fresh load builds a new adapter and adopts userList as matcherList. Follow-up steps are
	 * staggered: the init animation at 1000 ms, the nickname width adjustment at 1200 ms and the
	 * gesture intro check at 2000 ms.
	 */
	private void initCardView(ArrayList<People> userList) {
		cardAdapter = new CardQueueAdapter(getActivity(),
				R.id.quick_match_card_view, this);
		matcherList = userList;
		for (People user : userList) {
			cardAdapter.add(user);
		}
		cardView.setAdapter(cardAdapter);
		cardView.setCardEventListener(this);
		cardView.postDelayed(initCardViewTask, 1000);
		cardView.postDelayed(() -> cardView.adjustCardNickWidth(), 1200);
		cardView.postDelayed(this::showGestureIntro, 2000);
	}

	/**
	 * Permission already held leads straight to showSearch. Otherwise a dialog explains the need,
	 * and LOCATION_ERROR is posted at once, so the error panel sits behind the dialog.
	 */
	public void checkLocationPermission() {
		if (hasLocationPermission)
			showSearch();
		else {
			String[] perms = { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION };
			if (EasyPermissions.hasPermissions(getActivity(), perms)) {
				showSearch();
			} else {
				// When this is true, the dialog's button opens the app settings page and Cancel
				// gets an empty listener. When it is false, the button asks the system for both
				// permissions under request code 904.
				boolean denied = ActivityCompat
						.shouldShowRequestPermissionRationale(getActivity(),
								Manifest.permission.ACCESS_FINE_LOCATION);
				DialogFactory.showCustomAlertDialog(getActivity(), "", getString(R.string.location_perm_tip), false,
						denied ? R.string.go_settings : R.string.ok,
						(dialog, which) -> {
							if (denied) {
								CommonUtil.goSystemSetting(getActivity(),
										Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							} else {
								EasyPermissions.requestPermissions(SwipeFragment.this,
										getString(R.string.location_needed),
										904,
										perms);
							}
						},
						R.string.cancel, denied ? (dialog, which) -> {} : null);
				mHandler.sendEmptyMessage(LOCATION_ERROR);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The worker thread outlives the view and is quit only when the fragment itself is
		// destroyed.
		if (workerHandlerThread != null && workerHandlerThread.isAlive())
			workerHandlerThread.quit();
	}
}
