/*
 * Shows picture articles as a list whose rows each hold up to six picture slots, loaded either
 * from the network or from favourites. Fetched or parsed items arrive as flat Listitem lists and
 * are packed into Pictorial rows of size items. getListItemview fills one row's slots, and update
 * attaches each page to the adapter and messages the handler based on how many unpacked items
 * arrived. findView must run before rows are built, because it sizes the slot layout params and
 * obtains the title colour that getListItemview reads. Type strings starting with FAV_TAG switch
 * fetching, read colouring and the empty view to favourites mode.
 */
package com.ellavel.hqrw.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqrw.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.BaseFragment;
import com.ellavel.basefragment.LoadMoreListFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.Pictorial;
import com.ellavel.exceptions.DataException;
import com.ellavel.hqrw.sys.SystemOut;
import com.utils.PerfHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicListFragment extends LoadMoreListFragment<Pictorial> {


    /**
     * Items per row. Requests ask for count times this many items, and row views are only recycled
     * when the row has exactly this many items.
     */
    public int size = 6;
    AbsListView.LayoutParams list_param;
    LinearLayout.LayoutParams layout_param;
    LinearLayout.LayoutParams lin_param;
    int attrs[] = {R.attr.listitem_title};
    /**
     * These four arrays are index-aligned: slot i of a row uses the ith image, tag, title and
     * container id, and their length of six caps how many items a row can show.
     */
    int img_id[] = {R.id.listitem_icon1, R.id.listitem_icon2, R.id.listitem_icon3, R.id.listitem_icon4, R.id.listitem_icon5, R.id.listitem_icon6};
    int tag_id[] = {R.id.listitem_tag1, R.id.listitem_tag2, R.id.listitem_tag3, R.id.listitem_tag4, R.id.listitem_tag5, R.id.listitem_tag6};
    int text_id[] = {R.id.listitem_title1, R.id.listitem_title2, R.id.listitem_title3, R.id.listitem_title4, R.id.listitem_title5, R.id.listitem_title6};
    int layout_id[] = {R.id.content_1, R.id.content_2, R.id.content_3, R.id.content_4, R.id.content_5, R.id.content_6};
    View fav_no_data;

    LinearLayout.LayoutParams icon_param_b, icon_param_m, icon_param_s;
    TypedArray typedArray;


    static class Viewitem {
        public ImageView tag;
        public ImageView image;
        public TextView title;
        public LinearLayout item_layout;
    }

    /**
     * Stored on a row view's tag so that a reused row skips the six sets of findViewById calls.
     */
    static class ViewHolder {
        public Viewitem[] vs;
    }

    public static LoadMoreListFragment<Pictorial> newInstance(String type, String parttype) {
        PicListFragment listfrag = new PicListFragment();
        listfrag.initType(type, parttype);
        return listfrag;
    }

    public void findView() {
        // Both are set before super.findView runs. update compares batches against mLength * size,
        // which is 2 * 6 = 12 items, and against mFooter_limit rows.
        mLength = 2;
        mFooter_limit = 2;
        super.findView();
        mListview.setDivider(null);
        mListview.setDividerHeight(0);
        mListview.setClickable(false);
        typedArray = mContext.obtainStyledAttributes(attrs);
        fav_no_data = mMain_layout.findViewById(R.id.nodatadefault);
        int width = PerfHelper.getIntData(PerfHelper.P_PHONE_W);

        // Each slot container is 225/480 of the stored phone width, for example 225 px on a 480 px
        // wide phone or 506 px on a 1080 px one.
        int width_one = (width * 225) / 480;
        layout_param = new LinearLayout.LayoutParams(width_one, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout_param.gravity = Gravity.CENTER_HORIZONTAL;
        int height_b;
        int height_m;
        int height_s;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenheight = display.getHeight();
        int screenwidth = display.getWidth();

        // The ratio is formatted with a dot in every locale, so it can be compared with "1.7".
        DecimalFormat df = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));
        System.out.println(screenheight + "~~~~" + (screenheight > 960 ? (screenheight * 1.0 / 925 * 1000) : screenheight) + "======" + screenwidth);
        // Heights above 960 are scaled by 1000/925 before dividing by the width. For 800x480 the
        // ratio is 800/480 = 1.67, formatted as 1.7. For 1920x1080 the height becomes 2075.7, and
        // dividing by 1080 gives 1.92, formatted as 1.9.
        double ratio = (screenheight > 960 ? (screenheight * 1.0 / 925 * 1000) : screenheight) * 1.0 / (screenwidth * 1.0);
        String ratioText = df.format(ratio);
        System.out.println(ratioText + "~~~~~~~~~~~~~~");
        // Only the small height depends on the ratio. On a 480 px wide phone the big and medium
        // heights are 274 and 223 px, and the small height is 147 px at ratio 1.7 and 131 px
        // otherwise.
        if (ratioText.equals("1.7")) {
            height_b = (width * 274) / 480;
            height_m = (width * 223) / 480;
            height_s = (width * 147) / 480;

        } else {
            height_b = (width * 274) / 480;
            height_m = (width * 223) / 480;
            height_s = (width * 131) / 480;

        }
        icon_param_b = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height_b);
        icon_param_m = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height_m);
        icon_param_s = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height_s);


    }

    @Override
    public void addListener() {
        super.addListener();
        // Row clicks are turned off because each image gets its own click listener in
        // getListItemview.
        mListview.setOnItemClickListener(null);
    }

    @Override
    public void onupdate(Data d) {
        super.onupdate(d);
        // The placeholder appears only on the first page in favourites mode, while no adapter
        // exists yet, when the result list is null or empty. Every other update hides it.
        if (mlistAdapter == null && mOldtype.startsWith("FAV_TAG") && (d.list == null || d.list.size() <= 0)) {
            fav_no_data.setVisibility(View.VISIBLE);
        } else {
            fav_no_data.setVisibility(View.INVISIBLE);
        }
    }

    public void update() {
        initfooter();
        mLoading.setVisibility(View.GONE);

        if (mData != null) {
            onupdate(mData);
            mListview.setTag(mOldtype);
            isloading = false;
            if (mlistAdapter == null) {
                mlistAdapter = new BaseFragment.ListAdapter(mData.list, mParttype);
                mListview.setAdapter(mlistAdapter);

                // Rows are unpacked back to single items so the check counts items, not rows.
                // Fewer than 12 items sends 1002, and 12 or more sends 1006.
                List<Listitem> picList = PictorialOperate.unboxing(mData.list);
                //没有更多数据了
                if (picList.size() < mLength * size) {
                    mHandler.sendEmptyMessage(1002);
                } else {
                    mHandler.sendEmptyMessage(1006);
                }
            } else {

                mlistAdapter.addDatas(mData.list);

                List<Listitem> picList = PictorialOperate.unboxing(mData.list);
                //没有更多数据了
                if (picList.size() < mLength * size) {
                    // On later pages a short batch sends 1002 only when it is held in fewer than
                    // mFooter_limit (2) rows, otherwise 1006. A batch of 12 or more items sends no
                    // message.
                    if (mData.list.size() < mFooter_limit) {
                        mHandler.sendEmptyMessage(1002);
                    } else {
                        mHandler.sendEmptyMessage(1006);
                    }
                }

            }
        }
    }

    @Override
    public View getListItemview(View view, Pictorial pic, int position) {

        int listSize = pic.piclist.size();
        ViewHolder holder = null;

        if (view != null) {
            holder = (ViewHolder) view.getTag();
        }

        // vs always has img_id.length entries, so the length check passes whenever size is 6. A
        // view is reused only when it carries a holder and the row is full, so every short row
        // gets a freshly inflated view.
        if (holder == null || holder.vs.length != size || listSize != size) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_pic, null);
            holder = new ViewHolder();
            holder.vs = new Viewitem[img_id.length];
            for (int i = 0; i < img_id.length; i++) {
                Viewitem vi = new Viewitem();
                vi.image = (ImageView) view.findViewById(img_id[i]);
                vi.title = (TextView) view.findViewById(text_id[i]);
                vi.tag = (ImageView) view.findViewById(tag_id[i]);
                vi.item_layout = (LinearLayout) view.findViewById(layout_id[i]);
                holder.vs[i] = vi;
                // The position tag is set only on freshly inflated views, so a reused view keeps
                // the position it was built with.
                vi.title.setTag(Integer.valueOf(position));
                vi.item_layout.setLayoutParams(layout_param);
            }

            // Slots 0 to 2 get big, small and medium heights, and slots 3 to 5 repeat that
            // pattern.
            holder.vs[0].image.setLayoutParams(icon_param_b);
            holder.vs[3].image.setLayoutParams(icon_param_b);
            holder.vs[1].image.setLayoutParams(icon_param_s);
            holder.vs[2].image.setLayoutParams(icon_param_m);
            holder.vs[5].image.setLayoutParams(icon_param_m);
            holder.vs[4].image.setLayoutParams(icon_param_s);

            view.setTag(holder);
        }

        // listSize must be at most img_id.length. Slots past listSize are hidden so that a short
        // row shows only its own items.
        for (int j = 0; j < listSize; j++) {
            Viewitem vi = holder.vs[j];
            vi.item_layout.setVisibility(View.VISIBLE);
        }
        //数据不足的处理
        for (int j = listSize; j < img_id.length; j++) {
            Viewitem vi = holder.vs[j];
            vi.item_layout.setVisibility(View.GONE);
        }


        for (int i = 0; i < listSize; i++) {
            Listitem p = pic.piclist.get(i);
            Viewitem iv = holder.vs[i];
            iv.title.setText(p.title);

            //根据新闻条目是否已经被点击过了，更改条目标题的颜色
            if ((DBHelper.getDBHelper().counts("readitem", "n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(p.n_mark)) + " and read='true'") > 0) && !mOldtype.startsWith("FAV_TAG")) {
                iv.title.setTextColor(getResources().getColor(R.color.readed));
                iv.tag.setBackgroundColor(Color.parseColor("#9a9a9a"));
            } else {
                // Index 0 of typedArray is the listitem_title attribute obtained in findView. The
                // value 0 is used when the theme does not define it.
                int c = typedArray.getColor(0, 0);
                iv.title.setTextColor(c);
                iv.tag.setBackgroundColor(Color.parseColor("#bc1d20"));
            }

            // The item itself is stored on the image under the listitem_icon_b key, and
            // clickListener reads it back from there.
            iv.image.setTag(R.id.listitem_icon_b, pic.piclist.get(i));
            iv.image.setOnClickListener(clickListener);

            // Images load only when the pic_mode_state preference is on and the icon path is
            // longer than 10 characters, with the path appended to Urls.main. Otherwise the
            // drawable is cleared so a reused view does not keep the previous item's picture.
            if (PerfHelper.getBooleanData("pic_mode_state")) {
                if (p.icon != null && p.icon.length() > 10) {
                    ShareApplication.mImageWorker.loadImage(Urls.main + p.icon, iv.image);
                } else {
                    iv.image.setImageDrawable(null);
                }
            } else {
                iv.image.setImageDrawable(null);
            }

        }

        return view;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the Listitem set in getListItemview. It is sent as the item extra to
            // the activity matched by the activity_pic action string.
            Listitem listitem = (Listitem) v.getTag(R.id.listitem_icon_b);
            Intent intent = new Intent();
            intent.setAction(getResources().getString(R.string.activity_pic));
            intent.putExtra("item", listitem);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.sink_out);
        }
    };

    @Override
    public Data getDataFromNet(String url, String oldtype, int page, int count,
                               boolean merge, String parttype) throws Exception {
        Data d = null;
        // In favourites mode the FAV_TAG prefix is removed to get the query key, size * count
        // items are requested, and the flat result is packed into rows here.
        if (oldtype.startsWith("FAV_TAG")) {
            d = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page,
                    size * count);
            if (d != null && d.list != null) {
                d.list = PictorialOperate.packing(d.list, size);
            }
        } else {
            // The incoming url is replaced by Urls.draw_list, and the count is scaled from rows to
            // items, so 2 rows ask for 12 items.
            url = Urls.draw_list;
            SystemOut.Out("一:" + url);
            d = super.getDataFromNet(url, oldtype, page, count * size, merge,
                    parttype);
        }

        return d;
    }

    @Override
    public Data parseJson(String json) throws Exception {
        // Parsing yields single items. packing regroups them with size so that getListItemview
        // receives Pictorial rows.
        Data d = parsePicList(json);
        if (d != null && d.list != null) {
            d.list = PictorialOperate.packing(d.list, size);
        }
        return d;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    // 解析 String
    private Data parsePicList(String strpic) throws Exception {
        Data data = new Data();

        JSONObject jsonobj = new JSONObject(strpic);
        // A code of 0 throws DataException carrying msg. A missing code, or any other value, lets
        // parsing continue.
        if (jsonobj.has("code")) {
            int code = jsonobj.getInt("code");
            if (code == 0) {
                throw new DataException(jsonobj.getString("msg"));
            }
        }
        if (jsonobj.has("def")) {
            data.loadmorestate = jsonobj.getInt("def");
        }
        String partName = "";
        // Looks up the part name stored for mParttype. If the query throws, the name stays empty
        // and parsing continues.
        try {
            partName = DBHelper.getDBHelper().select("part_list",
                    "part_name",
                    "part_sa=?",
                    new String[]{mParttype});
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray jsonay = jsonobj.getJSONArray("list");
        // 组图列表
        int listlen = jsonay.length();
        for (int i = 0; i < listlen; i++) {
            Listitem o = new Listitem();
            JSONObject obj = jsonay.getJSONObject(i);
            o.sa = mOldtype;
            // gid and title are required. If either is missing, the exception leaves the method
            // and the whole parse fails.
            o.nid = obj.getString("gid");
            o.title = obj.getString("title");
            // If icon is missing, the caught exception skips des, count, adddate and the part
            // fields. The item then keeps sa equal to mOldtype and is still added.
            try {
                o.icon = (obj.getString("icon"));

                if (obj.has("des")) {
                    o.des = obj.getString("des");
                }
                if (obj.has("count")) {
                    o.other = obj.getString("count");
                }
                if (obj.has("adddate")) {
                    o.u_date = obj.getString("adddate");
                }
                o.sa = mParttype;
                o.list_type = partName;
            } catch (Exception er) {
            }
            o.getMark();
            data.list.add(o);
        }
        return data;
    }
}
