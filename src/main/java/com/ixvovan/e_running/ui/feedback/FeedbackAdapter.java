/*
 * Shows a feedback conversation, one row per message, in list order. getItemViewType sorts each
 * message into one of two layouts by its type, and getView inflates that layout only when the list
 * offers no row of the same type to reuse. Either way, it then sets the message text.
 */
package com.ixvovan.e_running.ui.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.entity.FeedbackContent;

import java.util.ArrayList;

/**
 * The feedback conversation: the user's own messages (type 0) and the replies, each with its row.
 */
public class FeedbackAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<FeedbackContent> contents;

    public FeedbackAdapter(Context context, ArrayList<FeedbackContent> contents) {
        // The inflater is taken once here and reused for every new row.
        this.inflater = LayoutInflater.from(context);
        this.contents = contents;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public FeedbackContent getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the list keep separate pools of spare rows, so a row built from one
        // layout is not handed back for the other.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 0 maps to view type 0; any other value, such as 1 or 2, takes the reply
        // layout.
        return getItem(position).getType() == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is picked only when inflating; a recycled row already came from the pool
            // of the same view type.
            convertView = inflater.inflate(getItemViewType(position) == 0
                    ? R.layout.item_feedback_mine : R.layout.item_feedback_reply, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getMessage());
        return convertView;
    }
}
