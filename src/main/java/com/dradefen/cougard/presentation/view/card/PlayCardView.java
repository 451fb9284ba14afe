/*
 * A swipe card that shows one People's nickname, short profile line, head image and badges, and
 * lets the user page through their public photos and act on them. setContent must run before any
 * click or setNickMaxWidth, since every handler reads the stored people. Tap coordinates passed to
 * onClick(float, float) either open the details page or move through the album, where
 * curAlbumIndex 0 is the head image and 1..albumCount are public photos. Button taps post
 * CardActionEvent, WinkSentEvent or DoSuperLikeEvent on the default EventBus, or hand a super like
 * straight to the SwipeFragment when one was given; readOnly blocks message and super like and
 * routes winks to the direct flirt branch.
 */
package com.dradefen.cougard.presentation.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.bean.WinkSentEvent;
import com.dradefen.cougard.event.CardActionEvent;
import com.dradefen.cougard.event.DoSuperLikeEvent;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.fragment.SwipeFragment;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.LineIndicator;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.dialog.SendWinkDialog;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.UiViewHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Play card
 */
public class PlayCardView extends RelativeLayout implements View.OnClickListener {

    // Content of the card
    private People people;
    // The main image of the card
    private ImageView imageView;
    // Line indicator
    private LineIndicator albumIndicator;
    // The current album index
    private int curAlbumIndex;
    // The total albums number
    private int albumCount;
    // Nickname view
    private TextView nickView;

    private View messageButton;
    private View superLikeButton;

    /**
     * Hidden by setFlirted and by the flirt callback once a direct flirt succeeds.
     */
    private View winkButton;

    // Readonly mode disables the message and super like buttons
    private boolean readOnly = false;
    // Has flirted this people
    private boolean isFlirt = false;

    /**
     * Set only by the two-argument constructor; when present, super likes go to it directly
     * instead of through the EventBus.
     */
    private SwipeFragment mFragment;

    public PlayCardView(Context context) {
        super(context);
        initView(context);
    }

    public PlayCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * this(context) inflates and wires the views first, so the fragment is stored on a fully built
     * card.
     */
    public PlayCardView(Context context, SwipeFragment fragment) {
        this(context);
        this.mFragment = fragment;
    }

