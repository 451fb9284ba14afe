/*
 * Connects SignUpProfileFragment to its inflated layout. The constructor looks up each required
 * view by id, casts it into the fragment's fields and attaches click and text listeners that call
 * the fragment's handlers. It keeps its own references to each view that got a listener. That lets
 * unbind detach the listeners after clearing the fragment's fields. The fragment creates it
 * through ButterKnife.bind in onCreateView and must release it exactly once in onDestroyView.
 */
package com.dradefen.cougard.presentation.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class SignUpProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the binding as already released.
   */
  private SignUpProfileFragment target;

  /**
   * Kept apart from the fragment's fields because unbind nulls those first but still needs these
   * views to remove the listeners.
   */
  private View avatarClickView;
  private View nickView;
  private TextWatcher nickTextWatcher;
  private View birthdayClickView;
  private View maleOptionClickView;
  private View femaleOptionClickView;
  private View nextClickView;
  private View avatarEditButtonClickView;
  private View backClickView;

  public SignUpProfileFragment_ViewBinding(final SignUpProfileFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails, naming this description, when the id is missing from the bound
    // layout, so every id looked up here must exist there.
    view = Utils.findRequiredView(source, R.id.reg_avatar, "field 'avatarView' and method 'onAvatarEdit'");
    target.avatarView = Utils.castView(view, R.id.reg_avatar, "field 'avatarView'", ImageView.class);
    avatarClickView = view;
    // The debouncing listener drops clicks that arrive while an earlier click is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.reg_nick, "field 'nickInput' and method 'onNickChange'");
    target.nickInput = Utils.castView(view, R.id.reg_nick, "field 'nickInput'", EditText.class);
    nickView = view;
    // Only onTextChanged forwards, passing the new text to onNickChange; the other two callbacks
    // do nothing.
    nickTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onNickChange(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(nickTextWatcher);
    view = Utils.findRequiredView(source, R.id.reg_birthday, "field 'birthdayView' and method 'onBirthChange'");
    target.birthdayView = Utils.castView(view, R.id.reg_birthday, "field 'birthdayView'", TextView.class);
    birthdayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.reg_gender_male, "field 'maleOptionView' and method 'onMaleSelected'");
    // The gender rows are plain Views, so they are assigned without a cast.
    target.maleOptionView = view;
    maleOptionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaleSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.reg_gender_female, "field 'femaleOptionView' and method 'onFemaleSelected'");
    target.femaleOptionView = view;
    femaleOptionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFemaleSelected();
      }
    });
    target.maleIcon = Utils.findRequiredViewAsType(source, R.id.reg_male_icon, "field 'maleIcon'", ImageView.class);
    target.femaleIcon = Utils.findRequiredViewAsType(source, R.id.reg_female_icon, "field 'femaleIcon'", ImageView.class);
    target.maleTextView = Utils.findRequiredViewAsType(source, R.id.reg_male_text, "field 'maleTextView'", TextView.class);
    target.femaleTextView = Utils.findRequiredViewAsType(source, R.id.reg_female_text, "field 'femaleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.reg_next, "field 'nextButton' and method 'onNext'");
    target.nextButton = view;
    nextClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
    target.faceErrorView = Utils.findRequiredView(source, R.id.reg_face_err, "field 'faceErrorView'");
    // reg_avatar_edit has no field; it only shares onAvatarEdit with the avatar image.
    view = Utils.findRequiredView(source, R.id.reg_avatar_edit, "method 'onAvatarEdit'");
    avatarEditButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.reg_back, "method 'onBack'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    SignUpProfileFragment target = this.target;
    // A second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment fields are cleared before listeners are detached; the face detection callback's
    // null check on faceErrorView depends on this.
    target.avatarView = null;
    target.nickInput = null;
    target.birthdayView = null;
    target.maleOptionView = null;
    target.femaleOptionView = null;
    target.maleIcon = null;
    target.femaleIcon = null;
    target.maleTextView = null;
    target.femaleTextView = null;
    target.nextButton = null;
    target.faceErrorView = null;

    avatarClickView.setOnClickListener(null);
    avatarClickView = null;
    ((TextView) nickView).removeTextChangedListener(nickTextWatcher);
    nickTextWatcher = null;
    nickView = null;
    birthdayClickView.setOnClickListener(null);
    birthdayClickView = null;
    maleOptionClickView.setOnClickListener(null);
    maleOptionClickView = null;
    femaleOptionClickView.setOnClickListener(null);
    femaleOptionClickView = null;
    nextClickView.setOnClickListener(null);
    nextClickView = null;
    avatarEditButtonClickView.setOnClickListener(null);
    avatarEditButtonClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}
