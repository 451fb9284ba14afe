/*
 * Builds two NumberPickers whose values are indexes into the label lists from ProfileHelper. It
 * shows them side by side in an AlertDialog. The height index is counted in inches above 4'0", and
 * the weight index in pounds above 60. show turns the given cm height into feet and inches and
 * then into an index. OK turns the chosen indexes back into cm and pounds for the handler.
 */
package com.dradefen.cougard.presentation.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;

import java.util.List;

/**
 * Dialog with a height wheel (4'0" to 6'11", handed back in cm) and a weight wheel (60 to 439 lb).
 */
public class HeightWeightSelector {

    /**
     * The index math matches the wheel only if the first height label is 4'0" and each step is one
     * inch. Likewise, the first weight label must be 60 lb with one-pound steps.
     */
    private static final int MIN_FOOT = 4;
    private static final int MIN_WEIGHT = 60;

    private final Context context;
    private final ResultHandler handler;

    public HeightWeightSelector(Context context, ResultHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Opens the dialog at the given height (cm) and weight (lb).
     */
    public void show(int height, int weight) {
        List<String> heightList = ProfileHelper.getHeightList();
        List<String> weightList = ProfileHelper.getWeightList();

        int foot = CommonUtil.cm2foot(height);
        int inch = CommonUtil.cm2inch(height);
        // If the inch part comes out as 12, it is carried into the foot. For example, foot 5 and
        // inch 12 become 6'0", which is index 24.
        if (inch == 12) {
            foot++;
            inch = 0;
        }
        // For example, foot 5 and inch 7 give index (5-4)*12+7 = 19, and a weight of 150 gives
        // index 90.
        NumberPicker heightPicker = createPicker(heightList.toArray(new String[0]),
                (foot - MIN_FOOT) * 12 + inch);
        NumberPicker weightPicker = createPicker(weightList.toArray(new String[0]), weight - MIN_WEIGHT);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        layout.addView(heightPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(weightPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (handler != null) {
                        int index = heightPicker.getValue();
                        // Index 19 splits into foot 4 + 19/12 = 5 and inch 19 % 12 = 7 before
                        // being converted back to cm.
                        handler.handle(CommonUtil.footInch2cm(MIN_FOOT + index / 12, index % 12),
                                MIN_WEIGHT + weightPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private NumberPicker createPicker(String[] values, int index) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // An index outside the list is clamped, so a height or weight out of range opens on the
        // first or last entry instead of throwing.
        picker.setValue(Math.max(0, Math.min(values.length - 1, index)));
        // Wrapping is off so the wheel does not jump from the highest entry to the lowest.
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    public interface ResultHandler {
        void handle(int height, int weight);
    }
}
