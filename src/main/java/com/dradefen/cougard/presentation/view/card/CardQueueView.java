/*
 * Cards come from the adapter's getView and are kept in a list whose first element is the top
 * card, at adapter position topPosition; each new card goes to child index 0, so later cards are
 * drawn behind. fillCards tops the list up to three cards, both on adapter changes and after a
 * card leaves. A release past the thresholds or makeChoice flies the top card out; finishChoice
 * then removes it, advances topPosition, moves the rest forward, refills, and only then calls the
 * listener. isAnimating blocks touches and new choices during a flight, and the fragment receives
 * like or dislike icon progress as the card moves.
 */
package com.dradefen.cougard.presentation.view.card;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.event.CardActionEvent;
import com.dradefen.cougard.event.DoSuperLikeEvent;
import com.dradefen.cougard.presentation.fragment.SwipeFragment;
import com.dradefen.cougard.tool.CommonUtil;

import java.util.LinkedList;

/**
 * Stack of swipe cards. It shows the next few people of its adapter, the top card in front. The
 * top card can be dragged right (like), left (dislike) or up (super like), or sent off with
 * makeChoice. A tap on the card goes to PlayCardView.onClick(x, y).
 */
public class CardQueueView extends FrameLayout {
    /**
     * At most this many cards are built and on screen at once.
     */
    private static final int MAX_VISIBLE = 3;
    /**
     * Each level deeper shrinks the card by 4%: depths 0, 1 and 2 get scales 1.0, 0.96 and 0.92.
     */
    private static final float SCALE_STEP = 0.04f;
    /**
     * Each level deeper also moves the card 14 dp further down.
     */
    private static final int OFFSET_STEP_DP = 14;
    /**
     * Tilt in degrees for a drag across the full width, and the final tilt of a sideways fly-out.
     */
    private static final float MAX_ROTATION = 15f;
    private static final int FLY_DURATION = 300;
    private static final int BACK_DURATION = 200;

    private CardQueueAdapter mAdapter;
    private CardEventListener mListener;
    private SwipeFragment mFragment;

    // The cards on screen, top card first; they hold the adapter positions from topPosition on.
    private final LinkedList<PlayCardView> cards = new LinkedList<>();
    /**
     * Adapter position of the top card; it grows by one per finished card, and clear sets it back
     * to 0.
     */
    private int topPosition;
    /**
     * True from makeChoice until finishChoice; while set, new choices and drags are refused and
     * touches are swallowed.
     */
    private boolean isAnimating;

    private final int touchSlop;
    private float downX, downY;
    /**
     * Set once a move passes the touch slop; makeChoice reads it to skip preCardProcess, which was
     * already called when the drag began.
     */
    private boolean isDragging;
    // The action whose icon the fragment shows while a card is dragged sideways
    private CardAction dragAction;

