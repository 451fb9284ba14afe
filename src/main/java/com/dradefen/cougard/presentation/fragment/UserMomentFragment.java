/*
 * Shows one user's moments as a paged RecyclerView list. onCreateView reads the owner id and
 * gender that newInstance put in the arguments, registers with EventBus, builds the list and
 * requests the first page, and the scroll listener asks for the next page once the last row is
 * fully visible. Each response appends to momentList, which the adapter reads directly, and
 * showData compares the list size with lastMomentCount to choose between a full refresh and a
 * range insert. Block, update and remove events edit the same list on the main thread and keep
 * lastMomentCount in step.
 */
package com.dradefen.cougard.presentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.dradefen.cougard.tool.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserMomentFragment extends Fragment implements MomentView.CallBack {
	/**
	 * Starts at 0 and is raised before each request, so the first request asks for page 1; a
	 * failure or an empty page lowers it again, so the same page is asked for next time.
	 */
	private int curPage;
	/**
	 * Number of rows the adapter has already been told about; showData announces only the rows
	 * past this count as inserted.
	 */
	private int lastMomentCount = 0;
	/**
	 * Stops the scroll listener from starting a second request while one is pending; after an
	 * empty page it stays true, so scrolling requests no further pages.
	 */
	private boolean isLoading = false;

	private String ownerUserId;
    private int ownerUserGender;

	private MomentAdapter mAdapter;
	private List<Moment> momentList = new ArrayList<>();
	private RecyclerView momentListView;

	public static UserMomentFragment newInstance(String oUid, int gender) {
		UserMomentFragment momentFragment = new UserMomentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("user_id", oUid);
		bundle.putInt("gender", gender);
		momentFragment.setArguments(bundle);

		return momentFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_user_moment_list, container, false);

		Bundle args = getArguments();
		ownerUserId = args.getString("user_id");
		// A missing gender falls back to 1, which getNoDataView shows as "He".
		ownerUserGender = args.getInt("gender", 1);

		// EventBus throws if the same subscriber registers twice, so the check lets onCreateView
		// run again for a new view.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		initView(contentView);

		loadUserMoment();

		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Unregistering with the view means the handlers, which touch mAdapter, stop running once
		// the view is gone.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBlockEvent(BlockEvent event) {
		// The iterator's remove avoids a ConcurrentModificationException while every moment from
		// the blocked sender is dropped.
		Iterator<Moment> it = momentList.iterator();
		while (it.hasNext()) {
			Moment m = it.next();
			if (event.userId.equals(m.getSenderId()))
				it.remove();
		}

		mAdapter.notifyDataSetChanged();
		// Example: if 20 rows lose 3, the count becomes 17, so the next page of 20 is announced as
		// rows 17 to 36.
		lastMomentCount = momentList.size();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMomentUpdate(MomentUpdateEvent event) {
		// The lookup goes through Moment's equals; a moment that is not in this list is ignored.
		int index = momentList.indexOf(event.moment);
		if (index >= 0) {
			momentList.set(index, event.moment);
			mAdapter.notifyItemChanged(index);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMomentRemove(MomentRemoveEvent event) {
		int index = momentList.indexOf(event.moment);
		if (index >= 0) {
			momentList.remove(event.moment);
			mAdapter.notifyItemRemoved(index);
			// Rows after the removed one are bound again, so each MomentView gets its new position
			// through setIndex and the new last row gets its bottom space.
			mAdapter.notifyItemRangeChanged(index, momentList.size() - index);
			lastMomentCount = momentList.size();
		}
	}

	private void initView(View contentView) {
		momentListView = contentView.findViewById(R.id.user_moment_list);
		momentListView.setFocusable(false);
		momentListView.setOnScrollListener(new MomentScrollListener());
		momentListView.setLayoutManager(new SafeLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

		mAdapter = new MomentAdapter();
		momentListView.setAdapter(mAdapter);
	}

	private void loadUserMoment() {
		curPage += 1;
		isLoading = true;

		RequestParams params = new RequestParams();
		params.put("token", SessionManager.getSessionId());
		params.put("per_page", 20);
		params.put("page", curPage);
		params.put("query_uid", ownerUserId);

		// Only the first page passes the activity to submitRequest; later pages pass null.
		NetworkService.getInstance().submitRequest(curPage == 1 ? getActivity():null, "moment/user", params, new NetworkService.OnJsonHttpResponseCallBack() {

			@Override
			public void onFail(JSONObject error) {
				ToastUtil.showShort(R.string.load_moment_failed);

				curPage -= 1;

				// With nothing loaded, a blank Moment is added, and the adapter shows a row whose
				// moment id is empty as the no-data view.
				if (momentList.size() == 0) {
					Moment placeholderMoment = new Moment();
					momentList.add(placeholderMoment);
				}

				showData();
				isLoading = false;
			}

			@Override
			public void onSuccess(JSONObject data) {
				JSONArray moments = data.optJSONArray("moments");
				if (!CommonUtil.empty(moments)) {
					for (int i = 0; i < moments.length(); i++) {
						JSONObject obj = moments.optJSONObject(i);
						Moment moment = new Moment();
						moment.initData(obj);
						momentList.add(moment);
					}
				}

				if (momentList.size() == 0) {
					Moment placeholderMoment = new Moment();
					momentList.add(placeholderMoment);
				}

				showData();
				lastMomentCount = momentList.size();

				// An empty page undoes the page increment and leaves isLoading set, which ends
				// paging from scrolling.
				if (moments == null || moments.length() == 0) {
					curPage -= 1;
				} else {
					isLoading = false;
				}
			}

			@Override
			public void onCancel() {
				isLoading = false;
			}
		});
	}

	private void showData() {
		// A count of 0 covers the first page and the placeholder row, so the whole list is
		// redrawn. Example: with 20 rows announced and 35 now in the list, rows 20 to 34 are
		// announced as inserted and row 19 is bound again.
		if (lastMomentCount == 0)
			mAdapter.notifyDataSetChanged();
		else if (momentList.size() > lastMomentCount) {
			mAdapter.notifyItemRangeInserted(lastMomentCount, momentList.size() - lastMomentCount);
			// The former last row is bound again, as only the last row shows its bottom space.
			mAdapter.notifyItemChanged(lastMomentCount - 1);
		}
	}

	private View getNoDataView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_no_topic, null);
		TextView tip = view.findViewById(R.id.no_topic_tip);
		tip.setText(CommonUtil.isOwner(ownerUserId) ? getResources().getString(R.string.no_moment_to_share)
				: getResources().getString(R.string.he_has_no_topic, ownerUserGender == 1 ? "He":"She"));
		return view;
	}

	private class MomentViewHolder extends RecyclerView.ViewHolder {
		public View contentView;
		public MomentViewHolder(View contentView) {
			super(contentView);
			this.contentView = contentView;
		}
	}

	private class MomentAdapter extends RecyclerView.Adapter<MomentViewHolder> {
		/**
		 * getItemViewType chooses between these by whether the moment id is empty.
		 */
		private static final int TYPE_NO_DATA = 0x00;
		private static final int TYPE_NORMAL = 0x01;

		@Override
        public MomentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View contentView;

			if (viewType == TYPE_NO_DATA)
				contentView = getNoDataView();
			else
				contentView = new MomentView(getActivity(), 3);

			return new MomentViewHolder(contentView);
        }

		@Override
        public void onBindViewHolder(MomentViewHolder holder, int position) {
			Moment moment = momentList.get(position);

			// Placeholder rows hold the no-data view, which is not a MomentView, so they are not
			// bound.
			if (!CommonUtil.empty(moment.getMomentId())) {
				((MomentView) holder.contentView).setIndex(position);
				((MomentView) holder.contentView).setMoment(moment);
				((MomentView) holder.contentView).setCallBack(UserMomentFragment.this);
				((MomentView) holder.contentView).setBottomVisible(CommonUtil.isOwner(ownerUserId) || position != getItemCount() - 1 ? View.GONE:View.VISIBLE);
            }
		}

		@Override
		public int getItemCount() {
			return momentList.size();
		}

		@Override
		public int getItemViewType(int position) {
			return CommonUtil.empty(momentList.get(position).getMomentId()) ? TYPE_NO_DATA : TYPE_NORMAL;
		}
	}

	@Override
	public void onDelete(final Moment moment) {
		// Deleting takes the user's confirmation first, and the deletion itself is passed to
		// CommonUtil.deleteMoment; Cancel does nothing.
		DialogFactory.showCustomAlertDialog(getActivity(),
				getResources().getString(R.string.delete_moment),
				getResources().getString(R.string.sure_delete_moment),
				R.string.delete, (dialog, which) ->
						CommonUtil.deleteMoment(getActivity(), moment),
				R.string.cancel, (dialog, which) -> {});
	}

	@Override
	public void onComment(Moment moment) {

	}

	private class MomentScrollListener extends RecyclerView.OnScrollListener {
		/**
		 * Set only while dragging or settling, so onScrolled calls that come from layout changes
		 * without a user scroll do not start a load.
		 */
		private boolean isScrolled = false;

		private RecyclerView.LayoutManager layoutManager;
		private int lastItem;
		private int countItem;

		@Override
		public void onScrollStateChanged(RecyclerView view, int scrollState) {
			switch (scrollState) {
				case RecyclerView.SCROLL_STATE_DRAGGING:
				case RecyclerView.SCROLL_STATE_SETTLING:
					isScrolled = true;
					break;
				case RecyclerView.SCROLL_STATE_IDLE:
				default:
					isScrolled = false;
					break;
			}
		}

		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {
			if (view.getLayoutManager() instanceof LinearLayoutManager) {
				layoutManager = view.getLayoutManager();
				countItem = layoutManager.getItemCount();
				lastItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
			}

			// Example: with 20 rows and row 19 fully visible, the next page is requested, provided
			// no load is pending.
			if (!isLoading && isScrolled && countItem != lastItem && lastItem == countItem - 1) {
				loadUserMoment();
			}
		}
	}
}
