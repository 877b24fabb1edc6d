/*
 * Supplies ViewPager pages, one per image URL, each an inflated layout whose ImageView Glide
 * fills. instantiateItem adds each page to the container and returns it as its own key;
 * destroyItem removes it again.
 */
package welberia.joshhighsir.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import welberia.joshhighsir.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Pages of the home-screen banner, one per banner image URL (BannerMaster "Banner").
 * array_image sets the page count.
 */
public class Adapter_home_banner extends PagerAdapter {
    private Activity activity;
    private String[] array_image;
    private LayoutInflater inflater;

    /**
     * Every home passes the banner URLs as both arrays; the pages show the first.
     */
    public Adapter_home_banner(Activity activity, String[] array_image, String[] array_image2) {
        this.activity = activity;
        this.array_image = array_image;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return array_image.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page view that instantiateItem returns, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, because the page is added to the container explicitly below
        // and returned as the key.
        View page = inflater.inflate(R.layout.item_home_banner, container, false);
        ImageView iv_banner = (ImageView) page.findViewById(R.id.iv_banner);
        // Glide caches images on disk, shows the stub drawable while loading and cross-fades when
        // the image arrives.
        Glide.with(activity).load(array_image[position])
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.stub)
                .into(iv_banner);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
