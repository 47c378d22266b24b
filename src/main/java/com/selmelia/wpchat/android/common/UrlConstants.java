/*
 * Collects server endpoint paths as string constants, grouped by their first segment: /api,
 * /dyapi, /baseAddress, /web/information, /pay and /phoneaddress, plus two .action paths. Each
 * value is a path starting with a slash and carrying no host, so callers have to join it to a base
 * address kept outside this class. The constant-name prefix mostly mirrors the path segment, which
 * is how the groups can be found. The class is abstract with static members only.
 */
package com.selmelia.wpchat.android.common;

/**
 * 说明：此文件只定义不同网络接口的常量
 *
 */
public abstract class UrlConstants {

    /**
     * The /api paths end in .htm, and a constant's name does not always echo its path
     * (API_REGISTER points to registerUser.htm), so copy the path string itself when matching a
     * server route.
     */
    public static final String API_DOWNLOADAPK = "/api/downloadApk.htm";
    public static final String API_GETAGENCYS = "/api/getAgencys.htm";
    public static final String API_GETORDERAGENCYS = "/api/getOrderAgencys.htm";
    public final static String API_GETPERSONALBALANCE = "/api/getPersonalBalance.htm";
    public final static String API_GETPERSONALSCORE = "/api/getPersonalScore.htm";
    public final static String API_GETQACONSUMERSBYACCOUNTID = "/api/getQaConsumesByAccountId.htm";
    /**
     * This and API_GETQACONSUMERSBYACCOUNTID are separate endpoints whose paths differ only by the
     * trailing 2.
     */
    public final static String API_GETQACONSUMERSBYACCOUNTID2 = "/api/getQaConsumesByAccountId2.htm";
    public final static String API_GETRECOMMENDAGENCYS = "/api/getRecommendAgencys.htm";
    public final static String API_GETSCORECONSUMERSBYACCOUNTID = "/api/getScoreConsumeByAccountId.htm";
    public final static String API_GETSYSTEMCONFIGBYID = "/api/getSystemConfigById.htm";
    public final static String API_GETVERIFYCODE4RETRIEVEDRAWPASSWORD = "/api/getVerifyCode4RetrieveDrawPassword.htm";
    public final static String API_GETVERIFYCODEANDINSERTCHACHE = "/api/getVerifyCodeAndInsertCache.htm";
    public final static String API_LOADALLQUESTIONTYPE = "/api/getAllQaQuesionType.htm";
    public final static String API_LOADQUESTIONBYID = "/api/loadQuestionById.htm";
    public final static String API_LOADSEESSIONBYID = "/api/loadSessionById.htm";
    public final static String API_LOADSESSIONANDQUESTIONS = "/api/loadSessionAndQuestions.htm";
    public final static String API_LOADSESSIONMESSAGEBYSESSIONID = "/api/loadSessionMessageBySessionId.htm";
    public final static String API_LOGIN = "/api/login.htm";
    public final static String API_LOGINBYTOKEN = "/api/loginByToken.htm";
    public final static String API_LOGLOGIN = "/api/logLogin.htm";
    public final static String API_MODIFYHEADICON = "/api/modifyHeadIcon.htm";
    public final static String API_MODIFYUSER = "/api/modifyUser.htm";
    public final static String API_ORDERAGENCYSERVICE = "/api/orderAgencyService.htm";
    public final static String API_QUERYACCOUNTSBYACCOUNTIDS = "/api/queryAccountsByAccountIds.htm";
    public final static String API_QUERYUSERINFO = "/api/queryUserInfo.htm";
    public final static String API_RECORDERROR = "/api/recordError.htm";
    public final static String API_REGISTER = "/api/registerUser.htm";
    public final static String API_RETRIEVEDRAWPASSWORD = "/api/retrieveDrawPassword.htm";
    public final static String API_RETRIEVEPASSWORD = "/api/retrievePassword.htm";
    public final static String API_SEARCHUSERINFO = "/api/searchUserInfo.htm";
    public final static String API_SUBMITQADRAW = "/api/submitQaDraw.htm";
    public final static String API_UPLOADHEADICON = "/api/uploadHeadIcon.htm";

    /**
     * Although it carries the API_ prefix, this path sits under /dyapi, not /api, so grouping by
     * prefix alone misplaces it.
     */
    public final static String API_QUERYPHASEINFO = "/dyapi/queryPhaseInfo.htm";

