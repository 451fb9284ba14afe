/*
 * Steps the user through a sequence of profile-editing fragments one at a time, working on a
 * Profile taken from the "user" extra. When the activity closes, it hands the same Profile back in
 * that extra. doNext and doPrev move through the fragment list, and doNext skips fragments whose
 * profile value is already set. Leaving while values are still missing first asks for
 * confirmation. getProfileStore exposes the same Profile object that is later returned.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.fragment.ProfileValueHolder;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.UiViewHelper;

import java.util.List;

public class ProfileItemEditActivity extends BaseActivity {

  // ---- Dynamic Data -----
  private Profile profileStore;
  /**
   * Only passed to ProfileHelper to build the list; display always starts at position 0 of that
   * list.
   */
  private int initIndex;
  /**
   * Position in editFragmentList of the fragment on screen; it starts at 0.
   */
  private int curIndex;
  private List<Fragment> editFragmentList;

  // ----- Event Handlers -----

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    UiViewHelper.setFullTransparentStatusBar(this);

    setContentView(R.layout.activity_profile_item_edit);

    profileStore = getIntent().getParcelableExtra("user");
    initIndex = getIntent().getIntExtra("start_index", 0);
    initFragmentList();
    setContentFragment(editFragmentList.get(curIndex));

    // Posted to the main looper, so the dim background is set after onCreate returns; the colour
    // is black with alpha 0x88.
    new Handler().post(() -> findViewById(R.id.back_bg).setBackgroundColor(0x88000000));
  }

  @Override
  public void onBackPressed() {
    if(isCompleted()) {
      storeAndClose();
    } else {
      // "Not yet" keeps the user on the screen, while "yes" returns the partly filled profile
      // anyway.
      DialogFactory.showCustomAlertDialog(this, getString(R.string.stop_edit), getString(R.string.stop_edit_tip), false, R.string.not_yet, (d, w) -> {}, R.string.yes, (d, w) -> {
        storeAndClose();
      });
    }
  }

  /**
   * Clears the dim background before leaving. It calls super.onBackPressed directly so it does not
   * re-enter this class's override and its completeness check.
   */
  private void storeAndClose() {
    findViewById(R.id.back_bg).setBackgroundResource(R.drawable.layout_trans);
    Intent i = new Intent();
    i.putExtra("user", profileStore);
    setResult(RESULT_OK, i);
    super.onBackPressed();
    setNextActivityTransition(3);
  }

  private void initFragmentList() {
    editFragmentList = ProfileHelper.getEditFragmentList(initIndex);
  }

  private void setContentFragment(Fragment fragment) {
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.replace(R.id.main_frame, fragment);
    transaction.commit();
  }

  public Profile getProfileStore() {
    return profileStore;
  }

  /**
   * Moves to the next fragment that still needs input. A fragment is shown only if it is a
   * ProfileValueHolder with a non-negative index whose value check fails; any other fragment is
   * skipped by recursing. For example, at curIndex 3 with values for 4 and 5 already set, the
   * calls advance to 6 and show it. Past the end, closing takes the same route as the back key.
   */
  public void doNext() {
    if(hasNext()) {
      Fragment f = editFragmentList.get(++curIndex);
      boolean needRecursion = true;
      if(f instanceof ProfileValueHolder) {
        int index = ((ProfileValueHolder) f).getIndex();
        if(index >= 0) {
          needRecursion = ProfileHelper.checkValueFromIndex(profileStore, index);
        }
      }
      if(needRecursion) {
        doNext();
      } else {
        setContentFragment(f);
      }
    } else {
      onBackPressed();
    }
  }

  /**
   * Steps back one position without skipping, so it can show fragments that doNext passed over.
   */
  public void doPrev() {
    if(hasPrev()) {
      Fragment f = editFragmentList.get(--curIndex);
      setContentFragment(f);
    }
  }

  public boolean hasPrev() {
    return curIndex > 0;
  }

  /**
   * The limit is fixed at 15 rather than taken from the list size, so the list must hold at least
   * 16 fragments for the get in doNext to succeed.
   */
  public boolean hasNext() {
    return curIndex < 15;
  }

  /**
   * True when every holder with a non-negative index has its value set. Other fragments do not
   * count, so a list with no holders is complete.
   */
  private boolean isCompleted() {
    int index;
    for(Fragment f : editFragmentList) {
      if(f instanceof ProfileValueHolder) {
        index = ((ProfileValueHolder) f).getIndex();
        if(index >= 0 && !ProfileHelper.checkValueFromIndex(profileStore, index)) {
          return false;
        }
      }
    }
    return true;
  }
}
