/*
 * Supplies the rows of a two-entry popup menu. Each row shows an icon and a label, taken from the
 * TEXTS and ICONS arrays at the same position.
 */
package com.selmelia.wpchat.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.wpchat.android.R;

/**
 * 聊天页右上角弹出菜单：0 发起群聊(好友列表)，1 通讯录
 */
public class PopupListAdapter extends MBaseAdapter {

    /**
     * TEXTS and ICONS are paired by index and must keep the same length. getCount uses
     * TEXTS.length, and getView indexes ICONS with the same position.
     */
    private static final String[] TEXTS = { "发起群聊", "通讯录" };
    private static final int[] ICONS = { R.drawable.icon_groupchat, R.drawable.icon_address };

    private final Context context;

    public PopupListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return TEXTS.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.listview_popupwindow_item, null);// 得到加载view

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView text = (TextView) view.findViewById(R.id.text);

        icon.setImageResource(ICONS[position]);
        text.setText(TEXTS[position]);

        return view;
    }

}
