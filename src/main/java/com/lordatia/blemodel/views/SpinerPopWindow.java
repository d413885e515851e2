/*
 * Shows a focusable drop-down list of SpinnerItem entries in a PopupWindow, with one row
 * highlighted as the current choice. The constructor inflates the layout and wires the ListView to
 * the inner adapter, so setData can be called any time afterwards to replace the rows and the
 * highlighted index. The adapter reads the shared mItems list and mSelectedPos each time it binds
 * a row. Tapping a row hands the matching item to the listener and closes the window.
 * inRangeOfView is a separate helper that tests whether a touch falls within a given view's screen
 * bounds.
 */
package com.lordatia.blemodel.views;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordatia.blemodel.data.SpinnerItem;
import com.lordatia.blemodel_jp2.R;

import java.util.ArrayList;
import java.util.List;

public class SpinerPopWindow extends PopupWindow implements OnItemClickListener {

    private Context mContext;
    private ListView mListView;
    private LayoutInflater mInflater;
    private MyAdapter mAdapter;
    private LinearLayout mRootView;
    private View mContentView;
    private OnSpinnerItemListener mOnSpinnerItemListener;
    /**
     * Backing list read by the adapter and by onItemClick; setData refills this same list in place
     * rather than replacing it, so the adapter always sees the current contents.
     */
    List<SpinnerItem> mItems = new ArrayList<>();
    /**
     * Row index drawn as selected; passing -1 to setData matches no row, so nothing is
     * highlighted.
     */
    private int mSelectedPos = 0;

    public SpinerPopWindow(Context context, OnSpinnerItemListener onSpinnerItemListener) {
        super();

        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mOnSpinnerItemListener = onSpinnerItemListener;
        initView();
    }

    public void setData(List<SpinnerItem> items, int selectedId) {
        // Copies the caller's items, so later changes to the caller's list do not show until
        // setData is called again; a null list leaves the popup empty.
        mItems.clear();
        if(items != null) {
            mItems.addAll(items);
        }
        // setSelection only scrolls the list to that row; the highlight itself comes from
        // mSelectedPos when getView binds the row.
        if(mListView != null && selectedId != -1) {
            mListView.setSelection(selectedId);
        }

        mSelectedPos = selectedId;

        // Rebinding the visible rows picks up both the new items and the new highlight.
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        Log.i("gags", "selectPos: " + selectedId + " id: " + mListView.getSelectedItemPosition());
    }


    private void initView() {
        // Inflated without a parent, so layout params on the layout's root are not applied; the
        // window size comes from the WRAP_CONTENT calls below.
        mContentView = mInflater.inflate(R.layout.spiner_window_layout, null);
        mRootView = mContentView.findViewById(R.id.llRoot);
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup receives key events, so the back key can dismiss it.
        setFocusable(true);

        mListView = mContentView.findViewById(R.id.listview);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    public void setListViewBg(int res) {
        if(null != mRootView) {
            mRootView.setBackgroundResource(res);
            mContentView.setBackgroundResource(res);
        }
    }

    public void setListviewDivider(int res) {
        if(null != mListView) {
            mListView.setDivider(mContext.getResources().getDrawable(res));
        }
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View result;

            // Reuses a recycled row and its cached ViewHolder when the ListView offers one, and
            // inflates a new row only otherwise.
            if (convertView == null) {
                holder = new ViewHolder();
                result = mInflater.inflate(R.layout.spiner_item_layout, null);
                holder.tvName = result.findViewById(R.id.tv_name);
                holder.spinerItem = result.findViewById(R.id.spinerItem);
                result.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                result = convertView;
            }

            SpinnerItem item = (SpinnerItem) getItem(position);

            holder.tvName.setText(item.content);
            // The selected and activated states are set, or cleared, from the same comparison on
            // every bind, so a recycled row never keeps an earlier row's highlight.
            holder.spinerItem.setSelected(mSelectedPos == position);
            result.setActivated(mSelectedPos == position);

            return result;
        }

        private class ViewHolder {
            private TextView tvName;
            private LinearLayout spinerItem;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mOnSpinnerItemListener != null) {
            // position indexes mItems directly because the adapter is backed by that list and uses
            // positions as item ids.
            mOnSpinnerItemListener.onSpinnerChanged(mItems.get(position));
        }
        dismiss();
    }

    public boolean inRangeOfView(View parentView, MotionEvent ev) {
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Bounds are inclusive: for a view at screen x 100 with width 50, raw x values of 100 and
        // 150 count as inside, but 99 and 151 do not. Raw coordinates are used because the view's
        // location comes from getLocationOnScreen.
        return !(ev.getRawX() < x) && !(ev.getRawX() > (x + parentView.getWidth())) &&
                !(ev.getRawY() < y) && !(ev.getRawY() > (y + parentView.getHeight()));
    }

    /**
     * Receives the chosen item just before the popup dismisses itself.
     */
    public interface OnSpinnerItemListener {
        public void onSpinnerChanged(SpinnerItem item);
    }
}
