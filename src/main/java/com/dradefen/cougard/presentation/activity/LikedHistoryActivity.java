package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;

import com.dradefen.cougard.R;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.tool.CommonUtil;

/**
 * The people who liked me: LinksActivity on play history type 3, locked for free users.
 */
public class LikedHistoryActivity extends LinksActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtras(CommonUtil.getLinkIntent(this, 3, 0, NetworkService.HISTORY, true,
                R.string.title_who_likes_me, R.string.no_likes_yet, R.drawable.like_grey, R.string.go_swipe));
        super.onCreate(savedInstanceState);
    }
}
