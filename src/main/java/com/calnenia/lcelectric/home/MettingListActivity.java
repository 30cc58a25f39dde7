/*
 * Shows two tabbed, paged lists of activities fetched from the server, and opens a detail screen
 * when a row is tapped. onCreate builds the tabs, adapters and listeners, then requests page 1 of
 * each list. Later pages load when a list comes to rest on its last row, and pull-to-refresh
 * starts again from page 1. Each response is appended to a shared list field that the matching
 * adapter reads directly, so every change is followed by notifyDataSetChanged. The two lists use
 * parallel fields and methods: suffix 1 with benzhibuList, suffix 2 with qitaList.
 */
package com.calnenia.lcelectric.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ActivityBean;
import com.calnenia.lcelectric.model.ResponseActivity;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.tools.VeDate;

import java.util.Date;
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

public class MettingListActivity extends NavigationActivity implements AbsListView.OnScrollListener{
	
	private TabHost tabhost;
	/**
	 * adapter1 reads benzhibuList and adapter2 reads qitaList, chosen by the index passed to the
	 * constructor.
	 */
	MyBasListAdapter adapter1;
	MyBasListAdapter adapter2;
	ListView mListView1;
	ListView mListView2;
	private SwipeRefreshLayout mSwipeLayout1, mSwipeLayout2;
	/**
	 * Holds every page loaded so far. Null means nothing is loaded yet or a refresh cleared it;
	 * the adapter then reports 0 rows.
	 */
	private List<ActivityBean> benzhibuList;
	private List<ActivityBean> qitaList;
	
	// true while a request is running or after the last page was loaded
	boolean isRefreshing1 = false;
	/**
	 * Next page to request. It is raised only when a response is accepted, so it also identifies
	 * the request whose answer is still awaited.
	 */
	int page1 = 1;
	boolean isRefreshing2 = false;
	int page2 = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("近期安排");
		setContentView(R.layout.activity_metting_list);
		
		tabhost = (TabHost) findViewById(R.id.tab_host_mien);
		// setup() must run before addTab when the TabHost comes from findViewById rather than from
		// a TabActivity.
		tabhost.setup();
		tabhost.addTab(tabhost.newTabSpec("one")
				.setIndicator("本支部近期安排")
				.setContent(R.id.widget_layout_red));
		tabhost.addTab(tabhost.newTabSpec("two")
				.setIndicator("党委及其它支部安排")
				.setContent(R.id.widget_layout_yellow));
		
		mListView1 = (ListView) findViewById(R.id.listview_metting_list1);
		mListView2 = (ListView) findViewById(R.id.listview_metting_list2);
		
		adapter1 = new MyBasListAdapter(this, 1);
		adapter2 = new MyBasListAdapter(this, 2);
		
