/*
 * Lists the logged-in account's news items and lets a long press delete one. On creation it marks
 * the account's items as read, loads them, and gives each item a callback that opens a
 * single-option delete dialog. Confirming removes the item from the in-memory list, refreshes the
 * adapter and deletes the row from the database. The adapter is created after that loop, which
 * works because the callbacks only use it on later user input.
 */
package com.selmelia.wpchat.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.android.BaseTitleActivity;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.adapter.InfoNewsListAdapter;
import com.selmelia.wpchat.android.db.InfoNewsDao;
import com.selmelia.wpchat.android.entity.infonews.InfoNews;
import com.selmelia.wpchat.android.interfaces.Callback2;
import com.selmelia.wpchat.android.util.AlertDialogUtils;

import java.util.List;

public class InfoNewsListActivity extends BaseTitleActivity {

	public static final String REGION_ID = "region.id";

	private final Handler handler = new Handler();

	@InjectParamThis(InfoNewsDao.class)
	private InfoNewsDao infoNewsDaoAdapter;
	@InjectView(R.id.listView)
	private ListView listView;

	private List<InfoNews> infoNewsList;
	private InfoNewsListAdapter infoNewsListAdapter;

	@Override
	protected TitleBarWraper initTitle() {
		return new BaseTitleActivity.TitleBarWraper("资讯列表", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infonews_list);

		// Every item for the account is flagged read with value 1 when the screen opens, before
		// the list is queried.
		infoNewsDaoAdapter.updateInfoNewsIsRead(getLoginedUser().getAccountId(), 1);
		infoNewsList = infoNewsDaoAdapter.findInfoNewsList(getLoginedUser().getAccountId());
		for (InfoNews infoNews : infoNewsList) {
			infoNews.setOnLongClickListener(new Callback2() {

				@Override
				public void callback(final Object... objects) {
					AlertDialogUtils.showSingleItem(InfoNewsListActivity.this, "删除资讯", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The item comes from the callback's first argument rather than the
							// loop variable. It is removed from the list first, then the adapter
							// is refreshed, and then the database row is deleted.
							InfoNews infoNews = (InfoNews) objects[0];
							infoNewsList.remove(infoNews);
							infoNewsListAdapter.notifyDataSetChanged();
							infoNewsDaoAdapter.deleteInfoNews(getLoginedUser().getAccountId(), infoNews.getId());
						}
					});

				}
			});
		}

		initWidgits();
	}

	private void initWidgits() {
		infoNewsListAdapter = new InfoNewsListAdapter(this, infoNewsList, getLoginedUser(), handler);
		listView.setAdapter(infoNewsListAdapter);
	}
}
