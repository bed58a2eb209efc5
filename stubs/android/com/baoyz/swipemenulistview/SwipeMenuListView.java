/*
 * Stand-in for the swipe-menu list library, which no registry serves: a ListView whose rows
 * show, after a left swipe, the menu that the creator builds, at the row's right end. A tap on
 * one of its items calls onMenuItemClick(position, menu, index); the menu stays open when that
 * returns true and closes when it returns false.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private MenuAdapter menuAdapter;
    private int openPosition = INVALID_POSITION;
    private float downX, downY;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    /**
     * Unlike the library, where the row slides with the finger and the menu opens or closes with
     * an animation, this stub opens the menu all at once when the finger lifts after a mostly
     * leftward move.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Unlike the library, a touch on another row does not close an open menu here. It closes
        // only on a swipe on another row, on setAdapter, or on an item tap whose listener is
        // missing or returns false.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = downX - ev.getX();
            int position = pointToPosition((int) downX, (int) downY);
            if (menuCreator != null && position != INVALID_POSITION
                    && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && dx > Math.abs(ev.getY() - downY)) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                showMenu(position);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showMenu(int position) {
        openPosition = position;
        menuAdapter.notifyDataSetChanged();
    }

    private View menuView(final int position) {
        final SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.create(menu);
        LinearLayout box = new LinearLayout(getContext());
        for (int i = 0; i < menu.items.size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.background);
            button.setText(item.title);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            button.setTextColor(item.titleColor);
            button.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
            button.setOnClickListener(v -> {
                if (onMenuItemClickListener == null
                        || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                    showMenu(INVALID_POSITION);
                }
            });
            box.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return box;
    }

    /** Puts each row of the given adapter beside the swipe menu when that row's menu is open. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = convertView == null ? new LinearLayout(parent.getContext()) : (LinearLayout) convertView;
            View content = adapter.getView(position, row.getChildCount() > 0 ? row.getChildAt(0) : null, parent);
            row.removeAllViews();
            row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (position == openPosition) {
                row.addView(menuView(position), new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return row;
        }
    }
}
