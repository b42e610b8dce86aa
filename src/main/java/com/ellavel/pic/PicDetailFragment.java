package com.ellavel.pic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.loadimage.ImageWorker;
import com.ellavel.loadimage.Utils;
import com.ellavel.zoom.GestureImageView;

/**
 * One pager page showing a single image. Its path travels in the arguments; the pager and activity
 * travel through the constructor, or come from the container and host when the page is restored.
 */
public class PicDetailFragment extends Fragment {
    private static final String IMAGE_DATA_EXTRA = "resId";
    private String mImageUrl;
    private ImageWorker mImageWorker;
    private GestureImageView mImageView;
    private ImageDetailViewPager mPager;
    private PicInfoActivity mActivity;
    
    
    public static PicDetailFragment newInstance(String imageUrl, ImageDetailViewPager viewPager, PicInfoActivity activity) {
        // Only the image path goes into the arguments bundle. The pager and the callback activity
        // are kept in fields.
        final PicDetailFragment f = new PicDetailFragment(viewPager, activity);

        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        f.setArguments(args);

        return f;
    }
    
    public PicDetailFragment(ImageDetailViewPager viewPager, PicInfoActivity activity){
    	mPager = viewPager;
    	mActivity = activity;
    }

    /** Used by the framework when it restores the page; the pager and activity are taken in onCreateView. */
    public PicDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give an empty path rather than null.
        mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.draw_detail_fragment, container, false);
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
        // Loading runs only under PicInfoActivity, because the shared worker is its static field.
        // That field is set in the activity's onCreate before any adapter exists.
        if (PicInfoActivity.class.isInstance(getActivity())) {
        	mImageWorker = PicInfoActivity.mImageWorker;
        	// The stored path is appended to the fixed host prefix. For example, "/upload/a.png"
        	// becomes the prefix followed by "/upload/a.png".
        	mImageWorker.loadImage("http://hq2.cms.example" + mImageUrl, mImageView);
        }

        // Taps reach the activity only if it implements OnClickListener and the device has an
        // action bar.
        if (View.OnClickListener.class.isInstance(getActivity()) && Utils.hasActionBar()) {
            mImageView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }

    /**
     * Cancels any pending work attached to this fragment's ImageView.
     */
    public void cancelWork() {
		// Called from the adapter's destroyItem. Call it at most once per view: afterwards
		// mImageView is null.
		ImageWorker.cancelWork(mImageView);
		mImageView.setImageDrawable(null);
		mImageView = null;
	}
}
