package com.dradefen.cougard.presentation.fragment;

/**
 * A profile edit step. getIndex is the edited item's index (the EditFragment index), getType the
 * kind of value it edits.
 */
public interface ProfileValueHolder {
    int getIndex();

    int getType();
}
