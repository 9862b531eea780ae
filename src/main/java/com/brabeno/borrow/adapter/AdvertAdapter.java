/*
 * Pages a fixed list of ImageViews in a ViewPager: each page is the list's own ImageView, added to
 * the container when instantiated and removed when destroyed. The list is held by reference, so
 * changes to it need notifyDataSetChanged.
 */
package com.brabeno.borrow.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class AdvertAdapter extends PagerAdapter {

	private List<ImageView> mList;

	public AdvertAdapter(List<ImageView> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = mList.get(position);
		// A view can have only one parent, so destroyItem must remove it before the same ImageView
		// can be added again.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
