/*
 * Lets the user tick people from a list handed in through the intent and returns the whole list
 * with its selection flags. onCreate reads the list and sorts it in place by index letter
 * (initData), then gives it to SelectPeopleAdapter. Search text is passed to the adapter's filter,
 * and the SideBar scrolls to the chosen letter within the adapter's filtered list.
 * onCreateOptionsMenu adds one submenu item per branch and records max_dang_id, which
 * onOptionsItemSelected needs before it will accept a branch pick. A branch pick sets dang_zid,
 * then refreshes the title and the rows the adapter shows.
 */
package com.calnenia.lcelectric.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.application.MyApplication;
import com.calnenia.lcelectric.model.PeopleBean;
import com.calnenia.lcelectric.tools.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectPeopleActivity extends NavigationActivity {

    private ListView listView;
    private ArrayList<PeopleBean> mDatas;
    private static final String MEETING_TYPE_PEOPLES = "MEETING_TYPE_PEOPLES";

    private SelectPeopleAdapter mAdapter;
    private SearchView mSearchView;
    private TextView indexViewer;
    private SideBar sideBar;
    private static final String TITLE = "TITLE";

    private ArrayList<PeopleBean> mShowDatas;

    private static final int WANCHENG_ID = -101;
    private static final int QIEHUAN_ID = -102;

    private int meeetingType;


    public static final String SELECT_PEOPLE_RESULT_ARRAY ="SELECT_PEOPLE_RESULT_ARRAY";

    public static final int SELECT_PEOPLE_RESULT = 99;

    /**
     * Builds the launch intent with the list under MEETING_TYPE_PEOPLES, the key onCreate reads.
     * PeopleBean must be Parcelable for putParcelableArrayListExtra.
     */
    static Intent NewIntent(Context context, ArrayList<PeopleBean> peoples) {
        Intent intent = new Intent(context, SelectPeopleActivity.class);
        intent.putParcelableArrayListExtra(MEETING_TYPE_PEOPLES, peoples);

        return intent;
    }

    /**
     * Same as above, plus a title; a null or empty title makes onCreate use the default title.
     */
    static Intent NewIntent(Context context, ArrayList<PeopleBean> peoples, String mTitle) {
        Intent intent = new Intent(context, SelectPeopleActivity.class);
        intent.putParcelableArrayListExtra(MEETING_TYPE_PEOPLES, peoples);
        intent.putExtra(TITLE, mTitle);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_people);
        String mTitle = getIntent().getStringExtra(TITLE);
        if (mTitle != null && !mTitle.equals("")) {
            setTitle(mTitle);
        } else {
            setTitle("选择参会人员");
        }

        listView = (ListView) findViewById(R.id.listView_select_people);


        // The list is sorted in place before the adapter copies it, so every view built from it
        // keeps the index order.
        mDatas = getIntent().getParcelableArrayListExtra(MEETING_TYPE_PEOPLES);

        initData();
        mAdapter = new SelectPeopleAdapter(this, mDatas);
        listView.setAdapter(mAdapter);

        sideBar = (SideBar) findViewById(R.id.find_main_ly_indexes);
        indexViewer = (TextView) findViewById(R.id.find_main_tv_indexviewer);
        sideBar.setIndexViewer(indexViewer);

        initEvent();
        mSearchView = (SearchView) findViewById(R.id.searchView);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke re-filters the adapter; returning false keeps the SearchView's
                // default handling.
                mAdapter.setSearchStr(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    /**
     * Branch id "0" means all members; any other id is turned into a name by
     * MyApplication.dzbName4ID.
     */
    void updateTitle() {
        if (dang_zid.equals("0")) {
            setTitle("全体党员");
        } else  setTitle( ((MyApplication)getApplication()).dzbName4ID(dang_zid));
    }

    private void initData() {
        Collections.sort(mDatas,new Comparator<PeopleBean>() {

            @Override
            public int compare(PeopleBean lhs, PeopleBean rhs) {
                // Compares one-character strings, so the order follows char values, e.g. '#'
                // (0x23) sorts before 'A' and 'A' before 'B'.
                return String.valueOf(lhs.getIndexName()).compareTo(String.valueOf(rhs.getIndexName()));
            }
        });
    }

    private void initEvent() {
        sideBar.setOnIndexChoiceChangedListener(new SideBar.OnIndexChoiceChangedListener() {
            @Override
            public void onIndexChoiceChanged(String index) {
                // Walks the filtered, sorted list and stops at the first entry whose letter is at
                // or past the chosen one. nIndex holds the start of the latest letter group seen
                // before that point, not counting the group at index 0. Example: letters A,A,B,D
                // with "C" chosen: at i=2 'B' differs from 'A', so nIndex=2; at i=3 'D'>'C', so
                // the list jumps to 2. If every letter is below the chosen one, the loop ends
                // without scrolling.
                char firstC = index.charAt(0);
                int nIndex = 0;
                for (int i = 0; i < mAdapter.searchData.size(); i++) {
                    char firstLetter = mAdapter.searchData.get(i).getIndexName();
                    if (firstLetter < firstC) {
                        if (i > 0 && mAdapter.searchData.get(i - 1).getIndexName() != firstLetter) {
                            nIndex = i;
                        }
                        continue;
                    } else if (firstLetter == firstC) {
                        listView.setSelection(i);
                        // A '#' choice always scrolls to the top.
                        if (firstLetter == '#') {
                            listView.setSelection(0);
                        }
                    } else {
                        listView.setSelection(nIndex);
                    }
                    return;
                }
            }
        });
    }

    /**
     * Holds the id of the last branch added to the submenu; onOptionsItemSelected treats ids from
     * 0 up to this value as branch picks.
     */
    private int max_dang_id = 0;
    /**
     * "0" selects all members and is also the id of the first submenu item.
     */
    private String dang_zid = "0";
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem menuItem = menu.add(0, WANCHENG_ID, 1, "完成");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        SubMenu subMenu = menu.addSubMenu(0, QIEHUAN_ID, 1, "切换支部");
        subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MyApplication myApplication = (MyApplication)getApplication();
        List<String> list =  myApplication.dzbNameList();
        if (list!= null && list.size()!= 0) {
            subMenu.add(0, 0, 0, "全体党员");
            int last_dang_id = max_dang_id = 0;
            for (String name: list) {
                // The branch id is used as both the item id and its sort order in the submenu.
                int id = myApplication.dzbID4Name(name);
                subMenu.add(0, id, id, name);
                last_dang_id = max_dang_id;
                max_dang_id = id;
            }
        } else subMenu.getItem().setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == WANCHENG_ID) {
            // Reuses the launching intent and replies with result code SELECT_PEOPLE_RESULT, not
            // RESULT_OK, so the caller must check for 99. mDatas is the full list, whatever branch
            // or search filter is active. Its beans carry the selection flags toggled in the
            // adapter.
            Intent intent = getIntent();
            intent.putParcelableArrayListExtra(SELECT_PEOPLE_RESULT_ARRAY, mDatas);
            setResult(SELECT_PEOPLE_RESULT, intent );

            finish();
            return true;
        }
        boolean branchChosen = false;
        // The done and switch ids are negative, so only submenu branch ids fall in this range.
        if (item.getItemId()>=0 && item.getItemId()<=max_dang_id) {
            dang_zid = String.valueOf(item.getItemId());
            branchChosen = true;
        }
        if (branchChosen) {
            updateTitle();
            updateShowData();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * For "0" the adapter gets mDatas itself; otherwise it gets a new list of the beans whose
     * getDang_zid equals dang_zid. updatedata then applies the current search text again.
     */
    private void updateShowData() {
        if (dang_zid.equals("0")) mShowDatas = mDatas ;
        else {
            mShowDatas = new ArrayList<PeopleBean>();
            for (PeopleBean b: mDatas) {
                if (dang_zid.equals(b.getDang_zid())) mShowDatas.add(b);
            }
        }
        mAdapter.updatedata(mShowDatas);
        mAdapter.notifyDataSetChanged();
    }
}
