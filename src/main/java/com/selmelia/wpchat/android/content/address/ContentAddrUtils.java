/*
 * Reads every phone entry from the device contacts and returns one name-and-number pair per
 * number. Each number has spaces, dashes and a leading +86 removed. Entries whose number is null
 * or ends up empty are dropped. Any exception is logged, and whatever was collected up to that
 * point is returned.
 */
package com.selmelia.wpchat.android.content.address;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.selmelia.wpchat.android.content.address.helper.AddrEntity;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录(需要READ_CONTACTS权限)
 */
public abstract class ContentAddrUtils {

    /**
     * 所有联系人的号码，一个号码一条；号码去掉空格、横线和+86前缀
     */
    public static List<AddrEntity> getAllContacts(Context context) {
        List<AddrEntity> ret = new ArrayList<AddrEntity>();
        Cursor cursor = null;
        try {
            // Only the display name and number columns are requested, so below, index 0 is the
            // name and index 1 is the number.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String phone = formatPhone(cursor.getString(1));
                    if (phone != null && phone.length() > 0) {
                        ret.add(new AddrEntity(cursor.getString(0), phone));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error("读取通讯录失败", e);
        } finally {
            // The cursor is closed in finally, so it is released even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    private static String formatPhone(String phone) {
        if (phone == null) {
            return null;
        }
        // Example: "+86 138-0000" loses its spaces and dashes to become "+861380000", then loses
        // the prefix to become "1380000". Because spaces are removed first, a "+86 " prefix is
        // also caught.
        phone = phone.replace(" ", "").replace("-", "");
        if (phone.startsWith("+86")) {
            phone = phone.substring(3);
        }
        return phone;
    }
}
