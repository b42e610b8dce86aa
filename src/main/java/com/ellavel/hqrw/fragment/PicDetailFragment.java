package com.ellavel.hqrw.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqrw.R;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.hqrw.ui.PicInfoActivity;
import com.ellavel.loadimage.ImageWorker;
import com.ellavel.loadimage.Utils;
import com.ellavel.zoom.GestureImageView;

@SuppressLint("ValidFragment")
public class PicDetailFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "resId";
	private String mImageUrl;
	private ImageDetailViewPager mPager;
	private ImageWorker mImageWorker;
	private PicInfoActivity mActivity;
	private GestureImageView mImageView;

	@SuppressLint("ValidFragment")
	public static PicDetailFragment newInstance(String imageUrl,ImageDetailViewPager pager, PicInfoActivity activity) {
		final PicDetailFragment f = new PicDetailFragment(pager, activity);

		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);

		return f;
	}

	public PicDetailFragment(ImageDetailViewPager pager, PicInfoActivity activity) {
		mPager = pager;
		mActivity = activity;
	}

	/** Used by the framework when it restores the page; the pager and activity are taken in onCreateView. */
	public PicDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the image key is the empty string.
		mImageUrl = getArguments() != null ? getArguments().getString(
				IMAGE_DATA_EXTRA) : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater
				.inflate(R.layout.draw_detail_fragment, container, false);
		mImageView = (GestureImageView) v.findViewById(R.id.imageView);
		if (mPager == null) {
			mPager = (ImageDetailViewPager) container;
			mActivity = (PicInfoActivity) getActivity();
		}
		mImageView.setViewPager(mPager);
		mImageView.setOnPageChangeCallback(mActivity);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// All pages share the static worker owned by PicInfoActivity. Nothing is loaded when
		// another activity hosts this fragment.
		if (PicInfoActivity.class.isInstance(getActivity())) {
			// Load image into ImageView
			mImageWorker = PicInfoActivity.mImageWorker;
			mImageWorker.loadImage(mImageUrl, mImageView);
		}
		// Pass clicks on the ImageView to the parent activity to handle
		if (View.OnClickListener.class.isInstance(getActivity()) && Utils.hasActionBar()) {
			// Reached only when the host implements OnClickListener and Utils.hasActionBar() is
			// true.
			mImageView.setOnClickListener((View.OnClickListener) getActivity());
		}
	}

	/**
	 * Cancels the task bound to the image view if there is a new one and nulls
	 * the drawable so that the bitmap can get garbage collected
	 */
	public void cancelWork() {
		// mImageView is null afterwards, so call this at most once and never before onCreateView.
		ImageWorker.cancelWork(mImageView);
		mImageView.setImageDrawable(null);

		mImageView = null;
	}
}
