/*
 * Builds its whole view tree in the constructor from a Builder: a full-size root frame that is
 * both overlay and key target, a content container sized by gravity and margins, and the holder's
 * inflated view inside it. show attaches the root to the activity's android.R.id.content frame,
 * found by unwrapping the context, and plays the in animation; dismiss plays the out animation and
 * posts removeTask for its duration, which detaches the root and then calls the dismiss listener.
 * The showing flag gates both calls so repeats are ignored, and show cancels a pending removal so
 * a quick re-show keeps the same views attached.
 */
package com.dradefen.cougard.presentation.view.dialog.plus;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dradefen.cougard.R;

/**
 * A dialog drawn inside the activity's content frame: a dimmed overlay holding a content
 * container placed at the gravity. Taps on the holder view and on every view in it that has an
 * id go to the {@link OnClickListener}. A tap on the overlay or the back key cancels the dialog
 * when it is cancelable; the back key is swallowed otherwise. Content without a background of
 * its own sits on a card, or on a plain panel at the bottom.
 */
public class DialogPlus {

    public enum Gravity {
        TOP, BOTTOM, CENTER
    }

    private static final int DEFAULT_OVERLAY_COLOR = Color.parseColor("#80000000");

    private final ViewGroup parentView;
    private final FrameLayout rootView;
    private final FrameLayout contentContainer;
    private final View holderView;
    private final boolean cancelable;
    private final Animation inAnimation;
    private final Animation outAnimation;
    private final OnCancelListener onCancelListener;
    private OnClickListener onClickListener;
    private OnDismissListener onDismissListener;
    /**
     * True from show until dismiss starts; it turns false while the root is still attached and
     * animating out.
     */
    private boolean showing;

    /**
     * The dismiss listener runs only after the root has been removed from the parent.
     */
    private final Runnable removeTask = new Runnable() {
        @Override
        public void run() {
            parentView.removeView(rootView);
            if (onDismissListener != null) {
                onDismissListener.onDismiss(DialogPlus.this);
            }
        }
    };

