/*
 * Shows a user's credit records in three swipeable tabs, and can also approve or reject one
 * withdrawal order. onCreate reads the "mode", "uid" and "oid" extras and picks the toolbar title
 * from mode. It builds one CreditFragment per tab: the first uses mode, and the other two use the
 * fixed types "diamond" and "browse". When an order id is present, the audit buttons open a shared
 * confirmation dialog whose confirm button sends the audit request. On success the activity
 * returns a result intent to its caller and finishes.
 */
package com.telsalia.contacts.activity.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.UserFromActivity;
import com.telsalia.contacts.activity.bank.BankActivity;
import com.telsalia.contacts.adapter.FragmentAdapter;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.bean.MessageBean;
import com.telsalia.contacts.view.CommonToolbar;
import com.telsalia.contacts.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditActivity extends AppCompatActivity
{
	/**
	 * Pager pages in tab order; index 0 is the main list, whose type follows mode, and the
	 * indicator titles are set in the same order.
	 */
	private List<Fragment> mFragments = new ArrayList<>();
	/**
	 * Created on the first prompt and reused for later pass/fail prompts.
	 */
	private AlertDialog    confirmDialog;
	/**
	 * Keeps the inflated dialog layout so each prompt can reset its text and confirm button.
	 */
	private View           confirmView;
	/**
	 * Withdrawal order id from the "oid" extra; when it is non-null the audit buttons appear, and
	 * it is sent with the audit request.
	 */
	private String         orderId;
	
	/**
	 * May be null; it is passed unchanged to every fragment and to every menu target.
	 */
	private String uid;
	private String mode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);
		Function.setStatusBarColor(this, "#000000");
		
		//Toolbar
		CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
		toolbar.setMenu(Arrays.asList("充值记录", "提现记录", "任务记录", "推广记录"), 0, 0);
		toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener()
		{
			@Override
			public void menuItemClick(int position)
			{
				onMenuItemClick(position);
			}
		});
		
		mode = getIntent().getStringExtra("mode");
		uid = getIntent().getStringExtra("uid");
		
		// A missing mode falls back to "credit", which takes the default title branch and also
		// becomes the first tab's type.
		if (mode == null) //默认
			mode = "credit";
		
		// Title suffix, e.g. uid "123" gives "(123)"; it is empty with no uid, and only the
		// recharge and default titles use it.
		String who = uid == null ? "" : "(" + uid + ")";
		switch (mode)
		{
			case "recharge":
				toolbar.setTitle("充值记录" + who);
				break;
			
			case "task":
				toolbar.setTitle("任务记录");
				break;
			
			case "reward":
				toolbar.setTitle("推广提成");
				break;
			
			default:
				toolbar.setTitle("收支明细" + who);
				break;
		}
		
		//审核按钮
		orderId = getIntent().getStringExtra("oid");
		// The audit box stays hidden unless an order id came with the intent.
		if (orderId != null)
		{
			LinearLayout auditBox = (LinearLayout) findViewById(R.id.auditBox);
			auditBox.setVisibility(View.VISIBLE);
			TextView pass = (TextView) findViewById(R.id.pass);
			TextView fail = (TextView) findViewById(R.id.fail);
			pass.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showConfirmDialog("pass");
				}
			});
			fail.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showConfirmDialog("fail");
				}
			});
		}
		
		//分三种类型
		CreditFragment credit = CreditFragment.newInstance(mode, uid);
		// The second and third tabs ignore mode and always use these fixed types.
		CreditFragment diamond = CreditFragment.newInstance("diamond", uid);
		CreditFragment browse = CreditFragment.newInstance("browse", uid);
		mFragments.add(credit);
		mFragments.add(diamond);
		mFragments.add(browse);
		
		ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.creditPager);
		FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
		pager.setAdapter(fragmentAdapter);
		
		indicator.setTitles(Arrays.asList("主明细", "挖矿赚", "浏览赚"));
		// Binds the indicator to the pager, starting on the first tab.
		indicator.setViewPager(pager, 0);
	}
	
	/**
	 * Menu菜单
	 *
	 * @param position 0-3
	 */
	private void onMenuItemClick(int position)
	{
		// Cases 0 and 2 reopen this activity in "recharge" or "task" mode for the same uid, and 1
		// opens BankActivity in "admin" mode. Every other position, including 3, opens
		// UserFromActivity.
		switch (position)
		{
			case 0:
				Intent intentRecharge = new Intent(this, CreditActivity.class);
				intentRecharge.putExtra("mode", "recharge");
				intentRecharge.putExtra("uid", uid);
				startActivity(intentRecharge);
				break;
			
			case 1:
				Intent intentExtract = new Intent(this, BankActivity.class);
				intentExtract.putExtra("mode", "admin");
				intentExtract.putExtra("uid", uid);
				startActivity(intentExtract);
				break;
			
			case 2:
				Intent intentTask = new Intent(this, CreditActivity.class);
				intentTask.putExtra("mode", "task");
				intentTask.putExtra("uid", uid);
				startActivity(intentTask);
				break;
			
			default:
				Intent intentLog = new Intent(this, UserFromActivity.class);
				intentLog.putExtra("uid", uid);
				startActivity(intentLog);
				break;
		}
	}
	
	/**
	 * 确认对话框
	 *
	 * @param result "pass"或"fail"
	 */
	private void showConfirmDialog(final String result)
	{
		// The dialog is built only once; the cancel button just dismisses it, so it needs no
		// per-prompt state.
		if (confirmDialog == null)
		{
			confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
			
			//取消
			TextView negative = (TextView) confirmView.findViewById(R.id.negative);
			negative.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					confirmDialog.dismiss();
				}
			});
			
			// Not cancelable, so it closes only through the cancel button or a successful audit.
			confirmDialog = new AlertDialog.Builder(this).setView(confirmView).setCancelable(false).create();
		}
		
		//文本
		TextView text = (TextView) confirmView.findViewById(R.id.text);
		// Only "pass" and "fail" set the text; any other value would keep the previous prompt.
		switch (result)
		{
			case "pass":
				text.setText("确认审核通过？");
				break;
			
			case "fail":
				text.setText("确认审核失败？");
				break;
		}
		
		//确定
		TextView positive = (TextView) confirmView.findViewById(R.id.positive);
		// Rebound on every prompt so the captured result matches the button that opened the
		// dialog.
		positive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				auditExtractAction(result);
			}
		});
		
		confirmDialog.show();
	}
	
	/**
	 * 审核提现
	 */
	private void auditExtractAction(final String result)
	{
		if (orderId == null)
		{
			Function.toast(this, "提现订单ID为空！");
			return;
		}
		
		// "m" carries the pass/fail result and "oid" the order being audited.
		Map<String, String> params = new HashMap<>();
		params.put("m", result);
		params.put("oid", orderId);
		ApiUtils.get("https://m.app.example/plugin.php?id=yz_bank:index&ac=audit&mobile=2", params, new ApiUtils.onDisposeListener()
		{
			@Override
			public void onSuccess(String response)
			{
				MessageBean messageBean = JSON.parseObject(response, MessageBean.class);
				// On "success" the caller gets a result intent: "status" "4" for pass, or "status"
				// "0" with "reason" "forbidden" for fail.
				if (messageBean.getMessageval().equals("success"))
				{
					Intent intent = new Intent(CreditActivity.this, BankActivity.class);
					if (result.equals("pass"))
					{
						intent.putExtra("status", "4");
					} else if (result.equals("fail"))
					{
						intent.putExtra("status", "0");
						intent.putExtra("reason", "forbidden");
					}
					setResult(RESULT_OK, intent);
					// The dialog is dismissed before finish so its window is not left attached to
					// the closing activity.
					if (confirmDialog != null && confirmDialog.isShowing())
						confirmDialog.dismiss();
					finish();
				} else
				{
					// The server's message is shown and the dialog stays open, so the user can
					// confirm again or cancel.
					Function.toast(CreditActivity.this, messageBean.getMessagestr());
				}
			}
			
			@Override
			public void onFailure(int state)
			{
				// Request failures are reported through ApiError using the state code.
				ApiError.showError(CreditActivity.this, state);
			}
			
			@Override
			public void onBefore(String url)
			{
			
			}
		});
	}
}
