/*
 * Pages through a fixed list of FacePhotoFragment pages and forwards one grid click listener to
 * every page.
 */
package com.jalsanor.app.live;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.AdapterView;

import java.util.ArrayList;

public class FacePhotoViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<FacePhotoFragment> fragmentsList;

	public FacePhotoViewPagerAdapter(FragmentManager fm, ArrayList<FacePhotoFragment> fragments) {
		super(fm);
		// The list is kept by reference, and its size is the page count.
		fragmentsList = fragments;
	}

	public FacePhotoViewPagerAdapter(FragmentManager fm) {
		super(fm);
		fragmentsList = new ArrayList<>();// 没有传入页面时为空，不是null
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the same fragment instance for a position every time; the position must lie
		// within the list.
		return fragmentsList.get(position);
	}

	public void setFacePhotoOnitemClickListener(AdapterView.OnItemClickListener onitemClickListener) {
		// Every page gets the same listener instance; with no pages, nothing happens.
		for (int i = 0; i < getCount(); i++) {
			fragmentsList.get(i).setGridViewOnitemClickListener(onitemClickListener);
		}
	}
}
