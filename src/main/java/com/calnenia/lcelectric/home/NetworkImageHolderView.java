package com.calnenia.lcelectric.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.calnenia.lcelectric.model.SlideBean;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One banner page: the slide's image.
 */
public class NetworkImageHolderView implements Holder<SlideBean> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, SlideBean data) {
        ImageLoader.getInstance().displayImage(data.getImage(), imageView);
    }
}
