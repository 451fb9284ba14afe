/*
 * Builds a text edit step from its arguments (photo_id, title, max, start_index) and from the host
 * ProfileItemEditActivity's Profile. It prefills the input from that Profile and routes close,
 * next and prev through updateText, so the text is saved before any move and a refused nickname
 * keeps the step open.
 */
package com.dradefen.cougard.presentation.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.presentation.activity.ProfileItemEditActivity;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.ProfileHelper;

/**
 * Profile-editing step for a free-text item: the nickname (index 11) or about me (index 14), at
 * most "max" characters. Every exit writes the text into the activity's Profile; a nickname
 * shorter than 2 characters is refused with its message.
 */
public class TextEditFragment extends Fragment implements ProfileValueHolder {

    private static final int NICKNAME = 11;

    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_edit, container, false);
        ProfileItemEditActivity activity = (ProfileItemEditActivity) getActivity();
        Profile profile = activity.getProfileStore();

        ((ImageView) view.findViewById(R.id.flag_icon)).setImageResource(getArguments().getInt("photo_id"));
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getInt("title"));
        ((ProgressBar) view.findViewById(R.id.profile_ratio)).setProgress(ProfileHelper.getCompleteRatio(profile));
        input = view.findViewById(R.id.text_input);
        // LengthFilter stops typing or pasting beyond the max argument.
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(getArguments().getInt("max"))});
        // Only index 11 reads the nickname; any other index shows the about-me text.
        input.setText(getIndex() == NICKNAME ? profile.nickname : profile.aboutMe);

        view.findViewById(R.id.prev_btn).setVisibility(activity.hasPrev() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.close_btn).setOnClickListener(v -> {
            if (updateText()) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.next_btn).setOnClickListener(v -> {
            if (updateText()) {
                ((ProfileItemEditActivity) getActivity()).doNext();
            }
        });
        view.findViewById(R.id.prev_btn).setOnClickListener(v -> {
            if (updateText()) {
                ((ProfileItemEditActivity) getActivity()).doPrev();
            }
        });
        return view;
    }

    /**
     * Text is trimmed before checks and storage: a nickname entered as " a " becomes "a", length
     * 1, so the error dialog shows and the step stays open. About-me text is stored even when
     * empty.
     */
    private boolean updateText() {
        String text = input.getText().toString().trim();
        Profile profile = ((ProfileItemEditActivity) getActivity()).getProfileStore();
        if (getIndex() == NICKNAME) {
            if (text.length() < 2) {
                DialogFactory.showErrorDialog(getActivity(), R.string.nickname_less_char);
                return false;
            }
            profile.setNickname(text);
        } else {
            profile.setAboutMe(text);
        }
        return true;
    }

    @Override
    public int getIndex() {
        return getArguments().getInt("start_index");
    }

    @Override
    public int getType() {
        // Returns 1, while HeightSelectFragment returns 2.
        return 1;
    }
}
