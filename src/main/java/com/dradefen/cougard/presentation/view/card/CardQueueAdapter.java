package com.dradefen.cougard.presentation.view.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.presentation.fragment.SwipeFragment;

/**
 * The people of the card queue. Every call of getView makes a fresh PlayCardView, since a card
 * keeps its album position and indicators.
 */
public class CardQueueAdapter extends ArrayAdapter<People> {
    private SwipeFragment mFragment;

    public CardQueueAdapter(Context context, int resource, SwipeFragment fragment) {
        super(context, resource);
        this.mFragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayCardView cardView = new PlayCardView(getContext(), mFragment);
        cardView.setContent(getItem(position));
        return cardView;
    }
}
