/*
 * Builds the home screen: a slide banner sits as the list header above an expandable list with
 * three fixed groups, which are monthly committee plans, branch plans and recent activities.
 * Slides are shown from the Realm cache at once and then replaced from the server. On every
 * onStart and on pull-to-refresh, three requests run (activities, month plans, branch plans). Each
 * request writes its result into a fragment field and calls notifyDataSetChanged on the shared
 * adapter, which reads those fields directly. The options menu offered depends on the saved user's
 * flags and level.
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
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.mien.MienDetailActivity;
import com.calnenia.lcelectric.model.ActivityBean;
import com.calnenia.lcelectric.model.PlanBean;
import com.calnenia.lcelectric.model.PlanMonthBean;
import com.calnenia.lcelectric.model.ResponseActivity;
import com.calnenia.lcelectric.model.ResponseSlide;
import com.calnenia.lcelectric.model.SlideBean;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.model.UserInfoBean;
import com.calnenia.lcelectric.tools.ResponseConverterFactory;
import com.calnenia.lcelectric.tools.VeDate;
import com.calnenia.lcelectric.user.LoginActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The fragment itself is registered as the banner's item listener, but its onItemClick does
 * nothing; banner taps are handled by the anonymous listener set in initSubViews.
 */
public class HomeFragment extends Fragment implements OnItemClickListener {


    /**
     * The list fields below start as null and are filled by the network callbacks; the adapter
     * treats null as a group with no children.
     */
    private ExpandableListView mListView;
    private BaseExpandableListAdapter arrayAdapter;
    private List<SlideBean> mSlideBeens;
    private List<PlanMonthBean.MonthBean> mZhiBuMonthBeanList;
    private List<PlanMonthBean.MonthBean> mMonthBeanList;
    private List<PlanBean> mPlanBeanList;
    private List<ActivityBean> mActivityBeanList;

