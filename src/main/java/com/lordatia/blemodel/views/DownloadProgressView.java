/*
 * Shows download progress as nine segment views from an inflated layout, lighting one segment for
 * each full ten percent. The segments are collected in order, the layout is added as the only
 * child, and setProgress(0) starts with every segment hidden.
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

public class DownloadProgressView extends LinearLayout {

    private List<View> mDlProgressViewList = new ArrayList<>();

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated without attaching so the segments can be looked up before addView adds the
        // layout once.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_download_progress, this, false);

        mDlProgressViewList.add(rootView.findViewById(R.id.ivDlProgress1));
        mDlProgressViewList.add(rootView.findViewById(R.id.ivDlProgress2));
        mDlProgressViewList.add(rootView.findViewById(R.id.ivDlProgress3));
        mDlProgressViewList.add(rootView.findViewById(R.id.ivDlProgress4));
        mDlProgressViewList.add(rootView.findViewById(R.id.ivDlProgress5));
        mDlProgressViewList.add(rootView.findViewById(R.id.ivDlProgress6));
        mDlProgressViewList.add(rootView.findViewById(R.id.ivDlProgress7));
        mDlProgressViewList.add(rootView.findViewById(R.id.ivDlProgress8));
        mDlProgressViewList.add(rootView.findViewById(R.id.ivDlProgress9));

        addView(rootView);

        setProgress(0);
    }

    public void setProgress(int progress) {
        // Segments 0 through level are shown: 35 gives level 2 and three segments, 100 gives all
        // nine, and anything below 10, including -1, shows none. Hidden segments use INVISIBLE, so
        // they keep their space.
        int level = (progress / 10) - 1;
        for (int i=0; i<mDlProgressViewList.size(); i++) {
            if (i <= level) {
                mDlProgressViewList.get(i).setVisibility(View.VISIBLE);
            } else {
                mDlProgressViewList.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }
}
