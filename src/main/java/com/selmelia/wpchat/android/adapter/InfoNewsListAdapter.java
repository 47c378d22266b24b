/*
 * Lists news items as title rows with an optional picture loaded over the network. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag. It downloads the picture on a worker
 * thread and posts the result through the supplied Handler, with a tag check so that late
 * downloads skip rows that were rebound. Tapping a row opens the article page in a browser with a
 * keyed query, and a long press hands the item to its own callback.
 */
package com.selmelia.wpchat.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.infonews.InfoNews;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.BrowserUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;
import com.selmelia.wpchat.android.util.StringUtil;
import com.selmelia.wpchat.android.util.ThreadUtils;
import com.selmelia.wpchat.android.util.URLUtils;

import java.util.HashMap;
import java.util.List;

public class InfoNewsListAdapter extends BaseAdapter {

	private final Context context;
	private final List<InfoNews> infoNewsList;
	private final LoginedUser loginedUser;
	/**
	 * The posted task sets the icon's background, so this handler must run on the UI thread.
	 */
	private final Handler handler;

	public InfoNewsListAdapter(Context context, List<InfoNews> infoNewsList, LoginedUser loginedUser, Handler handler) {
		super();
		this.context = context;
		this.infoNewsList = infoNewsList;
		this.loginedUser = loginedUser;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return infoNewsList.size();
	}

	@Override
	public View getView(int positon, View view, ViewGroup viewGroup) {

		ViewHolder viewHolder = null;
		Object tag = null;

		if (view != null) {
			tag = view.getTag();
		}
		// A view without a tag is treated as new: it is inflated, and its children are looked up
		// once and cached in a ViewHolder set as the tag.
		if (tag == null) {
			view = LayoutInflater.from(context).inflate(R.layout.listview_info_item, null);
			viewHolder = new ViewHolder();
			viewHolder.leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.btn = (Button) view.findViewById(R.id.btn);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) tag;
		}

		final ImageView leftIcon = viewHolder.leftIcon;
		final TextView title = viewHolder.title;
		final Button btn = viewHolder.btn;

		final InfoNews infoNews = infoNewsList.get(positon);
		// Titles are passed through cutOut with a limit of 50 and an ellipsis suffix.
		title.setText(StringUtil.cutOut(infoNews.getTitle(), 50, "..."));

		// The picture is downloaded for every bound row, and on a background thread so
		// the network call does not block the caller.
		leftIcon.setBackgroundDrawable(null);
		// Marks which item the icon currently belongs to; the posted task compares by identity and
		// drops the bitmap if the row has since been bound to another item.
		leftIcon.setTag(infoNews);
		if (!Validators.isEmpty(infoNews.getPictureUrl())) {
			ThreadUtils.excute(new Runnable() {
				@Override
				public void run() {
					if (!Validators.isEmpty(infoNews.getPictureUrl())) {
						final Bitmap bitmap = BitmapUtils.getHttpBitmap(infoNews.getPictureUrl());
						if (bitmap != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (leftIcon.getTag() == infoNews) {
										leftIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
									}
								}
							});
						}
					}
				}
			});
		}

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("accountId", loginedUser.getAccountId());
				paramsMap.put("id", infoNews.getId());
				// The key is derived from the accountId and id parameters together with the
				// account id, and it travels in the query next to them.
				String securyKey = SecurityUtils.getHttpParamsSecuryKey(paramsMap, loginedUser.getAccountId());

				BrowserUtils.browser(
						context,
						(URLUtils.addQueryString(loginedUser.getWebsiteConfig().getWebServerUrl() + "/web/information/showInfoContent.htm",
								new String[] { "accountId", "securyKey", "id" }, new String[] { loginedUser.getAccountId(), securyKey, infoNews.getId() })));
			}
		});

		btn.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (infoNews.getOnLongClickListener() != null) {
					infoNews.getOnLongClickListener().callback(infoNews);
				}
				// Returning true consumes the press so that a click does not follow, even when the
				// item has no callback.
				return true;
			}
		});

		return view;
	}

	@Override
	public long getItemId(int positon) {
		return 0;
	}

	@Override
	public Object getItem(int positon) {
		return null;
	}

	/**
	 * Caches each row's child views so that rebinding skips findViewById.
	 */
	private static class ViewHolder {
		ImageView leftIcon;
		TextView title;
		Button btn;
	}
}
