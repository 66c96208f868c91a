/*
 * Groups inbox rows under sticky day headers. Each row's created string is cut to its date part
 * and parsed with one shared yyyy-MM-dd format. The parsed midnight is the header id, so all
 * messages from one calendar day share a header, and the same date drives the header's relative
 * day label and its full date text. A date that fails to parse falls back to the current time on
 * every path.
 */
package com.jalderen.jalderen.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.api.response.MessageResponse;
import com.jalderen.jalderen.view.callback.MessageNotificationOnClickListener;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter for message inbox
 */
public class MessageNotificationHeaderAdapter extends MessageNotificationAdapter implements StickyRecyclerHeadersAdapter<MessageNotificationHeaderAdapter.MessageHeaderViewHolder> {

    /**
     * No locale or time zone is given, so parsing uses the device defaults and yields midnight of
     * that day in the local zone.
     */
    SimpleDateFormat mInputDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public MessageNotificationHeaderAdapter(Context context, ArrayList<MessageResponse> list, MessageNotificationOnClickListener callback) {
        super(context, list, callback);
    }

    @Override
    public long getHeaderId(int position) {
        Date formattedDate;
        try {
            // split(" ")[0] keeps only the text before the first space, which is expected to be
            // the yyyy-MM-dd date.
            formattedDate = mInputDateFormat.parse(getItem(position).getUserMessage().getCreated().split(" ")[0]);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = new Date(System.currentTimeMillis());
        }
        return formattedDate.getTime();
    }

    @Override
    public MessageHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_notification_header, parent, false);
        return new MessageHeaderViewHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(MessageHeaderViewHolder holder, int position) {
        String dateDescription = parseDayForText(getItem(position).getUserMessage().getCreated().split(" ")[0]);
        holder.dayText.setText(dateDescription);

        String dateText = parseDateForText(getItem(position).getUserMessage().getCreated().split(" ")[0]);
        holder.dateText.setText(dateText);
    }

    /**
     * Parses the date for the datestamp in the view
     *
     * @param date Date in the format yyyy-MM-dd
     * @return Formatted day for the view: a day_names string for up to one day ago, otherwise the weekday, e.g. Wednesday
     */
    private String parseDayForText(String date) {
        Date formattedDate;
        try {
            formattedDate = mInputDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = new Date(System.currentTimeMillis());
        }

        // Counts whole days since that midnight by integer division of milliseconds. Example: 15
        // hours after the parsed midnight gives 54,000,000 / 86,400,000 = 0, and a day earlier
        // gives 1. Two or more days show the weekday instead.
        long dayDiff = (System.currentTimeMillis() - formattedDate.getTime()) / (60 * 60 * 24 * 1000);
        if (dayDiff <= 1) {
            // The quantity 0 or 1 picks the plural form of day_names under the locale's plural
            // rules.
            return mContext.getResources().getQuantityString(R.plurals.day_names, (int) dayDiff);
        } else {
            SimpleDateFormat outputDayFormat = new SimpleDateFormat("EEEE", Locale.US);
            return outputDayFormat.format(formattedDate);
        }
    }

    /**
     * Formats date for the date stamp in the view
     *
     * @param date Date in format yyyy-MM-dd
     * @return Formatted date for the view, e.g. Friday, May 20
     */
    private String parseDateForText(String date) {
        Date formattedDate;
        try {
            formattedDate = mInputDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = new Date(System.currentTimeMillis());
        }
        // dd pads the day to two digits, so the fifth shows as 05.
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("EEEE, MMMM dd", Locale.US);
        return outputDateFormat.format(formattedDate);
    }

    public class MessageHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView dayText;
        public TextView dateText;

        public MessageHeaderViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.day_desc_text_view);
            dateText = (TextView) itemView.findViewById(R.id.day_date_text_view);
        }
    }


}
