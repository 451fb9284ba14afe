/*
 * Binds CameraCaptureActivity's camera surface, capture and review controls, tab bar, tip views
 * and progress bar to its layout, and wires eight views to the activity's click handlers through
 * debouncing listeners. The constructor looks up every view at once and throws if a required id is
 * missing or has the wrong type. Each clicked view is held in one view7f field so unbind can later
 * remove its listener. Unbind also clears the activity's thirteen bound fields and must run only
 * once.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.LineTimerProgressBar;
import com.google.android.material.tabs.TabLayout;

public class CameraCaptureActivity_ViewBinding implements Unbinder {
    private CameraCaptureActivity target;
    private View view7f090053;
    private View view7f09010d;
    private View view7f09010e;
    private View view7f0902a4;
    private View view7f0902aa;
    private View view7f0900c7;
    private View view7f09058d;
    private View view7f09046e;

    /**
     * Searches from the window's decor view, so the activity's content view must be set before
     * this runs.
     */
    public CameraCaptureActivity_ViewBinding(CameraCaptureActivity cameraCaptureActivity) {
        this(cameraCaptureActivity, cameraCaptureActivity.getWindow().getDecorView());
    }

    public CameraCaptureActivity_ViewBinding(final CameraCaptureActivity cameraCaptureActivity, View view) {
        this.target = cameraCaptureActivity;
        // findRequiredViewAsType checks both that the view is present and its class; the quoted
        // text only names the field in the error message.
        cameraCaptureActivity.cameraView = Utils.findRequiredViewAsType(view, R.id.camera_surface, "field 'cameraView'", SurfaceView.class);
        cameraCaptureActivity.captureButton = Utils.findRequiredViewAsType(view, R.id.btn_capture, "field 'captureButton'", ImageView.class);
        // pauseButton and the tip views below are bound as plain View with no cast, so any view
        // type under these ids is accepted.
        cameraCaptureActivity.pauseButton = Utils.findRequiredView(view, R.id.btn_pause, "field 'pauseButton'");
        // The cancel view is both a field and a click target: it is found once as View, castView
        // checks that it is an ImageView before it is stored on the activity, and the same
        // instance gets the listener.
        View cancelView = Utils.findRequiredView(view, R.id.cancel_btn, "field 'cancelButton' and method 'onVideoCancel'");
        cameraCaptureActivity.cancelButton = Utils.castView(cancelView, R.id.cancel_btn, "field 'cancelButton'", ImageView.class);
        this.view7f09010d = cancelView;
        // DebouncingOnClickListener drops a click that arrives before the re-enable step posted by
        // the previous debounced click has run, and this gate is shared by all such listeners, so
        // rapid taps run onVideoCancel once.
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                cameraCaptureActivity.onVideoCancel();
            }
        });
        View confirmView = Utils.findRequiredView(view, R.id.confirm_btn, "field 'confirmButton' and method 'onVideoConfirm'");
        cameraCaptureActivity.confirmButton = Utils.castView(confirmView, R.id.confirm_btn, "field 'confirmButton'", ImageView.class);
        this.view7f09010e = confirmView;
        confirmView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                cameraCaptureActivity.onVideoConfirm();
            }
        });
        cameraCaptureActivity.bottomTabs = Utils.findRequiredViewAsType(view, R.id.bottom_tabs, "field 'bottomTabs'", TabLayout.class);
        cameraCaptureActivity.mainTipView = Utils.findRequiredView(view, R.id.main_tip, "field 'mainTipView'");
        cameraCaptureActivity.videoRecordTipView = Utils.findRequiredView(view, R.id.record_tip, "field 'videoRecordTipView'");
        cameraCaptureActivity.photoConfirmView = Utils.findRequiredView(view, R.id.photo_confirm, "field 'photoConfirmView'");
        // albumButton and cameraSwitchButton need no cast, so the found View is stored directly
        // and also kept for listener removal.
        View albumView = Utils.findRequiredView(view, R.id.album_btn, "field 'albumButton' and method 'onAlbumSelect'");
        cameraCaptureActivity.albumButton = albumView;
        this.view7f090053 = albumView;
        albumView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                cameraCaptureActivity.onAlbumSelect();
            }
        });
        View switchView = Utils.findRequiredView(view, R.id.camera_switch, "field 'cameraSwitchButton' and method 'onCameraSwitch'");
        cameraCaptureActivity.cameraSwitchButton = switchView;
        this.view7f0902aa = switchView;
        switchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                cameraCaptureActivity.onCameraSwitch();
            }
        });
        cameraCaptureActivity.photoPreviewView = Utils.findRequiredViewAsType(view, R.id.photo_preview, "field 'photoPreviewView'", ImageView.class);
        // A layout entry under record_progress that is not a LineTimerProgressBar makes the type
        // check throw here.
        cameraCaptureActivity.recordProgressBar = Utils.findRequiredViewAsType(view, R.id.record_progress, "field 'recordProgressBar'", LineTimerProgressBar.class);
        View closeView = Utils.findRequiredView(view, R.id.close_btn, "method 'onClose'");
        this.view7f0902a4 = closeView;
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                cameraCaptureActivity.onClose();
            }
        });
        // Capture taps go through btn_capture_frame to onCaptureAction; the captureButton field
        // bound above gets no listener of its own.
        View captureFrameView = Utils.findRequiredView(view, R.id.btn_capture_frame, "method 'onCaptureAction'");
        this.view7f0900c7 = captureFrameView;
        captureFrameView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                cameraCaptureActivity.onCaptureAction();
            }
        });
        // Retake, next and close are click-only: no activity field refers to them, so the view7f
        // fields are the only references kept for unbind.
        View retakeView = Utils.findRequiredView(view, R.id.retake_btn, "method 'onRetake'");
        this.view7f09058d = retakeView;
        retakeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                cameraCaptureActivity.onRetake();
            }
        });
        View nextView = Utils.findRequiredView(view, R.id.next_btn, "method 'onNext'");
        this.view7f09046e = nextView;
        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                cameraCaptureActivity.onNext();
            }
        });
    }

    @Override
    public void unbind() {
        CameraCaptureActivity cameraCaptureActivity = this.target;
        if (cameraCaptureActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind call throw instead of clearing the fields a
        // second time.
        this.target = null;
        cameraCaptureActivity.cameraView = null;
        cameraCaptureActivity.captureButton = null;
        cameraCaptureActivity.pauseButton = null;
        cameraCaptureActivity.cancelButton = null;
        cameraCaptureActivity.confirmButton = null;
        cameraCaptureActivity.bottomTabs = null;
        cameraCaptureActivity.mainTipView = null;
        cameraCaptureActivity.videoRecordTipView = null;
        cameraCaptureActivity.photoConfirmView = null;
        cameraCaptureActivity.albumButton = null;
        cameraCaptureActivity.cameraSwitchButton = null;
        cameraCaptureActivity.photoPreviewView = null;
        cameraCaptureActivity.recordProgressBar = null;
        // Each of the eight stored listeners is removed, because the anonymous listeners capture
        // the activity and would otherwise let these views keep it reachable.
        this.view7f09010d.setOnClickListener(null);
        this.view7f09010d = null;
        this.view7f09010e.setOnClickListener(null);
        this.view7f09010e = null;
        this.view7f090053.setOnClickListener(null);
        this.view7f090053 = null;
        this.view7f0902aa.setOnClickListener(null);
        this.view7f0902aa = null;
        this.view7f0902a4.setOnClickListener(null);
        this.view7f0902a4 = null;
        this.view7f0900c7.setOnClickListener(null);
        this.view7f0900c7 = null;
        this.view7f09058d.setOnClickListener(null);
        this.view7f09058d = null;
        this.view7f09046e.setOnClickListener(null);
        this.view7f09046e = null;
    }
}