    /**
     * Only adds cards behind the ones shown; cards already on screen are not rebuilt when the data
     * changes.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillCards();
        }
    };

    /**
     * Consumes every touch on a card that its buttons leave, so the cards behind get none, and
     * passes taps on to the card.
     */
    private final OnTouchListener cardTouchListener = (v, event) -> {
        // A tap counts only when the gesture never became a drag and no card is flying; the
        // coordinates are relative to the card itself.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !isDragging && !isAnimating) {
            ((PlayCardView) v).onClick(event.getX(), event.getY());
        }
        return true;
    };

    public CardQueueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setParentFragment(SwipeFragment fragment) {
        this.mFragment = fragment;
    }

    public void setCardEventListener(CardEventListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces the queue with the adapter's people. The first cards stay hidden until
     * startInitAnimation.
     */
    public void setAdapter(CardQueueAdapter adapter) {
        // Drops the old adapter's observer and all cards first, so the new queue starts at
        // position 0.
        clear();
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(dataObserver);
        fillCards();
        for (PlayCardView card : cards) {
            // New cards stay invisible until startInitAnimation fades them in.
            card.setAlpha(0f);
        }
    }

    public void clear() {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(dataObserver);
            mAdapter = null;
        }
        for (PlayCardView card : cards) {
            // Cancelling also skips a pending end action, so finishChoice cannot run on a cleared
            // queue.
            card.animate().cancel();
        }
        cards.clear();
        removeAllViews();
        topPosition = 0;
        isAnimating = false;
        isDragging = false;
        dragAction = null;
    }

    public PlayCardView getTopCard() {
        return cards.isEmpty() ? null : cards.getFirst();
    }

    public boolean isTopCardWithAlbum() {
        PlayCardView card = getTopCard();
        return card != null && card.getAlbumCount() > 0;
    }

    /**
     * Reapplies the nickname width limit to every card on screen; finishChoice calls it after each
     * refill.
     */
    public void adjustCardNickWidth() {
        for (PlayCardView card : cards) {
            card.setNickMaxWidth();
        }
    }

    /**
     * Cards grow from 80% of their depth scale to the full value while fading in; the second card,
     * for example, goes from 0.768 to 0.96. Their vertical offset was already set by placeCard.
     */
    public void startInitAnimation() {
        for (int i = 0; i < cards.size(); i++) {
            PlayCardView card = cards.get(i);
            float scale = 1 - SCALE_STEP * i;
            card.setScaleX(scale * 0.8f);
            card.setScaleY(scale * 0.8f);
            card.animate().alpha(1f).scaleX(scale).scaleY(scale).setDuration(FLY_DURATION).start();
        }
    }

    /**
     * Sends the top card off: right for LIKE, left for DISLIKE, up for SUPER_LIKE. The listener
     * hears of it once the card has left.
     */
    public void makeChoice(final CardAction action) {
        final PlayCardView card = getTopCard();
        // Ignored while another card is flying, so only one choice runs at a time.
        if (card == null || isAnimating) {
            return;
        }
        isAnimating = true;
        if (mListener != null) {
            // A drag has already called preCardProcess when it began.
            if (!isDragging) {
                mListener.preCardProcess();
            }
            mListener.onCardProcessing();
        }
        // Whatever the action leaves alone keeps its dragged value: a sideways flight keeps the
        // vertical offset, and an upward flight keeps the horizontal offset and the tilt.
        float toX = card.getTranslationX();
        float toY = card.getTranslationY();
        float toRotation = card.getRotation();
        switch (action) {
            case LIKE:
                // On a 1080 px view, a like flies the card to x 1620 while it tilts to 15 degrees.
                toX = getWidth() * 1.5f;
                toRotation = MAX_ROTATION;
                break;
            case DISLIKE:
                toX = -getWidth() * 1.5f;
                toRotation = -MAX_ROTATION;
                break;
            default:
                card.showSuperLikeLogo();
                toY = -getHeight() * 1.5f;
                break;
        }
        ViewPropertyAnimator animator = card.animate().translationX(toX).translationY(toY)
                .rotation(toRotation).setDuration(FLY_DURATION);
        if (action != CardAction.SUPER_LIKE && mFragment != null) {
            // Icon progress continues from where the drag left off. A card dragged 135 px with a
            // 270 px threshold starts at 0.5 and reaches 1 at the end of the flight; a choice made
            // without a drag starts at 0.
            final float startFraction = Math.min(1f, Math.abs(card.getTranslationX()) / getSwipeThreshold());
            animator.setUpdateListener(animation -> mFragment.showMatchActionIcon(action,
                    startFraction + (1 - startFraction) * animation.getAnimatedFraction()));
        }
        // The flown card is handed to the end action, so exactly that card is removed, whatever is
        // on top by then.
        animator.withEndAction(() -> finishChoice(card, action)).start();
    }

    private void finishChoice(PlayCardView card, CardAction action) {
        if (mFragment != null && action != CardAction.SUPER_LIKE) {
            mFragment.backMatchActionIcon(action);
        }
        dragAction = null;
        // Position and person are read before the card is removed, so the listener gets the card
        // that left.
        int position = topPosition;
        People people = card.getContent();
        cards.remove(card);
        removeView(card);
        topPosition++;
        // Remaining cards move up one level with an animation; cards that fillCards adds after
        // this are placed at once.
        for (int i = 0; i < cards.size(); i++) {
            placeCard(cards.get(i), i, true);
        }
        fillCards();
        adjustCardNickWidth();
        // Cleared before the listener runs, so a listener can start the next choice straight away.
        isAnimating = false;

        // Read before the listener runs, so onCardEmpty reflects the queue as it was when the card
        // left.
        boolean empty = cards.isEmpty();
        if (mListener != null) {
            mListener.onCardProcessed(position, people, action);
            if (empty) {
                mListener.onCardEmpty();
            }
        }
    }

    /**
     * Adds cards from the adapter behind the others until MAX_VISIBLE are shown.
     */
    private void fillCards() {
        if (mAdapter == null) {
            return;
        }
        // Stops at three cards or at the end of the adapter: with topPosition 5 and 7 people, only
        // positions 5 and 6 are built.
        while (cards.size() < MAX_VISIBLE && topPosition + cards.size() < mAdapter.getCount()) {
            PlayCardView card = (PlayCardView) mAdapter.getView(topPosition + cards.size(), null, this);
            card.setOnTouchListener(cardTouchListener);
            cards.addLast(card);
            // Index 0 puts the new card beneath all others, because each later card in the list is
            // deeper.
            addView(card, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            placeCard(card, cards.size() - 1, false);
        }
    }

    /**
     * A card deeper in the queue is drawn a little smaller and lower.
     */
    private void placeCard(View card, int depth, boolean animate) {
        float scale = 1 - SCALE_STEP * depth;
        // Depth 2, for example, sits 28 dp lower.
        float offset = CommonUtil.dip2px(getContext(), OFFSET_STEP_DP * depth);
        if (animate) {
            card.animate().scaleX(scale).scaleY(scale).translationY(offset).setDuration(BACK_DURATION).start();
        } else {
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(offset);
        }
    }

    private float getSwipeThreshold() {
        // A quarter of the width, but at least 1, so the divisions by it never divide by zero
        // before layout.
        return Math.max(1, getWidth() / 4f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                isDragging = false;
                // Touches are swallowed while a card flies out.
                return isAnimating;
            // Any move past the slop, in any direction, takes the gesture from the cards and their
            // buttons and starts a drag.
            case MotionEvent.ACTION_MOVE:
                if (getTopCard() != null && !isAnimating
                        && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    isDragging = true;
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (mListener != null) {
                        mListener.preCardProcess();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        PlayCardView card = getTopCard();
        if (card == null) {
            return false;
        }
        // While a card is flying, or before a drag has started, events are consumed but do
        // nothing.
        if (isAnimating || !isDragging) {
            return true;
        }
        // Offsets are measured from the down point, not the last move, so the card follows the
        // finger's total travel.
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragCard(card, dx, dy);
                break;
            case MotionEvent.ACTION_UP:
                releaseCard(card, dx, dy);
                isDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                returnCard(card);
                isDragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void dragCard(PlayCardView card, float dx, float dy) {
        card.setTranslationX(dx);
        card.setTranslationY(dy);
        // Tilt follows the horizontal offset: half a width to the right gives 7.5 degrees.
        card.setRotation(MAX_ROTATION * dx / Math.max(1, getWidth()));
        if (mFragment != null && dx != 0) {
            CardAction action = dx > 0 ? CardAction.LIKE : CardAction.DISLIKE;
            // When the drag crosses to the other side, the previous icon is sent back first, so
            // only one icon shows at a time.
            if (dragAction != null && dragAction != action) {
                mFragment.backMatchActionIcon(dragAction);
            }
            dragAction = action;
            mFragment.showMatchActionIcon(action, Math.min(1f, Math.abs(dx) / getSwipeThreshold()));
        }
    }

    /**
     * A card dragged far enough goes the same way as the card buttons: likes and dislikes through
     * the fragment's daily-limit check, super likes through its coin check. The card comes back
     * when the fragment does not send it off.
     */
    private void releaseCard(PlayCardView card, float dx, float dy) {
        CardAction action = null;
        // Sideways wins over up: a drag 300 px right and 500 px up on a 1080 by 1600 view is a
        // like, because 300 passes the 270 px threshold.
        if (Math.abs(dx) > getSwipeThreshold()) {
            action = dx > 0 ? CardAction.LIKE : CardAction.DISLIKE;
        } else if (-dy > getHeight() / 4f) {
            action = CardAction.SUPER_LIKE;
        }
        if (action == null || mFragment == null) {
            returnCard(card);
            return;
        }
        People people = card.getContent();
        if (action == CardAction.SUPER_LIKE) {
            // A super like never flies from the release itself; the card comes back first and the
            // fragment takes over with the person's data.
            returnCard(card);
            mFragment.onSuperLikeReceive(new DoSuperLikeEvent(people.getId(), people.getNickname(), people.getHeadImage()));
        } else {
            mFragment.onCardAction(new CardActionEvent(people.getId(), action));
            // isAnimating is set only by makeChoice, so here it tells whether the fragment sent
            // the card off during onCardAction; if it did not, the card slides back.
            if (!isAnimating) {
                returnCard(card);
            }
        }
    }

    private void returnCard(PlayCardView card) {
        // Animates the card back to rest, and the dragged icon is withdrawn with it.
        card.animate().translationX(0).translationY(0).rotation(0).setDuration(BACK_DURATION).start();
        if (dragAction != null && mFragment != null) {
            mFragment.backMatchActionIcon(dragAction);
        }
        dragAction = null;
    }
}
