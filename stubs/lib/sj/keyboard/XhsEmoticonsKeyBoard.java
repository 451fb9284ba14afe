package sj.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradefen.cougard.R;

import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.EmoticonsToolBarView;
import sj.keyboard.widget.FuncLayout;

/**
 * Stand-in for XhsEmoticonsKeyboard's XhsEmoticonsKeyBoard (library not served here): an input bar
 * (text field, voice/text switch, emoticon button, send button) over a FuncLayout that holds the
 * emoticon panel (pages from {@link #setAdapter} plus a tool bar). The bar layout must hold the
 * views et_chat (EmoticonsEditText), btn_voice_or_text, btn_voice, btn_face and btn_multimedia
 * (ImageView); subclasses may inflate their own bar in {@link #inflateKeyboardBar}.
 */
public class XhsEmoticonsKeyBoard extends LinearLayout implements View.OnClickListener {
    private static final int FUNC_TYPE_EMOTION = -1;
    private static final int DEFAULT_FUNC_HEIGHT_DP = 240;

    protected LayoutInflater mInflater;
    protected EmoticonsEditText mEtChat;
    protected ImageView mBtnFace;
    protected View mBtnVoice;
    protected ImageView mBtnMultimedia;
    protected FuncLayout mLyKvml;

    private View mBtnVoiceOrText;
    private ViewPager mEmoticonsPager;
    private EmoticonsToolBarView mEmoticonsToolBarView;
    private boolean softKeyboardShown;

    private final ViewTreeObserver.OnGlobalLayoutListener softKeyboardWatcher = () -> {
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int screenHeight = getRootView().getHeight();
        int keyboardHeight = screenHeight - visible.bottom;
        boolean shown = screenHeight > 0 && keyboardHeight > screenHeight / 4;
        if (shown && !softKeyboardShown) {
            softKeyboardShown = true;
            OnSoftPop(keyboardHeight);
        } else if (!shown && softKeyboardShown) {
            softKeyboardShown = false;
            OnSoftClose();
        }
    };

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mInflater = LayoutInflater.from(context);
        inflateKeyboardBar();
        initView();
        initFuncView();
        initEditView();
    }

    /** Inflates the input bar into this view. */
    protected void inflateKeyboardBar() {
        mInflater.inflate(R.layout.view_keyboard_xhs, this);
    }

    private void initView() {
        mEtChat = findViewById(R.id.et_chat);
        mBtnVoiceOrText = findViewById(R.id.btn_voice_or_text);
        mBtnVoice = findViewById(R.id.btn_voice);
        mBtnFace = findViewById(R.id.btn_face);
        mBtnMultimedia = findViewById(R.id.btn_multimedia);
        mBtnFace.setOnClickListener(this);
        mBtnVoiceOrText.setOnClickListener(this);
    }

    private void initFuncView() {
        Context context = getContext();
        LinearLayout emoticonPanel = new LinearLayout(context);
        emoticonPanel.setOrientation(VERTICAL);
        mEmoticonsPager = new ViewPager(context);
        emoticonPanel.addView(mEmoticonsPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mEmoticonsToolBarView = new EmoticonsToolBarView(context);
        emoticonPanel.addView(mEmoticonsToolBarView,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mLyKvml = new FuncLayout(context);
        addView(mLyKvml, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                EmoticonsKeyboardUtils.dip2px(context, DEFAULT_FUNC_HEIGHT_DP)));
        mLyKvml.addFuncView(FUNC_TYPE_EMOTION, emoticonPanel);
    }

    /** Sets up the text field once the views exist. */
    protected void initEditView() {
    }

    /** The emoticon pages shown in the emoticon panel. */
    public void setAdapter(PagerAdapter adapter) {
        mEmoticonsPager.setAdapter(adapter);
    }

    public EmoticonsToolBarView getEmoticonsToolBarView() {
        return mEmoticonsToolBarView;
    }

    public EmoticonsEditText getEtChat() {
        return mEtChat;
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        mLyKvml.addOnKeyBoardListener(listener);
    }

    /** Closes the soft keyboard and any open panel. */
    public void reset() {
        EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
        mLyKvml.hideAllFuncView();
    }

    /**
     * Opens the panel of this key in place of the soft keyboard, or, when it is already open, closes
     * it and brings the soft keyboard back.
     */
    protected void toggleFuncView(int key) {
        if (mLyKvml.toggleFuncView(key)) {
            EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
        } else {
            mEtChat.setVisibility(VISIBLE);
            mEtChat.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mEtChat, 0);
            }
        }
        onFuncChange(key);
    }

    /** Called after {@link #toggleFuncView}, for subclasses to update their buttons. */
    public void onFuncChange(int key) {
    }

    protected void setFuncViewHeight(int height) {
        mLyKvml.updateHeight(height);
    }

    /** The soft keyboard opened: an open panel gives way to it and later opens at its height. */
    public void OnSoftPop(int height) {
        setFuncViewHeight(height);
        mLyKvml.hideAllFuncView();
    }

    /** The soft keyboard closed. */
    public void OnSoftClose() {
    }

    protected void showText() {
        mEtChat.setVisibility(VISIBLE);
        mBtnVoice.setVisibility(GONE);
    }

    protected void showVoice() {
        reset();
        mEtChat.setVisibility(GONE);
        mBtnVoice.setVisibility(VISIBLE);
    }

    /** Called after the voice/text mode may have changed, for subclasses to update their buttons. */
    protected void checkVoice() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_face) {
            toggleFuncView(FUNC_TYPE_EMOTION);
        } else if (id == R.id.btn_voice_or_text) {
            if (mBtnVoice.isShown()) {
                showText();
            } else {
                showVoice();
            }
            checkVoice();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(softKeyboardWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(softKeyboardWatcher);
        super.onDetachedFromWindow();
    }
}
