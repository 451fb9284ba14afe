package sj.keyboard.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XhsEmoticonsKeyboard's FuncLayout (library not served here): the panel area under the
 * input bar. It holds one function view per key, shows at most one at a time, and tells its
 * listeners when a panel pops up or closes.
 */
public class FuncLayout extends FrameLayout {
    private static final int NO_FUNC = Integer.MIN_VALUE;

    private final SparseArray<View> funcViews = new SparseArray<>();
    private final List<OnFuncKeyBoardListener> listeners = new ArrayList<>();
    private int currentFuncKey = NO_FUNC;

    public FuncLayout(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void addFuncView(int key, View view) {
        view.setVisibility(GONE);
        funcViews.put(key, view);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the panel of this key, or hides it when it is already shown; returns whether it is shown now. */
    public boolean toggleFuncView(int key) {
        if (currentFuncKey == key) {
            hideAllFuncView();
            return false;
        }
        if (funcViews.get(key) == null) {
            return false;
        }
        for (int i = 0; i < funcViews.size(); i++) {
            funcViews.valueAt(i).setVisibility(funcViews.keyAt(i) == key ? VISIBLE : GONE);
        }
        currentFuncKey = key;
        setVisibility(VISIBLE);
        int height = getLayoutParams() != null ? getLayoutParams().height : 0;
        for (OnFuncKeyBoardListener listener : new ArrayList<>(listeners)) {
            listener.OnFuncPop(height);
        }
        return true;
    }

    public void hideAllFuncView() {
        if (currentFuncKey == NO_FUNC) {
            return;
        }
        for (int i = 0; i < funcViews.size(); i++) {
            funcViews.valueAt(i).setVisibility(GONE);
        }
        currentFuncKey = NO_FUNC;
        setVisibility(GONE);
        for (OnFuncKeyBoardListener listener : new ArrayList<>(listeners)) {
            listener.OnFuncClose();
        }
    }

    /** The key of the shown panel, or Integer.MIN_VALUE when none is shown. */
    public int getCurrentFuncKey() {
        return currentFuncKey;
    }

    public void updateHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    public void addOnKeyBoardListener(OnFuncKeyBoardListener listener) {
        listeners.add(listener);
    }

    public interface OnFuncKeyBoardListener {
        void OnFuncPop(int height);

        void OnFuncClose();
    }
}
