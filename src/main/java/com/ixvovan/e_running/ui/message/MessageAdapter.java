/*
 * Shows push messages one row per message, in list order, with title, subtitle and time. getView
 * reuses an offered row or inflates item_push_message, then sets all three texts. The time comes
 * from the adapter's one formatter applied to the message's timestamp.
 */
package com.ixvovan.e_running.ui.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvovan.e_running.R;
import com.ixvovan.e_running.entity.PushMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Push message rows: title, subtitle and when it came.
 */
public class MessageAdapter extends BaseAdapter {
    private final ArrayList<PushMessage> messages;
    /**
     * One formatter, made once per adapter and used for every row; the locale fixes how it writes
     * its output, and the time zone is the device's default.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public MessageAdapter(ArrayList<PushMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public PushMessage getItem(int position) {
        // Nothing checks the position; a value outside the list throws from the list's get.
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_push_message, parent, false);
        }
        PushMessage message = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_message_title)).setText(message.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_message_subtitle)).setText(message.getSubtitle());
        ((TextView) convertView.findViewById(R.id.tv_message_time)).setText(timeFormat.format(new Date(message.getTimestamp())));
        return convertView;
    }
}
