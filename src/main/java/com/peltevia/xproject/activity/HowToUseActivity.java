/*
 * Shows a three-page swipeable guide with a row of three indicator images under it. initUI
 * inflates each page layout once and keeps the views in vList, and an inline PagerAdapter adds and
 * removes those same View objects as the ViewPager asks for them. MyOnpageListener keeps the
 * images in pList in step with the pager, so the two lists must share one index order.
 */
package com.peltevia.xproject.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.peltevia.xproject.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：操作指南Activity
 */
public class HowToUseActivity extends BaseActivity {

	/**
	 * Page i here goes with indicator i in pList; getCount and the listener both rely on that
	 * pairing.
	 */
	private List<View> vList;
	private ViewPager viewPager;

	private View view1;
	private View view2;
	private View view3;

	private ImageView point1;
	private ImageView point2;
	private ImageView point3;

	private List<ImageView> pList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_howtouse);
		setTitle("操作指南");
		initUI();
	}


	private void initUI(){

		viewPager = (ViewPager)findViewById(R.id.ac_howtouse_viewpager);
		point1 = (ImageView)findViewById(R.id.ac_point1);
		point2 = (ImageView)findViewById(R.id.ac_point2);
		point3 = (ImageView)findViewById(R.id.ac_point3);

		pList = new ArrayList<ImageView>();
		pList.add(point1);
		pList.add(point2);
		pList.add(point3);

		LayoutInflater mInflater = LayoutInflater.from(this);
		view1 = mInflater.inflate(R.layout.howtouse_01, null);
		view2 = mInflater.inflate(R.layout.howtouse_02, null);
		view3 = mInflater.inflate(R.layout.howtouse_03, null);

		vList = new ArrayList<View>();
		vList.add(view1);
		vList.add(view2);
		vList.add(view3);

		// isViewFromObject can compare by identity because instantiateItem returns the very view
		// it added, and destroyItem removes that same cached view, so a page keeps its inflated
		// state when it comes back.
		PagerAdapter adapter = new PagerAdapter(){

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return vList.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager)container).removeView(vList.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(vList.get(position));
				return vList.get(position);
			}

		};

		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyOnpageListener());
	}

	class MyOnpageListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Marks the selected page's indicator with page_now and every other with page_blur;
			// for example, position 2 gives blur, blur, now.
			for (int i = 0; i < pList.size(); i++) {
				if (i == position) {
					pList.get(i).setImageResource(R.drawable.page_now);
				}else {
					pList.get(i).setImageResource(R.drawable.page_blur);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
