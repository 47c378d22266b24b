-- Schema of the app database "wpchat" (DBHelper.init(4, "wpchat", ctx)).
-- Written from the columns the DAOs in com.selmelia.wpchat.android.db and db.dy read and write.
-- Every statement is CREATE TABLE IF NOT EXISTS, so the file runs on create and on upgrade.
-- Booleans are stored as 0/1, times as text "yyyy-MM-dd HH:mm:ss".
-- No primary keys or unique constraints: the DAOs check for existing rows (or delete first)
-- before inserting and never rely on a conflict.

-- 用户信息 (AccountDaoAdapter, MsgListDaoAdapter, entity.Account)
CREATE TABLE IF NOT EXISTS account_user (
    account_id TEXT,
    code TEXT,
    username TEXT,
    real_name TEXT,
    phone TEXT,
    email TEXT,
    user_type INTEGER,
    ext_info TEXT,
    is_friend INTEGER,
    update_time TEXT,
    photo_url TEXT,
    balance INTEGER,
    star_level INTEGER,
    remark TEXT,
    draw_password TEXT,
    credit INTEGER
);

-- 登录过的用户 (LoginUserDaoAdapter, entity.LoginUser)
CREATE TABLE IF NOT EXISTS login_user (
    region_id TEXT,
    username TEXT,
    password TEXT,
    auto_login INTEGER,
    creation_time TEXT,
    modify_time TEXT,
    account_code TEXT
);

-- 地区服务器配置，由 Main 从服务器取得后写入 (WebsiteConfigDao, entity.WebsiteConfig)
CREATE TABLE IF NOT EXISTS website_config (
    region_id TEXT,
    region_name TEXT,
    web_server_url TEXT,
    weixin_server_url TEXT,
    credit_server_url TEXT,
    entry_server_url TEXT
);

-- 聊天消息 (MsgDetailDaoAdapter, MsgListDaoAdapter, entity.MsgDetail)
CREATE TABLE IF NOT EXISTS msg_detail (
    id TEXT,
    account_id TEXT,
    from_account_id TEXT,
    to_type INTEGER,
    to_id TEXT,
    is_out INTEGER,
    msg_type INTEGER,
    content TEXT,
    receive_time TEXT,
    is_readed INTEGER,
    is_sent INTEGER,
    voice_length INTEGER,
    content_ext TEXT
);

-- 聊天列表 (MsgListDaoAdapter, entity.msglist.MsgList)
CREATE TABLE IF NOT EXISTS msg_list (
    account_id TEXT,
    to_type INTEGER,
    to_id TEXT,
    modify_time TEXT,
    contact_modify_time TEXT
);

-- 群组 (MsgGroupDaoAdapter, MsgListDaoAdapter, entity.MsgGroup)
CREATE TABLE IF NOT EXISTS msg_group (
    id TEXT,
    name TEXT,
    member_hash TEXT
);

-- 群成员 (MsgGroupMemberDaoAdapter, entity.MsgGroupMember)
CREATE TABLE IF NOT EXISTS msg_group_member (
    group_id TEXT,
    account_id TEXT
);

-- 好友 (FriendDaoAdapter, entity.friend.Friend)
CREATE TABLE IF NOT EXISTS friend (
    account_id TEXT,
    friend_account_id TEXT,
    friend_hash TEXT
);

-- 好友请求 (FriendRequestDaoAdapter, entity.friend.FriendRequest)
CREATE TABLE IF NOT EXISTS friend_request (
    id TEXT,
    account_id TEXT,
    from_account_id TEXT,
    state INTEGER,
    verify_message TEXT,
    creation_time TEXT,
    is_read INTEGER
);

-- 新朋友通知 (NewFriendDao, entity.friend.NewFriend)
CREATE TABLE IF NOT EXISTS new_friend (
    account_id TEXT,
    newfri_account_id TEXT,
    newfri_phone TEXT,
    state INTEGER,
    is_read INTEGER
);

-- 资讯 (InfoNewsDao, entity.infonews.InfoNews)
CREATE TABLE IF NOT EXISTS info_news (
    id TEXT,
    title TEXT,
    picture_url TEXT,
    modify_time TEXT,
    is_read INTEGER,
    account_id TEXT
);

-- 问题类型：年级、科目 (QuestionTypeDao, entity.dy.QuestionType)
CREATE TABLE IF NOT EXISTS question_type (
    id TEXT,
    name TEXT,
    level_code TEXT
);

-- 问题 (QuestionDao, entity.dy.Question)
CREATE TABLE IF NOT EXISTS question (
    id TEXT,
    account_id TEXT,
    from_account_id TEXT,
    text TEXT,
    pic_url TEXT,
    type_id TEXT,
    state INTEGER,
    pic_count INTEGER,
    creation_time TEXT,
    expired_time TEXT,
    to_account_id TEXT,
    from_account_name TEXT,
    amount INTEGER,
    account_code TEXT,
    type INTEGER,
    to_agency_id TEXT,
    score INTEGER
);

-- 答疑页取得的问题 (QuestionTempDao, entity.dy.Question)
CREATE TABLE IF NOT EXISTS question_temp (
    id TEXT,
    account_id TEXT,
    from_account_id TEXT,
    text TEXT,
    pic_url TEXT,
    type_id TEXT,
    state INTEGER,
    pic_count INTEGER,
    creation_time TEXT,
    expired_time TEXT,
    from_account_name TEXT,
    amount INTEGER,
    account_code TEXT,
    type INTEGER,
    score INTEGER
);

-- 答疑会话消息 (MsgDetailDyDao, MsgListDyDao, entity.dy.MsgDetailDy)
CREATE TABLE IF NOT EXISTS msg_detail_dy (
    id TEXT,
    session_id TEXT,
    account_id TEXT,
    from_account_id TEXT,
    to_type INTEGER,
    to_id TEXT,
    is_out INTEGER,
    msg_type INTEGER,
    content TEXT,
    receive_time TEXT,
    is_readed INTEGER,
    is_sent INTEGER,
    voice_length INTEGER,
    content_ext TEXT
);

-- 答疑会话 (MsgListDyDao, entity.dy.MsgListDy)
CREATE TABLE IF NOT EXISTS msg_list_dy (
    session_id TEXT,
    from_account_id TEXT,
    to_id TEXT,
    to_type INTEGER,
    account_id TEXT,
    title TEXT,
    state INTEGER,
    modify_time TEXT,
    contact_modify_time TEXT,
    question_id TEXT
);
