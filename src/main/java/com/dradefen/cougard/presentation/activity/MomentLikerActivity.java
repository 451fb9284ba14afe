/*
 * Shows, in a grid of avatars and nicknames, the users who liked one moment. onCreate reads the
 * moment id from the intent, sets up the toolbar and grid, then sends one like_list request. Its
 * success callback turns each JSON item into a People and appends it to the list the adapter
 * reads. Tapping an avatar opens that user's profile for VIP members and starts the VIP purchase
 * flow for everyone else.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ProfileHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentLikerActivity extends ToolbarActivity {

  private GridView likerGridView;

  private MomentLikerAdapter mAdapter;
  /**
   * The network callback appends to this list and the adapter reads it; new rows show only after
   * notifyDataSetChanged.
   */
  private List<People> likerList = new ArrayList<>();

  private String momentId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_moment_liker);

    // Read before loadLikers, which sends it as moment_id; this code does not check whether the
    // extra is present.
    momentId = getIntent().getStringExtra("moment_id");
    initView();
    loadLikers();
  }

  private void initView() {
    toolbarId = R.id.main_toolbar;
    toolbarTitleId = R.id.toolbar_title;
    initToolbar(R.string.likes);

    likerGridView = findViewById(R.id.moment_liker_grid_view);
    mAdapter = new MomentLikerAdapter();
    likerGridView.setAdapter(mAdapter);
  }

  private void loadLikers() {
    RequestParams requestParams = new RequestParams();
    requestParams.put("token", SessionManager.getSessionId());
    // One request for page 1 with up to 50 items; this activity never asks for a later page.
    requestParams.put("per_page", 50);
    requestParams.put("moment_id", momentId);
    requestParams.put("page", 1);
    NetworkService.getInstance().submitRequest("moment/like_list", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
      @Override
      public void onFail(JSONObject jsonObject) {

      }

      @Override
      public void onSuccess(JSONObject jsonObject) {
        // A missing or empty items array adds nothing, but the adapter is still notified.
        JSONArray items = jsonObject.optJSONArray("items");
        if (!CommonUtil.empty(items)) {
          for (int i = 0; i < items.length(); i++) {
            JSONObject itemObj = items.optJSONObject(i);
            People people = new People();
            ProfileHelper.initProfile(people, itemObj);
            // Age is set on its own, after initProfile has filled in the other profile fields from
            // the same item.
            people.setAge(itemObj.optInt("age"));
            likerList.add(people);
          }
        }
        mAdapter.notifyDataSetChanged();
      }

      @Override
      public void onCancel() {

      }
    });
  }

  private class MomentLikerAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return likerList.size();
    }

    @Override
    public Object getItem(int i) {
      return likerList.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
      MomentLikerViewHolder holder;
      // Rows are recycled. A view is inflated only when none is handed in, and its holder is kept
      // in the tag so later binds skip the id lookups.
      if (convertView == null) {
        holder = new MomentLikerViewHolder();
        convertView = LayoutInflater.from(MomentLikerActivity.this).inflate(R.layout.layout_people_item, null);
        holder.avatarView = convertView.findViewById(R.id.people_item_avatar);
        holder.nickView = convertView.findViewById(R.id.people_item_nick);
        convertView.setTag(holder);
      } else {
        holder = (MomentLikerViewHolder) convertView.getTag();
      }
      People liker = likerList.get(i);
      // Glide loads the avatar as a circle and shows empty_avatar until the image arrives.
      Glide.with(MomentLikerActivity.this).load(PhotoUtils.getMediaUrl(liker.getHeadImage(), 1, liker.getId())).circleCrop().placeholder(R.drawable.empty_avatar).into(holder.avatarView);
      holder.nickView.setText(liker.getNickname());
      // Only VIP members may open a liker's profile
      holder.avatarView.setOnClickListener(view -> {
        if (UserInfoHolder.getInstance().getProfile().isVip()) {
          FlurryEvents.logEvent(MomentLikerActivity.this, "User_detail_show", "from", "moment_liker");
          CommonUtil.openUserDetails(MomentLikerActivity.this, null, liker);
        } else {
          CommonUtil.purchaseVip(MomentLikerActivity.this, 0);
        }
      });
      return convertView;
    }
  }

  private class MomentLikerViewHolder {
    ImageView avatarView;
    TextView nickView;
  }
}
