/*
 * Grid adapter that shows a list of image address strings, loading each one into its cell through
 * Universal Image Loader's shared instance. The owner sets the list with setBitmaps and then calls
 * notifyDataSetChanged; until then the count is zero and no cells are drawn.
 */
package com.calnenia.lcelectric.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnenia.lcelectric.R;

import java.util.ArrayList;

public class RongyuImageApapter extends BaseAdapter {
    public LayoutInflater getInflater() {
        return mInflater;
    }

    public void setInflater(LayoutInflater inflater) {
        mInflater = inflater;
    }

    private LayoutInflater mInflater;
    /**
     * Holds image URI strings, not bitmaps; null means the grid has no cells.
     */
    private ArrayList<String> mBitmaps;


    public RongyuImageApapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public ArrayList<String> getBitmaps() {
        return mBitmaps;
    }

    public void setBitmaps(ArrayList<String> bitmaps) {
        mBitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        if (mBitmaps == null) {
            return 0;
        }
        return mBitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; each cell is drawn straight from the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new cell is inflated and its views are cached in a holder kept as the tag. A recycled
        // cell reuses that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_select_image,null);
            holder = new ViewHolder();

            holder.mImageView = (ImageView) convertView.findViewById(R.id.select_image);
            holder.mImageButton = (ImageButton) convertView.findViewById(R.id.select_image_close);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 详情页只展示图片，隐藏删除按钮
        holder.mImageButton.setVisibility(View.GONE);


        // The loader loads the image for this position into the cell's view, so a recycled cell
        // shows its new address.
        ImageLoader.getInstance().displayImage(mBitmaps.get(position), holder.mImageView);

        return convertView;
    }

    class ViewHolder{
        public ImageView mImageView;
        private ImageButton mImageButton;
    }
}
