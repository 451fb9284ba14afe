package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for SmartRefreshLayout 1.x (not served here; the served 2.x kernel is built against the
 * old support library and cannot load beside AndroidX). It wraps one content view (the first child):
 * pulling the content down past a threshold, or {@link #autoRefresh()}, starts a refresh; reaching the
 * end of the content (or pulling up there) starts a load-more, unless there is no more data. A
 * spinner shows above or below the content until the matching finish call.
 */
public class SmartRefreshLayout extends FrameLayout {
    private static final int STATE_NONE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_LOADING = 3;
    private static final int SPINNER_DP = 36;
    private static final int HEADER_DP = 60;

    private final int touchSlop;
    private final int headerHeight;
    private final ProgressBar headerView;
    private final ProgressBar footerView;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private int state = STATE_NONE;
    private boolean noMoreData;
    private float downY;

    private final ViewTreeObserver.OnScrollChangedListener endWatcher = () -> {
        View content = contentView();
        if (content != null && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            startLoadMore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (HEADER_DP * density);
        int spinner = (int) (SPINNER_DP * density);
        // The header and footer are plain spinners with no text or animation, and the stub has no
        // setRefreshHeader or setRefreshFooter to swap them, as the library has.
        headerView = new ProgressBar(context);
        headerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(spinner, spinner, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        footerView = new ProgressBar(context);
        footerView.setVisibility(GONE);
        addView(footerView, new LayoutParams(spinner, spinner, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * A pulled refresh starts only once a refresh listener is set, and a load-more only once a
     * load-more listener is set; the stub lacks the library's setEnableRefresh and
     * setEnableLoadMore switches.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Shows the refresh spinner and, from the next main-loop turn, calls the refresh listener.
     * Returns false, and does nothing, while a refresh or load-more is running.
     */
    public boolean autoRefresh() {
        if (state == STATE_REFRESHING || state == STATE_LOADING) {
            return false;
        }
        startRefresh();
        return true;
    }

    public void finishRefresh() {
        finishRefresh(true);
    }

    /** Hides the refresh spinner; success only tells how the refresh went. */
    public void finishRefresh(boolean success) {
        if (state == STATE_REFRESHING) {
            state = STATE_NONE;
            moveSpinner(0);
        }
    }

    public void finishLoadMore() {
        finishLoadMore(0, true, false);
    }

    public void finishLoadMore(boolean success) {
        finishLoadMore(0, success, false);
    }

    /** After delayed ms, hides the load-more spinner; noMoreData stops further load-mores. */
    public void finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        postDelayed(() -> {
            if (state == STATE_LOADING) {
                state = STATE_NONE;
                footerView.setVisibility(GONE);
                contentView().setTranslationY(0);
            }
            this.noMoreData = noMoreData;
        }, Math.max(0, delayed));
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    /**
     * Pulls are seen only by intercepting touches here; unlike the library's layout, which is also
     * a nested-scrolling parent, this stub takes no nested scroll events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = contentView();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && state == STATE_NONE && refreshListener != null
                        && !content.canScrollVertically(-1)) {
                    state = STATE_PULLING;
                    return true;
                }
                if (dy < -touchSlop && !content.canScrollVertically(1)) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state != STATE_PULLING) {
            return super.onTouchEvent(event);
        }
        float pulled = Math.max(0, (event.getY() - downY) / 2);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveSpinner((int) pulled);
                break;
            case MotionEvent.ACTION_UP:
                if (pulled >= headerHeight) {
                    startRefresh();
                } else {
                    state = STATE_NONE;
                    moveSpinner(0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                state = STATE_NONE;
                moveSpinner(0);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(endWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(endWatcher);
        super.onDetachedFromWindow();
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        moveSpinner(headerHeight);
        post(() -> {
            if (state == STATE_REFRESHING && refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        });
    }

    private void startLoadMore() {
        if (state != STATE_NONE || noMoreData || loadMoreListener == null) {
            return;
        }
        state = STATE_LOADING;
        footerView.setVisibility(VISIBLE);
        contentView().setTranslationY(-headerHeight);
        loadMoreListener.onLoadMore(this);
    }

    private void moveSpinner(int offset) {
        headerView.setVisibility(offset > 0 ? VISIBLE : GONE);
        View content = contentView();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    /** The first child that is not one of the spinners. */
    private View contentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    /**
     * These listeners are nested in this class and receive a SmartRefreshLayout; in the 1.x
     * library they are separate interfaces in its listener package, and their callbacks receive
     * the RefreshLayout interface.
     */
    public interface OnRefreshListener {
        void onRefresh(SmartRefreshLayout refreshLayout);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(SmartRefreshLayout refreshLayout);
    }
}