    /**
     * 通用模块接口<br>
     * 常量前缀：BASEADDRESS_
     */
    public final static String BASEADDRESS_GETCLASSLISTBYTEAACCOUNTID = "/baseAddress/getClassListByTeaAccountId.htm";
    public final static String BASEADDRESS_GETDEPTLISTBYTEAACCOUNTID = "/baseAddress/getDeptListByTeaAccountId.htm";
    public final static String BASEADDRESS_GETPARENTLISTBYCLASSID = "/baseAddress/getParentListByClassId.htm";
    public final static String BASEADDRESS_GETPARENTLISTBYPARENTACCOUNTID = "/baseAddress/getParentListByParentAccountId.htm";
    public final static String BASEADDRESS_GETSTAFFLISTBYDEPTID = "/baseAddress/getStaffListByDeptId.htm";
    public final static String BASEADDRESS_GETSTUDENTLISTBYCLASSID = "/baseAddress/getStudentListByClassId.htm";
    public final static String BASEADDRESS_GETSTUDENTLISTBYSTUDENTACCOUNTID = "/baseAddress/getStudentListByStudentAccountId.htm";
    public final static String BASEADDRESS_GETTEACHERLISTBYPARENTACCOUNTID = "/baseAddress/getTeacherListByParentAccountId.htm";
    public final static String BASEADDRESS_GETTEACHERLISTBYSTUDENTACCOUNTID = "/baseAddress/getTeacherListByStudentAccountId.htm";
    public final static String BASEADDRESS_GETUSERLISTBYNAMESEARCH = "/baseAddress/getUserListByNameSearch.htm";
    public final static String BASEADDRESS_INTOBASEADDRESSBYENTRY = "/baseAddress/intoBaseAddressByEntry.htm";

    /**
     * The DYAPI_ paths share the /dyapi segment with API_QUERYPHASEINFO above and also end in
     * .htm.
     */
    public final static String DYAPI_COMMENTSTARLEVEL = "/dyapi/commentStarLevel.htm";
    public final static String DYAPI_GETQATEACHEREXT = "/dyapi/getQaTeacherExt.htm";
    public final static String DYAPI_GETSELECTEDSUBJECT = "/dyapi/getSelectedSubjects.htm";
    public final static String DYAPI_INSERTSELECTEDSUBJECTS = "/dyapi/insertSelectedSubjects.htm";
    public final static String DYAPI_LOADQASESSION = "/dyapi/loadQaSession.htm";
    public final static String DYAPI_LOADQASESSIONBYSESSIONID = "/dyapi/loadQaSessionBySessionId.htm";
    public final static String DYAPI_REMOVEQASESSION = "/dyapi/removeQaSession.htm";
    public final static String DYAPI_UPDATEREMARK = "/dyapi/updateRemark.htm";

    /**
     * This path sits under /web/information rather than an API segment, and callers refer to it by
     * the name INFOMATION_SHOWINFOCONTENT exactly as declared.
     */
    public final static String INFOMATION_SHOWINFOCONTENT = "/web/information/showInfoContent.htm";

    /**
     * The PAY_ paths, one to create an order and one to check a signature, share the /pay segment.
     */
    public final static String PAY_CHECKSIGN = "/pay/checkSign.htm";
    public final static String PAY_CREATEORDER = "/pay/createOrder.htm";

    /**
     * The PHONEADDRESS_ paths share /phoneaddress; the two removal paths differ in whether phones
     * are part of the path name alongside the account ID.
     */
    public final static String PHONEADDRESS_GETFRIENDSTATEBYPHONES = "/phoneaddress/getFriendStateByPhones.htm";
    public final static String PHONEADDRESS_REMOVEADDRBYACCOUNTID = "/phoneaddress/removeAddrByAccountId.htm";
    public final static String PHONEADDRESS_REMOVEADDRBYACCOUNTIDANDPHONES = "/phoneaddress/removeAddrByAccountIdAndPhones.htm";

    /**
     * The CREDIT_ paths end in .action instead of .htm and have no group segment before the file
     * name, unlike every other path in this class.
     */
    public final static String CREDIT_TOTALPOINTFORUSERAP = "/totalPointForUserAp.action";
    public final static String CREDIT_POINTFOROTHERUSERAP = "/pointForOtherUserAp.action";

}
