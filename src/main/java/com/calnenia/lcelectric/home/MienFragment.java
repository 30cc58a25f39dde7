/*
 * Shows two tabbed article lists, each loaded page by page from the same document/doc_list
 * endpoint: the first tab sends form type 1 and the second sends type 2. onCreateView builds the
 * tabs, lists, adapters and swipe layouts, then requests the first page of each list. Further
 * pages load from onScrollStateChanged when a list comes to rest on its last row, and a swipe
 * empties a list and starts again from page 1. Each tab has its own list field, page counter and
 * busy flag, shared by the scroll listener, the swipe listener and the response callbacks. Tapping
 * a row opens the article detail screen, and the options menu adds an entry that opens the exam
 * list.
 */
package com.calnenia.lcelectric.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.mien.KSListActivity;
import com.calnenia.lcelectric.mien.MienDetailActivity;
import com.calnenia.lcelectric.model.ResponseWenzhang;
import com.calnenia.lcelectric.model.ResponseWenzhang.WenzhangBean;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.VeDate;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class MienFragment extends Fragment implements AbsListView.OnScrollListener {
	/**
	 * Menu item id for the exam entry; onCreateOptionsMenu adds it and onOptionsItemSelected
	 * matches on it, so both rely on this one value.
	 */
	private static final int KS_BT = 459;


	ListView mListView1;// 列表
	ListView mListView2;// 列表
	private TabHost tabhost;
	MyBasListAdapter adapter1;
	MyBasListAdapter adapter2;

	/**
	 * Rows of the first tab (type 1) and the second tab (type 2). Null means nothing is loaded
	 * yet, and the adapters then report zero rows. The first response stores the server's list
	 * object itself, and later pages are appended to it.
	 */
	private List<WenzhangBean> xuexiWenzhangList;
	private List<WenzhangBean> fengcaiWenzhangList;
	private SwipeRefreshLayout mSwipeLayout1;
	private SwipeRefreshLayout mSwipeLayout2;

	/**
	 * True while a request is in flight. It also stays true after a page of fewer than 10 items,
	 * so it doubles as "no more pages". Scroll paging runs only while it is false. An empty body
	 * also leaves it true, and after that only a swipe refresh sends a new request; a failure
	 * clears it, so a scroll tries again.
	 */
	boolean isRefreshing1 = false;
	/**
	 * Next page to request. It advances only when a response with data for this page arrives, so
	 * after two full pages it is 3 and the list holds 20 items. A response for another page, sent
	 * before a swipe refresh reset the counter, is dropped.
	 */
	int page1 = 1;

	/**
	 * Busy flag and next page for the second tab, following the same rules as isRefreshing1 and
	 * page1.
	 */
	boolean isRefreshing2 = false;
	int page2 = 1;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mien_fragment, container,
				false);
		// Without this call the fragment's onCreateOptionsMenu is not invoked, so the exam menu
		// entry would not appear.
		setHasOptionsMenu(true);
		tabhost = (TabHost) view.findViewById(R.id.tab_host_mien);

		// setup() must run before addTab when the TabHost is found by id rather than supplied by a
		// TabActivity.
		tabhost.setup();

		tabhost.addTab(tabhost.newTabSpec("one").setIndicator("他山之石")
				.setContent(R.id.widget_layout_red));
		tabhost.addTab(tabhost.newTabSpec("two").setIndicator("风采展示")
				.setContent(R.id.widget_layout_yellow));
		mListView1 = (ListView) view
				.findViewById(R.id.listview_mine_list1);
		mListView2 = (ListView) view
				.findViewById(R.id.listview_mine_list2);
		// The index passed here picks which list field the adapter reads: 1 means the first tab,
		// and any other value means the second.
		adapter1 = new MyBasListAdapter(getActivity(),1);
		adapter2 = new MyBasListAdapter(getActivity(),2);
		mListView1.setAdapter(adapter1);
		mListView2.setAdapter(adapter2);
		// One listener serves both lists; onScrollStateChanged tells them apart by comparing the
		// view with mListView1.
		mListView1.setOnScrollListener(this);
		mListView2.setOnScrollListener(this);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes the same list the adapter draws from, so it points at
				// the tapped article. The detail URL carries the saved token, while the share URL
				// is the same address without it, so a shared link does not include the token.
				String idd = xuexiWenzhangList.get(position).getId();
				String weburl = getActivity().getString(R.string.base_url) + "document/doc_detail?id=" + idd + "&token="+TokenBean.getSaveToken().getToken();
				String shareurl = getActivity().getString(R.string.base_url) + "document/doc_detail?id=" + idd;
				Intent intent = MienDetailActivity.creatIntent(getActivity(), weburl, xuexiWenzhangList.get(position).getTitle(), xuexiWenzhangList.get(position).getDescription(),
						xuexiWenzhangList.get(position).getCover(),shareurl,null);
				startActivity(intent);
				((MainActivity) getActivity()).pushAnimation();
			}
		});
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String idd = fengcaiWenzhangList.get(position).getId();
				String weburl = getActivity().getString(R.string.base_url) + "document/doc_detail?id=" + idd + "&token="+TokenBean.getSaveToken().getToken();
				String shareurl = getActivity().getString(R.string.base_url) + "document/doc_detail?id=" + idd;
				Intent intent = MienDetailActivity.creatIntent(getActivity(), weburl, fengcaiWenzhangList.get(position).getTitle(), fengcaiWenzhangList.get(position).getDescription(),
						fengcaiWenzhangList.get(position).getCover(),shareurl,null);
				startActivity(intent);
				((MainActivity) getActivity()).pushAnimation();
			}
		});
		mSwipeLayout1 = (SwipeRefreshLayout) view.findViewById(R.id.main_srl1);
		mSwipeLayout2 = (SwipeRefreshLayout) view.findViewById(R.id.main_srl2);
		mSwipeLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Dropping the list makes the first response replace it instead of being appended
				// after the old rows; the adapter is told at once, so no row reads the dropped list.
				xuexiWenzhangList = null;
				adapter1.notifyDataSetChanged();
				page1 = 1;
				getXuexiList(page1);
			}
		});
		mSwipeLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				fengcaiWenzhangList = null;
				adapter2.notifyDataSetChanged();
				page2 = 1;
				getFengcaiList(page2);
			}
		});

		// Both tabs load their first page at once, not only when shown; each call keeps its tab's
		// busy flag set until the response arrives.
		getXuexiList(page1);
		getFengcaiList(page2);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.add(0, KS_BT, 0, "学习考试").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case KS_BT:
				Intent intent = new Intent(getActivity(), KSListActivity.class);
				startActivity(intent);
				((MainActivity) getActivity()).pushAnimation();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("mine",view.getLastVisiblePosition() +":"+ (view.getCount() - 1)+":"+isRefreshing1);
		if (view == mListView1){
			// Loads the next page only when scrolling has stopped with the last row visible and
			// the flag is clear. For example, with 20 rows the last visible position must be 19.
			if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isRefreshing1) {
				getXuexiList(page1);
			}
		}else {
			if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isRefreshing2) {
				getFengcaiList(page2);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}


	/**
	 * Serves either tab's rows. mIndex is fixed at construction and selects the list field read in
	 * getCount and getView, so calling notifyDataSetChanged on the matching adapter is enough
	 * after that field changes.
	 */
	private class MyBasListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private int mIndex = 1;

		private MyBasListAdapter(Context context,int mindex) {
			mInflater = LayoutInflater.from(context);
			this.mIndex = mindex;
		}

		@Override
		public int getCount() {
			if (mIndex == 1){
				if (xuexiWenzhangList == null) {
					return 0;
				} else {
					return xuexiWenzhangList.size();
				}
			}else {
				if (fengcaiWenzhangList == null) {
					return 0;
				} else {
					return fengcaiWenzhangList.size();
				}
			}
		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself, not the article; the click handlers read the list
			// fields directly instead.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			MienListHolder holder;
			// Row views are recycled: a row is inflated and its child views cached in a holder tag
			// only when no old view is passed in.
			if (convertView == null) {
				holder = new MienListHolder();
				convertView = mInflater.inflate(R.layout.mien_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.imageview_mien_icon);
				holder.title = (TextView) convertView
						.findViewById(R.id.textview_mien_title);
				holder.time = (TextView) convertView
						.findViewById(R.id.textview_mien_time);
				holder.isPinglun = (TextView) convertView
						.findViewById(R.id.ispinglun);
				convertView.setTag(holder);

			} else {
				holder = (MienListHolder) convertView.getTag();
			}
			WenzhangBean wenzhang;
			if (mIndex == 1
				){
				wenzhang = xuexiWenzhangList.get(position);

			}else {
				wenzhang = fengcaiWenzhangList.get(position);
			}
			// The placeholder is set first so that a recycled row does not keep showing the
			// previous article's cover while the new image loads.
			holder.icon.setImageResource(R.drawable.placeholder);
			ImageLoader.getInstance().displayImage(wenzhang.getCover(), holder.icon);
			holder.title.setText(wenzhang.getTitle());
			holder.time.setText(VeDate.getDateStr1(wenzhang.getCreate_time()));
				 // The comment marker is shown only when is_alreadycomm() returns 1; any other
				 // value hides it and frees its space.
				 holder.isPinglun.setVisibility(wenzhang.is_alreadycomm() == 1?View.VISIBLE:View.GONE);

			return convertView;

		}

	}


	public void getXuexiList(final int page) {
		// A new Gson and Retrofit instance is built for every page request.
		Gson gson = new GsonBuilder()
				.create();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(getActivity().getString(R.string.base_url))
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
		XuexiAPI api = retrofit.create(XuexiAPI.class);
		// Sent as a multipart form holding the page number, type 1 for this tab, and the saved
		// token.
		RequestBody formBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("page", String.valueOf(page))
				.addFormDataPart("type", "1")
				.addFormDataPart("token", TokenBean.getSaveToken().getToken())
				.build();
		Call<ResponseWenzhang> call = api.register(formBody);
		// Set before enqueueing, so that a scroll stopping again while this request runs does not
		// start a second one.
		isRefreshing1 = true;
		call.enqueue(new Callback<ResponseWenzhang>() {
			@Override
			public void onResponse(Call<ResponseWenzhang> call, Response<ResponseWenzhang> response) {
				// Retrofit on Android delivers this callback on the main thread, so views and the
				// adapter can be touched here. The spinner is stopped before any checks, so it
				// also ends for dropped or empty answers.
				if (mSwipeLayout1.isRefreshing()) {
					mSwipeLayout1.setRefreshing(false);
				}
				ResponseWenzhang wenzhangs = response.body();
				if (wenzhangs == null || page != page1) {
					return;
				}
				if (wenzhangs.getData() != null) {
					page1 += 1;
					// A page shorter than 10 is taken as the last one. With 7 items the flag stays
					// true, so scroll paging stops until a swipe refresh. With exactly 10 items
					// the flag is cleared, and the next scroll asks for the following page.
					if (wenzhangs.getData().size() < 10) {
						isRefreshing1 = true;
					} else {
						isRefreshing1 = false;
					}
					if (xuexiWenzhangList == null) {
						xuexiWenzhangList = wenzhangs.getData();
					} else {
						xuexiWenzhangList.addAll(wenzhangs.getData());
					}
					adapter1.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Call<ResponseWenzhang> call, Throwable t) {
				// Clearing the flag lets the next scroll to the end retry the same page, because
				// page1 was not advanced.
				t.printStackTrace();
				if (mSwipeLayout1.isRefreshing()) {
					mSwipeLayout1.setRefreshing(false);
				}
				isRefreshing1 = false;
				Toast.makeText(mListView1.getContext(), "网络异常！", Toast.LENGTH_SHORT).show();

			}
		});
	}
	public void getFengcaiList(final int page) {
		// Same flow as getXuexiList, but with type 2 and the second tab's list, counter, flag,
		// swipe layout and adapter.
		Gson gson = new GsonBuilder()
				.create();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(getActivity().getString(R.string.base_url))
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
		FengcaiAPI api = retrofit.create(FengcaiAPI.class);
		RequestBody formBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("page", String.valueOf(page))
				.addFormDataPart("type", "2")
				.addFormDataPart("token", TokenBean.getSaveToken().getToken())
				.build();
		Call<ResponseWenzhang> call = api.register(formBody);
		isRefreshing2 = true;
		call.enqueue(new Callback<ResponseWenzhang>() {
			@Override
			public void onResponse(Call<ResponseWenzhang> call, Response<ResponseWenzhang> response) {
				if (mSwipeLayout2.isRefreshing()) {
					mSwipeLayout2.setRefreshing(false);
				}
				ResponseWenzhang wenzhangs = response.body();
				if (wenzhangs == null || page != page2) {
					return;
				}
				if (wenzhangs.getData() != null) {
					page2 += 1;
					if (wenzhangs.getData().size() < 10) {
						isRefreshing2 = true;
					} else {
						isRefreshing2 = false;
					}
					if (fengcaiWenzhangList == null) {
						fengcaiWenzhangList = wenzhangs.getData();
					} else {
						fengcaiWenzhangList.addAll(wenzhangs.getData());
					}
					adapter2.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Call<ResponseWenzhang> call, Throwable t) {
				t.printStackTrace();
				if (mSwipeLayout2.isRefreshing()) {
					mSwipeLayout2.setRefreshing(false);
				}
				isRefreshing2 = false;
				Toast.makeText(mListView2.getContext(), "网络异常！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Caches the four child views of a row, so getView does not look them up on every bind.
	 */
	static class MienListHolder {
		public TextView title;
		public TextView time;
		public ImageView icon;
		public TextView isPinglun;

	}

	/**
	 * Both interfaces post to the same path with the same signature; only the type field in the
	 * body tells the two lists apart.
	 */
	public interface XuexiAPI {
		@POST("document/doc_list")
		Call<ResponseWenzhang> register(@Body RequestBody params);

	}
	public interface FengcaiAPI {
		@POST("document/doc_list")
		Call<ResponseWenzhang> register(@Body RequestBody params);

	}
}
