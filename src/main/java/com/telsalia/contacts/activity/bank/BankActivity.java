/*
 * Shows a paged list of cash-out orders from a remote endpoint, either all orders in admin mode
 * (the "mode" extra equals "admin", optionally narrowed by a "uid" extra) or the user's own.
 * onCreate wires the row clicks and the swipe refresh and load-more callbacks, then getData
 * fetches the current page and passes the parsed orders to setAdapter. setAdapter creates the
 * adapter, replaces its list on page 1, or appends on later pages. The shared page counter is
 * bumped before a load-more and rolled back when that page fails or comes back empty. Child
 * screens report changes through onActivityResult, which patches the row at realPosition.
 */
package com.telsalia.contacts.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.credit.CreditActivity;
import com.telsalia.contacts.base.ApiError;
import com.telsalia.contacts.base.ApiUtils;
import com.telsalia.contacts.base.Function;
import com.telsalia.contacts.base.MyApplication;
import com.telsalia.contacts.data.UserProfileData;
import com.telsalia.contacts.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankActivity extends AppCompatActivity {
  /**
   * Page number sent with each request; starts at 1 and is reset to 1 by a pull-to-refresh.
   */
  private int page = 1;
  private String mode, uid;
  private TextView titleName;
  private ListView bankList;
  private SwipeRefreshView swipeRefresh;
  /**
   * Same list object the adapter holds after setAdapter or updateAdapter, so edits in
   * onActivityResult and addAll on later pages change what the adapter draws; null until the first
   * response, or when that response carried no order list.
   */
  private List<BankData.OrderBean> orderData;
  private BankAdapter bankAdapter;

  private int realPosition; // list position of the order last opened

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bank);
    Function.setStatusBarColor(this, "#000000");

    ImageView goBack = (ImageView) findViewById(R.id.goBack);
    goBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // Read once here and captured by the click listeners below; when it is null, no admin action
    // opens.
    final UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();

    titleName = (TextView) findViewById(R.id.titleName);

    bankList = (ListView) findViewById(R.id.bankList);

    mode = getIntent().getStringExtra("mode");
    uid = getIntent().getStringExtra("uid");

    // Only in admin mode does a long press open the order detail screen with request code 1, and
    // only for a profile whose group id is "1"; for other users the long press is still consumed
    // by returning true but does nothing.
    if (mode != null && mode.equals("admin")) {
      titleName.setText("提现大厅");
      bankList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
          realPosition = position;
          if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
            Intent intent = new Intent(BankActivity.this, BankResultActivity.class);
            intent.putExtra("orderJson", JSON.toJSONString(orderData.get(position)));
            startActivityForResult(intent, 1);
          }
          return true;
        }
      });
    } else {
      titleName.setText("提现记录");
    }

    // In admin mode a group "1" user opens the credit screen with request code 0 for the order's
    // uid and oid, and other users get a toast; outside admin mode a tap opens the detail screen
    // with request code 1.
    bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        realPosition = position;
        if (mode != null && mode.equals("admin")) {
          if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
            Intent intent = new Intent(BankActivity.this, CreditActivity.class);
            intent.putExtra("mode", "credit");
            intent.putExtra("uid", orderData.get(position).getUid());
            intent.putExtra("oid", orderData.get(position).getOid());
            startActivityForResult(intent, 0);
          } else {
            Function.toast(BankActivity.this, "没有审核权限！");
          }
        } else {
          Intent intent = new Intent(BankActivity.this, BankResultActivity.class);
          intent.putExtra("orderJson", JSON.toJSONString(orderData.get(position)));
          startActivityForResult(intent, 1);
        }
      }
    });

    swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Reset before fetching so that setAdapter treats the response as a replacement rather
        // than an append.
        page = 1;
        getData();
      }
    });
    swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        // Incremented before the request; stopLoading or setAdapter steps it back if this page
        // fails or returns nothing, so the next load-more asks for the same page again. For
        // example, if page 3 comes back empty, page returns to 2 and the list is marked as ended.
        page++;
        getData();
      }
    });

    // Initial load of page 1, started without any swipe gesture.
    getData();
  }

  private void getData() {
    // Query parameters are page and mode ("admin" or "mine"), plus uid only in admin mode when
    // that extra was given.
    Map<String, String> map = new HashMap<>();
    map.put("page", String.valueOf(page));

    if (mode != null && mode.equals("admin")) {
      map.put("mode", "admin");
      if (uid != null) {
        map.put("uid", uid);
      }
    } else {
      map.put("mode", "mine");
    }

    ApiUtils.get("https://m.cashout.example/plugin.php?id=yz_bank:index&ac=order&mobile=2", map, new ApiUtils.onDisposeListener() {
      @Override
      public void onBefore(String url) {

      }

      @Override
      public void onSuccess(String content) {
        // fastjson maps the response body onto BankData; a null result skips setAdapter and only
        // stops the active indicator.
        BankData bankData = JSON.parseObject(content, BankData.class);
        if (bankData != null) {
          if (mode != null && mode.equals("admin")) {
            if (bankData.getCount() != null) {
              // In admin mode the server's count is appended to the title in parentheses.
              titleName.setText("提现大厅(" + bankData.getCount() + ")");
            }
          }
          setAdapter(bankData.getOrder());
        } else {
          stopLoading();
        }
      }

      @Override
      public void onFailure(int errorCode) {
        ApiError.showError(BankActivity.this, errorCode);
        // Before the first page null still runs setAdapter. After it the shown list stays, the
        // spinner is stopped, and on a later page page is rolled back by one.
        if (bankAdapter == null) {
          setAdapter(null);
        } else {
          stopLoading();
        }
      }
    });
  }

  /**
   * Ends whichever indicator is active: the refresh spinner on page 1, otherwise the load-more
   * footer, and above page 1 it also steps page back so the failed page is requested again.
   */
  private void stopLoading() {
    if (page == 1) {
      swipeRefresh.setRefreshing(false);
    } else {
      page--;
      swipeRefresh.setLoading(false);
    }
  }

  /**
   * The first call always creates the adapter, even with a null or empty list, and then marks the
   * list as ended so load-more stops; later calls branch on page.
   */
  private void setAdapter(List<BankData.OrderBean> orderData) {
    if (bankAdapter == null) {
      this.orderData = orderData;
      bankAdapter = new BankAdapter(BankActivity.this, this.orderData, mode);
      bankList.setAdapter(bankAdapter);

      if (orderData == null || orderData.size() == 0) swipeRefresh.setLoadEnd(true);
    } else {
      // Page 1 replaces the whole list, then sets the end flag when nothing came back and clears
      // it otherwise.
      if (page == 1) {
        this.orderData = orderData;
        bankAdapter.updateAdapter(this.orderData);

        if (orderData != null && orderData.size() > 0) {
          swipeRefresh.setLoadEnd(false);
        } else {
          swipeRefresh.setLoadEnd(true);
        }
        swipeRefresh.setRefreshing(false);
      } else {
        // Later pages append into the existing list and redraw; a null or empty page steps page
        // back and marks the end.
        if (orderData != null && orderData.size() > 0) {
          this.orderData.addAll(orderData);
          bankAdapter.updateAdapter(this.orderData);

          swipeRefresh.setLoadEnd(false);
        } else {
          page--;
          swipeRefresh.setLoadEnd(true);
        }
        swipeRefresh.setLoading(false);
      }
    }
  }

  /**
   * Request code 0 comes from the credit screen with "status" and "reason", and code 1 from the
   * detail screen with "status" and "platform". Only the extras that are present overwrite fields
   * of the order at realPosition, and the adapter is then redrawn.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
      String status = data.getStringExtra("status");
      String reason = data.getStringExtra("reason");

      if (orderData != null) {
        if (status != null) {
          orderData.get(realPosition).setStatus(status);
        }
        if (reason != null) {
          orderData.get(realPosition).setReason(reason);
        }
        bankAdapter.updateAdapter(orderData);
      }
    }

    if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
      String status = data.getStringExtra("status");
      String platform = data.getStringExtra("platform");

      if (orderData != null) {
        if (status != null) {
          orderData.get(realPosition).setStatus(status);
        }
        if (platform != null) {
          orderData.get(realPosition).setPlatform(platform);
        }
        bankAdapter.updateAdapter(orderData);
      }
    }
  }
}