    protected DialogPlus(Builder builder) {
        Context context = builder.context;
        cancelable = builder.cancelable;
        onClickListener = builder.onClickListener;
        onCancelListener = builder.onCancelListener;
        // Looked up once, so the dialog always attaches to the activity found at build time.
        parentView = findActivity(context).findViewById(android.R.id.content);

        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With hasBackground false the root is transparent but still fills the parent and still
        // takes taps, so an outside tap still cancels when cancelable.
        rootView.setBackgroundColor(builder.hasBackground ? DEFAULT_OVERLAY_COLOR : Color.TRANSPARENT);
        // Only taps outside the content reach the root: the holder view has its own click
        // listener, so taps on the content are consumed there and never cancel.
        rootView.setOnClickListener(v -> {
            if (cancelable) {
                cancel();
            }
        });
        // Focusable in touch mode so requestFocus in show can give the root focus, which it needs
        // to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener((v, keyCode, event) -> {
            // Keys other than back pass through, and so does back once dismiss has started.
            if (keyCode != KeyEvent.KEYCODE_BACK || !showing) {
                return false;
            }
            // Back is consumed on both down and up, but cancel runs only on up, so one press
            // cancels once.
            if (event.getAction() == KeyEvent.ACTION_UP && cancelable) {
                cancel();
            }
            return true;
        });

        contentContainer = new FrameLayout(context);
        // The container spans the width and wraps its height, placed at the gravity inside the
        // full-screen root; margins in pixels pull it in from the edges, e.g. 40 dp each side for
        // the centred dialogs.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                toAndroidGravity(builder.gravity));
        params.setMargins(builder.margins[0], builder.margins[1], builder.margins[2], builder.margins[3]);
        contentContainer.setLayoutParams(params);
        if (builder.backgroundColorResourceId != 0) {
            contentContainer.setBackgroundResource(builder.backgroundColorResourceId);
        }
        rootView.addView(contentContainer);

        holderView = builder.holder.createView(LayoutInflater.from(context), contentContainer);
        FrameLayout.LayoutParams holderParams = (FrameLayout.LayoutParams) holderView.getLayoutParams();
        // A holder layout without its own gravity is centred horizontally in the container.
        if (holderParams.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            holderParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        }
        // A default background is applied only when neither the container has one from the Builder
        // nor the holder has one from its layout: a plain panel at the bottom, a card otherwise.
        if (builder.backgroundColorResourceId == 0 && holderView.getBackground() == null) {
            holderView.setBackgroundResource(builder.gravity == Gravity.BOTTOM
                    ? R.color.popmenu_bg : R.drawable.dialog_plus_round_bg);
        }
        contentContainer.addView(holderView);
        holderView.setOnClickListener(this::dispatchClick);
        // The holder's tree is walked once at build time, so views added to it later get no
        // listener.
        assignClickListener(holderView);

        inAnimation = builder.inAnimation != 0
                ? AnimationUtils.loadAnimation(context, builder.inAnimation)
                : defaultAnimation(builder.gravity, true);
        outAnimation = builder.outAnimation != 0
                ? AnimationUtils.loadAnimation(context, builder.outAnimation)
                : defaultAnimation(builder.gravity, false);
        // Fill-after keeps the content at the out animation's end state until removeTask detaches
        // it, so it does not snap back into view in between.
        outAnimation.setFillAfter(true);
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        // A show during the out animation cancels the pending removal and keeps the root attached;
        // the getParent check keeps it from being added twice.
        parentView.removeCallbacks(removeTask);
        if (rootView.getParent() == null) {
            parentView.addView(rootView);
        }
        contentContainer.startAnimation(inAnimation);
        rootView.requestFocus();
    }

    /**
     * Plays the out animation, then removes the dialog and calls the dismiss listener.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        contentContainer.startAnimation(outAnimation);
        // Removal waits for the out animation's duration, e.g. 300 ms for the default animations.
        parentView.postDelayed(removeTask, outAnimation.getDuration());
    }

    public boolean isShowing() {
        return showing;
    }

    public View getHolderView() {
        return holderView;
    }

    public View getContentContainer() {
        return contentContainer;
    }

    /**
     * Searches the container, which includes the holder view and everything in it.
     */
    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    /**
     * dispatchClick reads the field at click time, so a new listener takes over every view at
     * once.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    /**
     * Colour of the overlay behind the content.
     */
    public void setRootBackColor(int color) {
        rootView.setBackgroundColor(color);
    }

    private void cancel() {
        if (onCancelListener != null) {
            // The cancel listener runs before dismiss starts, while isShowing is still true.
            onCancelListener.onCancel(this);
        }
        dismiss();
    }

    private void dispatchClick(View view) {
        if (onClickListener != null) {
            onClickListener.onClick(this, view);
        }
    }

    private void assignClickListener(View view) {
        // AdapterView subtrees are skipped, since setting a click listener on an AdapterView
        // throws; its items are left to the adapter.
        if (view instanceof AdapterView) {
            return;
        }
        // Views without an id keep whatever listener they already have.
        if (view.getId() != View.NO_ID) {
            view.setOnClickListener(this::dispatchClick);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                assignClickListener(group.getChildAt(i));
            }
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers, e.g. a ContextThemeWrapper, until the Activity is
        // reached; the context must lead to an Activity.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private static int toAndroidGravity(Gravity gravity) {
        switch (gravity) {
            case TOP:
                return android.view.Gravity.TOP;
            case CENTER:
                return android.view.Gravity.CENTER;
            // BOTTOM takes this branch.
            default:
                return android.view.Gravity.BOTTOM;
        }
    }

    /**
     * Fade for a centred dialog, a slide from or to its edge otherwise.
     */
    private static Animation defaultAnimation(Gravity gravity, boolean in) {
        Animation animation;
        if (gravity == Gravity.CENTER) {
            animation = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        } else {
            // Distances are fractions of the container's own height: for TOP the in animation runs
            // from -1 (one height above) to 0 and the out from 0 to -1; BOTTOM uses 1, one height
            // below.
            float edge = gravity == Gravity.TOP ? -1f : 1f;
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, in ? edge : 0f, Animation.RELATIVE_TO_SELF, in ? 0f : edge);
        }
        animation.setDuration(300);
        return animation;
    }

    public static class Builder {
        private final Context context;
        private ViewHolder holder;
        /**
         * Defaults: bottom gravity, cancelable and with the overlay; holder has no default and
         * must be set before create.
         */
        private Gravity gravity = Gravity.BOTTOM;
        private boolean cancelable = true;
        private boolean hasBackground = true;
        /**
         * 0 means none, and the constructor then gives the holder a default background.
         */
        private int backgroundColorResourceId;
        /**
         * 0 here and in outAnimation selects the gravity's default animation.
         */
        private int inAnimation;
        private int outAnimation;
        private final int[] margins = new int[4];
        private OnClickListener onClickListener;
        private OnCancelListener onCancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Builder setContentHolder(ViewHolder holder) {
            this.holder = holder;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * false leaves the overlay transparent.
         */
        public Builder setHasBackground(boolean hasBackground) {
            this.hasBackground = hasBackground;
            return this;
        }

        /**
         * Background of the content container.
         */
        public Builder setBackgroundColorResourceId(int resId) {
            this.backgroundColorResourceId = resId;
            return this;
        }

        public Builder setInAnimation(int animResId) {
            this.inAnimation = animResId;
            return this;
        }

        public Builder setOutAnimation(int animResId) {
            this.outAnimation = animResId;
            return this;
        }

        /**
         * Margins of the content container, in pixels.
         */
        public Builder setMargins(int left, int top, int right, int bottom) {
            margins[0] = left;
            margins[1] = top;
            margins[2] = right;
            margins[3] = bottom;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        /**
         * Called when an overlay tap or the back key cancels the dialog, before it is dismissed.
         */
        public Builder setOnCancelListener(OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public DialogPlus create() {
            return new DialogPlus(this);
        }
    }
}
