/*
 * Shows one bonus-point record passed in its intent: type, title, level, note, a grid of attached
 * images and its review status. createIntent and onCreate share the "rongyu" extra key. onCreate
 * binds the views and attaches an image adapter, then loadView fills everything from the bean. The
 * record's type selects an index into lookup arrays kept elsewhere, and that index supplies the
 * label texts.
 */
package com.calnenia.lcelectric.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseRongyu;
import com.calnenia.lcelectric.tools.Dang;
import com.calnenia.lcelectric.tools.StringTools;

import java.util.ArrayList;

public class RongyuDetailActivity extends NavigationActivity {

    public static Intent createIntent(Context context, ResponseRongyu.RongyuBean bean) {
        Intent intent = new Intent(context, RongyuDetailActivity.class);
        intent.putExtra("rongyu", bean);
        return intent;
    }

    private ResponseRongyu.RongyuBean mRongyuBean;
    private RongyuImageApapter mRongyuImageApapter;
    @BindView(R.id.textView6)
    TextView leibie;

    @BindView(R.id.textView7)
    TextView biaoti;

    @BindView(R.id.textView8)
    TextView biaotiStr;

    @BindView(R.id.textView9)
    TextView dengji;

    @BindView(R.id.textView10)
    TextView dengjiStr;

    @BindView(R.id.dengji)
    View dengjiView;


    @BindView(R.id.textView11)
    TextView beizhu;

    @BindView(R.id.textView14)
    TextView zhuangtai;

    @BindView(R.id.gridview_rongyu_image)
    GridView mGridView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("加分详情");
        mRongyuBean = getIntent().getParcelableExtra("rongyu");
        // The layout must be set before ButterKnife.bind, which looks the annotated views up in
        // it.
        setContentView(R.layout.activity_rongyu_detail);
        ButterKnife.bind(this);
        mRongyuImageApapter = new RongyuImageApapter(this);
        mGridView.setAdapter(mRongyuImageApapter);

        loadView();

    }

    void loadView(){
        leibie.setText(mRongyuBean.getType());
        biaoti.setText(mRongyuBean.getTitle());
        dengji.setText(mRongyuBean.getLevel());
        beizhu.setText(mRongyuBean.getBeizhu());
        // A negative lookup result falls back to index 0, so the label arrays are never read at a
        // negative index.
        int position = StringTools.contentString(Dang.rongyuTitle, mRongyuBean.getType());
        if (position<0) {

            position = 0;
        }

        biaotiStr.setText(Dang.rongyuTitle3[position]);


        Log.d("000000", position+"");


        // Index 6 hides the whole level row instead of giving it a label.
        if (position == 6) {
            dengjiView.setVisibility(View.GONE);
        }else
            dengjiStr.setText(Dang.rongyuTitle4[position]);

        // Images are handed over only when present; otherwise the adapter keeps a null list and
        // shows no cells. The copy means the adapter does not share the bean's list.
        if (mRongyuBean.getPics() != null && mRongyuBean.getPics().size() != 0) {
            ArrayList<String> strings = new ArrayList<>(mRongyuBean.getPics());
            mRongyuImageApapter.setBitmaps(strings);
            mRongyuImageApapter.notifyDataSetChanged();
        }

        // This numeric pass sets the color: 1 gets its own color, while 0 and every other value
        // use the accent color. A non-numeric status makes parseInt throw.
        int status = Integer.parseInt(mRongyuBean.getStatus());
        if (status == 0) {
            zhuangtai.setText("待审核");
            zhuangtai.setTextColor(getResources().getColor(R.color.colorAccent));
        }else if (status == 1) {
            zhuangtai.setText("审核通过");
            zhuangtai.setTextColor(Color.rgb(0,183,238));
        }else {
            zhuangtai.setText("审核未通过");
            zhuangtai.setTextColor(getResources().getColor(R.color.colorAccent));
        }

        // This string pass runs afterwards and sets the text that stays on screen, keeping the
        // color chosen above. For example, status "0" ends as 未审核 in the accent color.
        if (mRongyuBean.getStatus().equals("0")) {

            zhuangtai.setText("未审核");
        }else {
            if (mRongyuBean.getStatus().equals("1")) {
                zhuangtai.setText("审核通过");
            }else {
                zhuangtai.setText("审核驳回");
            }
        }

    }
}
