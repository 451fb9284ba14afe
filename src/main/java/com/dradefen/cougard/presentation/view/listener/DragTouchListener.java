/*
 * Lets a view be dragged downward by touch, then either reports a long enough drag or springs the
 * view back. ACTION_DOWN records the raw start Y. ACTION_MOVE translates the drag view by 90% of
 * downward movement only. ACTION_UP compares that same scaled distance with maxDeltaY to call the
 * callback or animate back to zero, and cancel animates back.
 */
package com.dradefen.cougard.presentation.view.listener;

import android.view.MotionEvent;
import android.view.View;

public class DragTouchListener implements View.OnTouchListener {

    private View mDragView;
    private int maxDeltaY;
    private CallBack mCallBack;

    private float y;
    private float startY;

    public DragTouchListener(int maxDeltaY, View view, CallBack callBack) {
        this.maxDeltaY = maxDeltaY;
        this.mDragView = view;
        this.mCallBack = callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                // y is reset so that a tap with no move gives a zero delta on release.
                y = startY;
                break;
            case MotionEvent.ACTION_MOVE:
                y = event.getRawY();
                if (y > startY) {
                    mDragView.setTranslationY((int)((y-startY)*0.9));
                }
                break;
            case MotionEvent.ACTION_UP:
                // With maxDeltaY 100, a 120 px drag gives 108 and calls back, while a 100 px drag
                // gives 90 and springs back; the callback branch leaves the translation in place.
                double yDelta = (y - startY)*0.9;
                if (yDelta > maxDeltaY) {
                    mCallBack.onTouchUp();
                } else {
                    mDragView.animate().translationY(0).setDuration(200).start();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragView.animate().translationY(0).setDuration(200).start();
                break;
            default:
                break;
        }
        // Consuming every event keeps the later MOVE and UP events coming to this listener.
        return true;
    }

    public interface CallBack {
        void onTouchUp();
    }

}
