// Stand-in for XListView: a ListView with one header row and, once load-more is enabled, a footer that asks the
// listener for more when tapped or scrolled to.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final String MORE = "查看更多";

    private IXListViewListener listener;
    private TextView footer;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeaderView(new View(context), null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE && footer != null && getLastVisiblePosition() == getCount() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    /** Pull to refresh is not offered; the screens all turn it off. */
    public void setPullRefreshEnable(boolean enable) {
    }

    public void setPullLoadEnable(boolean enable) {
        if (!enable || footer != null) return;
        footer = new TextView(getContext());
        footer.setText(MORE);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 30, 0, 30);
        footer.setOnClickListener(v -> loadMore());
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    /** Ends a load: the footer reads "查看更多" again (the screens call setOverInfo after it when all is loaded). */
    public void stopLoadMore() {
        if (footer != null) footer.setText(MORE);
    }

    public void setOverInfo(String info) {
        if (footer != null) footer.setText(info);
    }

    private void loadMore() {
        if (listener != null) listener.onLoadMore();
    }
}
