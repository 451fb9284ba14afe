/*
 * Shows one image with an optional delete icon on top, by inflating layout_removable_image into
 * this RelativeLayout and looking up its two ImageViews. Attributes set the first image and its
 * scale type. Callers then replace the image by resource or by URI through Glide, and attach a
 * delete listener that also decides whether the icon shows. They can also tag the view with an
 * index and a photo id, which the view itself never reads.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.tool.CommonUtil;

public class RemovableImageView extends RelativeLayout {

    private ImageView contentImageView;
    private ImageView deleteIcon;
    private int contentImageRes;
    private int contentImageScaleType;
    private int index = 0;
    private String photoId;
    private String uri;


    public RemovableImageView(Context context){
        this(context,null);
    }
    public RemovableImageView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public RemovableImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs){

        // Without attrs, as in code-only construction, both fields stay 0, so the image resource
        // is 0 and getScaleType(0) picks FIT_XY; with attrs the defaults are empty_image and 1,
        // which is CENTER_CROP.
        if(attrs!=null){
            // 获得我们所定义的自定义样式属性
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RemovableImageView, 0, 0);
            contentImageRes = typedArray.getResourceId(0, R.drawable.empty_image);
            contentImageScaleType = typedArray.getInteger(1, 1);
            typedArray.recycle();
        }

        // Passing true attaches the layout's children under this view, which is why findViewById
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_removable_image, this, true);
        contentImageView = findViewById(R.id.removable_image_img);
        contentImageView.setImageResource(contentImageRes);
        contentImageView.setScaleType(getScaleType(contentImageScaleType));

        deleteIcon = findViewById(R.id.removable_image_delete_icon);
    }


    public void setIndex(int index){
        this.index = index;
    }

    public int getIndex(){
        return index;
    }



    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setImageResource(int resid){
        contentImageView.setImageResource(resid);
    }

    /**
     * An empty URI returns before the field or the image changes, so the current image stays;
     * otherwise Glide crops the loaded picture and shows empty_image while it loads.
     */
    public void setImageUri(String uri){
        if(CommonUtil.empty(uri)){
            return;
        }
        this.uri = uri;
        Glide.with(getContext()).load(uri).centerCrop()
                .placeholder(R.drawable.empty_image)
                .into(contentImageView);
    }


    public void disableDeleteIcon(){
        deleteIcon.setVisibility(GONE);
    }

    /**
     * Passing null both clears the listener and hides the icon, so visibility always follows
     * whether a listener is set.
     */
    public void setDeleteIconClickListener(View.OnClickListener listener){
        deleteIcon.setVisibility(listener==null?GONE:VISIBLE);
        deleteIcon.setOnClickListener(listener);
    }

    public ImageView getContentImageView(){
        return contentImageView;
    }

    /**
     * Both size setters change the existing layout params in place, so they only work once params
     * exist, typically after the view has been added to a parent.
     */
    public void setWidth(int width){
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        requestLayout();
    }

    public void setHeight(int height){
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        requestLayout();
    }

    /**
     * Maps the attribute's integer to a scale type: 1 gives CENTER_CROP, 2 gives CENTER and any
     * other value FIT_XY.
     */
    private ImageView.ScaleType getScaleType(int scaleType){
        switch (scaleType){
            case 1:
                return ImageView.ScaleType.CENTER_CROP;
            case 2:
                return ImageView.ScaleType.CENTER;
            default:
                return ImageView.ScaleType.FIT_XY;
        }
    }

}
