/*
 * Connects ProfileEditActivity's view fields and click handlers to the views of its layout, and
 * later releases them. The constructor looks up each view by id under a source view and stores it
 * on the target's fields. For clickable rows it also attaches a listener that forwards to a
 * no-argument handler on the target. Views that carry a listener are kept in this object's own
 * fields so unbind can remove those listeners. Construction must come after the layout is in
 * place, because every lookup is required, and unbind may run only once.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.WrappedLabelLayout;

/**
 * Serves as the Unbinder for a bound ProfileEditActivity; while this object is held, the target
 * and every listener-bearing view stay reachable until unbind is called.
 */
public class ProfileEditActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses the null value to reject a second call.
   */
  private ProfileEditActivity target;

  /**
   * Each of these twenty fields keeps a view that was given a click listener, so unbind can clear
   * that listener; they are read for no other purpose.
   */
  private View view7f090539;

  private View view7f09053b;

  private View view7f0904e4;

  private View view7f09052c;

  private View view7f090503;

  private View view7f0904df;

  private View view7f0904fe;

  private View view7f0904f5;

  private View view7f09053f;

  private View view7f090527;

  private View view7f090506;

  private View view7f09052f;

  private View view7f09050c;

  private View view7f09051c;

  private View view7f090521;

  private View view7f090534;

  private View view7f0904f0;

  private View view7f090518;

  private View view7f0904e6;

  private View view7f090513;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set;
   * otherwise the required lookups find nothing and throw.
   */
  public ProfileEditActivity_ViewBinding(ProfileEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Looks up views under source in a fixed order. The first missing id, or a view of the wrong
   * class, makes the Utils lookup throw and leaves the remaining fields and listeners unset. The
   * string argument only names the field or method in that error message.
   */
  public ProfileEditActivity_ViewBinding(final ProfileEditActivity target, View source) {
    this.target = target;

    // Reused for each clickable view so the same reference can be stored on the target, kept in
    // this object and given a listener.
    View view;
    target.aboutMeView = Utils.findRequiredViewAsType(source, R.id.profile_about_text, "field 'aboutMeView'", TextView.class);
    // Typed as a plain View, so no cast is made and any view class with this id is accepted.
    target.aboutMeAddIcon = Utils.findRequiredView(source, R.id.profile_about_add_icon, "field 'aboutMeAddIcon'");
    target.albumGridView = Utils.findRequiredViewAsType(source, R.id.profile_album, "field 'albumGridView'", GridView.class);
    target.profileComplView = Utils.findRequiredViewAsType(source, R.id.profile_ratio_pb, "field 'profileComplView'", ProgressBar.class);
    target.profileTitleComplView = Utils.findRequiredViewAsType(source, R.id.profile_compl_title, "field 'profileTitleComplView'", TextView.class);
    target.hobbiesView = Utils.findRequiredViewAsType(source, R.id.profile_hobby_grid, "field 'hobbiesView'", WrappedLabelLayout.class);
    // This view is both a target field and a click source, so it is assigned in both places before
    // its listener is set.
    view = Utils.findRequiredView(source, R.id.profile_voice_button, "field 'addVoiceIntroButton' and method 'onVoiceChange'");
    target.addVoiceIntroButton = view;
    view7f090539 = view;
    // Once a debounced click is accepted, clicks on any debounced view are ignored until a reset
    // posted to the main thread runs, so two quick taps call the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVoiceChange();
      }
    });
    // Both voice buttons call the same onVoiceChange, and the clicked view p0 is not passed on, so
    // the handler cannot tell from its arguments which of the two was tapped.
    view = Utils.findRequiredView(source, R.id.profile_voice_play, "field 'playVoiceIntroButton' and method 'onVoiceChange'");
    target.playVoiceIntroButton = view;
    view7f09053b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVoiceChange();
      }
    });
    target.voiceLengthView = Utils.findRequiredViewAsType(source, R.id.profile_voice_length, "field 'voiceLengthView'", TextView.class);
    target.heightView = Utils.findRequiredViewAsType(source, R.id.profile_height_text, "field 'heightView'", TextView.class);
    target.figureView = Utils.findRequiredViewAsType(source, R.id.profile_figure_text, "field 'figureView'", TextView.class);
    target.workView = Utils.findRequiredViewAsType(source, R.id.profile_work_text, "field 'workView'", TextView.class);
    target.positionView = Utils.findRequiredViewAsType(source, R.id.profile_position_text, "field 'positionView'", TextView.class);
    target.incomeView = Utils.findRequiredViewAsType(source, R.id.profile_income_text, "field 'incomeView'", TextView.class);
    target.relationView = Utils.findRequiredViewAsType(source, R.id.profile_relation_text, "field 'relationView'", TextView.class);
    target.intentionView = Utils.findRequiredViewAsType(source, R.id.profile_intention_text, "field 'intentionView'", TextView.class);
    target.matchHobbyView = Utils.findRequiredViewAsType(source, R.id.profile_partner_hobby_text, "field 'matchHobbyView'", TextView.class);
    target.matchPersonalView = Utils.findRequiredViewAsType(source, R.id.profile_partner_personal_text, "field 'matchPersonalView'", TextView.class);
    target.smokeView = Utils.findRequiredViewAsType(source, R.id.profile_smoke_text, "field 'smokeView'", TextView.class);
    target.drinkView = Utils.findRequiredViewAsType(source, R.id.profile_drink_text, "field 'drinkView'", TextView.class);
    target.nickView = Utils.findRequiredViewAsType(source, R.id.profile_nick_text, "field 'nickView'", TextView.class);
    target.birthdayView = Utils.findRequiredViewAsType(source, R.id.profile_birthday_text, "field 'birthdayView'", TextView.class);
    target.genderView = Utils.findRequiredViewAsType(source, R.id.profile_gender_text, "field 'genderView'", TextView.class);
    target.locationView = Utils.findRequiredViewAsType(source, R.id.profile_location_text, "field 'locationView'", TextView.class);
    // From here on the views are only click sources: they are not written to the target, just kept
    // in the view7f fields so unbind can clear their listeners.
    view = Utils.findRequiredView(source, R.id.profile_back, "method 'onBack'");
    view7f0904e4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_preview, "method 'onPreview'");
    view7f09052c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreview();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_hobby, "method 'onHobbyChange'");
    view7f090503 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHobbyChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_about, "method 'onAboutMeChange'");
    view7f0904df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutMeChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_height, "method 'onHeightChange'");
    view7f0904fe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeightChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_figure, "method 'onFigureChange'");
    view7f0904f5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFigureChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_work, "method 'onWorkChange'");
    view7f09053f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWorkChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_position, "method 'onPositionChange'");
    view7f090527 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPositionChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_income, "method 'onIncomeChange'");
    view7f090506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncomeChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_relation, "method 'onRelationChange'");
    view7f09052f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRelationChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_intention, "method 'onIntentChange'");
    view7f09050c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIntentChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_partner_hobby, "method 'onMatchHobbyChange'");
    view7f09051c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMatchHobbyChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_partner_personal, "method 'onMatchPersonalChange'");
    view7f090521 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMatchPersonalChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_smoke, "method 'onSmokeChange'");
    view7f090534 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSmokeChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_drink, "method 'onDrinkChange'");
    view7f0904f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDrinkChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_nick, "method 'onNickChange'");
    view7f090518 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNickChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_birthday, "method 'onBirthChange'");
    view7f0904e6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_location, "method 'onLocationChange'");
    view7f090513 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationChange();
      }
    });
  }

  /**
   * Resets the target's view fields and removes every click listener set by the constructor. After
   * this, the activity no longer reaches the layout through these fields, and the views no longer
   * reach the target through their listeners.
   */
  @Override
  public void unbind() {
    ProfileEditActivity target = this.target;
    // A second call throws rather than doing nothing, because the first call has already nulled
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the clearing steps, so a repeat call is rejected even if a later step throws.
    this.target = null;

    // Every field the constructor wrote on the target is reset here; a field added to the
    // constructor must also be added to this list, or it keeps its view after unbind.
    target.aboutMeView = null;
    target.aboutMeAddIcon = null;
    target.albumGridView = null;
    target.profileComplView = null;
    target.profileTitleComplView = null;
    target.hobbiesView = null;
    target.addVoiceIntroButton = null;
    target.playVoiceIntroButton = null;
    target.voiceLengthView = null;
    target.heightView = null;
    target.figureView = null;
    target.workView = null;
    target.positionView = null;
    target.incomeView = null;
    target.relationView = null;
    target.intentionView = null;
    target.matchHobbyView = null;
    target.matchPersonalView = null;
    target.smokeView = null;
    target.drinkView = null;
    target.nickView = null;
    target.birthdayView = null;
    target.genderView = null;
    target.locationView = null;

    // Listeners are removed through these kept references because the target's own fields, such as
    // addVoiceIntroButton, are already null by now. The views remain in the layout, so without
    // this a later click would still run the anonymous listener and call into the old target.
    view7f090539.setOnClickListener(null);
    view7f090539 = null;
    view7f09053b.setOnClickListener(null);
    view7f09053b = null;
    view7f0904e4.setOnClickListener(null);
    view7f0904e4 = null;
    view7f09052c.setOnClickListener(null);
    view7f09052c = null;
    view7f090503.setOnClickListener(null);
    view7f090503 = null;
    view7f0904df.setOnClickListener(null);
    view7f0904df = null;
    view7f0904fe.setOnClickListener(null);
    view7f0904fe = null;
    view7f0904f5.setOnClickListener(null);
    view7f0904f5 = null;
    view7f09053f.setOnClickListener(null);
    view7f09053f = null;
    view7f090527.setOnClickListener(null);
    view7f090527 = null;
    view7f090506.setOnClickListener(null);
    view7f090506 = null;
    view7f09052f.setOnClickListener(null);
    view7f09052f = null;
    view7f09050c.setOnClickListener(null);
    view7f09050c = null;
    view7f09051c.setOnClickListener(null);
    view7f09051c = null;
    view7f090521.setOnClickListener(null);
    view7f090521 = null;
    view7f090534.setOnClickListener(null);
    view7f090534 = null;
    view7f0904f0.setOnClickListener(null);
    view7f0904f0 = null;
    view7f090518.setOnClickListener(null);
    view7f090518 = null;
    view7f0904e6.setOnClickListener(null);
    view7f0904e6 = null;
    view7f090513.setOnClickListener(null);
    view7f090513 = null;
  }
}
