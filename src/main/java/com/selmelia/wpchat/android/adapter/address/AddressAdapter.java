/*
 * Builds the rows of an address-book list from a mixed list of menu entries, choosing the layout
 * and the click behaviour by the runtime type of each entry. getView hands every position to
 * drawItem, which inflates a fresh row and then runs through instanceof checks in a fixed order,
 * so the first matching type decides the row. Friend rows are wrapped by getSwipeView in a
 * SwipeView with a hidden delete panel; that panel and the long-press confirmation dialog both
 * pass the entry to the DelFriendListener given by the owner. The owner can swap the whole list
 * through notifyDataSetChanged(List).
 */
package com.selmelia.wpchat.android.adapter.address;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dazzle.bigappleui.view.SwipeView;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.ActivityMenuDto2;
import com.selmelia.wpchat.android.entity.basemenu.BaseMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.SelectionAndActivityMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.SelectionMenuDto;
import com.selmelia.wpchat.android.entity.basemenu.SplitMenuDto;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.util.AlertDialogUtils;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.ImageUtils;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list reference is stored as is, so it must be non-null: unlike
     * FriendRequestListAdapter, no empty list is put in its place.
     */
    private List<BaseMenuDto> baseMenuDtoList;
    /**
     * May be null; every delete path checks it first, so a null listener turns off deletion both
     * by swipe panel and by long press.
     */
    private final DelFriendListener delFriendListener;
    /**
     * Read only in the ActivityMenuDto branch, to tell the user's own entry apart from friends.
     */
    private LoginedUser loginedUser;

    public AddressAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, DelFriendListener delFriendListener,
            LoginedUser loginedUser) {
        this.context = context;
        this.baseMenuDtoList = baseMenuDtoList;
        this.delFriendListener = delFriendListener;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        return baseMenuDtoList.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return drawItem(position, view, viewGroup);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private View drawItem(int position, View view, ViewGroup viewGroup) {
        final BaseMenuDto temp = baseMenuDtoList.get(position);

        // A new row is inflated on every call and the recycled view is not reused, so visibility,
        // text and listeners always start from the layout defaults.
        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_friend_item, null);

        Button btn = (Button) itemView.findViewById(R.id.btn);
        TextView leftText = (TextView) itemView.findViewById(R.id.leftText);
        final CheckBox checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
        ImageView leftIcon = (ImageView) itemView.findViewById(R.id.leftIcon);

        ImageView unreadNumIcon = (ImageView) itemView.findViewById(R.id.unreadNumIcon);

        if (temp instanceof ActivityMenuDto2) {
            final ActivityMenuDto2 dto2 = (ActivityMenuDto2) temp;
            leftText.setText(dto2.getName());
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, dto2.getActivityClass());
                    // FLAG_ACTIVITY_NO_USER_ACTION stops Android from calling onUserLeaveHint on
                    // the current activity for this launch.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    if (dto2.getBundle() != null) {
                        intent.putExtras(dto2.getBundle());
                    }
                    // The entry's callback runs before the new activity is started.
                    if (dto2.getCallback() != null) {
                        dto2.getCallback().callback();
                    }
                    context.startActivity(intent);
                }
            });

            // Type 1 shows the new-friends icon and makes the badge visible, but a badge bitmap is
            // drawn only when the count is above zero (e.g. 3 draws a "3" bitmap, while 0 keeps
            // the layout's default image). Type 2 only sets the address-book icon, and other types
            // leave the icon unset.
            if (1 == dto2.getType()) {
                leftIcon.setBackgroundResource(R.drawable.icon_new_friends);
                unreadNumIcon.setVisibility(View.VISIBLE);
                if (dto2.getNum() > 0) {
                    unreadNumIcon
                            .setImageBitmap(ImageUtils.getUnreadBitmap(context.getResources(), dto2.getNum()));
                }
            } else if (2 == dto2.getType()) {
                leftIcon.setBackgroundResource(R.drawable.icon_baseaddr);
            }

        } else if (temp instanceof ActivityMenuDto) {
            final ActivityMenuDto dto = (ActivityMenuDto) temp;

            // The row returned becomes the SwipeView; the content views looked up above stay
            // inside it, so the text and icon set below still show.
            final SwipeView swipeView = getSwipeView(itemView, dto);
            itemView = swipeView;

            // 该账号不能删除
            if ("FF8080813D7CF0C3013D815A97AF0037".equals(dto.getAccountId())) {
                swipeView.setCanSwipe(false); // 禁止拖加删除控件
            }

            leftText.setText(dto.getName());
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a row whose delete panel is open only closes the panel; navigation
                    // happens only from the closed state.
                    if (swipeView.isShowBehind()) {
                        swipeView.showContent();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, dto.getActivityClass());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        if (dto.getBundle() != null) {
                            intent.putExtras(dto.getBundle());
                        }
                        context.startActivity(intent);
                    }
                }
            });
            btn.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (swipeView.isShowBehind()) {
                        swipeView.showContent();
                    } else {
                        // The confirmation dialog needs both a listener and an account other than
                        // the protected one; the swipe is disabled separately above, so both
                        // delete paths are closed for that account.
                        if (delFriendListener != null) {
                            // 该账号不能删除
                            if (!"FF8080813D7CF0C3013D815A97AF0037".equals(dto.getAccountId())) {
                                AlertDialogUtils.showSingleItem(context, "您确定要删除该好友？",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                delFriendListener.delFriend(dto);
                                            }
                                        });
                            }
                        }
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire and open the activity.
                    return true;
                }
            });

            // The user's own entry takes its avatar from the logged-in user's head icon, while
            // friends are looked up in AccountModel by account id.
            if (loginedUser.getAccountId().equals(dto.getAccountId())) {
                BitmapUtils.loadImg4RoundPhotoUrl(context, leftIcon, loginedUser.getHeadIcon(), false);
            } else {
                Account account = AccountModel.instance(context).getAccountByAccountId(dto.getAccountId());
                BitmapUtils.loadImg4RoundPhotoUrl(context, leftIcon, account, false);
            }

        } else if (temp instanceof SelectionMenuDto) {
            final SelectionMenuDto dto = (SelectionMenuDto) temp;
            leftText.setText(dto.getAccount().getRealName());
            checkbox.setVisibility(View.VISIBLE);
            // The checked state is set before any listener is attached, so restoring it does not
            // write back into the entry.
            checkbox.setChecked(dto.isChecked());
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A row tap calls performClick, which toggles the checkbox and fires the
                    // change listener below, so the entry's checked flag follows both row taps and
                    // direct checkbox taps.
                    checkbox.performClick();
                }
            });

            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dto.setChecked(isChecked);
                }
            });

            Account account = AccountModel.instance(context).getAccountByAccountId(dto.getAccount().getAccountId());
            BitmapUtils.loadImg4RoundPhotoUrl(context, leftIcon, account, false);
        } else if (temp instanceof SelectionAndActivityMenuDto) {
            final SelectionAndActivityMenuDto dto = (SelectionAndActivityMenuDto) temp;
            leftText.setText(dto.getAccount().getRealName());
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(dto.isChecked());
            // Unlike SelectionMenuDto, tapping this row opens an activity instead of toggling the
            // box; only a direct tap on the checkbox changes the selection.
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, dto.getActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    if (dto.getBundle() != null) {
                        intent.putExtras(dto.getBundle());
                    }
                    context.startActivity(intent);
                }
            });

            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dto.setChecked(isChecked);
                }
            });

            Account account = AccountModel.instance(context).getAccountByAccountId(dto.getAccount().getAccountId());
            BitmapUtils.loadImg4RoundPhotoUrl(context, leftIcon, account, false);
        } else if (temp instanceof SplitMenuDto) {
            SplitMenuDto splitMenuDto = (SplitMenuDto) temp;

            // Separator rows use a separate header layout that replaces the row inflated above,
            // and they get no listeners.
            View splitView = LayoutInflater.from(context).inflate(R.layout.listview_friend_item_split, null);
            itemView = splitView;
            TextView textView = (TextView) splitView.findViewById(R.id.textView);
            textView.setText(splitMenuDto.getName());
        }

        return itemView;
    }

    /**
     * Swaps in the new list, which then becomes the shared reference, and redraws every row.
     */
    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList) {
        this.baseMenuDtoList = baseMenuDtoList;
        notifyDataSetChanged();
    }

    /**
     * Builds a SwipeView that puts the delete panel behind the given row content; the panel width
     * comes from a dimension resource.
     */
    private SwipeView getSwipeView(View content, final ActivityMenuDto dto) {
        final SwipeView swipeView = new SwipeView(context);
        View behind = LayoutInflater.from(context).inflate(R.layout.listview_behind_del, null);
        swipeView.addContentAndBehind(content, behind);
        swipeView.setBehindWidthRes(R.dimen.behind_eidth);
        behind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delFriendListener != null) {
                    // The panel is closed before the listener is told, so the row does not stay
                    // open if it is kept in the list.
                    swipeView.showContent();
                    delFriendListener.delFriend(dto);
                }
            }
        });

        return swipeView;
    }

    /**
     * Put into effect by the owner to remove a friend entry; it is called from either the swipe
     * panel or the long-press dialog.
     */
    public interface DelFriendListener {
        void delFriend(ActivityMenuDto dto);
    }
}
