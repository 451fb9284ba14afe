/*
 * Shows the details of the profile that the host UserDetailActivity supplies: about-me text,
 * basic-info labels, hobby labels and an optional voice intro with a play/stop button. Sections
 * with no data are hidden. One AudioHelper is created per view for playback, and playback is
 * stopped whenever the fragment pauses.
 */
package com.dradefen.cougard.presentation.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.MetaData;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.media.AudioHelper;
import com.dradefen.cougard.presentation.activity.UserDetailActivity;
import com.dradefen.cougard.presentation.view.WrappedLabelLayout;
import com.dradefen.cougard.presentation.view.circularprogress.CircularProgressDrawable;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UserInfoFragment extends Fragment {

    /**
     * Created in onCreateView and shared by the play button and onPause.
     */
    private AudioHelper audioHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        audioHelper = new AudioHelper(getActivity());
        initView(view);
        initVoiceIntro(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioHelper != null) {
            audioHelper.stopVoicePlaying(null);
        }
    }

    private void initView(View view) {
        // The host must be a UserDetailActivity; the profile comes from it rather than from
        // fragment arguments.
        Profile profile = ((UserDetailActivity) getActivity()).getUserDetails();
        if (CommonUtil.empty(profile.getAboutMe())) {
            view.findViewById(R.id.user_info_about_me).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.user_info_about_me_content)).setText(profile.getAboutMe());
        }
        List<MetaData> profileData = ProfileHelper.getBasicInfoList(getActivity(), profile);
        // Each entry becomes one "name: value" label, so a name "Height" with value "170" shows as
        // "Height: 170". An empty list hides the whole profile section.
        if (profileData.size() > 0) {
            List<String> dataList = new ArrayList<>();
            for (MetaData data : profileData) {
                dataList.add(data.name + ": " + data.value);
            }
            ((WrappedLabelLayout) view.findViewById(R.id.user_info_profile_content)).setLabels(dataList.toArray(new String[]{}));
        } else {
            view.findViewById(R.id.user_info_profile).setVisibility(View.GONE);
        }

        String[] labels = ProfileHelper.getHobbyStringArray(profile.getHobby());
        // A null or empty hobby array hides the hobby section.
        if (labels != null && labels.length > 0) {
            ((WrappedLabelLayout) view.findViewById(R.id.user_info_hobby_content)).setLabels(labels);
        } else {
            view.findViewById(R.id.user_info_hobby).setVisibility(View.GONE);
        }
    }


    private void initVoiceIntro(View view) {
        Profile profile = ((UserDetailActivity) getActivity()).getUserDetails();
        // The voice section is made visible only when the profile has a voice intro; without one,
        // no click handler is attached.
        if (!CommonUtil.empty(profile.getVoiceIntro())) {
            view.findViewById(R.id.user_info_voice_intro).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.user_info_voice_length)).setText(getActivity().getResources().getString(R.string.voice_length_user, profile.getVoiceLength()));
            ImageView voiceIcon = view.findViewById(R.id.user_info_voice_icon);
            ImageView playMov = view.findViewById(R.id.user_info_void_play_mov);
            view.findViewById(R.id.user_info_voice_button).setOnClickListener(v -> {
                // The button toggles. While audio is playing, or while the helper is not ready, a
                // click stops playback; otherwise it starts playback. Both the stop and error
                // callbacks restore the play icon and the first animation frame.
                if (audioHelper.isAudioPlaying() || !audioHelper.isReady()) {
                    audioHelper.stopVoicePlaying(new AudioHelper.OnAudioPlayListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onStop() {
                            voiceIcon.setImageResource(R.drawable.play_btn);
                            playMov.setImageResource(R.drawable.audio_play_00001);
                        }

                        @Override
                        public void onError() {
                            voiceIcon.setImageResource(R.drawable.play_btn);
                            playMov.setImageResource(R.drawable.audio_play_00001);
                        }
                    });
                } else {
                    // A white spinner fills the icon while the audio loads. It is replaced by the
                    // pause icon in onStart, or by the play icon on stop or error.
                    CircularProgressDrawable progressDrawable = new CircularProgressDrawable(Color.WHITE, 2);
                    voiceIcon.setImageDrawable(progressDrawable);
                    progressDrawable.start();
                    audioHelper.playVoice(profile.getVoiceIntro(), profile.getId(), 4, new AudioHelper.OnAudioPlayListener() {
                        @Override
                        public void onStart() {
                            voiceIcon.setImageResource(R.drawable.pause_btn);
                            // The play animation is started explicitly after it is set, since an
                            // AnimationDrawable does not run by itself.
                            AnimationDrawable imageRes = (AnimationDrawable) getResources().getDrawable(R.drawable.audio_play_mov);
                            playMov.setImageDrawable(imageRes);
                            imageRes.start();
                        }

                        @Override
                        public void onStop() {
                            voiceIcon.setImageResource(R.drawable.play_btn);
                            playMov.setImageResource(R.drawable.audio_play_00001);
                        }

                        @Override
                        public void onError() {
                            voiceIcon.setImageResource(R.drawable.play_btn);
                            playMov.setImageResource(R.drawable.audio_play_00001);
                            // Only a playback error shows a toast; a normal stop just resets the
                            // icons.
                            ToastUtil.showLong("Please try again");
                        }
                    });
                }
            });
        }
    }
}
