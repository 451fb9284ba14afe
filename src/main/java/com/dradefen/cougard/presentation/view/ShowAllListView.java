package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dradefen.cougard.R;

public class ShowAllListView extends ListView {
    private float maxHeight;

    public ShowAllListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowAllListView(Context context) {
        this(context, null, 0);
    }

    public ShowAllListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //实例化自定义属性数组
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShowAllListView);
        //从数组里面获取我们定义的属性
        maxHeight = typedArray.getDimension(0, 0);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Without a max height the list is measured tall enough to show all items.
        int offsetHeightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        float usedMaxHeight = maxHeight;
        if (usedMaxHeight > 0) {
            if ((mode == View.MeasureSpec.EXACTLY || mode == View.MeasureSpec.UNSPECIFIED || mode == View.MeasureSpec.AT_MOST)) {
                // Keep the parent spec if it already fits the cap. Otherwise clamp the size to
                // maxHeight and keep the mode (UNSPECIFIED becomes AT_MOST), so AT_MOST 600 with
                // a max of 400 becomes AT_MOST 400.
                if (mode != View.MeasureSpec.UNSPECIFIED && height <= usedMaxHeight) {
                    offsetHeightSpec = heightMeasureSpec;
                } else {
                    offsetHeightSpec = View.MeasureSpec.makeMeasureSpec((int) usedMaxHeight,
                            mode == View.MeasureSpec.UNSPECIFIED ? View.MeasureSpec.AT_MOST : mode);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, offsetHeightSpec);

    }
}