		mListView1.setAdapter(adapter1);
		mListView2.setAdapter(adapter2);
		
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter rows map one-to-one onto list entries, so the clicked position indexes
				// the list directly.
				Intent intent = MeetingDetailActivity.creatIntent(MettingListActivity.this, benzhibuList.get(position));
				startActivity(intent);
				pushAnimation();
			}
		});
		mListView1.setOnScrollListener(this);
		
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = MeetingDetailActivity.creatIntent(MettingListActivity.this, qitaList.get(position));
				startActivity(intent);
				pushAnimation();
			}
		});
		mListView2.setOnScrollListener(this);
		
		// Both first pages are requested at once, and each sets only its own busy flag.
		getBenMettingList(page1);
		getQitaMettingList(page2);
		
		// These are assigned after the requests are enqueued. Retrofit delivers callbacks on the
		// main thread, and that cannot happen before onCreate returns, so the fields are set by
		// the time a callback reads them.
		mSwipeLayout1 = (SwipeRefreshLayout) findViewById(R.id.main_srl1);
		mSwipeLayout2 = (SwipeRefreshLayout) findViewById(R.id.main_srl2);
		mSwipeLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing the list makes the next response replace it instead of appending to it;
				// the list view is told at once, so it shows no rows until then. The page is reset
				// so loading starts again from page 1.
				benzhibuList = null;
				adapter1.notifyDataSetChanged();
				page1 = 1;
				getBenMettingList(page1);
			}
		});
		mSwipeLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				qitaList = null;
				adapter2.notifyDataSetChanged();
				page2 = 1;
				getQitaMettingList(page2);
			}
		});
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    
	}

	// loads the next page when a list comes to rest on its last item
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    // Only the two lists register this listener, so any view other than mListView1 is the
	    // second list.
	    if (view == mListView1) {
	        // With 20 rows, the last visible position 19 equals 20 - 1 and triggers a load. An
	        // empty list gives -1 on both sides and triggers one as well.
	        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
	            if (isRefreshing1 == false) {
	            	getBenMettingList(page1);
	            }
	        }
	    } else {
	    	if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
	            if (isRefreshing2 == false) {
	            	getQitaMettingList(page2);
	            }
	        }
	    }
	}

	public interface MettingListAPI {
		@POST("activity/activity_list")
		Call<ResponseActivity> register(@Body RequestBody body);
	}
	
	/**
	 * A new Retrofit client is built on each call. The callback captures the page argument so it
	 * can tell whether page1 has moved on, for example after a refresh.
	 */
	public void getBenMettingList(int page) {
		Gson gson = new GsonBuilder().create();
		Retrofit networkClient = new Retrofit.Builder()
				.baseUrl(getString(R.string.base_url))
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
		MettingListAPI mettingListAPI = networkClient.create(MettingListAPI.class);
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("page", String.valueOf(page))
				.addFormDataPart("token", TokenBean.getSaveToken().getToken())
				.addFormDataPart("is_mydang", "1")
				.build();
		Call<ResponseActivity> call = mettingListAPI.register(requestBody);
		// Set before enqueueing so that a scroll while the call runs does not request the same
		// page again.
		isRefreshing1 = true;
		call.enqueue(new Callback<ResponseActivity>() {
			@Override
			public void onResponse(Call<ResponseActivity> call, Response<ResponseActivity> response) {
				ResponseActivity responseBody = response.body();
				// The spinner stops whether or not the data is used.
				if (mSwipeLayout1.isRefreshing()) {
					mSwipeLayout1.setRefreshing(false);
				}
				// A missing body or data list, or the answer for a page asked before a refresh, leaves
				// the page number and the list unchanged.
				if (responseBody != null && responseBody.getData() != null && page == page1) {
					// Example: an accepted page 1 moves page1 to 2, so the next scroll load asks
					// for page 2.
					page1++;
					// a page shorter than 10 items is the last one
					if (responseBody.getData().size() < 10) {
						isRefreshing1 = true;
					} else {
						isRefreshing1 = false;
					}
					// The first page after onCreate or a refresh becomes the list itself; later
					// pages are appended to it.
					if (benzhibuList == null) {
						benzhibuList = responseBody.getData();
					} else {
						benzhibuList.addAll(responseBody.getData());
					}
					adapter1.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(Call<ResponseActivity> call, Throwable t) {
				t.printStackTrace();
				// On failure the list and page1 stay as they were.
				if (mSwipeLayout1.isRefreshing()) {
					mSwipeLayout1.setRefreshing(false);
				}
			}
		});
	}
	
	/**
	 * Same flow as getBenMettingList, but it sends is_otherdang and uses page2, isRefreshing2,
	 * qitaList, adapter2 and mSwipeLayout2.
	 */
	public void getQitaMettingList(int page) {
		Gson gson = new GsonBuilder().create();
		Retrofit networkClient = new Retrofit.Builder()
				.baseUrl(getString(R.string.base_url))
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
		MettingListAPI mettingListAPI = networkClient.create(MettingListAPI.class);
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("page", String.valueOf(page))
				.addFormDataPart("token", TokenBean.getSaveToken().getToken())
				.addFormDataPart("is_otherdang", "1")
				.build();
		Call<ResponseActivity> call = mettingListAPI.register(requestBody);
		isRefreshing2 = true;
		call.enqueue(new Callback<ResponseActivity>() {
			@Override
			public void onResponse(Call<ResponseActivity> call, Response<ResponseActivity> response) {
				ResponseActivity responseBody = response.body();
				if (mSwipeLayout2.isRefreshing()) {
					mSwipeLayout2.setRefreshing(false);
				}
				// A null body, null data, or a page that no longer matches page2 leaves the list
				// and page unchanged.
				if (responseBody != null && responseBody.getData() != null && page == page2) {
					page2++;
					// a page shorter than 10 items is the last one
					if (responseBody.getData().size() < 10) {
						isRefreshing2 = true;
					} else {
						isRefreshing2 = false;
					}
					if (qitaList != null) {
						qitaList.addAll(responseBody.getData());
					} else {
						qitaList = responseBody.getData();
					}
					adapter2.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(Call<ResponseActivity> call, Throwable t) {
				t.printStackTrace();
				if (mSwipeLayout2.isRefreshing()) {
					mSwipeLayout2.setRefreshing(false);
				}
			}
		});
	}
	
	/**
	 * Reads the activity's list fields on every call instead of keeping a copy, so it sees a list
	 * replaced after a refresh once notified.
	 */
	private class MyBasListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater = null;
		private int mIndex = 1;
		
		private MyBasListAdapter(Context context, int fIndex){
			mInflater = LayoutInflater.from(context);
			mIndex = fIndex;
		}
		
		@Override
		public int getCount() {
			if (mIndex == 1) {
				if (benzhibuList != null) {
					return benzhibuList.size();
				} else {
					return 0;
				}
			} else {
				if (qitaList != null) {
					return qitaList.size();
				} else {
					return 0;
				}
			}
		}

		@Override
		public Object getItem(int arg0) {
			// Only called for positions below getCount, so a null list, which counts 0, is never
			// read here.
			return mIndex==1 ? benzhibuList.get(arg0) : qitaList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the id; items carry no id of their own here.
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ActivityHolder holder;
			// A recycled row keeps its ActivityHolder in the view tag, so findViewById runs only
			// when a row is first inflated.
			if (view == null) {
				holder = new ActivityHolder();
				view = mInflater.inflate(R.layout.item_home_activity, null);
				holder.week = (TextView) view.findViewById(R.id.textview_home_activity_week);
				holder.time = (TextView) view.findViewById(R.id.textview_home_activity_time);
				holder.content = (TextView) view.findViewById(R.id.textview_home_activity_content);
				holder.biaoji = (ImageView) view.findViewById(R.id.imageview_memetting_biaoji);
				view.setTag(holder);
			} else {
				holder = (ActivityHolder) view.getTag();
			}
			ActivityBean tmp;
			if (mIndex == 1) {
				tmp = benzhibuList.get(position);
			} else {
				tmp = qitaList.get(position);
			}
			// begin_time is parsed as a count of seconds, matching the current time divided by
			// 1000 below.
			String beginTime = tmp.getBegin_time();
			if (beginTime != null) {
				holder.week.setText(VeDate.getWeekStrFromTime(beginTime));
				holder.time.setText(VeDate.getDateStr1(beginTime));
				Long nowTime = new Date().getTime()/1000;
				Long beginLong = Long.parseLong(beginTime);
				// mark meetings that began more than 20 minutes ago
				if (beginLong + 1200 < nowTime) {
					holder.biaoji.setVisibility(View.VISIBLE);
				} else {
					holder.biaoji.setVisibility(View.GONE);
				}
			} else {
				holder.week.setText("");
				holder.time.setText("");
				holder.biaoji.setVisibility(View.GONE);
			}
			holder.content.setText(tmp.getTitle());
			return view;
		}
		
	}
	
	/**
	 * Caches a row's child views; it is stored as the row's tag and reused by getView.
	 */
	static class ActivityHolder {
		public TextView week;
		public TextView time;
		public TextView content;
		public ImageView biaoji;
	}
}
