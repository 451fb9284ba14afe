/*
 * Shows a grid of chat attachment shortcuts: album, camera, video and location. The constructor
 * inflates the layout, and init fills funcList with items that pair a title and an icon with a
 * Runnable. FuncAdapter renders them and runs that Runnable on tap. The album tile is delegated to
 * the FuncListener. The other tiles start activities for result through the hosting BaseActivity.
 * Results come back in that activity: camera and video use request code 4003, and location uses
 * 5002.
 */
package com.dradefen.cougard.presentation.view.message;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.activity.CameraCaptureActivity;
import com.dradefen.cougard.presentation.activity.ChatActivity;
import com.dradefen.cougard.presentation.activity.PickLocationActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatFuncView extends RelativeLayout {
    private FuncListener listener;
    public static final int FUNC_HEIGHT = 100;

    /**
     * Insertion order in init is the order shown in the grid.
     */
    private List<FuncItem> funcList = new ArrayList<>();

    public ChatFuncView(Context context) {
        this(context, null);
    }

    public ChatFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_chat_func_view, this);
        init();
    }

    private void init() {
        funcList.add(new FuncItem(getResources().getString(R.string.album), R.drawable.btn_album, () -> {
            // listener is read only at tap time, so setFuncListener may be called after
            // construction but must be called before the album tile is tapped.
            listener.onAlbum();
        }));
        funcList.add(new FuncItem(getResources().getString(R.string.camera), R.drawable.btn_camera, this::takePhoto));
        funcList.add(new FuncItem(getResources().getString(R.string.video), R.drawable.btn_video, this::makeVideo));
        funcList.add(new FuncItem(getResources().getString(R.string.location), R.drawable.btn_location, this::openMap));

        GridView gridView = findViewById(R.id.chat_func_grid);
        gridView.setAdapter(new FuncAdapter());
    }

    public void setFuncListener(FuncListener listener) {
        this.listener = listener;
    }

    /**
     * Camera capture runs in mode 1, writing to the named jpg, and shares request code 4003 with
     * video.
     */
    private void takePhoto() {

        Intent intent = new Intent(getContext(), CameraCaptureActivity.class);
        intent.putExtra("file", "im_photo.jpg");
        intent.putExtra("mode", 1);
        ((BaseActivity)getContext()).startNextActivityForResult(intent, 4003, 1);
    }

    private void makeVideo() {
        // Video is available only to VIP users or when the chat partner is a friend; otherwise the
        // purchase flow opens instead. The context must be a ChatActivity for this check.
        if(!UserInfoHolder.getMyProfile().isVip() && !((ChatActivity)getContext()).isFriend()) {
            CommonUtil.purchaseVip(getContext(), 0);
            return;
        }

        Intent intent = new Intent(getContext(), CameraCaptureActivity.class);
        intent.putExtra("file", "m_video.mp4");
        intent.putExtra("mode", 2);
        ((BaseActivity)getContext()).startNextActivityForResult(intent, 4003, 1);
    }

    private void openMap() {
        Intent mapIntent = new Intent(getContext(), PickLocationActivity.class);
        ((BaseActivity)getContext()).startNextActivityForResult(mapIntent, 5002, 2);
    }

    private class FuncItem {
        String title;
        int iconRes;
        Runnable runnable;

        public FuncItem(String title, int iconRes, Runnable runnable) {
            this.title = title;
            this.iconRes = iconRes;
            this.runnable = runnable;
        }
    }

    private class FuncAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return funcList.size();
        }

        @Override
        public Object getItem(int position) {
            return funcList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh item view is inflated on every call rather than reusing convertView; the
            // list has four entries.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_func_item, null);
            FuncItem funcItem = (FuncItem) getItem(position);
            ((ImageView)view.findViewById(R.id.chat_func_item_icon)).setImageResource(funcItem.iconRes);
            ((TextView)(view.findViewById(R.id.chat_func_item_text))).setText(funcItem.title);
            view.setOnClickListener(v -> {
                funcItem.runnable.run();
            });
            return view;
        }
    }

    /**
     * Only the album action is delegated to the host; the other actions are handled inside this
     * view.
     */
    public interface FuncListener {
        void onAlbum();
    }
}
