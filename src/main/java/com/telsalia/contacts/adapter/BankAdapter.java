/*
 * Adapts a list of BankData.OrderBean withdrawal orders for a ListView. Each row shows a platform
 * icon, serial number, amount, user, UID, time and two status badges. Rows are recycled through a
 * ViewHolder stored in the view's tag. In "order" mode the icon becomes clickable and the user's
 * name is added. The server's status string is mapped to a stateCode, and that code chooses the
 * badge texts and backgrounds.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserShopActivity;
import com.telsalia.contacts.data.BankData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BankAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts as an empty list so getCount returns 0 when the constructor receives null; a non-null
	 * list is stored as given.
	 */
	private List<BankData.OrderBean> orderData = new ArrayList<>();
	private String mode;

	public BankAdapter(Context context, List<BankData.OrderBean> data, String mode) {
		this.mContext = context;
		this.mode = mode;
		if (data != null) {
			this.orderData = data;
		}
	}

	/**
	 * A null argument is ignored: the previous data stays and no refresh is triggered.
	 */
	public void updateAdapter(List<BankData.OrderBean> orderData) {
		if (orderData != null) {
			this.orderData = orderData;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return orderData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for new rows. A recycled row reuses the holder
		// from its tag, so every field below must be set on each call to overwrite the earlier
		// row's values.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank_order, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.orderId = (TextView) convertView.findViewById(R.id.orderId);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.user = (TextView) convertView.findViewById(R.id.user);
			holder.uid = (TextView) convertView.findViewById(R.id.uid);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.orderState = (TextView) convertView.findViewById(R.id.orderState);
			holder.actionState = (TextView) convertView.findViewById(R.id.actionState);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the exact string "weChat" picks the first icon; every other platform value gets the
		// second.
		if (orderData.get(position).getPlatform().equals("weChat")) {
			holder.icon.setImageResource(R.drawable.bank_wxpay);
		} else {
			holder.icon.setImageResource(R.drawable.bank_alipay);
		}
		// Only "order" mode attaches the icon listeners. A tap shows the platform number in a
		// centred toast, and a long press opens UserShopActivity with the row's uid.
		if (mode != null && mode.equals("order")) {
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast toast = Toast.makeText(mContext, orderData.get(position).getPlatformNumber(),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
			holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Intent intent = new Intent(mContext, UserShopActivity.class);
					intent.putExtra("uid", orderData.get(position).getUid());
					mContext.startActivity(intent);
					return true;
				}
			});
			holder.user.setText("提现用户（" + orderData.get(position).getUsername() + "）");
		} else {
			holder.user.setText("提现用户");
		}
		holder.orderId.setText("流水号 - YZ" + orderData.get(position).getOid());
		holder.money.setText(orderData.get(position).getMoney() + " 元");
		holder.uid.setText("UID:" + orderData.get(position).getUid());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// The time is stored in seconds and Date expects milliseconds; the long literal keeps the
		// product in long range, for example 1,700,000,000 s becomes 1,700,000,000,000 ms.
		String time = simpleDateFormat.format(new Date(orderData.get(position).getTxtime() * 1000L));
		holder.time.setText(time);

		// Status strings "1" to "5" map in reverse to codes 4 to 0, so "5" becomes 0 (applied,
		// awaiting review) and "1" becomes 4. Any other string keeps -1 and falls through to the
		// default branch.
		String status = orderData.get(position).getStatus();
		int stateCode = -1;
		switch (status) {
			case "1":
				stateCode = 4;
				break;
			case "2":
				stateCode = 3;
				break;
			case "3":
				stateCode = 2;
				break;
			case "4":
				stateCode = 1;
				break;
			case "5":
				stateCode = 0;
				break;
		}
		switch (stateCode) {
			case 0:
				holder.orderState.setBackgroundResource(R.drawable.button_bank_state_wait);
				holder.orderState.setText("申请成功");
				holder.actionState.setBackgroundResource(R.drawable.button_bank_state_start);
				holder.actionState.setText("等待审核");
				break;
			case 1:
				holder.orderState.setBackgroundResource(R.drawable.button_bank_state_wait);
				holder.orderState.setText("审核通过");
				holder.actionState.setBackgroundResource(R.drawable.button_bank_state_wait);
				holder.actionState.setText("正在支付");
				break;
			case 2:
				holder.orderState.setBackgroundResource(R.drawable.button_bank_state_warning);
				holder.orderState.setText("支付失败");
				holder.actionState.setBackgroundResource(R.drawable.button_bank_state_start);
				holder.actionState.setText("查看原因");
				break;
			case 3:
				holder.orderState.setBackgroundResource(R.drawable.button_bank_state_warning);
				holder.orderState.setText("未收到账");
				holder.actionState.setBackgroundResource(R.drawable.button_bank_state_start);
				holder.actionState.setText("重新支付");
				break;
			case 4:
				holder.orderState.setBackgroundResource(R.drawable.button_bank_state_end);
				holder.orderState.setText("已收到账");
				holder.actionState.setBackgroundResource(R.drawable.button_bank_state_wait);
				holder.actionState.setText("等待回款");
				break;
			default:
				// For an unmapped status, a reason containing "forbidden" shows the rejected and
				// failed badges; any other reason shows the completed badges.
				if (!orderData.get(position).getReason().isEmpty() && orderData.get(position).getReason().contains("forbidden")) {
					holder.orderState.setBackgroundResource(R.drawable.button_bank_state_warning);
					holder.orderState.setText("审核不过");
					holder.actionState.setBackgroundResource(R.drawable.button_bank_state_end);
					holder.actionState.setText("提现失败");
				} else {
					holder.orderState.setBackgroundResource(R.drawable.button_bank_state_end);
					holder.orderState.setText("成功到账");
					holder.actionState.setBackgroundResource(R.drawable.button_bank_state_end);
					holder.actionState.setText("提现完成");
				}
				break;
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so getView does not call findViewById again when the row is
	 * recycled.
	 */
	private class ViewHolder {
		private ImageView icon;
		private TextView orderId, money, user, uid, time, orderState, actionState;
	}
}
