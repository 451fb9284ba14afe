/*
 * Shows a bottom sheet for sending a wink to another user. The static create method builds it
 * through a private builder, whose create step fills the views, shuffles ten stock messages onto
 * five swipeable pages and fetches how many winks remain. Tapping a message dismisses the sheet
 * and, if winks remain, asks the server to count the wink. Only on a success code does it add the
 * person as a friend when no conversation exists, record the flirt and send the message through
 * the chat manager. The remaining count is shared state written by the fetch callback and read at
 * tap time, so a tap before the fetch returns sees zero.
 */
package com.dradefen.cougard.presentation.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.bean.Conversation;
import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.bean.WinkSentEvent;
import com.dradefen.cougard.event.ContactChangeEvent;
import com.dradefen.cougard.message.AppChatManager;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.CircleIndicator;
import com.dradefen.cougard.presentation.view.adapter.SimplePagerAdapter;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.dialog.plus.ViewHolder;
import com.dradefen.cougard.presentation.view.listener.DragTouchListener;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SendWinkDialog extends DialogPlus {
	private Context mContext;
	private People people;
	private ViewPager viewPager;
	private CircleIndicator pagerIndicator;
	private TextView leftCountView;
	/**
	 * Winks still allowed: it starts at zero, is set to 10 for verified VIPs or to the server's
	 * left_count, and is read only when a message is tapped.
	 */
	private int leftCount;
	
	/**
	 * Copies the context and the target person from the builder; it is reached through the
	 * builder's create, which calls initView right afterwards.
	 */
	public SendWinkDialog(SendWinkDialogBuilder builder) {
		super(builder);
		mContext = builder.getContext();
		people = builder.people;
	}

	private static class SendWinkDialogBuilder extends Builder {
		public People people;

		public SendWinkDialogBuilder(Context context) {
			super(context);
		}
		
		public SendWinkDialogBuilder setPeople(People people) {
			this.people = people;
			return this;
		}
		
		@Override
		public DialogPlus create() {
			// initView runs only after the constructor has stored people and mContext, which it
			// reads for the title and the avatar.
			SendWinkDialog dialog = new SendWinkDialog(this);
			dialog.initView();
			return dialog;
		}
	}

	/**
	 * Entry point: builds a cancelable sheet anchored to the bottom that uses the wink layout and
	 * is set up for the given person.
	 */
	public static DialogPlus create(Context context, People people) {
		SendWinkDialogBuilder builder = new SendWinkDialogBuilder(context);
		DialogPlus dialog = builder.
			     setPeople(people). 
			     setCancelable(true).
			     setContentHolder(new ViewHolder(R.layout.dialog_send_wink_new)).
		         setGravity(Gravity.BOTTOM).
			      create();
		return dialog;
	}
	
	void initView() {
		viewPager = (ViewPager) findViewById(R.id.send_wink_pv);
		pagerIndicator = (CircleIndicator) findViewById(R.id.send_wink_indicator);
		leftCountView = (TextView) findViewById(R.id.send_wink_left_count);
		// set title
		TextView title = (TextView) findViewById(R.id.send_wink_title);
		title.setText(mContext.getString(R.string.send_wink_message, people.nickname));
		// set avatar
		ImageView avatar = (ImageView) findViewById(R.id.send_wink_avatar);
		Glide.with(mContext).load(PhotoUtils.getMediaUrl(people.getHeadImage(), 1, people.getId()))
				.circleCrop().placeholder(R.drawable.empty_avatar).into(avatar);
		// set drag bar listener
		View dragBar = findViewById(R.id.dialog_drop_bar);
		// The drag listener gets a 100dp distance converted to pixels, the holder view and dismiss
		// as its action.
		dragBar.setOnTouchListener(new DragTouchListener(CommonUtil.dip2px(100.0F), getHolderView(), () -> dismiss()));
		setWinkMessages();
		initLeftTimes();
	}

	private void setWinkMessages() {
		String[] stringArray = mContext.getResources().getStringArray(R.array.wink_messages);
		// Shuffles the whole array in place, then keeps the first ten; the array needs at least
		// ten entries, since Arrays.copyOfRange pads any shortfall with null.
		CommonUtil.randomStringArray(stringArray);
		String[] messages = Arrays.copyOfRange(stringArray, 0, 10);
		List<View> pages = new ArrayList<>();
		// Five pages of two: page i shows entries 2i and 2i+1, so page 3 shows messages[6] and
		// messages[7].
		for (int i = 0; i < 5; i++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.layout_wink_msg_page, null);
			TextView msg1 = (TextView) view.findViewById(R.id.wink_msg_1_text);
			// Each text goes into its own effectively final local, so each click lambda captures
			// that page's message rather than the loop index.
			String messageText = messages[2 * i];
			msg1.setText(messageText);
			view.findViewById(R.id.wink_msg_1).setOnClickListener(v -> onWinkMessageClick(messageText));
			TextView msg2 = (TextView) view.findViewById(R.id.wink_msg_2_text);
			String secondMessageText = messages[2 * i + 1];
			msg2.setText(secondMessageText);
			view.findViewById(R.id.wink_msg_2).setOnClickListener(v -> onWinkMessageClick(secondMessageText));
			pages.add(view);
		}
		viewPager.setAdapter(new SimplePagerAdapter(pages));
		pagerIndicator.setViewPager(viewPager);
	}

	private void onWinkMessageClick(String messageText) {
		// Dismisses before any check, so every branch below runs with the sheet already closed.
		dismiss();
		if (leftCount > 0) {
			CommonUtil.addWinkCount(people.getId(), response -> {
				// Only code 1 counts as accepted; any other code skips the three calls and only
				// posts WinkSentEvent for this person.
				if (response.optInt("code") == 1) {
					addFriendIfNeed();
					setWinked();
					sendWinkMessage(messageText);
				} else {
					EventBus.getDefault().post(new WinkSentEvent(people.getId()));
				}
			});
		} else if (!UserInfoHolder.getMyProfile().isVip()) {
			purchaseForUpgrade();
		} else {
			DialogFactory.showErrorDialog(mContext, R.string.wink_exceed_limit);
		}
	}
	
	private void purchaseForUpgrade() {
		CommonUtil.purchaseVip(mContext, 0);
	}
	
	private void initLeftTimes() {
		Profile profile = UserInfoHolder.getInstance().getProfile();
		// Verified VIPs skip the request: the counter is hidden and a fixed ten winks are allowed.
		if (profile.isVip() && profile.isVerified()) {
			// hidden for verified vip
			leftCountView.setVisibility(View.GONE);
			leftCount = 10;
		} else {
			RequestParams params = new RequestParams();
			params.put("date", DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf));
			params.put("token", SessionManager.getSessionId());
			
			NetworkService.getInstance().submitRequest("wink", params,
					new NetworkService.OnJsonHttpResponseCallBack() {
				@Override
				public void onSuccess(JSONObject response) {
					// optInt yields 0 when left_count is missing; on failure or cancel leftCount
					// keeps its zero, so taps fall to the purchase or limit branch.
					leftCount = response.optInt("left_count");
					leftCountView.setText(mContext.getString(R.string.send_wink_left_count, leftCount));
				}

				@Override
				public void onFail(JSONObject errorResponse) {
				}
				
				@Override
				public void onCancel() {
				}
			});
		}
	}
	
	private void addFriendIfNeed() {
		AppChatManager chatManager = AppChatManager.getInstance();
		// Sends the friend request only when no conversation exists yet; it is sent with a null
		// callback, so its result is not observed.
		if (!chatManager.isConversationExists(people.getId())) {
			RequestParams params = new RequestParams();
			params.put("to", people.getId());
			params.put("token", SessionManager.getSessionId());
			params.put("date", DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf));
			NetworkService.getInstance().submitRequest("me/add_friend", params, null);
		}
	}
	
	private void setWinked() {
		RequestParams params = new RequestParams();
		params.put("token", SessionManager.getSessionId());
		params.put("to", people.getId());
		NetworkService.getInstance().submitRequest("connect/flirt", params, null);
	}
	
	private void sendWinkMessage(String messageText) {
		final String peopleId = people.getId();
		final ChatMessage message = new ChatMessage();
		// Uses a negated random int as the local id. A stanza id built from sender and receiver is
		// stored on the message, while a separate random UUID is passed to sendMessage.
		message.setId(-CommonUtil.randomInt());
		message.setMessage(messageText);
		message.setSender(UserInfoHolder.getInstance().getProfile().getId());
		message.setReceiver(peopleId);
		message.setType(4);
		message.setTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
		message.setStanzaId(MessageUtils.createMessageStanzaId(message.getSender(), message.getReceiver()));
		message.setStatus(ChatMessage.Status.READED);
		
		String stanzaId = UUID.randomUUID().toString();
		Map<String, String> extra = new HashMap<>();
		extra.put("unlock", "0");
		AppChatManager.getInstance().sendMessage(message, stanzaId, extra, (chatStatus) -> {
			// Any status other than SENDED_FAIL counts as sent.
			if (chatStatus != ChatMessage.Status.SENDED_FAIL) {
				Friend friend = CougarDApp.getDatabaseService().getFriend(people.getId());
				// A missing friend record means this wink starts the contact: it is stored with
				// WINK status, and the same status is set on the friend the conversation holds.
				boolean shouldStoreMessage = friend == null;
				if (shouldStoreMessage) {
					friend = new Friend(people.getId(), people.getNickname(),
							people.getHeadImage(), people.getGender());
					friend.setVipStatus(people.getVipStatus());
					friend.setStatus(Friend.Status.WINK);
					CougarDApp.getDatabaseService().storeFriend(friend);
				}
				Conversation conversation = AppChatManager.getInstance().getConversation(friend);
				if (shouldStoreMessage) {
					conversation.getFriend().setStatus(Friend.Status.WINK);
				}
				// Adds the message to the conversation and archives it, then posts both events.
				conversation.addMessage(message);
				CougarDApp.getMessageArchiveManager().storeMessage(message);
				EventBus.getDefault().post(new ContactChangeEvent());
				EventBus.getDefault().post(new WinkSentEvent(friend.getId()));
			} else {
				ToastUtil.showLong(R.string.message_sent_error);
			}
		});
	}
}
