// Stand-in for the maker's bigappleui UI kit (not published): written from its callers in this app.
package com.dazzle.bigappleui.pull2refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;

/**
 * ListView with a pull-down header: pulling the top of the list down past the header's height
 * and letting go fires OnRefreshListener.onRefresh(); the header stays shown ("正在刷新...") until
 * onRefreshComplete(). The header is built in code (ids from R: pull2refresh_head*).
 * The list is its own scroll listener; an app that sets another one forwards onScroll and
 * onScrollStateChanged to it.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /** Told when the user asks for a refresh (pull and release, or clickRefresh()). */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    /** Finger travel is divided by this to get the header's travel. */
    private static final int RATIO = 2;

    private LinearLayout headView;
    private TextView arrowView;
    private ProgressBar progressBar;
    private TextView tipsTextView;
    private TextView lastUpdatedTextView;
    private int headHeight;

    private OnRefreshListener onRefreshListener;
    private int state = DONE;
    private boolean recording;
    private float startY;
    private int visibleItemCount;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headView = new LinearLayout(context);
        headView.setOrientation(LinearLayout.HORIZONTAL);
        headView.setGravity(Gravity.CENTER);
        int pad = dp(10);

        arrowView = new TextView(context);
        arrowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        arrowView.setTextColor(Color.GRAY);
        arrowView.setText("↓");
        headView.addView(arrowView, new LinearLayout.LayoutParams(dp(30), LinearLayout.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        headView.addView(progressBar, new LinearLayout.LayoutParams(dp(20), dp(20)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(pad, 0, 0, 0);
        tipsTextView = new TextView(context);
        tipsTextView.setTextColor(Color.DKGRAY);
        tipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tipsTextView.setText("下拉刷新");
        texts.addView(tipsTextView);
        lastUpdatedTextView = new TextView(context);
        lastUpdatedTextView.setTextColor(Color.GRAY);
        lastUpdatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        lastUpdatedTextView.setVisibility(View.GONE);
        texts.addView(lastUpdatedTextView);
        headView.addView(texts);
        headView.setPadding(0, pad, 0, pad);

        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        if (headHeight <= 0) {
            headHeight = dp(60);
        }
        setHeadTop(-headHeight);
        addHeaderView(headView, null, false);
        setOnScrollListener(this);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void setHeadTop(int top) {
        int pad = dp(10);
        headView.setPadding(0, top + pad, 0, pad);
        if (top <= -headHeight) {
            headView.setPadding(0, -headHeight, 0, 0);
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** Number of rows (headers and footers included) seen on screen at the last onScroll. */
    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** Shows the header in the refreshing state and fires onRefresh(), as a pull would. */
    public void clickRefresh() {
        setSelection(0);
        changeState(REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /** Ends a refresh: the header goes away. */
    public void onRefreshComplete() {
        changeState(DONE);
    }

    /** Ends a refresh and shows lastUpdated under the tips next time the header shows. */
    public void onRefreshComplete(CharSequence lastUpdated) {
        if (lastUpdated != null) {
            lastUpdatedTextView.setText(lastUpdated);
            lastUpdatedTextView.setVisibility(View.VISIBLE);
        } else {
            lastUpdatedTextView.setVisibility(View.GONE);
        }
        onRefreshComplete();
    }

    private boolean atTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        return first == null || first.getTop() >= getListPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onRefreshListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (atTop()) {
                        recording = true;
                        startY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float y = event.getY();
                    if (!recording && atTop()) {
                        recording = true;
                        startY = y;
                    }
                    if (recording && state != REFRESHING) {
                        int offset = (int) ((y - startY) / RATIO);
                        if (offset <= 0) {
                            if (state != DONE) {
                                changeState(DONE);
                            }
                        } else {
                            changeState(offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                            setHeadTop(offset - headHeight);
                            setSelection(0);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
                        changeState(REFRESHING);
                        onRefreshListener.onRefresh();
                    } else if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                        changeState(DONE);
                    }
                    recording = false;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void changeState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        switch (newState) {
            case PULL_TO_REFRESH:
                arrowView.setVisibility(View.VISIBLE);
                arrowView.setText("↓");
                progressBar.setVisibility(View.GONE);
                tipsTextView.setText("下拉刷新");
                break;
            case RELEASE_TO_REFRESH:
                arrowView.setVisibility(View.VISIBLE);
                arrowView.setText("↑");
                progressBar.setVisibility(View.GONE);
                tipsTextView.setText("松开刷新");
                break;
            case REFRESHING:
                arrowView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tipsTextView.setText("正在刷新...");
                setHeadTop(0);
                break;
            default:
                arrowView.setVisibility(View.VISIBLE);
                arrowView.setText("↓");
                progressBar.setVisibility(View.GONE);
                tipsTextView.setText("下拉刷新");
                setHeadTop(-headHeight);
                break;
        }
    }
}