    private ConvenientBanner convenientBanner;
    private SwipeRefreshLayout mSwipeLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the host never calls onCreateOptionsMenu for this fragment, so no add
        // menu would appear.
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.home_fragment, container, false);

        mListView = (ExpandableListView) view.findViewById(R.id.home_list);
        // Passing null removes the default expand/collapse arrow; the group rows draw their own
        // icon.
        mListView.setGroupIndicator(null);

        // Loads the plan rows cached in Realm on the main thread; the adapter's getChild reads
        // this list for group 0.
        mPlanBeanList = Realm.getDefaultInstance().where(PlanBean.class).findAll();

        // Must run after mListView is assigned, because initSubViews adds the header and the
        // adapter to it.
        initSubViews();

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.main_srl);
        // A pull reruns the same three requests as onStart; only the activity request turns the
        // spinner off, on success and on failure, so the spinner stops when that reply arrives
        // whatever the other two do.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAcitivityData();
                getPlanMonthBeanyData();
                loadZhiBuPlan();
            }
        });

        return view;
    }

    /**
     * The data is reloaded each time the fragment becomes visible, including on return from any
     * screen opened from this list; arrayAdapter already exists here because onCreateView runs
     * first.
     */
    @Override
    public void onStart() {
        super.onStart();
        getAcitivityData();
        getPlanMonthBeanyData();
        loadZhiBuPlan();

    }

    /**
     * Checks run in order and the first match wins: admin flag "1" or level 30 and up gets
     * menu_home_add, and level 20 to 29 or act_permission "1" gets menu_home_add_1; anyone else
     * gets no menu. For example, level "25" with flag "0" gets menu_home_add_1. A level that is
     * not an integer string makes parseInt throw NumberFormatException.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (UserInfoBean.getUser().getIs_djgly().equals("1")) {
            inflater.inflate(R.menu.menu_home_add, menu);
            return;
        }

        if (Integer.parseInt(UserInfoBean.getUser().getDang_level()) >= 30) {
            inflater.inflate(R.menu.menu_home_add, menu);
            return;
        }

        if (Integer.parseInt(UserInfoBean.getUser().getDang_level()) >= 20) {
            inflater.inflate(R.menu.menu_home_add_1, menu);
            return;
        }

        if (UserInfoBean.getUser().getAct_permission().equals("1")) {
            inflater.inflate(R.menu.menu_home_add_1, menu);
            return;
        }
    }

    /**
     * The boolean given to ManagerMeetingActivity.createIntent is true for the meeting entries and
     * false for the activity entry. home_add_item is consumed with no action. home_add_item_only
     * breaks out of the switch and so falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home_add_item:
                return true;
            case R.id.home_add_item_only:
                startActivity(ManagerMeetingActivity.createIntent(getActivity(), true));
                ((MainActivity)getActivity()).pushAnimation();

                break;
            case R.id.home_add_meeting:
                startActivity(ManagerMeetingActivity.createIntent(getActivity(), true));
                ((MainActivity)getActivity()).pushAnimation();
                return true;
            case R.id.home_add_activity:
                startActivity(ManagerMeetingActivity.createIntent(getActivity(), false));
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the banner from cached slides, starts the server refresh, then attaches the adapter
     * and the click handlers.
     */
    private void initSubViews() {

        mSlideBeens = Realm.getDefaultInstance().where(SlideBean.class).findAll();

        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        convenientBanner = new ConvenientBanner<String>(getActivity());
        // The height keeps a 1.875:1 ratio to the screen width; a 1080 px wide screen gives (int)
        // 576.0 = 576 px.
        convenientBanner.setMinimumHeight((int) (width / 1.875));

        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, mSlideBeens)
                .setPageIndicator(new int[]{R.drawable.bypointno, R.drawable.bypoint})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(this);

        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes mSlideBeens, which getSlide swaps for the server list once it
                // replies, so taps always follow the pages currently shown.
                SlideBean slideBean = mSlideBeens.get(position);
                String itemId = slideBean.getItem_id();

                // The URL opened in the detail view carries the saved token; shareUrl is the same
                // address without it.
                String webUrl = getActivity().getString(R.string.base_url) + "document/doc_detail?id=" + itemId + "&token=" + TokenBean.getSaveToken().getToken();
                String shareUrl = getActivity().getString(R.string.base_url) + "document/doc_detail?id=" + itemId;
                Intent intent = MienDetailActivity.creatIntent(getActivity(), webUrl, null, null, slideBean.getImage(), shareUrl, slideBean.getItem_id());
                startActivity(intent);
                ((MainActivity)getActivity()).pushAnimation();
            }
        });

        // The header is added before setAdapter; older Android versions throw if addHeaderView is
        // called after an adapter is set.
        mListView.addHeaderView(convenientBanner);

        // Asynchronous; until it replies the banner shows whatever SlideBean rows Realm already
        // held, which is none on first launch.
        getSlide();

        arrayAdapter = new MyBaseExpandableListAdapter(getActivity());
        mListView.setAdapter(arrayAdapter);

        // The loop bound of 3 matches getGroupCount, so every group starts expanded.
        for (int i = 0; i < 3; i++) {
            mListView.expandGroup(i);
        }

        // Returning true consumes the tap, so a group header opens its full list screen instead of
        // collapsing, and the groups stay expanded.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (groupPosition == 0) {
                    Intent intent = new Intent(getActivity(), PlanListActivity.class);
                    startActivity(intent);
                    ((MainActivity)getActivity()).pushAnimation();
                } else if(groupPosition == 1) {
                    Intent intent = new Intent(getActivity(), PlanZhibuActivity.class);
                    startActivity(intent);
                    ((MainActivity)getActivity()).pushAnimation();
                } else {
                    Intent intent = new Intent(getActivity(), MettingListActivity.class);
                    startActivity(intent);
                    ((MainActivity)getActivity()).pushAnimation();
                }
                return true;
            }
        });


        // childPosition maps to the list that getChildrenCount used for the same group. Year and
        // month arrive as strings and are parsed to int, which throws on non-numeric text. Only
        // group 1 passes the extra argument 1.
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (groupPosition == 1) {
                    PlanMonthBean.MonthBean monthBean = mZhiBuMonthBeanList.get(childPosition);
                    Intent intent = PlanActivity.createdIntent(getActivity(), Integer.parseInt(monthBean.getYear()), Integer.parseInt(monthBean.getMonth()), 1);
                    startActivity(intent);
                    ((MainActivity)getActivity()).pushAnimation();
                } else if (groupPosition == 0) {
                    PlanMonthBean.MonthBean monthBean = mMonthBeanList.get(childPosition);
                    Intent intent = PlanActivity.createdIntent(getActivity(), Integer.parseInt(monthBean.getYear()), Integer.parseInt(monthBean.getMonth()));
                    startActivity(intent);
                    ((MainActivity)getActivity()).pushAnimation();
                } else {
                    Intent intent = MeetingDetailActivity.creatIntent(getActivity(), mActivityBeanList.get(childPosition));
                    startActivity(intent);
                    ((MainActivity)getActivity()).pushAnimation();
                }
                return true;
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        convenientBanner.startTurning(5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止自动翻页
        convenientBanner.stopTurning();
    }

    @Override
    public void onItemClick(int position) {

    }

    //加载轮播图并缓存到 Realm
    public void getSlide() {
        Gson gson = new GsonBuilder()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getActivity().getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        SlideApi slideApi = retrofit.create(SlideApi.class);
        Call<ResponseSlide> responseSlideCall = slideApi.getCell();
        responseSlideCall.enqueue(new Callback<ResponseSlide>() {
            @Override
            public void onResponse(Call<ResponseSlide> call, Response<ResponseSlide> response) {
                ResponseSlide responseSlide = response.body();

                if (responseSlide == null) return;
                // Only status 1 counts as success; any other status is ignored silently.
                if (responseSlide.getStatus() == 1) {
                    mSlideBeens = responseSlide.getData();
                    convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, mSlideBeens);

                    // The old rows are deleted in one transaction and the new ones copied in a
                    // second, so between the two the cache is briefly empty. After the commit,
                    // Realm holds exactly the list just shown.
                    Realm realm = Realm.getDefaultInstance();
                    final RealmResults<SlideBean> beanRealmResults
                            = realm.where(SlideBean.class).findAll();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            beanRealmResults.deleteAllFromRealm();
                        }
                    });

                    realm.beginTransaction();
                    realm.copyToRealm(responseSlide.getData());
                    realm.commitTransaction();

                }
            }

            @Override
            public void onFailure(Call<ResponseSlide> call, Throwable t) {
                t.printStackTrace();

            }
        });
    }

    /**
     * Posts page "0", the saved token and is_mydang "1". A status of 1 replaces the
     * recent-activity group. A status of 4101 sends the user to the login screen and finishes the
     * host activity; the getActivity() check skips that when the fragment is already detached. Any
     * other status leaves the list unchanged.
     */
    public void getAcitivityData() {

        Gson gson = new GsonBuilder()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getActivity().getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ActivityApi activityApi = retrofit.create(ActivityApi.class);
        Call<ResponseActivity> responseActivityCall = activityApi.getCell("0", TokenBean.getSaveToken().getToken(), "1");

        responseActivityCall.enqueue(new Callback<ResponseActivity>() {
            @Override
            public void onResponse(Call<ResponseActivity> call, Response<ResponseActivity> response) {

                // The spinner is stopped before the body is checked, so it also stops when the
                // body is null.
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
                ResponseActivity responseActivity = response.body();

                if (responseActivity == null) return;
                if (responseActivity.getStatus() == 1) {

                    mActivityBeanList = responseActivity.getData();



                    arrayAdapter.notifyDataSetChanged();
                } else if (responseActivity.getStatus() == 4101 && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseActivity> call, Throwable t) {
                t.printStackTrace();

                Log.e("home", String.valueOf(t.getMessage()));
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Takes no parameters; a status of 1 replaces the month list behind group 0. getString needs
     * the fragment to be attached when the call is made.
     */
    public void getPlanMonthBeanyData() {

        Gson gson = new GsonBuilder()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        PlanMonthBeanApi planMonthBeanApi = retrofit.create(PlanMonthBeanApi.class);
        Call<PlanMonthBean> planMonthBeanCall = planMonthBeanApi.getCell();

        planMonthBeanCall.enqueue(new Callback<PlanMonthBean>() {
            @Override
            public void onResponse(Call<PlanMonthBean> call, Response<PlanMonthBean> response) {

                PlanMonthBean planMonthBean = response.body();

                if (planMonthBean == null) return;
                if (planMonthBean.getStatus() == 1) {
                    mMonthBeanList = planMonthBean.getData();

                    arrayAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<PlanMonthBean> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    //加载支部工作计划
    private void loadZhiBuPlan() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        AllApi.PlanMonthBeanApi planMonthBeanApi = retrofit.create(AllApi.PlanMonthBeanApi.class);
        planMonthBeanApi.getCell(TokenBean.getSaveToken().getToken(), 1, 0, 10)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PlanMonthBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("Observable1", d.toString());
                    }

                    @Override
                    public void onNext(PlanMonthBean planMonthBean) {
                        // No status check is made here; whatever PlanMonthBean the converter
                        // delivers replaces the branch list.
                        mZhiBuMonthBeanList = planMonthBean.getData();
                        arrayAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Inner class so it can read the fragment's list fields directly. Group 0 is committee plans,
     * group 1 branch plans and group 2 activities, and that order must match the click listeners
     * in initSubViews.
     */
    private class MyBaseExpandableListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater mInflater = null;

        private MyBaseExpandableListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }


        /**
         * Group 0 shows at most three children: 2 months give 2, 3 give 3 and 5 are cut to 3.
         * Groups 1 and 2 show their whole list. A null list gives 0.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0) {
                if (mMonthBeanList != null) {
                    if (mMonthBeanList.size() < 4) {
                        return mMonthBeanList.size();
                    }
                    return 3;

                }
                return 0;
            } else if (groupPosition == 1) {
                if (mZhiBuMonthBeanList == null) {
                    return 0;
                }
                return mZhiBuMonthBeanList.size();
            } else {
                if (mActivityBeanList != null) {
                    return mActivityBeanList.size();
                } else {
                    return 0;
                }
            }

        }

        /**
         * For group 0 this reads mPlanBeanList, the Realm list, while the views and clicks for
         * that group use mMonthBeanList. It returns null when the needed list is null.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (groupPosition == 0) {
                if (mPlanBeanList != null) {
                    return mPlanBeanList.get(childPosition);
                }
            } else if (groupPosition == 1) {
                if (mZhiBuMonthBeanList == null) {
                    return null;
                }
                return mZhiBuMonthBeanList.get(childPosition);


            } else {
                if (mActivityBeanList != null) {
                    return mActivityBeanList.get(childPosition);
                } else {
                    return null;
                }
            }
            return null;
        }

        /**
         * Ids are plain positions; hasStableIds returns false, so the list does not rely on them
         * across data changes.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Uses the view-holder pattern: the holder is stored in the row's tag so that recycled
         * header rows skip findViewById. The title and icon are chosen by group position.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SectionViewHolder sectionViewHolder;
            if (convertView == null) {
                sectionViewHolder = new SectionViewHolder();
                convertView = mInflater.inflate(R.layout.item_home_section, null);
                sectionViewHolder.icon = (ImageView) convertView.findViewById(R.id.imageview_home_left);
                sectionViewHolder.title = (TextView) convertView.findViewById(R.id.textview_home_section_title);
                convertView.setTag(sectionViewHolder);
            } else {
                sectionViewHolder = (SectionViewHolder) convertView.getTag();
            }

            if (groupPosition == 0) {
                sectionViewHolder.icon.setImageResource(R.drawable.month_plan);
                sectionViewHolder.title.setText("党委工作计划");
            } else if (groupPosition == 1) {
                sectionViewHolder.icon.setImageResource(R.drawable.month_plan);
                sectionViewHolder.title.setText("支部工作计划");
            } else {
                sectionViewHolder.icon.setImageResource(R.drawable.short_term_plan);
                sectionViewHolder.title.setText("近期安排");
            }
            return convertView;
        }

        /**
         * Returns the section labels with a trailing colon, unlike the titles drawn in
         * getGroupView.
         */
        @Override
        public Object getGroup(int groupPosition) {

            if (groupPosition == 0) {
                return "党委工作计划：";
            } else if (groupPosition == 1) {
                return "支部工作计划:";
            } else {
                return "近期安排：";
            }

        }

        @Override
        public int getGroupCount() {
            return 3;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * A recycled convertView may come from a different group whose layout does not match. The
         * instanceof checks on the tag inflate a fresh row whenever the stored holder is the wrong
         * type; groups 0 and 1 share the item_home_plan layout.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (groupPosition == 0) {

                PlanHolder planHolder;

                if (convertView == null) {
                    planHolder = new PlanHolder();
                    convertView = mInflater.inflate(R.layout.item_home_plan, null);
                    planHolder.title = (TextView) convertView.findViewById(R.id.textview_home_plan);
                    convertView.setTag(planHolder);
                } else {
                    if (convertView.getTag() instanceof PlanHolder) {
                        planHolder = (PlanHolder) convertView.getTag();
                    } else {
                        planHolder = new PlanHolder();
                        convertView = mInflater.inflate(R.layout.item_home_plan, null);
                        planHolder.title = (TextView) convertView.findViewById(R.id.textview_home_plan);
                        convertView.setTag(planHolder);
                    }
                }

                PlanMonthBean.MonthBean monthBean = mMonthBeanList.get(childPosition);
                // Joins the year, 年, the month and 月 with the group suffix; a month of "5" yields
                // the year followed by 5月党委工作计划.
                String title = monthBean.getYear() + "年" + monthBean.getMonth() + "月党委工作计划";

                planHolder.title.setText(title);
            } else if (groupPosition == 1){
                PlanHolder planHolder;

                if (convertView == null) {
                    planHolder = new PlanHolder();
                    convertView = mInflater.inflate(R.layout.item_home_plan, null);
                    planHolder.title = (TextView) convertView.findViewById(R.id.textview_home_plan);
                    convertView.setTag(planHolder);
                } else {
                    if (convertView.getTag() instanceof PlanHolder) {
                        planHolder = (PlanHolder) convertView.getTag();
                    } else {
                        planHolder = new PlanHolder();
                        convertView = mInflater.inflate(R.layout.item_home_plan, null);
                        planHolder.title = (TextView) convertView.findViewById(R.id.textview_home_plan);
                        convertView.setTag(planHolder);
                    }
                }

                PlanMonthBean.MonthBean monthBean = mZhiBuMonthBeanList.get(childPosition);
                String title = monthBean.getYear() + "年" + monthBean.getMonth() + "月支部工作计划";

                planHolder.title.setText(title);
            }
            else {
                ActivityHolder activityHolder;
                if (convertView == null) {
                    activityHolder = new ActivityHolder();
                    convertView = mInflater.inflate(R.layout.item_home_activity, null);
                    activityHolder.week = (TextView) convertView.findViewById(R.id.textview_home_activity_week);
                    activityHolder.time = (TextView) convertView.findViewById(R.id.textview_home_activity_time);
                    activityHolder.content = (TextView) convertView.findViewById(R.id.textview_home_activity_content);
                    activityHolder.imageview_memetting_biaoji = (ImageView) convertView.findViewById(R.id.imageview_memetting_biaoji);
                    convertView.setTag(activityHolder);
                } else {
                    if (convertView.getTag() instanceof ActivityHolder) {
                        activityHolder = (ActivityHolder) convertView.getTag();
                    } else {
                        activityHolder = new ActivityHolder();
                        convertView = mInflater.inflate(R.layout.item_home_activity, null);
                        activityHolder.week = (TextView) convertView.findViewById(R.id.textview_home_activity_week);
                        activityHolder.time = (TextView) convertView.findViewById(R.id.textview_home_activity_time);
                        activityHolder.content = (TextView) convertView.findViewById(R.id.textview_home_activity_content);
                        activityHolder.imageview_memetting_biaoji = (ImageView) convertView.findViewById(R.id.imageview_memetting_biaoji);
                        convertView.setTag(activityHolder);
                    }
                }

                activityHolder.content.setText(mActivityBeanList.get(childPosition).getTitle());

                // begin_time holds epoch seconds as a string, and Long.parseLong throws if it is
                // not numeric. When it is null, the week, time and badge keep whatever values a
                // recycled row already had.
                String begin_time = mActivityBeanList.get(childPosition).getBegin_time();
                if (begin_time != null) {
                    activityHolder.week.setText(VeDate.getWeekStrFromTime(begin_time));
                    activityHolder.time.setText(VeDate.getDateStr1(begin_time));

                    Long now = (new Date()).getTime();
                    // The badge is hidden until 12 hours (43200 s) after the start time, with now
                    // converted from milliseconds to seconds. With begin_time 1000, a now of 44000
                    // s gives 44200 > 44000, so it is hidden; a now of 45000 s shows it.
                    if (Long.parseLong(begin_time) + 12*60*60 > now/1000) {
                        activityHolder.imageview_memetting_biaoji.setVisibility(View.INVISIBLE);
                    } else {
                        activityHolder.imageview_memetting_biaoji.setVisibility(View.VISIBLE);
                    }
                }



            }
            return convertView;
             }
           }
    /**
     * Retrofit service for the banner slides: a POST with no body, used by getSlide.
     */
    public interface SlideApi {
        @POST("home/slider")
        Call<ResponseSlide> getCell();
    }

    /**
     * Form-encoded POST whose three fields are sent as strings.
     */
    public interface ActivityApi {
        @FormUrlEncoded
        @POST("activity/activity_list")

        Call<ResponseActivity> getCell(@Field("page") String page, @Field("token") String token, @Field("is_mydang") String is_mydang);
    }

    /**
     * No-argument month-plan endpoint used by getPlanMonthBeanyData; loadZhiBuPlan uses
     * AllApi.PlanMonthBeanApi instead.
     */
    public interface PlanMonthBeanApi {
        @POST("activity/plan_month")
        Call<PlanMonthBean> getCell();
    }
    /**
     * The holders below live in row tags so that recycled rows reuse their looked-up views;
     * getChildView tells them apart by type.
     */
    static class SectionViewHolder {
        public ImageView icon;
        public TextView title;
    }

    static class PlanHolder {
        public TextView title;
    }

    static class ActivityHolder{
        public TextView week;
        public TextView time;
        public TextView content;
        public ImageView imageview_memetting_biaoji;
    }



}
