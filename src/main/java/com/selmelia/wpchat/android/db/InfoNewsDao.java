/*
 * Stores news items per account and reads them back ordered by modify_time, newest first. Writes
 * are keyed by account id, and an optional news id narrows a delete to one item. The batch methods
 * turn each item into an argument array and pass all of the arrays to the base class's batch
 * update. Modify times are written as text by DateUtils.date2StringBySecond and parsed back by
 * string2DateTime, so the two formats must agree.
 */
package com.selmelia.wpchat.android.db;

import android.content.Context;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.infonews.InfoNews;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the info_news table (id, title, picture_url, modify_time, is_read, account_id); rows are
 * addressed by account_id and id.
 */
public class InfoNewsDao extends BasicDao2 {

    /**
     * The argument arrays built in insertInfoNewsBatch must follow this column order: id, title,
     * picture_url, modify_time, is_read, account_id.
     */
    private static final String INSERT_INFONEWS = "INSERT INTO info_news(id, title, picture_url, modify_time, is_read, account_id) VALUES(?,?,?,?,?,?)";

    private static final String FIND_INFONEWSLIST_BY_ACCOUNTID = "SELECT id, title, picture_url, modify_time, is_read, account_id FROM info_news "
            + "WHERE account_id=? ORDER BY modify_time DESC";

    private static final String UPDATE_ISREAD_BY_ACCOUNTID = "UPDATE info_news SET is_read=? WHERE account_id=?";

    private static final String DELETE_INFONEWS_BY_ACCOUNTID = "DELETE FROM info_news WHERE account_id=?";

    private static final String DELETE_INFONEWS_BY_ACCOUNTID_AND_ID = "DELETE FROM info_news WHERE account_id=? AND id=?";

    public InfoNewsDao(Context context) {
    }

    /**
     * 本人的资讯列表，新的在前
     */
    public List<InfoNews> findInfoNewsList(String accountId) {
        // An empty account id returns a new empty list without running a query.
        if (Validators.isEmpty(accountId)) {
            return new ArrayList<InfoNews>();
        }
        return query(FIND_INFONEWSLIST_BY_ACCOUNTID, new String[] { accountId }, new MultiRowMapper<InfoNews>() {
            @Override
            public InfoNews mapRow(Cursor rs, int rowNum) throws SQLException {
                InfoNews infoNews = new InfoNews();
                infoNews.setId(rs.getString(rs.getColumnIndex("id")));
                infoNews.setTitle(rs.getString(rs.getColumnIndex("title")));
                infoNews.setPictureUrl(rs.getString(rs.getColumnIndex("picture_url")));
                String modifyTimeStr = rs.getString(rs.getColumnIndex("modify_time"));
                // The item receives both the raw stored text and the date parsed from it.
                infoNews.setModifyTimeStr(modifyTimeStr);
                infoNews.setModifyTime(DateUtils.string2DateTime(modifyTimeStr));
                infoNews.setIsRead(rs.getInt(rs.getColumnIndex("is_read")));
                infoNews.setAccountId(rs.getString(rs.getColumnIndex("account_id")));
                return infoNews;
            }
        });
    }

    /**
     * 修改本人所有资讯的已读标志（0 未读，1 已读）
     */
    public void updateInfoNewsIsRead(String accountId, int isRead) {
        if (Validators.isEmpty(accountId)) {
            return;
        }
        // This marks every item of the account at once; this class has no per-item read update.
        update(UPDATE_ISREAD_BY_ACCOUNTID, new Object[] { isRead, accountId });
    }

    /**
     * 删除一条资讯；id 为空时删除本人的所有资讯
     */
    public void deleteInfoNews(String accountId, String id) {
        if (Validators.isEmpty(accountId)) {
            return;
        }
        // An empty id widens the delete to all of the account's items, so callers who mean a
        // single item must pass its id.
        if (Validators.isEmpty(id)) {
            update(DELETE_INFONEWS_BY_ACCOUNTID, new Object[] { accountId });
        } else {
            update(DELETE_INFONEWS_BY_ACCOUNTID_AND_ID, new Object[] { accountId, id });
        }
    }

    /**
     * 批量删除（按所属用户和资讯ID）
     */
    public void deleteInfoNewsBatch(List<InfoNews> infoNewsList) {
        if (Validators.isEmpty(infoNewsList)) {
            return;
        }
        List<Object[]> datasList = new ArrayList<Object[]>();
        for (InfoNews infoNews : infoNewsList) {
            // Each item's own account id is used, so a single batch can delete items belonging to
            // different accounts. Each array's order matches the placeholders: account_id, then
            // id.
            datasList.add(new Object[] { infoNews.getAccountId(), infoNews.getId() });
        }
        updateBatch(DELETE_INFONEWS_BY_ACCOUNTID_AND_ID, datasList);
    }

    /**
     * 批量添加
     */
    public void insertInfoNewsBatch(List<InfoNews> infoNewsList) {
        if (Validators.isEmpty(infoNewsList)) {
            return;
        }
        List<Object[]> datasList = new ArrayList<Object[]>();
        for (InfoNews infoNews : infoNewsList) {
            // The modify time is stored as the text from date2StringBySecond, which is the form
            // findInfoNewsList parses back into a date.
            datasList.add(new Object[] { infoNews.getId(), infoNews.getTitle(), infoNews.getPictureUrl(),
                    DateUtils.date2StringBySecond(infoNews.getModifyTime()), infoNews.getIsRead(), infoNews.getAccountId() });
        }
        // The items are inserted as given, without first checking whether an item with the same id
        // already exists for the account.
        updateBatch(INSERT_INFONEWS, datasList);
    }

}
