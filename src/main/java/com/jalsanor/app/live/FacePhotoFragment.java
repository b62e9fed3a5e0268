/*
 * Shows one page of the emoji picker as a grid of FacePhotoAdapter cells, for the page index
 * stored in its arguments. The click listener may arrive before or after the grid exists:
 * setGridViewOnitemClickListener applies it at once when it can and always keeps it, and onStart
 * builds a new adapter from FacePhotoConfig for this page and applies the kept listener each time
 * the fragment starts.
 */
package com.jalsanor.app.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalsanor.app.R;
import com.jalsanor.app.config.FacePhotoConfig;

public class FacePhotoFragment extends Fragment {

	private static final String PAGEINDEX = "PageIndex";
	private View fragmentView;
	private GridView facePhotoGridView;
	private FacePhotoAdapter facePhotoAdapter;
	private FacePhotoConfig facePhotoConfig;
	private int pageIndex;
	private AdapterView.OnItemClickListener onItemClickListener;

	/**
	 * The index goes in the arguments Bundle, so it survives when the FragmentManager re-creates
	 * the fragment.
	 */
	public static FacePhotoFragment newInstance(int pageIndex) {
		Bundle bundle = new Bundle();
		bundle.putInt(PAGEINDEX, pageIndex);
		FacePhotoFragment facePhotoFragment = new FacePhotoFragment();
		facePhotoFragment.setArguments(bundle);
		return facePhotoFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		if (bundle != null) {
			pageIndex = bundle.getInt(PAGEINDEX, 0);
		} else {
			pageIndex = 0;
		}
		// The view is inflated once and reused on later calls; it is detached from its old parent
		// first, because a view can have only one parent.
		if (fragmentView == null) {
			fragmentView = inflater.inflate(R.layout.layout_facephoto_fragment, null);
			initView();
		}
		ViewGroup viewGroup = (ViewGroup) fragmentView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(fragmentView);
		}
		return fragmentView;
	}

	private void initView() {
		facePhotoGridView = (GridView) fragmentView.findViewById(R.id.facephoto_fragment_gridview);
	}

	@Override
	public void onStart() {
		facePhotoConfig = new FacePhotoConfig(pageIndex);
		// A page at or beyond maxPage gets no adapter and stays empty.
		if (pageIndex < facePhotoConfig.maxPage) {
			facePhotoAdapter = new FacePhotoAdapter(getActivity(), facePhotoConfig.getFacePhotoList());
			facePhotoGridView.setAdapter(facePhotoAdapter);
			if (onItemClickListener != null) {
				facePhotoGridView.setOnItemClickListener(onItemClickListener);
			}
		}
		super.onStart();
	}

	public void setGridViewOnitemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		// Stored even while the grid is missing, so onStart can apply it later.
		if (onItemClickListener != null && facePhotoGridView != null) {
			facePhotoGridView.setOnItemClickListener(onItemClickListener);
		}
		this.onItemClickListener = onItemClickListener;
	}

}
