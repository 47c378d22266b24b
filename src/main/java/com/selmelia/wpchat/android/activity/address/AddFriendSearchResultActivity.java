/*
 * Shows the accounts passed in the ACCOUNT_LIST extra as a list. Each Account becomes an
 * ActivityMenuDto that opens UserDetailActivity with that account's id. Every entry except the
 * logged-in user's own account is flagged to show a friend-request button.
 */
package com.selmelia.wpchat.android.activity.address;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.activity.chat.UserDetailActivity;
import com.selmelia.wpchat.android.adapter.address.AddressAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.BaseMenuDto;

import java.util.ArrayList;
import java.util.List;

public class AddFriendSearchResultActivity extends BaseTitleActivity {
	/**
	 * Intent extra key; AddFriendSearchActivity uses it when writing the list and this screen uses
	 * it when reading it.
	 */
	public static final String ACCOUNT_LIST = "account.list";
	@InjectView(R.id.resultListView)
	private ListView resultListView;
	
	private List<Account> accountList;
	
	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("搜索结果",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_search_result);
		
		initWidgets();
	}
	
	private void initWidgets() {
		// The extra is cast to ArrayList<Account> unchecked, and the loop below expects it to be
		// present.
		accountList = (ArrayList<Account>)getIntent().getSerializableExtra(ACCOUNT_LIST);
		List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
		for(Account account : accountList) {
			Bundle bundle = new Bundle();
			bundle.putString("accountId", account.getAccountId());
			// Compares account ids. For example, if the search returns the user's own account, its
			// bundle holds only "accountId" and carries no friend-request flag.
			if(!account.getAccountId().equals(getLoginedUser().getAccountId()))
				bundle.putBoolean("is.show.friendrequestbtn", true);
			ActivityMenuDto baseMenuDto = new ActivityMenuDto(account.getUsername(), UserDetailActivity.class, bundle, account.getAccountId());
			baseMenuDtoList.add(baseMenuDto);
		}
		// Passing null as the delete listener means these result rows are given no delete action.
		resultListView.setAdapter(new AddressAdapter(this, baseMenuDtoList, null, getLoginedUser()));
	}
}
