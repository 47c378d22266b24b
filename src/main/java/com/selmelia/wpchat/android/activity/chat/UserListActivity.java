/*
 * Shows the members of one group in a grid, followed by an add-user tile. getData builds three
 * structures that go to GroupMemberListAdapter: the de-duplicated member ids, their Account
 * records, and one display map per grid cell. onResume rebuilds them and passes the new objects to
 * the adapter, so on first start the data is loaded twice, once from onCreate and once from
 * onResume.
 */
package com.selmelia.wpchat.android.activity.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.adapter.GroupMemberListAdapter;
import com.selmelia.wpchat.android.db.MsgGroupMemberDaoAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserListActivity extends BaseTitleActivity {

  public static final String       PARAM_GROUP_ID = "groupId";

  @InjectView(R.id.userGroup)
  private GridView              gridview;

  private GroupMemberListAdapter groupMemberListAdapter;

  private List<String>          accountIds;

  private String                toId;

  @InjectParamThis(MsgGroupMemberDaoAdapter.class)
  private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter;

  private List<HashMap<String, Object>> userList;
  private Map<String, Account>    userMap;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_group);

    initWidgets();
  }

  @Override
  protected TitleBarWraper initTitle() {
    return new TitleBarWraper("群组用户列表", new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  private void initWidgets() {
    toId = getIntent().getStringExtra(PARAM_GROUP_ID);
    getData();
    groupMemberListAdapter = new GroupMemberListAdapter(this, userList, userMap, accountIds, toId);
    gridview.setAdapter(groupMemberListAdapter);

  }

  private void getData() {
    accountIds = new ArrayList<String>();
    userList = new ArrayList<HashMap<String, Object>>();

    // Passing the ids through a HashSet removes duplicates but loses the DAO's order; for example,
    // [a, b, a] becomes two members.
    Set<String> accountIdSet = new HashSet<String>(msgGroupMemberDaoAdapter.getMemberAccountIds(toId));

    accountIds.addAll(accountIdSet);

    Log.d("wpchat", "群组用户：" + accountIds.size() + ";" + accountIds.toString());

    userMap = AccountModel.instance(this).getAccountUserMap(ArrayUtils.toArray(accountIds));
    Account account;

    for (String accountId : accountIds) {
      account = userMap.get(accountId);

      HashMap<String, Object> map = new HashMap<String, Object>();

      // The logged-in user's Account takes the current head icon, so that user's own cell shows
      // it.
      if (account != null && getLoginedUser().getAccountId().equals(account.getAccountId())) {
        account.setPhotoUrl(getLoginedUser().getHeadIcon());
      }

      // "userImage" holds either the Account or an Integer drawable id. An id with no Account gets
      // the default picture and the name "未知".
      if (account != null && !Validators.isEmpty(account.getPhotoUrl())) {
        map.put("userImage", account);
      } else {
        map.put("userImage", R.drawable.touxiang_bg_default);
      }
      map.put("userName", account == null ? "未知" : account.getRealName());

      userList.add(map);
    }

    // The add-user tile is always last, so userList has one more entry than accountIds; two
    // members give three cells.
    HashMap<String, Object> mapAdd = new HashMap<String, Object>();
    mapAdd.put("userImage", R.drawable.btn_addimg);
    mapAdd.put("userName", "添加用户");

    userList.add(mapAdd);
  }

  @Override
  protected void onResume() {
    // This relies on the adapter created in onCreate. getData replaces the lists with new objects,
    // so they are handed to the adapter again rather than only notifying it.
    getData();

    groupMemberListAdapter.notifyDataSetChanged(userList, userMap, accountIds);
    super.onResume();
  }

}
