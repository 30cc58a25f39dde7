/*
 * Fetches groups and their members from the score/dang/members endpoint each time the fragment
 * starts, and shows them in an expandable list whose groups all stay open, with the user's own
 * group (id equal to dang_gid) moved to the top. Tapping a member opens their detail screen.
 * Long-pressing a member offers to dial their number and, for users whose level string is "30" or
 * "50", opens a dialog that posts a positive or negative score with a reason to
 * score/spring_score. The field mResponseDzb holds the last response, and the adapter and click
 * handlers index into it. dang_level, parsed in onStart, decides which group headers show an audit
 * button that opens the audit screen for that group.
 */
package com.calnenia.lcelectric.home;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.calnenia.lcelectric.MainActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.integral.AuditActivity;
import com.calnenia.lcelectric.integral.PaiMingActivity;
import com.calnenia.lcelectric.integral.PersonInfoActivity;
import com.calnenia.lcelectric.model.ResponseBean;
import com.calnenia.lcelectric.model.ResponseDzb;
import com.calnenia.lcelectric.model.TokenBean;
import com.calnenia.lcelectric.model.TokenException;
import com.calnenia.lcelectric.model.UserInfoBean;
import com.calnenia.lcelectric.tools.ResponseConverterFactory;
import com.calnenia.lcelectric.tools.ToastUtils;
import com.calnenia.lcelectric.user.LoginActivity;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class BranchFragment extends Fragment implements View.OnClickListener {
    private LayoutInflater mInflater = null;
    public int MID;
    private MyAdapter arrayAdapter;
    private ExpandableListView mListView;
    private AVLoadingIndicatorView avi;
    /**
     * Last group/member response, reordered in place by onNext; null until the first response
     * arrives, in which case the adapter reports zero groups.
     */
    private ResponseDzb mResponseDzb;
    /**
     * Starts at 10, which matches neither 20 nor 30, so no audit button shows and onClick does
     * nothing until onStart parses the user's real level.
     */
    private int dang_level = 10;
    /**
     * Score and reason inputs of the most recently opened scoring dialog; tanxingdafen replaces
     * both each time it runs.
     */
    private EditText fenshu,yuanyin;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, so that the ranking menu entry appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.branch_fragment, container, false);
        avi = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);
        // Hidden until getXiaoZuInfo or tanDafen starts a request.
        avi.hide();
        mListView = (ExpandableListView) rootView.findViewById(R.id.branch_list);
        // Created here but attached to the list only after a response with status 1 (see onNext),
        // so an empty or failed load leaves the list without an adapter.
        arrayAdapter = new MyAdapter(getActivity());
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Consuming every group click stops groups from collapsing; together with
                // expandGroup in onNext, this keeps all members visible.
                return true;
            }
        });
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // i and i1 index the same reordered list the adapter renders, so the tapped row
                // maps to the right member.
                Intent intent = PersonInfoActivity.createdIntent(getActivity(), mResponseDzb.getData().get(i).getMembers().get(i1).getUid());
                startActivity(intent);
                ((MainActivity) getActivity()).pushAnimation();
                return true;
            }
        });
        // Removes the default expand arrow, since groups can never be collapsed.
        mListView.setGroupIndicator(null);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only member rows get the action menu; for any other row, returning false leaves
                // the long press unhandled.
                if (ExpandableListView.getPackedPositionType(l) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    ExpandableListView eListView = (ExpandableListView) adapterView;
                    // The flat position i counts header and member rows together, so it is
                    // converted to group and child positions before indexing the data.
                    long packedPosition = eListView.getExpandableListPosition(i);
                    final int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                    final int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                    Log.d("weizhi",String.valueOf(groupPosition) + "////" + String.valueOf(childPosition));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    // Default menu with only the dial entry.
                    String[] arrays = new String[]{
                            "拨打电话"
                    };
                    String[] arrayss = new String[]{
                            "拨打电话",
                            "弹性打分"
                    };
                    // Levels "30" and "50" get the two-entry menu, so for them index 1 means
                    // scoring.
                    if (UserInfoBean.getUser().getDang_level().equals("30") || UserInfoBean.getUser().getDang_level().equals("50")) {
                        arrays = arrayss;
                    }
                    builder.setItems(arrays, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The same level check is repeated so that "which" is read against the
                            // array that was actually shown: 0 dials, 1 opens scoring.
                            if (UserInfoBean.getUser().getDang_level().equals("30") || UserInfoBean.getUser().getDang_level().equals("50")) {
                                switch (which) {
                                    case 0:
                                        // ACTION_DIAL opens the dialer prefilled with the trimmed
                                        // mobile number.
                                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                                Uri.parse("tel:" + mResponseDzb.getData().get(groupPosition).getMembers().get(childPosition).getMobile().trim()));
                                        // If CALL_PHONE is not granted, the permission is
                                        // requested (runtime requests exist only from Android M)
                                        // and the method returns without dialing; because
                                        // onRequestPermissionsResult only calls super, the user
                                        // must pick the entry again after granting.
                                        if (ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                                requestPermissions(new String[]{
                                                        Manifest.permission.CALL_PHONE
                                                }, 111);
                                            }
                                            return;
                                        }
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        tanxingdafen(mResponseDzb.getData().get(groupPosition).getMembers().get(childPosition).getUid());
                                        break;
                                }
                            } else {
                                // Other levels see only the dial entry, so any choice dials.
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + mResponseDzb.getData().get(groupPosition).getMembers().get(childPosition).getMobile().trim()));
                                if (ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                        requestPermissions(new String[]{
                                                Manifest.permission.CALL_PHONE
                                        }, 111);
                                    }
                                    return;
                                }
                                startActivity(intent);
                            }
                        }
                    });
                    builder.create().show();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }
    /**
     * Builds the scoring dialog for one member. Both buttons check that score and reason are
     * non-empty before calling tanDafen. The neutral button sends the score negated by prefixing
     * "-": entering 5 sends "-5", while the positive button sends "5".
     */
    void tanxingdafen(final String uid){
         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         LinearLayout mView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_tanxingdafen,null);
         fenshu = (EditText) mView.findViewById(R.id.edittext1);
         yuanyin = (EditText) mView.findViewById(R.id.edittext2);
         builder.setView(mView);
         builder.setPositiveButton("加分", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty score shows a toast and returns before any request is sent.
                if (TextUtils.isEmpty(fenshu.getText())){
                    Toast.makeText(getActivity().getApplicationContext(),"分数不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(yuanyin.getText())){
                    Toast.makeText(getActivity().getApplicationContext(),"原因不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                tanDafen(uid,fenshu.getText().toString(),yuanyin.getText().toString());
            }
        });
        builder.setNeutralButton("扣分", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(fenshu.getText())){
                    Toast.makeText(getActivity().getApplicationContext(),"分数不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(yuanyin.getText())){
                    Toast.makeText(getActivity().getApplicationContext(),"原因不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The minus sign is added as text, so the server receives the raw input with "-"
                // in front.
                tanDafen(uid,"-"+fenshu.getText().toString(),yuanyin.getText().toString());
            }
        });
        builder.create().show();
    }
    /**
     * Adds nothing to the default handling; a granted CALL_PHONE does not trigger dialing by
     * itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the ranking entry that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_paihangbang, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_painghangbang:
                // Opens the ranking screen; the cast on the next line assumes the host activity is
                // MainActivity.
                startActivity(new Intent(getActivity(), PaiMingActivity.class));
                ((MainActivity) getActivity()).pushAnimation();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads mResponseDzb on every call instead of holding its own copy, so the reordering in
     * onNext is reflected after notifyDataSetChanged.
     */
    public class MyAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            if (mResponseDzb != null) {
                // Once a response exists, its data list is assumed non-null here, unlike in
                // getChildrenCount.
                return mResponseDzb.getData().size();
            }
            return 0;
        }

        @Override
        public int getChildrenCount(int i) {
            // A group with null members is shown as a header with no rows.
            if (mResponseDzb != null && mResponseDzb.getData() != null && mResponseDzb.getData().get(i).getMembers() != null) {
                return mResponseDzb.getData().get(i).getMembers().size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int i) {
            // Groups and children are represented by their positions only; the views read the real
            // data from mResponseDzb.
            return i;
        }

        @Override
        public Object getChild(int i, int i1) {
            return i1;
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are only positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            SectionViewHolder holder;
            // Standard view recycling: a new row stores its widgets in a holder tag, and a reused
            // row reads them back.
            if (view == null) {
                holder = new SectionViewHolder();
                view = mInflater.inflate(R.layout.item_branch_section, null);
                holder.title = (TextView) view.findViewById(R.id.text_view_branch_section_titile);
                holder.shenhe = (ImageButton) view.findViewById(R.id.button_branch_section_button);

                view.setTag(holder);
            } else {
                holder = (SectionViewHolder) view.getTag();
            }


            // Level 30 shows the audit button on every group. Level 20 shows it only on the group
            // whose id equals the user's dang_gid. Both are compared as ints, so "07" and "7"
            // match. INVISIBLE hides the button but keeps its space so that titles line up.
            if (dang_level == 30) {
                holder.shenhe.setVisibility(View.VISIBLE);
                holder.shenhe.setImageResource(R.drawable.integral_audit);
            } else if (dang_level == 20) {
                if (Integer.parseInt(UserInfoBean.getUser().getDang_gid()) == Integer.parseInt(mResponseDzb.getData().get(i).getId())) {
                    holder.shenhe.setVisibility(View.VISIBLE);
                    holder.shenhe.setImageResource(R.drawable.integral_audit_button);
                } else {
                    holder.shenhe.setVisibility(View.INVISIBLE);
                }

            } else {
                holder.shenhe.setVisibility(View.INVISIBLE);
            }
            holder.title.setText(mResponseDzb.getData().get(i).getName());
            // The fragment handles every audit button; the position stored in the tag tells
            // onClick which group was tapped.
            holder.shenhe.setOnClickListener(BranchFragment.this);
            holder.shenhe.setTag(i);
            return view;
        }

        @Override
        public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_row_branch, null);
                holder.title = (TextView) view.findViewById(R.id.text_view_branch_name);
                holder.fenshu = (TextView) view.findViewById(R.id.text_view_branch_fenshu);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Shows the member's real name and total score with the "分" suffix, e.g. a score of 85
            // becomes "85分".
            holder.title.setText(mResponseDzb.getData().get(i).getMembers().get(i1).getTruename());
            holder.fenshu.setText(String.valueOf(mResponseDzb.getData().get(i).getMembers().get(i1).getTotal_score()) + "分");
            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {

            return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The request starts before dang_level is parsed, but its result is delivered later on the
        // main thread, after onStart has returned, so the header views see the parsed level.
        getXiaoZuInfo();
        dang_level = Integer.parseInt(UserInfoBean.getUser().getDang_level());
    }

    @Override
    public void onClick(View view) {
        // Only levels 20 and 30 open the audit screen; the group comes from the tag set in
        // getGroupView.
        if (dang_level == 20 || dang_level == 30) {
            Log.d("审核小组", String.valueOf(view.getTag()));
            Intent intent = AuditActivity.createIntent(getActivity(), mResponseDzb.getData().get((Integer) view.getTag()));
            startActivity(intent);
            ((MainActivity) getActivity()).pushAnimation();
        }
    }

    /**
     * Returns an Observable through RxJava2CallAdapterFactory; the body is converted by
     * ResponseConverterFactory.
     */
    public interface XiaoZuAPI {
        @POST("score/dang/members")
        Observable<ResponseDzb> register(@Body RequestBody xiaozu);
    }

    public void getXiaoZuInfo() {
        // A new Retrofit instance is built on each call against the base URL from resources.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        XiaoZuAPI xiaoZuAPI = retrofit.create(XiaoZuAPI.class);
        System.out.printf("dang_zid%s", UserInfoBean.getUser().getDang_zid());
        Log.d("dang_zid", UserInfoBean.getUser().getDang_zid());
        // The form sends the saved token and the user's dang_zid, which selects whose groups the
        // server returns.
        Observable<ResponseDzb> observable = xiaoZuAPI.register(
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("token",TokenBean.getSaveToken().getToken())
                        .addFormDataPart("dang_zid", UserInfoBean.getUser().getDang_zid())
                        .build()
        );
        avi.show();
        // The request runs on the io scheduler and results are delivered on the main thread, where
        // the views can be touched.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseDzb>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("Observable1", d.toString());
                    }

                    @Override
                    public void onNext(ResponseDzb responseDzb) {
                        mResponseDzb = responseDzb;
                        String dang_gid = UserInfoBean.getUser().getDang_gid();
                        int i;
                        // move the user's own group to the top of the list
                        for(i=0;i<mResponseDzb.getData().size() && !(mResponseDzb.getData().get(i).getId().equals(dang_gid));i++){
                        }
                        if(i < mResponseDzb.getData().size()) {
                            ResponseDzb.Dzb_dxz_DataBean dang_moren = mResponseDzb.getData().get(i);
                            // The response list is changed in place, so the adapter and both click
                            // handlers see the new order.
                            mResponseDzb.getData().remove(dang_moren);
                            mResponseDzb.getData().add(0, dang_moren);
                        }
                        // The reorder above runs whatever the status is, but the adapter is
                        // attached and every group expanded only when the status is 1.
                        if (responseDzb.getStatus() == 1) {
                            mListView.setAdapter(arrayAdapter);
                            for (int j = 0; j < responseDzb.getData().size(); j++){
                                mListView.expandGroup(j);
                            }
                            arrayAdapter.notifyDataSetChanged();
                            Log.d("responseBean----", responseDzb.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides the indicator first, then stops if the fragment is detached, since
                        // the toast and navigation need an activity.
                        avi.hide();
                        Log.e("Observable3", String.valueOf(e.getMessage()));
                        if (getActivity() == null) return;
                        ToastUtils.showToast(getActivity(),e.getMessage());
                        Log.e("class",""+String.valueOf(e.getClass()));
                        // An expired or rejected token sends the user to login and finishes the
                        // host activity.
                        if(e instanceof TokenException){
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.e("Observable4", " complete");
                        // A successful load hides the indicator here, not in onNext.
                        avi.hide();
                    }
                });
    }
    private void intPop(View view){

    }

    /**
     * Holder for a group header row: the title and the audit button.
     */
    static class SectionViewHolder {
        public TextView title;
        public ImageButton shenhe;
    }

    /**
     * Holder for a member row: the name and the score text.
     */
    static class ViewHolder {
        public TextView title;
        public TextView fenshu;
    }

    /**
     * Uses a plain Retrofit Call with the Gson converter instead of Rx, because the result is
     * handled in callbacks.
     */
    public interface TDafenApi {
        @POST("score/spring_score")
        Call<ResponseBean> register(@Body RequestBody xiaozu);
    }

    /**
     * Posts a score change for one member; score is signed text such as "5" or "-5". getActivity()
     * is used directly, so it must be called while the fragment is attached.
     */
    public void tanDafen(String uid,String score, String reason) {
        Gson gson = new GsonBuilder()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getActivity().getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        TDafenApi tDafenApi = retrofit.create(TDafenApi.class);
        Call<ResponseBean> call = tDafenApi.register(new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", TokenBean.getSaveToken().getToken())
                .addFormDataPart("uid",uid)
                .addFormDataPart("score",score)
                .addFormDataPart("reason",reason)
                .build()
                );
        avi.show();
        call.enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                // The callback can arrive after the fragment is detached, when there is no context
                // for a toast.
                if (getActivity() == null) return;
                ResponseBean responseBean = response.body();
                // Success requires a non-null body (Retrofit gives null for non-2xx responses)
                // with status 1; every other case shows the failure toast.
                if (mResponseDzb != null && responseBean != null && responseBean.getStatus() == 1) {
                    Toast.makeText(getActivity().getApplicationContext(),"打分成功",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),"打分失败",Toast.LENGTH_SHORT).show();
                }
                avi.hide();
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                // The indicator is hidden before the detachment check, so it never stays visible
                // after a network failure.
                t.printStackTrace();
                avi.hide();
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(),"打分失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