    /**
     * Inflates layout_new_card attached to this view, so the findViewById calls below search its
     * children; each constructor calls it once. The like and dislike buttons are not kept in
     * fields because only their clicks matter.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_new_card, this, true);

        // init views
        nickView = (TextView) findViewById(R.id.card_nickname);
        imageView = (ImageView) findViewById(R.id.card_image);
        superLikeButton = findViewById(R.id.card_super_like_button);
        superLikeButton.setOnClickListener(this);
        messageButton = findViewById(R.id.card_message_button);
        messageButton.setOnClickListener(this);
        winkButton = findViewById(R.id.card_wink_button);
        winkButton.setOnClickListener(this);
        albumIndicator = (LineIndicator) findViewById(R.id.card_album_indicator);

        findViewById(R.id.card_like_button).setOnClickListener(this);
        findViewById(R.id.card_dislike_button).setOnClickListener(this);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * When the head image is empty no image load is started, so imageView keeps whatever it
     * already showed.
     */
    public void setContent(final People people) {
        this.people = people;

        // Nickname
        nickView.setText(people.getNickname());

        TextView profileView = ((TextView) findViewById(R.id.card_profile));
        profileView.setText(getShortProfile(people));

        // album
        if (!CommonUtil.empty(people.getHeadImage())) {
            String url = PhotoUtils.getMediaUrl(people.getHeadImage(), 1, people.getId());
            Glide.with(getContext())
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(5.0f)))
                    .placeholder(R.drawable.layout_border_gray_c5)
                    .into(imageView);
        }

        // VIP
        final ImageView vipLogo = (ImageView) findViewById(R.id.card_vip_logo);
        // The VIP logo is clickable so a viewer who is not VIP can open the VIP intro from it.
        vipLogo.setOnClickListener(this);
        vipLogo.setVisibility(people.isVip() ? View.VISIBLE : View.GONE);
        if (people.isVip()) {
            UiViewHelper.showAnimVipIcon(getContext(), vipLogo);
        }
        // Verified
        View verifyLogo = findViewById(R.id.card_verify_logo);
        verifyLogo.setVisibility(people.isVerified() ? View.VISIBLE : View.GONE);
        verifyLogo.setOnClickListener(this);

        // Has superliked me
        boolean superLikedMe = people.isSuperLikedMe();
        findViewById(R.id.card_super_liked).setVisibility(superLikedMe ? View.VISIBLE : View.GONE);

        renderAlbum();
    }

    /**
     * The head image takes indicator slot 0, so 3 public photos give 4 indicators. With no photos
     * no indicators are created, and onClick then always opens the details page.
     */
    private void renderAlbum() {
        albumCount = people.getPublicPhotoList().size();
        if (albumCount > 0) {
            albumIndicator.createIndicators(albumCount + 1);
        }
    }

    /**
     * Reads the measured width, so this must run after the nickname has been measured. It reserves
     * 90dp plus 42dp for the VIP logo and 40dp for the verified logo; a VIP, unverified user
     * reserves 132dp. It only narrows the view and never widens it back.
     */
    public void setNickMaxWidth() {
        int profileWidth = nickView.getMeasuredWidth();

        int screenWidth = UiViewHelper.getScreenWidth(getContext());
        int reservedDp = (people.isVip() ? 42 : 0) + 90 + (people.isVerified() ? 40 : 0);
        int profileMax = screenWidth - CommonUtil.dip2px(getContext(), reservedDp);
        if (profileWidth > profileMax) {
            ViewGroup.LayoutParams layoutParams = nickView.getLayoutParams();
            layoutParams.width = profileMax;
            nickView.setLayoutParams(layoutParams);
        }
    }

    /**
     * To process the handling of the click event.
     *
     * @param x The position x of the click
     * @param y The position y of the click
     */
    public void onClick(float x, float y) {
        // The height test uses this view's measured height, but the left/right test uses half the
        // screen width rather than the view width. With height 900 the threshold is 600: a tap at
        // y=700 opens details, and a tap at y=300, x=200 on a 1080-wide screen shows the previous
        // photo.
        if (albumCount == 0) {
            // No album
            openUserInfo();
        } else {
            // Bottom 1/3 opens the details, left half is prev photo,
            // right half is next photo
            int halfWidth = UiViewHelper.getScreenWidth(getContext()) / 2;
            int twothirdHeight = getMeasuredHeight() * 2 / 3;
            if (y > twothirdHeight) {
                openUserInfo();
            } else if (x < halfWidth) {
                prevPhoto();
            } else {
                nextPhoto();
            }
        }
    }

    private void openUserInfo() {
        FlurryEvents.logEvent(getContext(), "User_detail_show", "from", "meet_card");
        // Casts the context to BaseActivity, so the card must be created with such an activity as
        // its context.
        CommonUtil.openUserDetails((BaseActivity) getContext(), null, people, true);
    }

    /**
     * Stops at albumCount, so with 3 photos a tap at index 3 does nothing. Index i loads public
     * photo i-1, since slot 0 is the head image. The event logged is "album_" plus the new index.
     */
    private void nextPhoto() {
        if (curAlbumIndex < albumCount) {
            curAlbumIndex += 1;
            String url = PhotoUtils.getMediaUrl(people.getPublicPhoto(curAlbumIndex - 1), 1, people.getId());
            Glide.with(getContext())
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(20.0f)))
                    .placeholder(R.drawable.layout_border_gray_c20)
                    .into(imageView);
            albumIndicator.select(curAlbumIndex);
            FlurryEvents.logEvent(getContext(), "Meet_action", "type", "album_" + curAlbumIndex);
        }
    }

    /**
     * Does nothing at index 0; stepping back to 0 reloads the head image instead of a public
     * photo.
     */
    private void prevPhoto() {
        if (curAlbumIndex > 0) {
            curAlbumIndex -= 1;
            String url = PhotoUtils.getMediaUrl(curAlbumIndex == 0 ? people.getHeadImage() : people.getPublicPhoto(curAlbumIndex - 1), 1, people.getId());
            Glide.with(getContext())
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(20.0f)))
                    .placeholder(R.drawable.layout_border_gray_c20)
                    .into(imageView);
            albumIndicator.select(curAlbumIndex);
        }
    }

    public void showSuperLikeLogo() {
        findViewById(R.id.card_super_like_logo).setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the button and leaves isFlirt unchanged.
     */
    public void setFlirted() {
        winkButton.setVisibility(View.GONE);
    }

    public People getContent() {
        return people;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public ImageView getMainImage() {
        return imageView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_like_button:
                EventBus.getDefault().post(new CardActionEvent(people.getId(), CardAction.LIKE));
                break;
            case R.id.card_dislike_button:
                EventBus.getDefault().post(new CardActionEvent(people.getId(), CardAction.DISLIKE));
                break;
            case R.id.card_vip_logo:
                // The intro is offered only to a viewer who is not VIP, and shows this card's head
                // image.
                if (!UserInfoHolder.getInstance().getProfile().isVip()) {
                    DialogFactory.showVipIntroDialog(getContext(), PhotoUtils.getMediaUrl(people.getHeadImage(), 1, people.getId()), null);
                }
                break;
            case R.id.card_verify_logo:
                // Shown only when the viewer's own profile needs verification.
                if (UserInfoHolder.getInstance().getProfile().isNeedVerify()) {
                    DialogFactory.showVerifyIntroDialog(getContext(), PhotoUtils.getMediaUrl(people.getHeadImage(), 1, people.getId()));
                }
                break;
            case R.id.card_wink_button:
                // The wink dialog opens only for an editable card where a female viewer sees a
                // non-female person. Otherwise the user is flirted directly, at most once per
                // card: isFlirt is set before the request so repeated taps send nothing more, and
                // the button hides in the callback.
                if (!readOnly && UserInfoHolder.getInstance().getProfile().isFemale() && !people.isFemale()) {
                    SendWinkDialog.create(getContext(), people).show();
                } else {
                    if (!isFlirt) {
                        isFlirt = true;
                        // notify wink sent
                        EventBus.getDefault().post(new WinkSentEvent(people.getId()));
                        CommonUtil.flirtUser(getContext(), people.getId(), () -> winkButton.setVisibility(View.GONE));
                    }
                }
                break;
            case R.id.card_message_button:
                if (!readOnly) {
                    FlurryEvents.logEvent(getContext(), "Chat_page", "from", "meet_card");
                    MessageUtils.showChatPage((BaseActivity) getContext(), people, !UserInfoHolder.getInstance().getProfile().isVip());
                }
                break;
            case R.id.card_super_like_button:
                if (!readOnly) {
                    // The event carries id, nickname and head image, so the receiver can show it
                    // without looking the person up.
                    DoSuperLikeEvent event = new DoSuperLikeEvent(people.getId(), people.getNickname(), people.getHeadImage());
                    if (mFragment != null) {
                        mFragment.onSuperLikeReceive(event);
                    } else {
                        // notify superlike
                        EventBus.getDefault().post(event);
                    }
                    FlurryEvents.logEvent(getContext(), "Meet_action", "type", "superlike");
                }
                break;
        }
    }

    /**
     * Short profile.
     */
    private String getShortProfile(People people) {
        // Builds age, then location when non-empty, then distance only when strictly between 0 and
        // 200, joined by the divider string. Age 35 with empty location and distance 12 gives the
        // age, the divider and the formatted 12.
        String divider = getContext().getString(R.string.divider);
        StringBuilder sb = new StringBuilder();
        sb.append(ProfileHelper.getAge(people));
        String location = ProfileHelper.getLocationDescription(people);
        if (!CommonUtil.empty(location)) {
            sb.append(" ").append(divider).append(" ").append(location);
        }
        if (people.getDistance() > 0 && people.getDistance() < 200) {
            sb.append(" ").append(divider).append(" ").append(CommonUtil.formatDistance(people.getDistance()));
        }
        return sb.toString();
    }
}
