/*
 * Connects a BirthEditFragment to its layout. The constructor fills the fragment's four view
 * fields and routes clicks on the previous, close and next buttons to onPrev, onClose and onNext
 * through debouncing listeners. The three clickable views are also kept here so unbind can remove
 * their listeners and release them; unbind may run only once.
 */
package com.dradefen.cougard.presentation.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.DatePickView;

public class BirthEditFragment_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind, which uses the null to detect a repeated call.
     */
    private BirthEditFragment target;

    private View viewPrevBtn;
    private View viewCloseBtn;
    private View viewNextBtn;

    public BirthEditFragment_ViewBinding(final BirthEditFragment target, View source) {
        this.target = target;

        View view;
        target.datePickView = Utils.findRequiredViewAsType(source, R.id.birth_picker, "field 'datePickView'", DatePickView.class);
        target.ageView = Utils.findRequiredViewAsType(source, R.id.age_view, "field 'ageView'", TextView.class);
        target.profileRationView = Utils.findRequiredViewAsType(source, R.id.profile_ratio, "field 'profileRationView'", ProgressBar.class);
        // The previous button is looked up once as a plain View for the listener and then cast to
        // ImageView for the field; castView throws if the view is of another class.
        view = Utils.findRequiredView(source, R.id.prev_btn, "field 'prevButton' and method 'onPrev'");
        target.prevButton = Utils.castView(view, R.id.prev_btn, "field 'prevButton'", ImageView.class);
        viewPrevBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrev();
            }
        });
        // Close and next are click-only views, and the fragment holds no field for them.
        view =  Utils.findRequiredView(source, R.id.close_btn, "method 'onClose'");
        viewCloseBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
        view = Utils.findRequiredView(source, R.id.next_btn, "method 'onNext'");
        viewNextBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNext();
            }
        });
    }

    /**
     * Clears the fragment's fields first, then each stored view's listener, which also releases
     * the fragment reference that listener captured.
     */
    @Override
    public void unbind() {
        BirthEditFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.datePickView = null;
        target.ageView = null;
        target.profileRationView = null;
        target.prevButton = null;

        viewPrevBtn.setOnClickListener(null);
        viewPrevBtn = null;
        viewCloseBtn.setOnClickListener(null);
        viewCloseBtn = null;
        viewNextBtn.setOnClickListener(null);
        viewNextBtn = null;
    }
}
