/*
 * Renders location messages as a card with an embedded map. Both paths inflate the same layout at
 * screen width minus 120dp. The normal path fills the title and address, opens
 * LocationViewActivity on tap, and drives a MapView by hand, centering it on the coordinates with
 * a marker. The locked path hides the main part and shows a mask that opens the VIP purchase.
 * Before swapping in the new card, releaseMap pauses and destroys any map left in contentView.
 */
package com.dradefen.cougard.presentation.view.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.presentation.activity.LocationViewActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class LocationMessageView extends BaseMessageView {
    public LocationMessageView(Context context) {
        super(context);
    }

    public LocationMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void renderContentView(ChatMessage message, boolean own) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_location_message, null);
        // Example: a 1080px screen at density 3 gives 1080 minus 360, a 720px card.
        int width = UiViewHelper.getScreenWidth(getContext()) - CommonUtil.dip2px(120);
        view.setLayoutParams(new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        parseLocationMessage(view, message, width);
        contentView.setBackground(null);
        // Must run before removeAllViews, while the old card is still a child, or findViewById can
        // no longer reach its map; the new card is added afterwards, so its own map is not
        // released.
        releaseMap();
        contentView.removeAllViews();
        contentView.addView(view);
    }

    @Override
    protected void renderLockedContent(ChatMessage message) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_location_message, null);
        int width = UiViewHelper.getScreenWidth(getContext()) - CommonUtil.dip2px(120);
        view.setLayoutParams(new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hides the map and text part, leaving only the mask visible.
        view.findViewById(R.id.loc_msg_main).setVisibility(View.GONE);

        View maskView = view.findViewById(R.id.loc_msg_mask);
        maskView.setVisibility(View.VISIBLE);
        maskView.setOnClickListener(v->{
            CommonUtil.purchaseVip((BaseActivity)getContext(), 0);
        });
        contentView.setBackground(null);
        releaseMap();
        contentView.removeAllViews();
        contentView.addView(view);
        setContentPadding();
    }

    @Override
    protected void setContentPadding() {
        contentView.setPadding(0, 0, 0, 0);
    }

    /**
     * Forwards pause and destroy to the previous MapView, because map views only receive lifecycle
     * calls that are passed to them explicitly.
     */
    private void releaseMap() {
        MapView oldMap = contentView.findViewById(R.id.loc_msg_map);
        if (oldMap != null) {
            oldMap.onPause();
            oldMap.onDestroy();
        }
    }

    private void parseLocationMessage(View view, ChatMessage message, int width) {
        view.findViewById(R.id.loc_msg_main).setVisibility(View.VISIBLE);
        view.findViewById(R.id.loc_msg_mask).setVisibility(View.GONE);
        TextView titleTv = view.findViewById(R.id.loc_msg_title);
        // When the message text is empty, the title falls back to the formatted coordinates; note
        // that longitude is passed first.
        titleTv.setText(CommonUtil.empty(message.getMessage())
                ? CommonUtil.formatLatLng(message.getLongitude(), message.getLatitude())
                : message.getMessage());

        TextView addWsTv = view.findViewById(R.id.loc_msg_address);
        addWsTv.setText(message.getAddress());

        View clickView = view.findViewById(R.id.loc_msg_click);
        clickView.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), LocationViewActivity.class);
            // The "lx" extra carries the latitude and "ly" carries the longitude.
            intent.putExtra("lx", message.getLatitude());
            intent.putExtra("ly", message.getLongitude());
            ((BaseActivity)getContext()).startNextActivity(intent, 2);
        });

        MapView mapView = view.findViewById(R.id.loc_msg_map);
        // MapView needs its lifecycle calls forwarded; onCreate gets no saved state, and onResume
        // lets it render right away.
        mapView.onCreate(null);
        mapView.onResume();
        try {
            // A failed initialization is only printed, and the map is still requested below.
            MapsInitializer.initialize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // center the map on the location and add a marker once it is ready
        mapView.getMapAsync((googleMap) -> {
            LatLng latLng = new LatLng(message.getLatitude(), message.getLongitude());
            // Zoom level 16 is centered on the message's latitude and longitude.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .zIndex(0)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place));

            googleMap.addMarker(options);
        });

        mapView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Example: on a 720px card at density 3, the outline is 720 by 450px with 30px
                // corners, and setClipToOutline cuts the map to it.
                Rect rect = new Rect(0, 0, width, CommonUtil.dip2px(150));
                outline.setRoundRect(rect, CommonUtil.dip2px(10));
            }
        });
        mapView.setClipToOutline(true);
        setContentPadding();
    }
}
