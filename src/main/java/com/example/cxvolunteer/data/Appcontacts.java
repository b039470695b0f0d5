/*
 * Holds the server endpoints as string constants. One base is taken from the volunteer.server
 * system property or a fixed default, then joined with the interface path and a method query, and
 * each constant adds one method name to it. The base is read once, when the class is first loaded.
 */
package com.example.cxvolunteer.data;

public class Appcontacts {
    // 服务器地址可由系统属性 volunteer.server 指定，例如 http://127.0.0.1:9081
    protected static final String SEVER_URL = System.getProperty("volunteer.server", "https://203.0.113.1:9081") + "/volunteer/interface.do?method=";
    /**
     * With a base of B, this becomes B/volunteer/interface.do?method=loginVolunteerApp; the other
     * endpoints differ only in the method name.
     */
    public static final String LOGIN = SEVER_URL + "loginVolunteerApp";
    public static final String TEAM = SEVER_URL + "find_allorg_app";
    public static final String GET_RANK_LIST = SEVER_URL + "get_ranking_list";
    public static final String ADD_TEAM = SEVER_URL + "attend_org_app";
    public static final String CHECK_VOLUNTEER = SEVER_URL + "find_AttendOrgLog_app";
    public static final String ACCEPT_VOLUNTEER = SEVER_URL + "accept_attend_org_app";
    public static final String FIND_VOLUNTEER = SEVER_URL + "find_volunteer_app";
    public static final String ACTIVITY = SEVER_URL + "find_activity_app";
    public static final String ADD_ACTIVITY = SEVER_URL + "add_activity_app";
    public static final String DELETE_ACTIVITY = SEVER_URL + "delete_activity_app";
    public static final String UPDATE_ACTIVITY = SEVER_URL + "update_activity_app";
    public static final String ORG_TYPE = SEVER_URL + "find_org_type";
    public static final String ADD_ORG = SEVER_URL + "add_org_app";
    public static final String SAFE_TYPE = SEVER_URL + "find_guarantee_type";
    public static final String FIND_ACTIVITY_TYPE = SEVER_URL + "find_activity_type";
    public static final String ACTIVITY_JOIN = SEVER_URL + "attend_activity_app";
    public static final String ADD_USER = SEVER_URL + "add_user_app";
    public static final String ACTIVITY_INFO = SEVER_URL + "findActivityInfo_app";
    public static final String UPDATE_HEADER = SEVER_URL + "update_user_header";
    public static final String GET_VOLUN_TIME = SEVER_URL + "get_volun_total_time";
    public static final String GET_HD_COUNT = SEVER_URL + "get_total_activity_count";
    public static final String GET_USER_INFO = SEVER_URL + "get_user_by_id";
    /**
     * A plain string with no server prefix, unlike the endpoints above.
     */
    public static final String RESULT = "result";
}
