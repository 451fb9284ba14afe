/*
 * Connects a ChangeLogListFragment to its layout. It fills versionView and newIcon, and forwards
 * clicks on the back, newest-version and version-5 views to onBack, onVersion and onVersion5
 * through debouncing listeners. The three clickable views are stored so that unbind, which may run
 * only once, can detach their listeners.
 */
package com.dradefen.cougard.presentation.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class ChangeLogListFragment_ViewBinding implements Unbinder {
    private ChangeLogListFragment target;

    private View viewBack;
    private View viewVersion;
    private View viewVersion5;

    /**
     * Each required lookup throws if its id is missing from source, and the quoted text names the
     * affected field or method in the error.
     */
    public ChangeLogListFragment_ViewBinding(final ChangeLogListFragment target, View source) {
        this.target = target;

        View view;
        target.versionView = Utils.findRequiredViewAsType(source, R.id.what_new_version_text, "field 'versionView'", TextView.class);
        // newIcon is only shown or hidden, so it is bound as a plain View without a cast.
        target.newIcon = Utils.findRequiredView(source, R.id.what_new_version_new, "field 'newIcon'");
        view = Utils.findRequiredView(source, R.id.what_new_back, "method 'onBack'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.what_new_version, "method 'onVersion'");
        viewVersion = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVersion();
            }
        });
        view =  Utils.findRequiredView(source, R.id.what_version_5, "method 'onVersion5'");
        viewVersion5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVersion5();
            }
        });
    }

    /**
     * The target is nulled before anything else, so a second call throws IllegalStateException
     * instead of clearing twice.
     */
    @Override public void unbind() {
        ChangeLogListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.versionView = null;
        target.newIcon = null;

        // Listeners are cleared before the stored views are dropped, so those views no longer
        // point back at the fragment.
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewVersion.setOnClickListener(null);
        viewVersion = null;
        viewVersion5.setOnClickListener(null);
        viewVersion5 = null;
    }
}
