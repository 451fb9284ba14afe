/*
 * Records, plays back, deletes and uploads the user's voice introduction in a centered dialog.
 * create builds it through a private builder whose create step calls init, then registers the
 * dialog as its own click and dismiss listener; init shows the play state when the profile already
 * holds an intro. Holding the main button records and releasing it stops, with audio status
 * updates driving the progress ring and timer and stopping the recording at one minute; once a
 * recording is ready, a release toggles playback. The flags isReady and playLocal tie these paths
 * together, and removing or uploading updates both the in-memory profile and shared preferences,
 * then runs the done callback.
 */
package com.dradefen.cougard.presentation.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dradefen.cougard.CallBack;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.media.AudioHelper;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.view.circularprogress.CircularProgressDrawable;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.dialog.plus.OnClickListener;
import com.dradefen.cougard.presentation.view.dialog.plus.OnDismissListener;
import com.dradefen.cougard.presentation.view.dialog.plus.ViewHolder;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.FileUtils;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Voice intro dialog
 */
public class VoiceIntroDialog extends DialogPlus 
		 implements OnClickListener, OnDismissListener, View.OnTouchListener {
	private static final String TAG = "VoiceIntroDialog";
	private static final String VOICE_FILE = "voice_file";
	private CallBack onDoneCallback;
	private Context mContext;
	/**
	 * True once a recording or a server intro exists; it switches the main button from recording
	 * to playback.
	 */
	private boolean isReady = false;
	/**
	 * Chooses the freshly recorded local file over the profile's server intro when playing, and
	 * decides whether save is shown.
	 */
	private boolean playLocal = true;
	private TextView timeView;
	private ImageView recordProcessImageView;
	private ImageView mainButton;
	private ImageView removeButton;
	private ImageView saveButton;
	/**
	 * Set only when recording actually starts, and it gates all release handling in onTouch.
	 */
	private boolean isAudioRecAllowed = false;
	/**
	 * True from a playback request until its onStart or onError, so releases during loading are
	 * ignored.
	 */
	private boolean isLoading = false;
	private CircularProgressDrawable progressDrawable;
	private AudioHelper audioHelper;
	/**
	 * Length in ms returned by the last stopRecord, later turned into the upload's voice_length.
	 */
	private long recordVoiceLength;
	private boolean isRecording = false;
	/**
	 * Captured on press so the release knows whether this gesture was a recording, even if isReady
	 * changed in between.
	 */
	private boolean isRecordPress = false;

	public VoiceIntroDialog(VoiceIntroDialogBuilder builder) {
		super(builder);
		mContext = builder.getContext();
		onDoneCallback = builder.onDoneCallback;
	}

	private void init() {
		mainButton = (ImageView) findViewById(R.id.dialog_voice_main_btn);
		removeButton = (ImageView) findViewById(R.id.dialog_voice_remove);
		saveButton = (ImageView) findViewById(R.id.dialog_voice_save);
		timeView = (TextView) findViewById(R.id.dialog_voice_time);
		recordProcessImageView = (ImageView) findViewById(R.id.dialog_voice_process);
		mainButton.setOnTouchListener(this);
		initCircularDrawable();
		initAudioRecorder();
		// With an existing server intro, marks the dialog ready for remote playback, which also
		// keeps save hidden in showPlay.
		if (!CommonUtil.empty(UserInfoHolder.getInstance().getProfile().getVoiceIntro())) {
			isReady = true;
			playLocal = false;
			String voiceLength = UserInfoHolder.getInstance().getProfile().getVoiceLength();
			if (!CommonUtil.empty(voiceLength)) {
				// voice_length is stored as whole seconds, so "12" becomes 12000 ms for the ring
				// and the timer; a non-numeric value makes Long.valueOf throw.
				long duration = Long.valueOf(voiceLength) * 1000;
				setRecordProcess(duration);
				setTimerText(duration);
			}
			showPlay();
		}
	}

	private static class VoiceIntroDialogBuilder extends Builder {
		public CallBack onDoneCallback;

		public VoiceIntroDialogBuilder(Context context) {
			super(context);
		}

		public VoiceIntroDialogBuilder setCallBack(CallBack onDoneCallback) {
			this.onDoneCallback = onDoneCallback;
			return this;
		}

		@Override
		public DialogPlus create() {
			VoiceIntroDialog dialog = new VoiceIntroDialog(this);
			// init runs after the constructor so mContext is set before the views are configured.
			dialog.init();
			return dialog;
		}
	}

	@Override
	public void onClick(DialogPlus dialogPlus, View view) {
		switch (view.getId()) {
		case R.id.dialog_voice_remove:
			removeVoice();
			break;
		case R.id.dialog_voice_save:
			// Dismisses first; the upload carries on in its own callbacks, which touch no views of
			// this dialog.
			dismiss();
			uploadVoice();
		default:
			break;
		}
	}

	@Override
	public void onDismiss(DialogPlus dialogPlus) {
		// Stops recording and playback so neither continues after the dialog closes.
		if (null != audioHelper && isRecording) {
			isRecording = false;
			audioHelper.stopRecord();
		}
		if (null != audioHelper && audioHelper.isAudioPlaying()) {
			audioHelper.stopVoicePlaying(null);
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press counts as recording only while nothing is ready.
			isRecordPress = !isReady;
			if (!isReady) {
				// Without granted permission, this either shows the denial tip or requests the
				// permission. Nothing records, and isAudioRecAllowed stays false, so the matching
				// release is ignored.
				if (!isAudioRecAllowed && mContext.checkSelfPermission(
						Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							(Activity) mContext, Manifest.permission.RECORD_AUDIO)) {
						DialogFactory.showPermissionDeniedTip((Activity) mContext, R.string.voice_perm_deny_tip);
					} else {
						ActivityCompat.requestPermissions((Activity) mContext,
								new String[]{Manifest.permission.RECORD_AUDIO},
								901);
					}
				} else {
					isAudioRecAllowed = true;
					audioHelper.startRecord();
					isRecording = true;
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
			if (isAudioRecAllowed) {
				if (isRecordPress) {
					stopVoiceRecord();
				} else {
					// A playback still loading swallows the release so a second play is not
					// started.
					if (isLoading) {
						return true;
					}
					
					// A release while audio plays stops it; the listener only restores the play
					// icon.
					if (audioHelper.isAudioPlaying()) {
						audioHelper.stopVoicePlaying(new AudioHelper.OnAudioPlayListener() {
							@Override
							public void onStart() {
							}
	
							@Override
							public void onStop() {
								mainButton.setImageResource(R.drawable.play_icon);
							}
	
							@Override
							public void onError() {
								mainButton.setImageResource(R.drawable.play_icon);
							}
						});
					} else {
						// Shows a spinner until the player reports onStart, which swaps in the
						// stop icon; onError clears loading, restores the play icon and shows a
						// toast.
						mainButton.setBackgroundResource(R.drawable.reply_radius);
						CircularProgressDrawable loadingDrawable = 
								new CircularProgressDrawable(Color.WHITE, CommonUtil.dip2px(mContext, 4));
						mainButton.setImageDrawable(loadingDrawable);
						loadingDrawable.start();
						isLoading = true;
						AudioHelper.OnAudioPlayListener playListener = new AudioHelper.OnAudioPlayListener() {
							@Override
							public void onStart() {
								isLoading = false;
								mainButton.setBackgroundResource(android.R.color.transparent);
								mainButton.setImageResource(R.drawable.stop_icon);
							}
		
							@Override
							public void onStop() {
								mainButton.setImageResource(R.drawable.play_icon);
							}
		
							@Override
							public void onError() {
								isLoading = false;
								mainButton.setBackgroundResource(android.R.color.transparent);
								mainButton.setImageResource(R.drawable.play_icon);
								ToastUtil.showLong("Play voice introduce failed.");
							}
						};
						// A local recording plays from the helper's own file; otherwise the
						// profile's intro is played by its id.
						if (playLocal) {
							audioHelper.playVoice(playListener);
						} else {
							Profile profile = UserInfoHolder.getInstance().getProfile();
							audioHelper.playVoice(profile.getVoiceIntro(), profile.getId(),
									4, playListener);
						}
					}
				}
			}
			break;

		default:
			break;
		}
		// Consumes every event so the button keeps receiving the press-release sequence, including
		// ACTION_UP.
		return true;
	}
	
	private void initCircularDrawable() {
		progressDrawable = new CircularProgressDrawable(Color.parseColor("#FBCE44"),
				CommonUtil.dip2px(mContext, 5), 90);
		// The ring starts empty; setRecordProcess later moves its end angle.
		progressDrawable.setFixEndAngle(0);
		recordProcessImageView.setImageDrawable(progressDrawable);
	}
	
	private void initAudioRecorder() {
		audioHelper = new AudioHelper(mContext);
		audioHelper.setOnAudioStatusUpdateListener(new AudioHelper.OnAudioStatusUpdateListener() {
			@Override
			public void onUpdate(double db, long time) {
				setRecordProcess(time);
				setTimerText(time);
				// stop automatically after one minute
				if (time >= 60000L) {
					stopVoiceRecord();
				}
			}

			@Override
			public void onStop() {
			}
		});
	}

	private void stopVoiceRecord() {
		// Guards against a second stop, such as the one-minute auto-stop followed by the release.
		if (!isReady) {
			isRecording = false;
			recordVoiceLength = audioHelper.stopRecord();
			// Recordings under 5000 ms are rejected: the timer goes back to 0:00 and isReady stays
			// false, so the next press records again.
			if (recordVoiceLength < 5000L) {
				setTimerText(0);
				ToastUtil.showLong(R.string.voice_too_short);
			} else {
				isReady = true;
				playLocal = true;
				showPlay();
			}
		}
	}

	private void showPlay() {
		removeButton.setVisibility(View.VISIBLE);
		// Save is offered only for a local recording; a server intro has already been uploaded.
		saveButton.setVisibility(playLocal ? View.VISIBLE : View.GONE);
		mainButton.setImageResource(R.drawable.play_icon);
	}

	private void setRecordProcess(long milliSecond) {
		// Maps 0–60000 ms onto 0–360 degrees with a cap: 15000 ms gives 90, and 75000 ms stays at
		// 360.
		progressDrawable.setFixEndAngle(
				Math.min(360, milliSecond / 60000.0f * 360));
		progressDrawable.invalidateSelf();
	}

	private void setTimerText(long milliSecond) {
		Calendar calendar = Calendar.getInstance();
		// the value is a duration, so read it without the local zone offset
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar.setTime(new Date(milliSecond));
		// Reads the minute and second fields of the duration, so 65000 ms gives 1:05; whole hours
		// are dropped, and the one-minute cap keeps them out of recordings.
		double minute = calendar.get(Calendar.MINUTE);
		double second = calendar.get(Calendar.SECOND);
		StringBuffer sb = new StringBuffer();
		sb.append(new DecimalFormat("0").format(minute))
				.append(":").append(new DecimalFormat("00").format(second));
		timeView.setText(sb.toString());
		timeView.setTextColor(mContext.getResources().getColor(R.color.reply));
	}

	private void reset() {
		// Returns to the record state; playLocal is left as is and is set again when a new
		// recording succeeds.
		isReady = false;
		removeButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		mainButton.setImageResource(R.drawable.voice_icon_b);
		progressDrawable.setFixEndAngle(0);
		progressDrawable.invalidateSelf();
		timeView.setTextColor(mContext.getResources().getColor(R.color.black_333333));
		timeView.setText("0:00");
	}

	private void removeVoice() {
		Profile profile = UserInfoHolder.getInstance().getProfile();
		// Only a server intro triggers a delete request; a local recording is simply discarded by
		// the reset.
		if (!CommonUtil.empty(profile.getVoiceIntro())) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("token", SessionManager.getSessionId());
            requestParams.put("action", "delete");
            requestParams.put("photo_id", profile.getVoiceIntro());
            requestParams.put("type", 7);
            NetworkService.getInstance().submitRequest(
					null,
					"me/update_img",
					requestParams,
					new NetworkService.OnJsonHttpResponseCallBack() {
						@Override
						public void onSuccess(final JSONObject response) {
							// log event
							FlurryEvents.logEvent(mContext, "Edit_profile",
									"type", "delete_voice");
							updateLocalProfile("", "0");
							if (null != onDoneCallback) {
								onDoneCallback.process();
							}
						}

						@Override
						public void onFail(JSONObject response) {
						}

						@Override
						public void onCancel() {
						}
					});
		}
		// The view resets right away, whatever the server replies; the profile and the callback
		// change only on success.
		reset();
	}
	
	private void uploadVoice() {
		// Uses the last recording's length; save only becomes visible after a local recording of
		// at least five seconds.
		String length = DateTimeUtil.calcVoiceLength(recordVoiceLength);
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", SessionManager.getSessionId());
		requestParams.put("type", 4);
		// file names the part key under which the recording is attached below.
		requestParams.put("file", VOICE_FILE);
		requestParams.put("voice_length", length);
		File amrFile = FileUtils.getFile("audio_rec.amr", mContext);
		try {
			// If the file cannot be attached, the error is logged and the request is still sent
			// without it.
			requestParams.put(VOICE_FILE, amrFile);
		} catch (IOException e) {
			Log.e(TAG, "Load audio file failed.", e);
		}
		NetworkService.getInstance().submitRequest(
			mContext,
			"me/upload_img",
			requestParams,
			new NetworkService.OnJsonHttpResponseCallBack() {
				@Override
				public void onSuccess(final JSONObject response) {
					try {
						JSONArray photoIdArray = response.optJSONArray("file");
						// The new intro id is the first element of the reply's file array; a
						// missing array or element ends in the catch and leaves the profile
						// unchanged.
						String photoId = (String) photoIdArray.get(0);
						updateLocalProfile(photoId, length);
						FlurryEvents.logEvent(mContext, "Edit_profile",
								"type", "add_voice");
						if (null != onDoneCallback) {
							onDoneCallback.process();
						}
					} catch (Exception e) {
						Log.e(TAG, "Update profile for voice intro failed.", e);
					}
				}

				@Override
				public void onFail(JSONObject response) {
					Log.e(TAG, "Upload audio file failed." + response);
				}

				@Override
				public void onCancel() {
				}
			});
	}
	
	private void updateLocalProfile(String voiceId, String length) {
		// Memory and shared preferences get the same values; after a delete this is called with ""
		// and "0".
		UserInfoHolder.getInstance().getProfile().setVoiceIntro(voiceId);
		UserInfoHolder.getInstance().getProfile().setVoiceLength(length);
		CougarDApp.getSharedPreferenceUtils().updatePreference(
				"profile", "voice_intro", voiceId);
		CougarDApp.getSharedPreferenceUtils().updatePreference(
				"profile", "voice_length", length);
	}

	public static DialogPlus create(Context context, CallBack onDoneCallback) {
		DialogPlus dialogPlus = new VoiceIntroDialogBuilder(context).setCallBack(onDoneCallback)
				.setCancelable(true)
				.setContentHolder(new ViewHolder(R.layout.dialog_voice_intro))
				.setInAnimation(R.anim.common_alpha_in)
				.setOutAnimation(R.anim.common_alpha_out)
				.setGravity(Gravity.CENTER).create();
		// Listeners are registered after create because the dialog itself implements them; the
		// casts hold because the builder's create returns a VoiceIntroDialog.
		dialogPlus.setOnClickListener((OnClickListener) dialogPlus);
		dialogPlus.setOnDismissListener((OnDismissListener) dialogPlus);
		return dialogPlus;
	}
}
