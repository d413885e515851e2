/*
 * Draws an update progress bar of nine segments, revealing one more segment for each ten percent
 * of progress. Construction inflates the segment layout, collects its nine views in fill order,
 * and starts with every segment hidden by calling setProgress(0).
 */
package com.lordatia.blemodel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lordatia.blemodel_jp2.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateProgressView extends LinearLayout {

    /**
     * Segment views in fill order; index 0 is the first to appear.
     */
    private List<View> mUdProgressViewList = new ArrayList<>();

    public UpdateProgressView(Context context) {
        this(context, null);
    }

    public UpdateProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated with attachToRoot false and then added by addView below, so the layout gets
        // this view's layout params but is attached only once.
        View view = LayoutInflater.from(context).inflate(R.layout.view_update_progress, this, false);
        mUdProgressViewList.add(view.findViewById(R.id.ivUdProgress1));
        mUdProgressViewList.add(view.findViewById(R.id.ivUdProgress2));
        mUdProgressViewList.add(view.findViewById(R.id.ivUdProgress3));
        mUdProgressViewList.add(view.findViewById(R.id.ivUdProgress4));
        mUdProgressViewList.add(view.findViewById(R.id.ivUdProgress5));
        mUdProgressViewList.add(view.findViewById(R.id.ivUdProgress6));
        mUdProgressViewList.add(view.findViewById(R.id.ivUdProgress7));
        mUdProgressViewList.add(view.findViewById(R.id.ivUdProgress8));
        mUdProgressViewList.add(view.findViewById(R.id.ivUdProgress9));

        addView(view);

        setProgress(0);
    }

    public void setProgress(int prg) {
        // Integer division gives the last visible index. Progress 35 gives 35/10-1 = 2, which
        // shows segments 0 to 2. Any value below 10 yields -1 or less and hides every segment, and
        // 90 or more shows all nine.
        int viewNum = prg / 10 - 1;
        for(int i = 0; i < mUdProgressViewList.size(); i++) {
            if(i <= viewNum) {
                mUdProgressViewList.get(i).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space of hidden segments, so the bar's size
                // does not change as it fills.
                mUdProgressViewList.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }
}
