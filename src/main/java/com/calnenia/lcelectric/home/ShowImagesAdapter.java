/*
 * Fills a grid with remote image URLs first, then local file paths, then an optional trailing
 * "add" cell. getCount adds the two list sizes and addImage (0 or 1). getView maps a position to
 * one of the three ranges. Example: 2 remote, 3 local, adding on gives 6 cells: 0–1 remote, 2–4
 * local at index position−2, and 5 the add cell. Each call inflates a new row and ignores
 * convertView. getItem always returns null.
 */
package com.calnenia.lcelectric.home;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnenia.lcelectric.R;

import java.util.ArrayList;
import java.util.List;

public class ShowImagesAdapter extends BaseAdapter{

    private LayoutInflater mInflater ;
    private List<String> mImageString = new ArrayList<String>();
    private List<String> mLocalImagesString = new ArrayList<String>();


    /**
     * 0 or 1, counted as one extra cell at the end of the grid.
     */
    private int addImage = 0;
    /**
     * Set as the tag on the add cell so the shared click handler can tell it apart from other
     * views.
     */
    public final static int ADD_IMAGE_BUTTON = -1001;

    public ShowImagesAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public void setInflater(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    public List<String> getMImageString() {
        return mImageString;
    }

    public void setMImageString(List<String> mImageString) {
        this.mImageString = mImageString;
    }

    public List<String> getmLocalImagesString() {
        return mLocalImagesString;
    }

    public void setmLocalImagesString(List<String> mLocalImagesString) {
        this.mLocalImagesString = mLocalImagesString;
    }

    public void canAddImage(boolean canAdd) {
        addImage = canAdd? 1: 0;
    }

    @Override
    public int getCount() {
        int count = addImage;
        if (mImageString != null)
            count += mImageString.size();
        if (mLocalImagesString != null)
            count += mLocalImagesString.size();
        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        ViewHolder viewHolder;

        view = mInflater.inflate(R.layout.item_select_image, null);
        viewHolder = new ViewHolder();
        viewHolder.mImageView= (ImageView) view.findViewById(R.id.select_image);
        viewHolder.mImageButton = (ImageButton)view.findViewById(R.id.select_image_close);
        // The close button is hidden on every cell, so no cell offers removal.
        viewHolder.mImageButton.setVisibility(View.GONE);
        view.setTag(viewHolder);

        int remote_image_count = mImageString == null ? 0 : mImageString.size();
        int local_image_count = mLocalImagesString == null ? 0 : mLocalImagesString.size();
        int all_images = remote_image_count + local_image_count;
        if (remote_image_count > position) {
            // The placeholder shows until ImageLoader finishes loading the URL into the view.
            viewHolder.mImageView.setImageResource(R.drawable.placeholder);
            ImageLoader.getInstance().displayImage(mImageString.get(position), viewHolder.mImageView);
            viewHolder.mImageView.setOnClickListener(null);
            viewHolder.mImageButton.setOnClickListener(null);
        } else if (all_images > position) {
            viewHolder.mImageView.setImageResource(R.drawable.placeholder);
            Log.e("loadImage", "file://"+mLocalImagesString.get(position - remote_image_count));
            ImageLoader.getInstance().displayImage("file://"+ mLocalImagesString.get(position - remote_image_count), viewHolder.mImageView);
            viewHolder.mImageView.setOnClickListener(null);
            viewHolder.mImageButton.setOnClickListener(null);
        } else {
            // trailing "add image" cell; the hosting context handles the click
            viewHolder.mImageView.setImageResource(R.drawable.add_sheet);
            viewHolder.mImageView.setTag(ADD_IMAGE_BUTTON);
            // The inflater's context must implement View.OnClickListener; otherwise this cast
            // throws a ClassCastException.
            viewHolder.mImageView.setOnClickListener((View.OnClickListener) mInflater.getContext());
        }
        return view;
    }

    class ViewHolder {
        public ImageView mImageView;
        private ImageButton mImageButton;
    }
}
