/*
 * Wraps one friend account with a check flag that starts false. Only the flag changes after
 * construction, so the list can toggle it in place.
 */
package com.selmelia.wpchat.android.entity.basemenu;

import com.selmelia.wpchat.android.entity.Account;

/**
 * 带选择框的好友行（选择好友建群等）
 */
public class SelectionMenuDto extends BaseMenuDto {

    /** 该行的好友 **/
    private final Account account;

    /** 是否选中 **/
    private boolean checked;

    public SelectionMenuDto(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
