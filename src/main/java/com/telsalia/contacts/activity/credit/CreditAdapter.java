/*
 * Renders credit log entries as list rows grouped by day. getView recycles row views through a
 * ViewHolder, adds a payment-status note to the title and colors the signed amount. It compares
 * each entry's "MM-dd" date with the previous entry's so the date label appears only on the first
 * row of each day. Rows read straight from the list passed to the constructor or to updateAdapter,
 * so they follow that list's order.
 */
package com.telsalia.contacts.activity.credit;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.contacts.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreditAdapter extends BaseAdapter
{
	private Context                 mContext;
	/**
	 * Starts empty so getCount still works when the constructor receives null.
	 */
	private List<CreditData.LogBean> logData = new ArrayList<>();
	
	public CreditAdapter(Context context, List<CreditData.LogBean> data)
	{
		mContext = context;
		if (data != null)
			logData = data;
	}
	
	/**
	 * Null is ignored and the current rows stay; otherwise the list reference is replaced and the
	 * view refreshed.
	 */
	public void updateAdapter(List<CreditData.LogBean> data)
	{
		if (data != null)
		{
			logData = data;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount()
	{
		return logData.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_credit, null);
			holder = new ViewHolder();
			holder.item = (LinearLayout) convertView.findViewById(R.id.item);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.line = convertView.findViewById(R.id.line);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.credit = (TextView) convertView.findViewById(R.id.credit);
			
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//状态
		if (logData.get(position).getStatus() != null)
		{
			switch (logData.get(position).getStatus())
			{
				case "1":
					holder.title.setText(Html.fromHtml(logData.get(position).getTitle() + "<font color='#999999'>（等待支付）</font>"));
					break;
				
				case "2":
					holder.title.setText(Html.fromHtml(logData.get(position).getTitle() + "<font color='#6eb75d'>（成功支付）</font>"));
					break;
				
				case "3":
					holder.title.setText(Html.fromHtml(logData.get(position).getTitle() + "<font color='#6eb75d'>（人工补单）</font>"));
					break;
			}
		} else
		{
			holder.title.setText(logData.get(position).getTitle());
		}
		
		//其它
		holder.text.setText(logData.get(position).getText());
		// Positive amounts show in red with "+", and zero or negative amounts show in green with
		// "-" and the absolute value, e.g. "-3.5" gives "- 3.50" plus the coin name.
		float credit = Float.valueOf(logData.get(position).getCredit());
		if (credit > 0)
		{
			holder.credit.setTextColor(Color.parseColor("#ff5941"));
			holder.credit.setText("+ " + String.format("%.2f", credit) + " " + logData.get(position).getCoinName());
		} else
		{
			holder.credit.setTextColor(Color.parseColor("#6eb75d"));
			holder.credit.setText("- " + String.format("%.2f", Math.abs(credit)) + " " + logData.get(position).getCoinName());
		}
		
		//显示
		String dateStr;
		String lastStr = "";
		// Only rows after the first need the previous entry's date; the first row gets a white
		// background and every later row light grey.
		if (position > 0)
		{
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd", Locale.getDefault());
			long dateline1 = logData.get(position - 1).getDateline();
			// The dateline is in seconds, so it is scaled to milliseconds for Date.
			lastStr = formatter.format(new Date(dateline1 * 1000L));
			holder.item.setBackgroundColor(Color.parseColor("#f5f5f5"));
		} else
		{
			holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd", Locale.getDefault());
		long dateline = logData.get(position).getDateline();
		dateStr = formatter.format(new Date(dateline * 1000L));
		holder.date.setText(dateStr);
		// A row on the same day as the previous row hides its date and shows the line; e.g. dates
		// 05-01, 05-01, 05-02 show the date on rows 0 and 2 and the line on rows 0 and 1.
		if (dateStr.equals(lastStr))
		{
			holder.line.setVisibility(View.VISIBLE);
			holder.date.setVisibility(View.GONE);
		} else
		{
			if (position == 0)
			{
				holder.line.setVisibility(View.VISIBLE);
			} else
			{
				holder.line.setVisibility(View.GONE);
			}
			holder.date.setVisibility(View.VISIBLE);
		}
		
		//时间
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		// The time of day comes from the same seconds value as the date.
		String time = timeFormatter.format(new Date(dateline * 1000L));
		holder.time.setText(time);
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views in the row tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder
	{
		private LinearLayout item;
		private TextView     date;
		private TextView     time;
		private View         line;
		private TextView     title;
		private TextView     text;
		private TextView     credit;
	}
}
