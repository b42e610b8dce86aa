/*
 * Shows a paged list in which each row is a Pictorial holding up to three Listitem tiles: one big
 * tile and two small ones, with the big tile changing sides on alternating rows. Items come from
 * the network or from a favourites source. parsePicList reads and reorders them, and parseJson
 * packs them into rows of size three. While tiles are bound, getListItemview schedules repeating
 * TimerTasks on the shared view_timer that flip tiles with a two-stage 3D rotation (applyRotation,
 * then DisplayNextView, then SwapViews), and random permutations made in update stagger their
 * start times. onPause cancels the timer and onResume creates a new one, so tasks queued before a
 * pause do not run afterwards.
 */
package com.ellavel.hqrw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.Pictorial;
import com.ellavel.exceptions.DataException;
import com.ellavel.hqrw.sys.SystemOut;
import com.ellavel.hqrw.view.Rotate3dAnimation;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFragment_zuixin extends LoadMoreListFragment<Pictorial> {
	
	
	
	/**
	 * Random permutation of 0..5 from getRandomInt, remade on each update; the tile whose slot
	 * number equals entry k gets the k-th start delay in the flip schedule.
	 */
	public ArrayList view_no_list;
	/**
	 * Permutation of 0..2 used the same way for the tiles of the bottom layout.
	 */
	public ArrayList view_no_list_1;
    
	/**
	 * Shared Timer for every flip task. onPause sets it to null and onResume recreates it, while
	 * update recreates it only when it was non-null; each schedule call needs it non-null.
	 */
	Timer view_timer = null;
	TimerTask big_img_task=null;
	/**
	 * Each field holds the last task queued for one start slot: tasks 1 to 6 serve regular rows
	 * and 7 to 9 the bottom layout. The previous task is cancelled before the field is replaced,
	 * so each field keeps at most one queued task.
	 */
	TimerTask big_img_task1=null;
	TimerTask big_img_task2=null;
	TimerTask big_img_task3=null;
	TimerTask big_img_task4=null;
	TimerTask big_img_task5=null;
	TimerTask big_img_task6=null;
	TimerTask big_img_task7=null;
	TimerTask big_img_task8=null;
	TimerTask big_img_task9=null;
	
	/**
	 * Creates the fragment and stores the two type strings through initType.
	 */
	public static LoadMoreListFragment<Pictorial> newInstance(String oldtype, String parttype) {
		ListFragment_zuixin clf = new ListFragment_zuixin();
		clf.initType(oldtype, parttype);
		return clf;
	}
	
	
	/**
	 * Replaces the reference with a fresh Timer; callers cancel the old one first when it exists.
	 */
	public void setTimer(){
		view_timer = new Timer();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup, Bundle savedInstanceState) {
		// layout_id must be set before delegating to the base onCreateView.
		layout_id = R.layout.list_loadmoresinglerlist_zuixin;
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int len, String parttype) throws Exception {
		// Always returns null, whatever page or type is asked for.
		return null;
	}

	/**
	 * Builds a random permutation of 0..5 by rejection sampling: each draw repeats until it lands
	 * on an index not yet marked in bool, so the list ends with six distinct Integers, e.g. [3, 0,
	 * 5, 1, 4, 2].
	 */
	public ArrayList getRandomInt() {
		ArrayList list = new ArrayList();;
		// 这里是6张图片,要产生随机数的个数
		int n = 6;
		Random rand = new Random();
		boolean[] bool = new boolean[n];
		for (int i = 0; i < n; i++) {
			int randInt = rand.nextInt(n);
			while (bool[randInt]){
				randInt = rand.nextInt(n);
			}
			bool[randInt] = true;
			list.add(randInt);
		}
		return list;
	}

	/**
	 * Same rejection-sampling permutation over 0..2, giving three distinct slot values for the
	 * bottom layout's tiles.
	 */
	public ArrayList getRandomInt_1() {
		ArrayList list = new ArrayList();;
		//最后图片变换
		int n = 3;
		Random rand = new Random();
		boolean[] bool = new boolean[n];
		for (int i = 0; i < n; i++) {
			int randInt = rand.nextInt(n);
			while (bool[randInt]){
				randInt = rand.nextInt(n);
			}
			bool[randInt] = true;
			list.add(randInt);
		}
		return list;
	}
	@Override
	public void findView() {
		// 每页3项结构所以需要打开三倍页码
		mLength = 10;
		// mFooter_limit is compared with the row count of each later page in update.
		mFooter_limit=10;
		isShowAD = false;
		// mListview is used only after super.findView has run with the page settings above.
		super.findView();
		mListview.setDivider(null);
		mListview.setDividerHeight(0);
		// The list itself takes no clicks; each tile gets clickListener in getListItemview
		// instead.
		mListview.setClickable(false);
		list_par=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mListview.setLayoutParams(list_par);
		int width = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		// Margin scales with screen width against a 480-pixel base: a width of 480 gives a margin
		// of 10.
		int margin = (10 * width) / 480;
		fra_param_l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fra_param_l.addRule(RelativeLayout.LEFT_OF, R.id.listitem_big);
		fra_param_r = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fra_param_r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Three-column grid: with width 480 and margin 10, small tiles are (480 - 40) / 3 = 146
		// square, the lower small tile is 146 - 5 = 141 high, and the big tile spans two small
		// tiles plus one margin, 146 * 2 + 10 = 302.
		int width_small=(width - margin * 4) / size;
		small_up_param = new LinearLayout.LayoutParams(width_small,width_small);
		botton_param = new LinearLayout.LayoutParams(width_small,width_small);
		botton_param.leftMargin=margin;
		small_down_param =new LinearLayout.LayoutParams(width_small,
				width_small-(margin/2));
		small_down_param.setMargins(0, margin, 0, 0);
		int width_big=width_small*2+margin;
		big_param_l = new RelativeLayout.LayoutParams(
				width_big, width_big);
		big_param_l.setMargins(0, 0, margin, 0);
		// big_param_l sits left of the small column and pairs with fra_param_r, which pins that
		// column to the right edge; big_param_r and fra_param_l give the mirrored row.
		big_param_l.addRule(RelativeLayout.LEFT_OF, R.id.listitem_small);
		big_param_r = new RelativeLayout.LayoutParams(
				width_big, width_big);
		    big_param_r.setMargins(margin, 0, 0, 0);
		big_param_r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	@Override
	public void addListener() {
		super.addListener();
		// Removes any item click listener, since a row holds several separately clickable tiles.
		mListview.setOnItemClickListener(null);
	}

	RelativeLayout.LayoutParams list_par;
	RelativeLayout.LayoutParams fra_param_l;
	RelativeLayout.LayoutParams fra_param_r;
	LinearLayout.LayoutParams small_up_param,small_down_param;
	LinearLayout.LayoutParams botton_param;
	RelativeLayout.LayoutParams big_param_l, big_param_r;
	AbsListView.LayoutParams list_param;
	LinearLayout.LayoutParams lin_param;
	/**
	 * Runs the first quarter of a flip on mView around its centre, with depth 145 and an
	 * accelerating curve; DisplayNextView then toggles img and starts the second quarter. Callers
	 * pass 0 to -90 when img is visible and -180 to -270 when it is hidden, so successive flips
	 * alternate the image off and on.
	 */
	private void applyRotation(View mView, View img, float start,
			float end, float depthZ, int time) {
		// Find the center of the container
		float centerX = mView.getWidth() / 2.0f;
		float centerY = mView.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter The animation
		// listener is used to trigger the next animation
		Rotate3dAnimation rotation = new Rotate3dAnimation(
				start, end, centerX, centerY,depthZ, true);
		rotation.setDuration(time);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(mView, img));
		mView.startAnimation(rotation);
	}
	
	/**
	 * Same single rotation setup as applyRotation but with no listener, so no visibility swap or
	 * second stage follows.
	 */
	private void textRotation(View mView, View img, float start,
			float end, float depthZ, int time) {
		// Find the center of the container
		float centerX = mView.getWidth() / 2.0f;
		float centerY = mView.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		Rotate3dAnimation rotation = new Rotate3dAnimation(
				start, end, centerX, centerY,depthZ, true);
		rotation.setDuration(time);
		rotation.setInterpolator(new AccelerateInterpolator());
		mView.startAnimation(rotation);
	}
	
	@Override
	public void update() {
		// Fresh permutations reshuffle which tiles flip at which delay for rows bound after this
		// call.
		view_no_list=getRandomInt();
		view_no_list_1=getRandomInt_1();
		// Cancelling discards every queued flip task. A new Timer is made only when one existed,
		// so a timer cleared by onPause stays null until onResume.
		if(view_timer != null){
			view_timer.cancel();
			view_timer = null;
			setTimer();
		}
		initfooter();
		mLoading.setVisibility(View.GONE);
		if (mData == null) {

		} else {
			onupdate(mData);
			mListview.setTag(mOldtype);
			isloading = false;
			// The first page creates and attaches the adapter; later pages append their rows to
			// it.
			if (mlistAdapter == null) {
				mlistAdapter = new BaseFragment.ListAdapter(mData.list, mParttype);
				mListview.setAdapter(mlistAdapter);
				// unboxing flattens the rows back into tiles so the count can be compared with
				// mLength * size (10 * 3 = 30); on the first page both outcomes send message 1002
				// to mHandler.
				List<Listitem> list_items = PictorialOperate.unboxing(mData.list);//将图片列表转成项目集合
				if(list_items.size()<mLength*size){
					mHandler.sendEmptyMessage(1002);
				}else{
					mHandler.sendEmptyMessage(1002);
				}
			} else {
				mlistAdapter.addDatas(mData.list);
				List<Listitem> list_items = PictorialOperate.unboxing(mData.list);//将图片列表转成项目集合
				if(list_items.size()<mLength*size){
					// On a later page only a short page of fewer than 30 tiles sends 1002,
					// whichever way its row count compares with mFooter_limit; a full page sends
					// nothing.
					if(mData.list.size()<mFooter_limit){
						mHandler.sendEmptyMessage(1002);
					}else{
						mHandler.sendEmptyMessage(1002);
					}
				}
			}
		}
	}
	@Override
	public View getListItemview(View view, Pictorial pictorial, int position) {
		int s = pictorial.piclist.size();
		hold h = null;
		if (view != null) {
			// A recycled holder is reused only when it has size slots and the row is full; any
			// partial row gets a freshly inflated view.
			h = (hold) view.getTag();
		}
		// The bottom layout is used when the row holds three or four tiles and position equals s -
		// 1, e.g. a three-tile row at position 2.
		if((s==4 || s==3) && position == s-1){
			// 最后一行使用底部布局，仅在新建视图时绑定数据
			if (h == null || h.vs.length != size || s != size) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_zuixin_botton, null);
				h = new hold();
				h.vs = new Viewitem[s];
				h.item_small = (LinearLayout) view.findViewById(R.id.listitem_small);
				// img_id, text_id and layout_ids are walked together because index 0 is the big
				// tile and 1 and 2 are the small ones.
				for (int i = 0; i < img_id.length; i++) {
					Viewitem vi = new Viewitem();
					vi.image = (ImageView) view.findViewById(img_id[i]);
					vi.text_title = (TextView) view.findViewById(text_id[i]);
					vi.item_layout = (RelativeLayout) view
							.findViewById(layout_ids[i]);
					h.vs[i] = vi;
					vi.text_title.setTag(position);
				}
				for (int i = 0; i < s; i++) {
					final Listitem mPictorial = pictorial.piclist.get(i);
					final Viewitem iv = h.vs[i];
					// The tile's Listitem is stored under the listitem_icon_b key, which
					// clickListener reads back.
					iv.item_layout.setTag(R.id.listitem_icon_b,
							pictorial.piclist.get(i));
					iv.item_layout.setOnClickListener(clickListener);
					iv.image.setVisibility(View.VISIBLE);
					// Every bottom tile gets botton_param: a small-tile square with a left margin.
					iv.item_layout.setLayoutParams(botton_param);
					// The placeholder background follows the night-mode preference. The real image
					// is loaded from Urls.main + icon, and only when pic_mode_state is on and icon
					// is longer than 10 characters.
					String mode=PerfHelper.getStringData(PerfHelper.P_DATE_MODE);
					if("night".equals(mode)){
						iv.image.setBackgroundResource(R.drawable.zuixin_icon_default_night);
					}else{
						iv.image.setBackgroundResource(R.drawable.zuixin_icon_default);
					}
					if(PerfHelper.getBooleanData("pic_mode_state") && null != mPictorial.icon && mPictorial.icon.length()>10){
						ShareApplication.mImageWorker.loadImage(Urls.main+
								mPictorial.icon, iv.image);
					}
					iv.text_title.setText(mPictorial.title);
					// 随机自动变换图片
					int new_position = 0;
					// Bottom tiles use their index 0..2 directly as the slot compared with
					// view_no_list_1.
					new_position = i;
					if(PerfHelper.getBooleanData("pic_mode_state")){
						// Slots are matched through their string forms, so the Integer entries
						// compare by value. Entry 0 starts after 5000 ms, entry 1 after 8600 ms
						// and entry 2 after 11400 ms, each repeating every 9720 ms.
						if(String.valueOf(new_position).equals(String.valueOf(view_no_list_1.get(0))) 
								|| String.valueOf(new_position).equals(String.valueOf(view_no_list_1.get(1)))){
							if(String.valueOf(new_position).equals(String.valueOf(view_no_list_1.get(0)))){
								if(big_img_task7 != null){
									big_img_task7.cancel();
								}
								big_img_task7 = new TimerTask() {
									// The task runs on the Timer thread, so the flip is posted to
									// mHandler; the image's current visibility picks which
									// half-turn starts.
									public void run() {
										mHandler.post(new Runnable() {
											public void run() {
												if(iv.image.getVisibility() == View.VISIBLE){
													applyRotation(iv.item_layout, iv.image, 0, -90, 145, 360);
												}else{
													applyRotation(iv.item_layout, iv.image, -180, -270, 145, 360);
												}
											}
										});
									}
								};
								SystemOut.Out("1");
								view_timer.schedule(big_img_task7, 5000, 9720);
							}else{
								if(big_img_task8 != null){
									big_img_task8.cancel();
								}
								big_img_task8 = new TimerTask() {
									public void run() {
										mHandler.post(new Runnable() {
											public void run() {
												if(iv.image.getVisibility() == View.VISIBLE){
													applyRotation(iv.item_layout, iv.image, 0, -90, 145, 360);
												}else{
													applyRotation(iv.item_layout, iv.image, -180, -270, 145, 360);
												}
											}
										});
									}
								};
								SystemOut.Out("2");
								view_timer.schedule(big_img_task8, 8600, 9720);
							}
						}else if(String.valueOf(new_position).equals(String.valueOf(view_no_list_1.get(2)))){
							if(String.valueOf(new_position).equals(String.valueOf(view_no_list_1.get(2)))){
								if(big_img_task9 != null){
									big_img_task9.cancel();
								}
								big_img_task9 = new TimerTask() {
									public void run() {
										mHandler.post(new Runnable() {
											public void run() {
												if(iv.image.getVisibility() == View.VISIBLE){
													applyRotation(iv.item_layout, iv.image, 0, -90, 145, 360);
												}else{
													applyRotation(iv.item_layout, iv.image, -180, -270, 145, 360);
												}
											}
										});
									}
								};
								SystemOut.Out("3");
								view_timer.schedule(big_img_task9, 11400, 9720);
							}else{
								if(big_img_task7 != null){
									big_img_task7.cancel();
								}
								big_img_task7 = new TimerTask() {
									public void run() {
										mHandler.post(new Runnable() {
											public void run() {
												if(iv.image.getVisibility() == View.VISIBLE){
													applyRotation(iv.item_layout, iv.image, 0, -90, 145, 360);
												}else{
													applyRotation(iv.item_layout, iv.image, -180, -270, 145, 360);
												}
											}
										});
									}
								};
								SystemOut.Out("4");
								view_timer.schedule(big_img_task7, 11600, 9720);
							}
						}
					}else{
						// With pictures off, the timer is dropped and each visible image gets one
						// faster 250 ms first quarter instead of a repeating schedule.
						if(view_timer != null){
							view_timer.cancel();
							view_timer = null;
						}
						mHandler.post(new Runnable() {
							public void run() {
								if(iv.image.getVisibility() == View.VISIBLE){
									applyRotation(iv.item_layout, iv.image, 0, -90, 145, 250);
								}
							}
						});
					}
				}
			}
		}else{
			if (h == null || h.vs.length != size || s != size) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_zuixin, null);
				h = new hold();
				h.vs = new Viewitem[img_id.length];
				h.item_small = (LinearLayout) view.findViewById(R.id.listitem_small);
				for (int i = 0; i < img_id.length; i++) {
					Viewitem vi = new Viewitem();
					vi.image = (ImageView) view.findViewById(img_id[i]);
					vi.text_title = (TextView) view.findViewById(text_id[i]);
					vi.item_layout = (RelativeLayout) view
							.findViewById(layout_ids[i]);
					h.vs[i] = vi;
					vi.text_title.setTag(position);
				}
			}
			// Even positions put the big tile on the left and the small column on the right; odd
			// positions mirror this.
			if (position % 2 == 0) {
				h.item_small.setLayoutParams(fra_param_r);
				h.vs[0].item_layout.setLayoutParams(big_param_l);
			} else {
				h.item_small.setLayoutParams(fra_param_l);
				h.vs[0].item_layout.setLayoutParams(big_param_r);
			}
			h.vs[1].item_layout.setLayoutParams(small_up_param);
			h.vs[2].item_layout.setLayoutParams(small_down_param);
			// Slots past s are hidden, so a two-tile row shows the big tile and one small tile.
			for (int i = 0; i < s; i++) {
				h.vs[i].item_layout.setVisibility(View.VISIBLE);
			}
			for (int i = s; i < img_id.length; i++) {
				h.vs[i].item_layout.setVisibility(View.GONE);
			}
			for (int i = 0; i < s; i++) {
				final Listitem mPictorial = pictorial.piclist.get(i);
				final Viewitem iv = h.vs[i];
				iv.item_layout.setTag(R.id.listitem_icon_b,
						pictorial.piclist.get(i));
				iv.item_layout.setOnClickListener(clickListener);
				iv.image.setVisibility(View.VISIBLE);
				String mode=PerfHelper.getStringData(PerfHelper.P_DATE_MODE);
				if("night".equals(mode)){
					iv.image.setBackgroundResource(R.drawable.zuixin_icon_default_night);
				}else{
					iv.image.setBackgroundResource(R.drawable.zuixin_icon_default);
				}
				if(PerfHelper.getBooleanData("pic_mode_state") && null != mPictorial.icon && mPictorial.icon.length()>10){
					ShareApplication.mImageWorker.loadImage(Urls.main+
							mPictorial.icon, iv.image);
				}
				iv.text_title.setText(mPictorial.title);
				// 随机自动变换图片
				int new_position = 0;
				// Row 0 maps its tiles to slots 0..2 and every other row to slots 3..5. Because
				// each slot keeps only its latest task, the later slots flip tiles of the most
				// recently bound later row.
				if(position==0){
					new_position=i;
				}else{
					new_position=i+3;
				}
				if(PerfHelper.getBooleanData("pic_mode_state")){
					// Delay by permutation entry: entry 0 waits 5000 ms, 1 waits 5200, 2 waits
					// 8000, 3 waits 8200, 4 waits 11000 and 5 waits 11200, all repeating every
					// 9720 ms. For example, if view_no_list starts [4, 0, ...], the tile at slot 4
					// (a later row, i = 1) starts at 5000 ms.
					if(String.valueOf(new_position).equals(String.valueOf(view_no_list.get(0))) 
							|| String.valueOf(new_position).equals(String.valueOf(view_no_list.get(1)))){
						if(String.valueOf(new_position).equals(String.valueOf(view_no_list.get(0)))){
							// Cancelling the task held in this field before replacing it means a
							// later row bound to the same slot takes over that slot's flip.
							if(big_img_task1 != null){
								big_img_task1.cancel();
							}
							big_img_task1 = new TimerTask() {
								public void run() {
									mHandler.post(new Runnable() {
										public void run() {
											if(iv.image.getVisibility() == View.VISIBLE){
												applyRotation(iv.item_layout, iv.image, 0, -90, 145, 360);
											}else{
												applyRotation(iv.item_layout, iv.image, -180, -270, 145, 360);
											}
										}
									});
								}
							};
							SystemOut.Out("1");
							view_timer.schedule(big_img_task1, 5000, 9720);
						}else{
							if(big_img_task2 != null){
								big_img_task2.cancel();
							}
							big_img_task2 = new TimerTask() {
								public void run() {
									mHandler.post(new Runnable() {
										public void run() {
											if(iv.image.getVisibility() == View.VISIBLE){
												applyRotation(iv.item_layout, iv.image, 0, -90, 145, 360);
											}else{
												applyRotation(iv.item_layout, iv.image, -180, -270, 145, 360);
											}
										}
									});
								}
							};
							SystemOut.Out("2");
							view_timer.schedule(big_img_task2, 5200, 9720);
						}
					}else if(String.valueOf(new_position).equals(String.valueOf(view_no_list.get(2))) 
							|| String.valueOf(new_position).equals(String.valueOf(view_no_list.get(3)))){
						if(String.valueOf(new_position).equals(String.valueOf(view_no_list.get(2)))){
							if(big_img_task3 != null){
								big_img_task3.cancel();
							}
							big_img_task3 = new TimerTask() {
								public void run() {
									mHandler.post(new Runnable() {
										public void run() {
											if(iv.image.getVisibility() == View.VISIBLE){
												applyRotation(iv.item_layout, iv.image, 0, -90, 145, 360);
											}else{
												applyRotation(iv.item_layout, iv.image, -180, -270, 145, 360);
											}
										}
									});
								}
							};
							SystemOut.Out("3");
							view_timer.schedule(big_img_task3, 8000, 9720);
						}else{
							if(big_img_task4 != null){
								big_img_task4.cancel();
							}
							big_img_task4 = new TimerTask() {
								public void run() {
									mHandler.post(new Runnable() {
										public void run() {
											if(iv.image.getVisibility() == View.VISIBLE){
												applyRotation(iv.item_layout, iv.image, 0, -90, 145, 360);
											}else{
												applyRotation(iv.item_layout, iv.image, -180, -270, 145, 360);
											}
										}
									});
								}
							};
							SystemOut.Out("4");
							view_timer.schedule(big_img_task4, 8200, 9720);
						}
					}else if(String.valueOf(new_position).equals(String.valueOf(view_no_list.get(4))) 
							|| String.valueOf(new_position).equals(String.valueOf(view_no_list.get(5)))){
						if(String.valueOf(new_position).equals(String.valueOf(view_no_list.get(4)))){
							if(big_img_task5 != null){
								big_img_task5.cancel();
							}
							big_img_task5 = new TimerTask() {
								public void run() {
									mHandler.post(new Runnable() {
										public void run() {
											if(iv.image.getVisibility() == View.VISIBLE){
												applyRotation(iv.item_layout, iv.image, 0, -90, 145, 360);
											}else{
												applyRotation(iv.item_layout, iv.image, -180, -270, 145, 360);
											}
										}
									});
								}
							};
							SystemOut.Out("5");
							view_timer.schedule(big_img_task5, 11000, 9720);
						}else{
							SystemOut.Out("6");
							if(big_img_task6 != null){
								big_img_task6.cancel();
							}
							big_img_task6 = new TimerTask() {
								public void run() {
									mHandler.post(new Runnable() {
										public void run() {
											if(iv.image.getVisibility() == View.VISIBLE){
												applyRotation(iv.item_layout, iv.image, 0, -90, 145, 360);
											}else{
												applyRotation(iv.item_layout, iv.image, -180, -270, 145, 360);
											}
										}
									});
								}
							};
							view_timer.schedule(big_img_task6, 11200, 9720);
						}
					}
				}else{
					// Pictures off: drop the timer and give each visible image one 250 ms first
					// quarter.
					if(view_timer != null){
						view_timer.cancel();
						view_timer = null;
					}
					mHandler.post(new Runnable() {
						public void run() {
							if(iv.image.getVisibility() == View.VISIBLE){
								applyRotation(iv.item_layout, iv.image, 0, -90, 145, 250);
							}
						}
					});
				}
			}
		}
		return view;
	}
	
	/**
	 * Views of one tile: its image, its title, and the layout that is rotated and clicked.
	 */
	static class Viewitem {
		ImageView image;
		TextView text_title;
		RelativeLayout item_layout;
	}

	/**
	 * Holder for a row's tile views; vs is indexed like img_id, and item_small is the container of
	 * the two small tiles.
	 */
	static class hold {
		LinearLayout item_small;
		public Viewitem vs[];
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that effectively swaps the views when the container
	 * is rotated 90 degrees and thus invisible.
	 */
	public class DisplayNextView implements Animation.AnimationListener {
		View mView;  View img;

		public DisplayNextView(View view, View img) {
			mView = view;this.img = img;
		}

		public void onAnimationStart(Animation animation) {
		}

		/**
		 * When the first quarter ends the image is toggled: a visible image is hidden and the turn
		 * continues from -90 to -180, while a hidden one is shown and the turn continues from -270
		 * to -360.
		 */
		public void onAnimationEnd(Animation animation) {
			if(img.getVisibility() == View.VISIBLE){
				img.setVisibility(View.GONE);
				mView.post(new SwapViews(mView, -90, -180));
			}else{
				img.setVisibility(View.VISIBLE);
				mView.post(new SwapViews(mView, -270, -360));
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.
	 */
	public class SwapViews implements Runnable, Animation.AnimationListener {
		View mView;
		float mStart, mEnd;

		public SwapViews(View view, float start, float end) {
			mView = view;
			mStart = start;
			mEnd = end;
		}
		/**
		 * Second quarter: 250 ms with the reverse flag false, and fillAfter keeps the end angle
		 * applied after the animation stops. The listener methods below do nothing.
		 */
		@Override
		public void run() {
			float centerX = mView.getWidth() / 2.0f;
			float centerY = mView.getHeight() / 2.0f; Rotate3dAnimation rotation;
			
					rotation = new Rotate3dAnimation(mStart, mEnd, centerX, centerY,
							145, false);
			
			rotation.setDuration(250);
			rotation.setFillAfter(true);
			rotation.setAnimationListener(this);
			mView.startAnimation(rotation);
		}

		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(view_timer == null){
			setTimer();
		}
		if (mlistAdapter != null) {
			mlistAdapter.notifyDataSetChanged();
		}
	}
	 @Override
	    public void onPause() {
	        super.onPause();
	        // Cancelling on pause discards all queued flips while the fragment is paused.
	        if (view_timer != null) {
				view_timer.cancel();
				view_timer = null;
			}
	    }

	/**
	 * The three id arrays are index-aligned: 0 is the big tile, 1 and 2 are the upper and lower
	 * small tiles.
	 */
	int img_id[] = { R.id.listitem_icon_b, R.id.listitem_icon_s1,
			R.id.listitem_icon_s2 };
	int text_id[] = { R.id.listitem_title_b, R.id.listitem_title_s1,
			R.id.listitem_title_s2 };

	int layout_ids[] = { R.id.listitem_big, R.id.listitem_small_1,R.id.listitem_small_2 };

	@Override
	public void onupdate(Data data) {
		super.onupdate(data);
	}
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tile's Listitem comes from the tag set while binding. The adapter's rows are
			// flattened so the next screen receives every tile together with the clicked tile's
			// index among them.
			Listitem p = (Listitem) v.getTag(R.id.listitem_icon_b);
			Intent it = new Intent();
			it.setAction(getResources().getString(R.string.activity_article));
			it.putExtra("item", p);
			ArrayList<Listitem> listitems = (ArrayList<Listitem>) PictorialOperate
					.unboxing(mlistAdapter.datas);
			it.putExtra("items", listitems);
			it.putExtra("position", listitems.indexOf(p));
			startActivity(it);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.sink_out);
		}
	};

	/**
	 * Tiles per row; used for packing, for request sizes and in the holder reuse check.
	 */
	public int size = 3;

	@Override
	public Data getDataFromNet(String IP, String oldtype, int page, int len, boolean isfirst, String parttype) throws Exception {
		Data data = null;
		// Favourites are marked by a FAV_TAG prefix on oldtype; the string with FAV_TAG removed
		// goes to list_Fav, and the result is packed here into rows of size.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, size*len);
			if (data != null && data.list != null)
				data.list = PictorialOperate.packing(data.list, size);
		} else {
			String url = getResources().getString(R.string.new_list_url);
			// len counts rows, so len * size tiles are requested, e.g. 10 rows give 30 tiles.
			data = super.getDataFromNet(url, oldtype, page, len*size, isfirst, parttype);
		}
		return data;
	}

	@Override
	public Data parseJson(String json) throws Exception {
        Data data=parsePicList(json);
		// Packs the parsed and reordered tiles into Pictorial rows of size; null data or a null
		// list is returned unchanged.
		if(null!=data&&null!=data.list)
			data.list = PictorialOperate.packing(data.list, size);

		return data;
	}
	
	/**
	 * A code of 0 raises DataException with msg, and def sets loadmorestate. The list array is
	 * required, and each entry must have id and title or getString throws out of the whole parse.
	 */
	private Data parsePicList(String json)throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}

		if (jsonobj.has("def")) {
			data.loadmorestate = jsonobj.getInt("def");
		}

		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();

		for (int i = 0; i < count; i++) {
			Listitem item = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// The fields in the try block are optional; a missing icon leaves only the icon unset.
			item.sa = mOldtype;
			item.nid = obj.getString("id");

			item.title = obj.getString("title");

			try {
				if (obj.has("icon"))
					item.icon = obj.getString("icon");
				if (obj.has("des"))
					item.des = obj.getString("des");

				if (obj.has("count"))
					item.other = obj.getString("count");

				if (obj.has("adddate"))
					item.u_date = obj.getString("adddate");

				// sa first held mOldtype and is overwritten with mParttype here, so mOldtype
				// remains only if an optional field threw before this line.
				item.sa = mParttype;
				item.list_type = "最新";
			} catch (Exception e) {
			}
			item.getMark();
				data.list.add(item);
		}
        // Reorders items so that, after packing into rows of 3, the second row's big tile is item
        // 5. For example [a0..a5] becomes rows [a0, a1, a2] and [a5, a3, a4]. Fewer than six
        // items keep their order; items past the sixth follow in order.
        Object[] objs=data.list.toArray();
        if(objs.length<6){
            return data;
        }
        data.list.clear();
        data.list.add(objs[0]);
        data.list.add(objs[1]);
        data.list.add(objs[2]);
        data.list.add(objs[5]);
        data.list.add(objs[3]);
        data.list.add(objs[4]);
        for(int i=6;i<objs.length;i++){
            data.list.add(objs[i]);
        }
		return data;
	}
}
