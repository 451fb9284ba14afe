/*
 * Shown after a match. It pages through the matched user's head image and public photos and lets
 * the user open a chat by sending one of four emoji or a typed greeting. The matched user arrives
 * as the "user" parcelable extra. Whether a send needs VIP and which item type it carries depend
 * on isFemaleToMale, worked out once in onCreate. An allowed send closes this page and then opens
 * the chat page with the message; otherwise the VIP purchase page opens and this page stays.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.AutoHeightEventLayout;
import com.dradefen.cougard.presentation.view.LineIndicator;
import com.dradefen.cougard.presentation.view.SimpleViewPager;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.sj.emoji.EmojiParse;

import java.util.ArrayList;
import java.util.List;

public class MatchSuccessActivity extends BaseActivity {

    @BindView(R.id.avatar_pager)
    SimpleViewPager viewPager;
    @BindView(R.id.indicator)
    LineIndicator pageIndicator;
    @BindView(R.id.hi_message_emoji_1)
    ImageView emojiView1;
    @BindView(R.id.hi_message_emoji_2)
    ImageView emojiView2;
    @BindView(R.id.hi_message_emoji_3)
    ImageView emojiView3;
    @BindView(R.id.hi_message_emoji_4)
    ImageView emojiView4;
    @BindView(R.id.hi_message_input)
    EditText hiMessageInputView;
    @BindView(R.id.main_frame)
    AutoHeightEventLayout mainFrame;

    private People matcher;

    /**
     * True only when the current user's profile is female and the matched user's is not. It lifts
     * the VIP requirement for the emoji greetings and switches their item type from 1 to 4.
     */
    private boolean isFemaleToMale;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiViewHelper.setFullTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, false);

        setContentView(R.layout.activity_match_success);
        // Binding must follow setContentView so the annotated views can be found; onDestroy
        // releases it.
        unbinder = ButterKnife.bind(this);

        matcher = getIntent().getParcelableExtra("user");
        // Calls isFemale on matcher, so the activity requires the "user" extra.
        isFemaleToMale = UserInfoHolder.getMyProfile().isFemale() && !matcher.isFemale();

        initView();
        initPager();
        initEmoji();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unbind the bound view fields are null, which is why the delayed keyboard callback
        // in initView checks mainFrame.
        unbinder.unbind();
    }

    @Override
    public void onBackPressed() {
        finish();
        setNextActivityTransition(11);
    }

    @OnClick(R.id.close_btn)
    void onClose() {
        onBackPressed();
    }

    @OnClick(R.id.hi_message_emoji_1)
    void onEmoji1Click() {
        String s = EmojiParse.fromCodePoint(0x1f60d);
        // Example: a female user matched with a male sends this emoji without VIP, as item type 4;
        // every other pairing needs VIP and sends item type 1. The other three emoji handlers
        // follow the same rule.
        sendMessage(s, !isFemaleToMale, isFemaleToMale ? 4 : 1);
    }

    @OnClick(R.id.hi_message_emoji_2)
    void onEmoji2Click() {
        String s = EmojiParse.fromCodePoint(0x1f44f);
        sendMessage(s, !isFemaleToMale, isFemaleToMale ? 4 : 1);
    }

    @OnClick(R.id.hi_message_emoji_3)
    void onEmoji3Click() {
        String s = EmojiParse.fromCodePoint(0x1f61d);
        sendMessage(s, !isFemaleToMale, isFemaleToMale ? 4 : 1);
    }

    @OnClick(R.id.hi_message_emoji_4)
    void onEmoji4Click() {
        String s = EmojiParse.fromCodePoint(0x1f339);
        sendMessage(s, !isFemaleToMale, isFemaleToMale ? 4 : 1);
    }

    @OnClick(R.id.hi_message_send_btn)
    void onSend() {
        // A typed greeting always needs VIP and uses item type 1 whoever the pair is, and an empty
        // input is sent as it stands.
        sendMessage(hiMessageInputView.getText().toString(), true, 1);
    }

    private void sendMessage(String message, boolean needVIP, int itemType) {
        // A non-VIP user on a send that needs VIP is taken to purchase, stays on this page, and
        // nothing is sent.
        if (needVIP && !UserInfoHolder.getMyProfile().isVip()) {
            CommonUtil.purchaseVip(MatchSuccessActivity.this, 0);
        } else {
            // This page is finished before the chat opens, so leaving the chat does not come back
            // here.
            onBackPressed();
            MessageUtils.showChatPageWithHiMessage(MatchSuccessActivity.this, matcher, message, itemType);
        }
    }

    private void initEmoji() {
        // Each image resource is named after the code point its click handler sends, so changing
        // an emoji means changing both places.
        emojiView1.setImageResource(R.mipmap.emoji_0x1f60d);
        emojiView2.setImageResource(R.mipmap.emoji_0x1f44f);
        emojiView3.setImageResource(R.mipmap.emoji_0x1f61d);
        emojiView4.setImageResource(R.mipmap.emoji_0x1f339);
    }

    private void initView() {
        mainFrame.setListener(new AutoHeightEventLayout.OnSoftPopListener() {
            @Override
            public void onSoftPop(int height) {
                // When the keyboard opens, the frame moves up 20 dp after 100 ms. The null check
                // covers the delay ending after onDestroy has unbound mainFrame.
                mainFrame.postDelayed(() -> {
                    if (mainFrame != null) {
                        mainFrame.setTranslationY(-CommonUtil.dip2px(20.0F));
                    }
                }, 100);
            }

            @Override
            public void onSoftClose() {
                mainFrame.setTranslationY(0);
            }
        });
    }

    private void initPager() {
        if (!CommonUtil.empty(matcher)) {
            List<String> imageList = new ArrayList<>();
            // The head image is always page 0; public photos follow in list order.
            imageList.add(matcher.getHeadImage());
            if (!CommonUtil.empty(matcher.getPublicPhotoList())) {
                imageList.addAll(matcher.getPublicPhotoList());
            }
            final List<View> photoViewList = new ArrayList<>();
            for (String url : imageList) {
                View view = LayoutInflater.from(this).inflate(R.layout.layout_image_pager, null);
                final ImageView photoView = view.findViewById(R.id.pf_image);
                Glide.with(this).load(PhotoUtils.getMediaUrl(url, 1, matcher.getId()))
                        .centerCrop()
                        .placeholder(R.drawable.empty_image)
                        .into(photoView);
                photoViewList.add(view);
            }
            // With n photos a limit of n - 1 keeps every page attached at once, for example 3 for
            // 4 photos; a single photo gives 0, which ViewPager raises to its minimum of 1.
            viewPager.setOffscreenPageLimit(photoViewList.size() - 1);
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return photoViewList.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Pages are the prebuilt views, added and removed as needed rather than
                    // re-inflated, so isViewFromObject can compare them by identity.
                    View view = photoViewList.get(position);
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(photoViewList.get(position));
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });
            // A single photo gets no indicator, and onPageSelected keeps the indicator in step
            // with swipes.
            if (photoViewList.size() > 1) {
                pageIndicator.createIndicators(photoViewList.size());
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    pageIndicator.select(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }
}
