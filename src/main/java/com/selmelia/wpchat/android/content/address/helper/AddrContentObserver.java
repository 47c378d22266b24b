/*
 * Watches for a content change and, on each one, compares the contacts stored under dataBaseName
 * with the device's current contacts by phone number. It passes the listener the newly seen
 * contacts and the stored ones whose phone is gone. Only after that does it call
 * AddrModuel.keepAddressSame, so the listener sees the difference against the old snapshot.
 */
package com.selmelia.wpchat.android.content.address.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.selmelia.wpchat.android.content.address.ContentAddrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddrContentObserver extends ContentObserver {
    private final Context context;
    private final String dataBaseName;
    private AddressChangeListener addressChangeListener;

    public AddrContentObserver(Handler handler, Context context, String dataBaseName, AddressChangeListener addressChangeListener) {
        super(handler);
        this.context = context;
        this.dataBaseName = dataBaseName;
        this.addressChangeListener = addressChangeListener;
    }

    @Override
    public void onChange(boolean selfChange) {
        // With no listener, nothing is compared and keepAddressSame is not called either.
        if (addressChangeListener != null) {
            List<AddrEntity> oldAeList = AddrModuel.getAeList(context, dataBaseName);
            // Keyed by phone only, so stored entries that share a phone collapse to one key, and
            // no field other than the phone is compared.
            Map<String, AddrEntity> oldTmp = new HashMap<String, AddrEntity>();
            for (AddrEntity ae : oldAeList) {
                oldTmp.put(ae.getPhone(), ae);
            }
            List<AddrEntity> newAeList = ContentAddrUtils.getAllContacts(context);
            //添加
            List<AddrEntity> addList = new ArrayList<AddrEntity>();
            Set<String> noChangePhoneSet = new HashSet<String>();
            // A current contact counts as added when its phone is not among the stored phones; a
            // matching phone is recorded as unchanged.
            for (AddrEntity ae : newAeList) {
                String phone = ae.getPhone();
                if (!oldTmp.containsKey(phone)) {
                    //判断数据库是否已经存在,如果存在就不添加,
                    addList.add(ae);
                } else  {
                    noChangePhoneSet.add(phone);
                }
            }
            //删除
            List<AddrEntity> delList = new ArrayList<AddrEntity>();
            // A stored entry counts as deleted when its phone is not in the unchanged set, so a
            // contact whose phone changed appears once in each list.
            for (AddrEntity ae : oldAeList) {
                String phone = ae.getPhone();
                if (!noChangePhoneSet.contains(phone)) {
                    delList.add(ae);
                }
            }
            addressChangeListener.onChange(addList, delList);
            //重新更新通讯录
            AddrModuel.keepAddressSame(context, dataBaseName);
        }
    }

    public void setAddressChangeListener(AddressChangeListener addressChangeListener) {
        this.addressChangeListener = addressChangeListener;
    }

    public interface AddressChangeListener {
        void onChange(List<AddrEntity> addList, List<AddrEntity> delList);
    }
}
