/*
 * Feeds a GridView with the picked bitmaps plus an optional trailing add-image tile. getCount()
 * decides whether that tile exists. getView() draws each position inside the bitmap list as an
 * image with a visible close button, and any later position as the add tile. Both kinds of tap go
 * to the Context the inflater came from, and the tapped position travels in the view's tag.
 */
package com.calnenia.lcelectric.me;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calnenia.lcelectric.R;

import java.util.ArrayList;

public class AddRongyuImageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Bitmap> mBitmaps = new ArrayList<>();
    /**
     * When false the grid shows only the bitmaps, with no add tile.
     */
    private boolean is_add = true;

    public AddRongyuImageAdapter(Context context){
        mInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public void setInflater(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    public void setIs_add(boolean b){
        is_add = b;
    }

    public ArrayList<Bitmap> getBitmaps() {
        return mBitmaps;
    }

    /**
     * The list is held by reference; a null list is allowed and counts as empty.
     */
    public void setBitmaps(ArrayList<Bitmap> mBitmaps) {
        this.mBitmaps = mBitmaps;
    }

    /**
     * With adding on, 3 bitmaps give 4 cells (3 images plus the add tile), while 6 or more give
     * just their own count, so the tile disappears at 6. A null list gives 1 cell with adding on
     * and 0 with it off.
     */
    @Override
    public int getCount() {
        if (!is_add) {
            return mBitmaps == null ? 0 : mBitmaps.size();
        } else {
            if (mBitmaps == null) {
                return 1;
            } else {
                if (mBitmaps.size() >= 6) {
                    return mBitmaps.size();
                } else
                    return mBitmaps.size() + 1;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell brings its holder in its tag, so the child lookups run only when a cell
        // is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_select_image, null);
            holder = new ViewHolder();
            holder.mImageView = (ImageView) convertView.findViewById(R.id.select_image);
            holder.mImageButton = (ImageButton) convertView.findViewById(R.id.select_image_close);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mBitmaps != null && position < mBitmaps.size()) {
            holder.mImageView.setImageBitmap(mBitmaps.get(position));
            // Clears a listener a recycled add tile may have left, so tapping an image does
            // nothing.
            holder.mImageView.setOnClickListener(null);
            holder.mImageButton.setVisibility(View.VISIBLE);
            // The close button's tag carries the bitmap index, so its listener can tell which
            // image was closed.
            holder.mImageButton.setTag(position);
            // The inflater's Context must implement View.OnClickListener, or this cast throws
            // ClassCastException.
            holder.mImageButton.setOnClickListener((View.OnClickListener) mInflater.getContext());
        } else {
            holder.mImageView.setImageResource(R.drawable.add_sheet);
            // The add tile's tag is its position, which equals the number of bitmaps shown before
            // it.
            holder.mImageView.setTag(position);
            holder.mImageView.setOnClickListener((View.OnClickListener) mInflater.getContext());
            holder.mImageButton.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView mImageView;
        private ImageButton mImageButton;
    }
}
