/*
 * Serves as the front end of the local account cache. Reads and writes go through a new
 * AccountDaoAdapter on each call. Missing accounts are filled in from the server through
 * UserInfoHttpsModel, either on the calling thread or through GetAccountsByAccountIdsTask. The
 * add-not-exist methods first remove duplicate ids, then ask the DAO which ids are already stored,
 * fetch only the rest and write them back with addOrModifyAccountUsers. There is one shared
 * instance, and its context is replaced on every instance() call.
 */
package com.selmelia.wpchat.android.model.user;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.asynctask.user.GetAccountsByAccountIdsTask;
import com.selmelia.wpchat.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.interfaces.Callback2;
import com.selmelia.wpchat.android.model.https.UserInfoHttpsModel;
import com.selmelia.wpchat.android.util.ArrayUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountModel {
    private Context context;

    /**
     * Eagerly created singleton; its context field is shared by all callers.
     */
    private static final AccountModel accountModel = new AccountModel();

    private AccountModel() {
    }

    /**
     * Overwrites the shared context before returning, so a later call from another component
     * changes the context seen by anyone already holding this instance.
     */
    public static AccountModel instance(Context context) {
        accountModel.context = context;
        return accountModel;
    }

    public void addOrModifyAccountUsers(Account... accountUsers) {
        if (!Validators.isEmpty(accountUsers)) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter(context);
            accountUserDaoAdapter.addOrModifyAccountUsers(accountUsers);
        }
    }

    /**
     * Returns an immutable empty map for no ids without touching the database; otherwise the DAO's
     * map is keyed by account id.
     */
    public Map<String, Account> getAccountUserMap(String... accountIds) {
        if (Validators.isEmpty(accountIds)) {
            return Collections.emptyMap();
        }
        AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter(context);
        return accountUserDaoAdapter.getAccountUserMap(accountIds);
    }

    /**
     * Looks a single id up through the batch map. Returns null for an empty id or when that id is
     * not stored.
     */
    public Account getAccountByAccountId(String accountId) {
        if (Validators.isEmpty(accountId)) {
            return null;
        }

        Map<String, Account> accountId2AccountMap = getAccountUserMap(accountId);
        return accountId2AccountMap.get(accountId);
    }

    /**
     * 添加不存在的user
     */
    public void addNotExistUser4Callback2(final LoginedUser loginedUser, final Callback2 callback2, String... accountIds) {
        // Nothing happens for an empty id list, and callback2 is not called in that case.
        if (!Validators.isEmpty(accountIds)) {
            Set<String> accountIdSet = new HashSet<String>();
            for (String accountId : accountIds) {
                accountIdSet.add(accountId);
            }
            LogUtils.debug("批量传入要添加或更新的账号：" + accountIdSet);

            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter(context);
            try {
                Set<String> existsSet = accountUserDaoAdapter.getExistAccountIds(accountIdSet.toArray(new String[accountIdSet.size()]));
                // Keeps only the ids missing locally. For example, input a, b, a with b stored
                // gives the set {a, b}, which becomes {a}.
                accountIdSet.removeAll(existsSet);
                if (!accountIdSet.isEmpty()) {
                    LogUtils.debug("过滤已存在后要新加的账号：" + accountIdSet);
                    GetAccountsByAccountIdsTask task = new GetAccountsByAccountIdsTask(context, false);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Account>>() {

                        @Override
                        public void successCallback(Result<ArrayList<Account>> result) {
                            List<Account> accountList = result.getValue();
                            // callback2 runs only after the fetched accounts are stored, and only
                            // if the task reports success.
                            AccountModel.instance(context).addOrModifyAccountUsers(accountList.toArray(new Account[accountList.size()]));

                            if (callback2 != null) {
                                callback2.callback();
                            }
                        }
                    });
                    task.execute(loginedUser, ArrayUtils.toArray(accountIdSet));
                } else {
                    // All ids are already stored, so the callback fires at once on the calling
                    // thread without any request.
                    if (callback2 != null) {
                        callback2.callback();
                    }
                }
            } catch (Exception e) {
                // A failure here is only logged; when the DAO lookup throws, callback2 is not
                // called.
                LogUtils.error(e);
            }
        }
    }

    /**
     * 添加不存在的user
     */
    public void addNotExistUser(final LoginedUser loginedUser, final boolean isSync, String... accountIds) {
        // Uses the same filtering as addNotExistUser4Callback2 but gives no completion signal.
        // isSync chooses between a blocking fetch and the background task.
        if (!Validators.isEmpty(accountIds)) {
            Set<String> accountIdSet = new HashSet<String>();
            for (String accountId : accountIds) {
                accountIdSet.add(accountId);
            }
            Log.d("wpchat", "批量传入要添加或更新的账号：" + accountIdSet);

            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter(context);
            try {
                Set<String> existsSet = accountUserDaoAdapter.getExistAccountIds(accountIdSet.toArray(new String[accountIdSet.size()]));
                accountIdSet.removeAll(existsSet);
                if (!accountIdSet.isEmpty()) {
                    LogUtils.debug("过滤已存在后要新加的账号：" + accountIdSet);
                    // The two branches differ only in the flag literal, so in effect isSync is
                    // passed straight through.
                    if (isSync) {
                        addOrModifyAccount(loginedUser, true, ArrayUtils.toArray(accountIdSet));
                    } else {
                        addOrModifyAccount(loginedUser, false, ArrayUtils.toArray(accountIdSet));
                    }
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    }

    /**
     * Fetches the given ids from the server and stores them without checking the cache first, so
     * ids already stored are fetched again.
     */
    public void addOrModifyAccount(final LoginedUser loginedUser, boolean isSync, String... accountIds) {
        if (!Validators.isEmpty(accountIds)) {
            if (isSync) {
                // Blocking path: the HTTP request runs on the calling thread. A failed Result is
                // dropped here without logging.
                Result<ArrayList<Account>> result = UserInfoHttpsModel.queryAccountsByAccountIds(loginedUser, accountIds);
                if (result.isSuccess()) {
                    List<Account> accountList = result.getValue();
                    AccountModel.instance(context).addOrModifyAccountUsers(accountList.toArray(new Account[accountList.size()]));
                }
            } else {
                // Background path: the method returns at once, and storing happens in the success
                // callback.
                GetAccountsByAccountIdsTask task = new GetAccountsByAccountIdsTask(context, false);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Account>>() {

                    @Override
                    public void successCallback(Result<ArrayList<Account>> result) {
                        List<Account> accountList = result.getValue();
                        AccountModel.instance(context).addOrModifyAccountUsers(accountList.toArray(new Account[accountList.size()]));
                    }
                });
                task.execute(loginedUser, accountIds);
            }
        }
    }

    /**
     * This and the update methods below skip a null account or an empty id; otherwise they
     * delegate to a fresh AccountDaoAdapter, which does the set, add and minus arithmetic.
     */
    public void updateCreditByAccountId(Account account) {
        if (account != null) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter(context);
            accountUserDaoAdapter.updateCreditByAccountId(account);
        }
    }

    public void updateBalanceByAccountId(Account account) {
        if (account != null) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter(context);
            accountUserDaoAdapter.updateBalanceByAccountId(account);
        }
    }

    /**
     * Overload taking the raw id and value; MoneyModel.getMoney calls it with the balance read
     * from the server.
     */
    public void updateBalanceByAccountId(String accountId, long balance) {
        if (!Validators.isEmpty(accountId)) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter(context);
            accountUserDaoAdapter.updateBalanceByAccountId(accountId, balance);
        }
    }

    /**
     * Called by MoneyModel.getScore with the score read from the server.
     */
    public void updateScoreByAccountId(String accountId, long score) {
        if (!Validators.isEmpty(accountId)) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter(context);
            accountUserDaoAdapter.updateScoreByAccountId(accountId, score);
        }
    }

    public void addBalanceByAccountId(String accountId, long balance) {
        if (!Validators.isEmpty(accountId)) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter(context);
            accountUserDaoAdapter.addBalanceByAccountId(accountId, balance);
        }
    }

    public void addScoreByAccountId(String accountId, long score) {
        if (!Validators.isEmpty(accountId)) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter(context);
            accountUserDaoAdapter.addScoreByAccountId(accountId, score);
        }
    }

    public void minusBalanceByAccountId(String accountId, long balance) {
        if (!Validators.isEmpty(accountId)) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter(context);
            accountUserDaoAdapter.minusBalanceByAccountId(accountId, balance);
        }
    }

    public void minusScoreByAccountId(String accountId, long score) {
        if (!Validators.isEmpty(accountId)) {
            AccountDaoAdapter accountUserDaoAdapter = new AccountDaoAdapter(context);
            accountUserDaoAdapter.minusScoreByAccountId(accountId, score);
        }
    }
}
