/*
 * Shows a pull-to-refresh, load-more list of moments fetched page by page from the server, in a
 * RecyclerView backed by momentList. Refresh and load-more gestures both go to loadData, whose
 * network callbacks rewrite momentList, adjust curPage and then call showData, which uses
 * lastMomentCount to decide which rows to announce to MomentAdapter. Two kinds of placeholder row
 * live in the same list: a Moment with an empty id becomes a no-data view, and one whose id is
 * FADE_MOMENT becomes a location-permission prompt. EventBus events, registered in onCreateView
 * and dropped in onDestroy, edit momentList in place, and each removal path resets lastMomentCount
 * to the new size.
 */
package com.dradefen.cougard.presentation.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.bean.Moment;
import com.dradefen.cougard.event.BlockEvent;
import com.dradefen.cougard.event.MomentRemoveEvent;
import com.dradefen.cougard.event.MomentUpdateEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.view.MomentView;
import com.dradefen.cougard.presentation.view.SafeLinearLayoutManager;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MomentListFragment extends Fragment implements View.OnClickListener, MomentView.CallBack {
    /**
     * Values for the type argument; onCreateView reads it into momentFilter, which is sent to the
     * server as the type parameter.
     */
    public static final int TYPE_NEW = 1;// new
    public static final int TYPE_MAN = 3; // man
    public static final int TYPE_WOMAN = 4; // women
    /**
     * FILTER_MOMENT_LIST doubles as momentFilter's default; USER_MOMENT_LIST is the value of the
     * type field that switches requests to moment/user with query_uid.
     */
    public static final int FILTER_MOMENT_LIST = 1;
    public static final int USER_MOMENT_LIST = 2;

    /**
     * Compared against USER_MOMENT_LIST to pick the endpoint, the request parameters, whether each
     * item receives the response's author, and the MomentView constructor.
     */
    private int type = 1;
    /**
     * Page size sent as per_page.
     */
    public static final int DEFAULT_LOAD_NUMBER = 20;
    /**
     * Sentinel moment id marking the location-permission placeholder row; getItemViewType maps it
     * to TYPE_NO_LOCATION.
     */
    private static final String FADE_MOMENT = "#!#";

    /**
     * Size of momentList as last announced to mAdapter. showData uses it to notify only the rows appended
     * since then, and 0 means redraw everything.
     */
    private int lastMomentCount = 0;
    /**
     * Sent as the type parameter on list requests; overwritten from the arguments in onCreateView.
     */
    private Integer momentFilter = FILTER_MOMENT_LIST;
    /**
     * 1-based page sent to the server. It is advanced before each load-more and stepped back when
     * a request fails, is cancelled or returns nothing, so the next load-more asks for the same page again.
     */
    private int curPage = 1;
    private SmartRefreshLayout momentLayout;
    private MomentAdapter mAdapter;
    private RecyclerView momentListView;
    private List<Moment> momentList = new ArrayList<>();
    /**
     * Sent as query_uid on user-list requests; it is "" when the arguments carry no user_id.
     */
    private String queryUserId;



    /**
     * onCreateView reads the arguments set here, so instances should come from this method or
     * getArguments() there would be null.
     */
    public static MomentListFragment newInstance(int type) {
        MomentListFragment fragment = new MomentListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_moment_list, container, false);
        // newInstance supplies type but not user_id, so queryUserId falls back to "" for fragments
        // built through it.
        Bundle bd = getArguments();
        momentFilter = bd.getInt("type",FILTER_MOMENT_LIST);
        queryUserId = bd.getString("user_id","");
        // The check avoids a second registration, which EventBus rejects with an exception, when
        // the view is recreated while this instance is still registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // initView must run first, because initLoadMore uses momentLayout.
        initView(rootView);
        initLoadMore();
        return rootView;
    }

    private void initView(View rootView) {
        momentLayout = (SmartRefreshLayout) rootView.findViewById(R.id.moment_moment_layout);

        momentListView = (RecyclerView) rootView.findViewById(R.id.moment_moment_list);
        ((SimpleItemAnimator)momentListView.getItemAnimator()).setSupportsChangeAnimations(false);
        momentListView.setFocusable(false);
        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        momentListView.setLayoutManager(layoutManager);
        mAdapter = new MomentAdapter();
        momentListView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than in onDestroyView keeps the subscription across view
        // recreation, matching the guarded register in onCreateView.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlockEvent(BlockEvent event){
        // Removes every moment sent by the blocked user; Iterator.remove allows deleting while
        // iterating without a ConcurrentModificationException.
        Iterator<Moment> it = momentList.iterator();
        while(it.hasNext()){
            Moment m = it.next();
            if (event.userId.equals(m.getSenderId())){
                // indexOf runs before it.remove, so pos is the row's current position after
                // earlier removals in this loop; e.g. if rows 2 and 5 match, removals are
                // announced at 2 and then 4.
                int pos = momentList.indexOf(m);
                if (pos >= 0){
                    it.remove();
                    mAdapter.notifyItemRemoved(pos);
                    // Rebinds the rows that shifted up so each MomentView's index stays in step
                    // with its position.
                    mAdapter.notifyItemRangeChanged(pos, (momentList.size() - pos));
                    // Keeps showData's baseline equal to the shrunken list; a stale larger value
                    // would make the next load-more announce inserts from the wrong offset.
                    lastMomentCount = momentList.size();
                }
            }
        }
    }

    /**
     * Moment update comes.
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentUpdate(MomentUpdateEvent event){
        // Replaces the stored moment with the event's instance at the same index; nothing happens
        // when no row matches.
        int index = momentList.indexOf(event.moment);
        if (index >= 0){
            momentList.set(index, event.moment);
            mAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Moment removed.
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentRemove(MomentRemoveEvent event){
        // As in onBlockEvent, the index is taken before removal so the notify calls below use the
        // pre-removal position.
        int index = momentList.indexOf(event.moment);
        if (index >= 0){
            momentList.remove(event.moment);
            mAdapter.notifyItemRemoved(index);
            mAdapter.notifyItemRangeChanged(index, (momentList.size() - index));
            lastMomentCount = momentList.size();
        }
    }

    private void initLoadMore() {
        // Pull-down refresh restarts from page 1.
        momentLayout.setOnRefreshListener(momentRefreshLayout -> {
            loadData(true);
        });

        // Load-more requests the page after curPage.
        momentLayout.setOnLoadMoreListener(momentRefreshLayout -> {
            loadData(false);
        });
        // autoRefresh shows the refresh header and fires the refresh listener above, so the first
        // page loads through loadData(true) about 150 ms after the view is built.
        momentLayout.postDelayed(() -> {
            momentLayout.autoRefresh();
        }, 150);
    }

    /**
     * Loads one page into momentList, page 1 when refresh is true and curPage+1 otherwise; without
     * location permission it shows the location placeholder instead and sends no request.
     */
    private void loadData(boolean refresh) {
        String[] permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!EasyPermissions.hasPermissions(getActivity(), permissions)){
            showLocationError(refresh);
            return;
        }
        // Drops a location placeholder left by an earlier showLocationError before real rows
        // arrive, matching it against a fresh Moment that carries only the FADE_MOMENT id.
        Moment fade = new Moment();
        fade.setMomentId(FADE_MOMENT);
        int fadeIndex = momentList.indexOf(fade);
        if (fadeIndex >= 0) {
            momentList.remove(fadeIndex);
            mAdapter.notifyItemRemoved(fadeIndex);
            lastMomentCount = momentList.size();
        }

        // Kept so a failed refresh can restore the page count that load-more had reached.
        final int prevPage = curPage;
        // Example: after two load-mores curPage is 3; another load-more asks for 4, a refresh for
        // 1.
        curPage = refresh ? 1 : (curPage+1);

        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        Log.i("MomentList", "type = " + momentFilter);

        params.put("per_page", DEFAULT_LOAD_NUMBER);
        params.put("page", curPage);
        if (type == USER_MOMENT_LIST) {
            params.put("query_uid",queryUserId);
        } else {
            params.put("type", momentFilter);
        }
        // Each of the three callbacks ends the running indicator through stopRefreshState and
        // repairs curPage when the page yielded nothing.
        NetworkService.getInstance().submitRequest(type == USER_MOMENT_LIST ? "moment/user" : "moment/list", params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onFail(JSONObject response) {
                ToastUtil.showShort(R.string.load_moment_failed);
                stopRefreshState(false, false);
                // Undoes the increment so the next load-more retries the same page. A failed
                // refresh restores the previous page while rows remain, otherwise it leaves 0, so
                // the next load-more asks for page 1.
                curPage = (refresh && momentList.size() > 0) ? prevPage : curPage - 1;
                // A failed load on an empty list still shows a no-data row rather than a blank
                // screen.
                if (momentList.size() == 0) {
                    addFakeMomentObject();
                }
                showData();
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray items = response.optJSONArray("moments");
                // An absent or empty moments array leaves momentList untouched, even on refresh,
                // so the rows already shown stay visible.
                boolean noMore = CommonUtil.empty(items);
                if (!noMore) {
                    // The list is cleared only once data has arrived, and the zero baseline makes
                    // showData redraw every row.
                    if (refresh) {
                        momentList.clear();
                        lastMomentCount = 0;
                    }
                    // For user lists the response-level author is copied into every item before it
                    // is parsed.
                    JSONObject author = response.optJSONObject("author");

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        if (type == USER_MOMENT_LIST){
                            try {
                                item.put("author",author);
                            } catch (JSONException e) {
                                Log.e("MomentList","parse author failed", e);
                            }
                        }
                        Moment moment = new Moment();
                        moment.initData(item);
                        momentList.add(moment);
                    }
                }
                // E.g. a refresh that returns nothing on an empty list shows one no-data row.
                if (momentList.size() == 0) {
                    addFakeMomentObject();
                }
                // Announces only appended rows: with 20 rows shown and 20 more parsed, this calls
                // notifyItemRangeInserted(20, 20), then the baseline moves to 40 for the next
                // page.
                showData();
                lastMomentCount = momentList.size();
                noMore = (items == null || items.length() == 0);
                // An empty page steps curPage back so the next load-more asks for it again; an
                // empty refresh leaves curPage at 0, and the following load-more requests page 1.
                if (noMore) { // no more data
                    curPage--;
                }
                stopRefreshState(true, noMore);
                // Only pages past the first are logged, with the page number as a string.
                if (curPage > 1){
                    FlurryEvents.logEvent(getActivity(), "Moment_data_view", "page"
                            , "" + curPage);
                }
            }

            @Override
            public void onCancel() {
                // A cancelled refresh keeps curPage at 1; a cancelled load-more steps it back.
                stopRefreshState(true, false);
                if (!refresh) {
                    curPage--;
                }
            }

            // A refresh ends the header and clears any no-more-data state so load-more works
            // again; a load-more ends the footer after 100 ms and marks the list finished when
            // noMore is true.
            private void stopRefreshState(final boolean success, final boolean noMore) {
                if (refresh) {
                    momentLayout.finishRefresh(success);
                    momentLayout.setNoMoreData(false);
                } else {
                    momentLayout.finishLoadMore(100, success, noMore);
                }
            }
        });
    }

    /**
     * Shows the location-permission row in place of data; the contains check keeps a single
     * placeholder when the user pulls repeatedly without granting access.
     */
    private void showLocationError(boolean isRefresh) {
        Moment moment = new Moment();
        moment.setMomentId(FADE_MOMENT);

        if (!momentList.contains(moment)){
            momentList.add(moment);
        }

        // The indicator of the running refresh or load-more is finished here.
        if (isRefresh){
            momentLayout.finishRefresh(false);
        } else {
            momentLayout.finishLoadMore(false);
        }
        showData();
        lastMomentCount = momentList.size();
    }

    /**
     * Redraws everything when the baseline is 0, otherwise announces only rows past
     * lastMomentCount; a list that did not grow is not announced here, since the removal handlers
     * notify the adapter themselves.
     */
    private void showData() {
        if (lastMomentCount == 0) {
            mAdapter.notifyDataSetChanged();
        } else {
            final int newCount = momentList.size();
            if (newCount > lastMomentCount) {
                mAdapter.notifyItemRangeInserted(lastMomentCount, newCount - lastMomentCount);
            }
        }
    }

    /**
     * The new Moment's id is never set, and getItemViewType shows rows with an empty id as the
     * no-data view.
     */
    private void addFakeMomentObject() {
        momentList.add(new Moment());
    }

    private View getNoDataView() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_no_topic, null);
        TextView noDataText = (TextView) emptyView.findViewById(R.id.no_topic_tip);
        noDataText.setText(R.string.no_topic_here);
        return emptyView;
    }

    /**
     * The button opens this app's system details page, where location permission can be granted.
     */
    private View getNoLocationView() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_location_error, null);
        View filter = emptyView.findViewById(R.id.card_filter_button);
        filter.setOnClickListener(v -> {
            CommonUtil.goSystemSetting(getActivity(), Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        });
        return emptyView;
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onComment(Moment moment) {
    }

    /**
     * Only the delete button calls CommonUtil.deleteMoment; cancel just closes the dialog.
     */
    @Override
    public void onDelete(Moment moment) {
        DialogFactory.showCustomAlertDialog(getActivity(), getResources().getString(R.string.delete_moment)
                , getResources().getString(R.string.sure_delete_moment)
                , R.string.delete, (dialog, which) -> {
                    CommonUtil.deleteMoment(getActivity(), moment);
                }
                , R.string.cancel, ((dialog, which) -> {
                }));
    }

    /**
     * Holds the row view unchanged; binding casts it to MomentView when a real moment is shown.
     */
    private class MomentViewHolder extends RecyclerView.ViewHolder {
        public View contentView;

        public MomentViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
        }
    }

    /**
     * Maps momentList rows onto three view kinds; getItemViewType decides which one
     * onCreateViewHolder builds.
     */
    private class MomentAdapter extends RecyclerView.Adapter<MomentViewHolder> {
        private static final int TYPE_NO_DATA = 0;
        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_NO_LOCATION = 2;

        public MomentAdapter() {
        }

        @Override
        public MomentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            if (viewType == TYPE_NO_DATA) {
                itemView = getNoDataView();
            } else if (viewType == TYPE_NO_LOCATION) {
                itemView = getNoLocationView();
            } else {
                // User lists get the two-argument MomentView constructor, other lists the default
                // one.
                if (type == USER_MOMENT_LIST){
                    itemView = new MomentView(getActivity(), 3);
                } else {
                    itemView = new MomentView(getActivity());
                }
            }
            return new MomentViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MomentViewHolder holder, final int position) {
            Moment moment = momentList.get(position);
            // Rows with an empty id are the no-data placeholder and keep the view built for them;
            // setIndex gets the adapter position, which is why removals also call
            // notifyItemRangeChanged for the rows below.
            if (!CommonUtil.empty(moment.getMomentId())) {
                ((MomentView) holder.contentView).setIndex(position);
                ((MomentView) holder.contentView).setMoment(moment);
                ((MomentView) holder.contentView).setCallBack(MomentListFragment.this);
            }
        }


        @Override
        public int getItemCount() {
            return momentList.size();
        }

        @Override
        public int getItemViewType(int position) {
            Moment item = momentList.get(position);
            // The empty checks come first, so a missing item or id always yields the no-data view
            // before the FADE_MOMENT comparison.
            if (CommonUtil.empty(item) || CommonUtil.empty(item.getMomentId())) {
                return TYPE_NO_DATA;
            }

            if (FADE_MOMENT.equals(item.getMomentId())){
                return TYPE_NO_LOCATION;
            }

            return TYPE_NORMAL;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK){
            // Only a successful result for request code 6004 reloads the list.
            if (requestCode == 6004){
                refreshList();
            }
        }
    }

    private void refreshList(){
        // Returns early for calls that arrive before onCreateView has built the adapter and
        // layout.
        if (mAdapter == null || momentLayout == null){
            return;
        }
        momentList.clear();
        mAdapter.notifyDataSetChanged();
        // The zero baseline makes the next showData redraw all rows; autoRefresh then fires
        // loadData(true).
        lastMomentCount = 0;
        momentLayout.autoRefresh();
    }
}
