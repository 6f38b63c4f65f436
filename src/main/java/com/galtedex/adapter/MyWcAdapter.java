/*
 * Binds the user's keyword entries into rows and forwards status and exit clicks to an
 * ExitGaltedexListener. Each row shows the keyword name wrapped in # marks, a status button with
 * an icon, and a creation date. The adapter changes no data itself; each click only reports the
 * row position and, for the status button, the row's current status.
 */
package com.galtedex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtedex.R;
import com.galtedex.GaltedexBaseAdapter;
import com.galtedex.bean.MyWord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * @Description 我的微刺列表
 */
public class MyWcAdapter extends GaltedexBaseAdapter<MyWord> {

    private ExitGaltedexListener exitGaltedexListener;

    public MyWcAdapter(Context context, ArrayList<MyWord> datas) {
        super(context, datas);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.wc_mywc_item, null);
            holder.word_name = (TextView) convertView.findViewById(R.id.word_name);
            holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
            holder.btnExitGaltedex = (Button) convertView.findViewById(R.id.btnExitGaltedex);
            holder.is_gk = (Button) convertView.findViewById(R.id.is_gk);
            holder.gk_img = (ImageView) convertView.findViewById(R.id.gk_img);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For example, a keyword name of ab is shown as #ab#.
        holder.word_name.setText("#" + datas.get(position).getKeywordName() + "#");

        // Status 0 shows 公开 with the gk_img icon visible; any other value shows 不公开 and hides the
        // icon.
        if (datas.get(position).getOpenStatus() == 0) {

            holder.is_gk.setText("公开");
            holder.gk_img.setVisibility(View.VISIBLE);
        } else {
            holder.is_gk.setText("不公开");
            holder.gk_img.setVisibility(View.GONE);
        }

        // The status is captured at bind time. A click reports only 0 or 1, so any other value
        // sends nothing. isGk is called with no null check, so setExitGaltedexListener must run
        // before the rows can be clicked.
        final int openStatus = datas.get(position).getOpenStatus();
        holder.is_gk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openStatus == 0) {
                    exitGaltedexListener.isGk(0, position);
                } else if (openStatus == 1) {
                    exitGaltedexListener.isGk(1, position);
                }

            }
        });

        holder.btnExitGaltedex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the status button, this click checks for a missing listener and does
                // nothing when none is set.
                if (null != exitGaltedexListener) {
                    exitGaltedexListener.exit(position);
                }
            }
        });


        // createTime is turned into a string here, and formatDate parses it back as epoch
        // milliseconds.
        holder.date_tv.setText(formatDate(datas.get(position).getCreateTime() + ""));
        return convertView;
    }


    public void setExitGaltedexListener(ExitGaltedexListener exitGaltedexListener) {
        this.exitGaltedexListener = exitGaltedexListener;
    }

    public interface ExitGaltedexListener {
        void exit(int pos);

        /**
         * openStatus is the row's current value (0 or 1), not the new one; the listener decides
         * what to switch to.
         */
        void isGk(int openStatus, int position);
    }


    private class ViewHolder {
        public TextView word_name;
        public TextView date_tv;
        public ImageView gk_img;
        public Button is_gk;
        public Button btnExitGaltedex;


    }

    /**
     * 格式化日期
     *
     * @return
     */
    private String formatDate(String dateTime) {
        // Formats the millisecond string as month and day with no leading zeros, in the device's
        // default time zone; for example, month 3, day 5 gives 3月5日. A string that is not a whole
        // number makes Long.parseLong throw NumberFormatException.
        String s;
        if (dateTime.length() == 0 && dateTime == null) {
            s = "时间为空";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("M月d日", Locale.CHINA);
            s = format.format(new Date(Long.parseLong(dateTime)));
        }
        return s;
    }
}
