/*
 * Keeps the stored login history for a region as a thin singleton over LoginUserDaoAdapter. It
 * lists, looks up, adds and modifies LoginUser rows, opening a new adapter on each call. All
 * callers share one context, which instance() replaces each time.
 */
package com.selmelia.wpchat.android.model.user;

import android.content.Context;

import com.selmelia.wpchat.android.db.LoginUserDaoAdapter;
import com.selmelia.wpchat.android.entity.LoginUser;

import java.util.List;

public class LoginUserModel {
    private Context context;

    private static final LoginUserModel loginUserModel = new LoginUserModel();

    private LoginUserModel() {
    }

    public static LoginUserModel instance(Context context) {
        loginUserModel.context = context;
        return loginUserModel;
    }

    public List<LoginUser> getLoginUsers(String regionId) {
        LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter(context);
        List<LoginUser> loginUsers = loginUserDaoAdapter.getLoginUsers(regionId);
        return loginUsers;
    }

    /**
     * Treats element 0 of the region's list as the last login. When the list is empty, it returns
     * a new empty LoginUser instead of null.
     */
    public LoginUser getLastLoginUser(String regionId) {
        List<LoginUser> userList = getLoginUsers(regionId);
        return !userList.isEmpty()? userList.get(0) : new LoginUser();
    }

    public LoginUser getLoginUserByRegionIdAndUsername(String regionId, String username) {
        LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter(context);
        LoginUser loginUser = loginUserDaoAdapter.getLoginUser(regionId, username);
        return loginUser;
    }

    public void addLoginUser(LoginUser loginUser) {
        LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter(context);
        loginUserDaoAdapter.addLoginUser(loginUser);
    }

    public void modifyLoginUser(LoginUser loginUser) {
        LoginUserDaoAdapter loginUserDaoAdapter = new LoginUserDaoAdapter(context);
        loginUserDaoAdapter.modifyLoginUser(loginUser);
    }
}
