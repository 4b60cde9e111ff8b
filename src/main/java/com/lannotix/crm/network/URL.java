/*
 * Collects the server addresses the app calls as static strings. A few base hosts come first and
 * every endpoint is built from them by string concatenation when the class is initialised. Java
 * runs static initialisers in the order they are written, and a field may not name a later field
 * by its simple name. That makes the base hosts declared before their uses a requirement, not just
 * tidiness. Because every endpoint is computed once at that point, assigning a new value to a base
 * host later leaves the endpoints already built from it unchanged.
 */
package com.lannotix.crm.network;

/**
 * URL接口
 */
public class URL {

    public static String Url = "http://crm.app.example";
    public static String QUNGE_H5_URL = "http://crm.app.example";
    public static String KEHU_H5_URL = "http://crm.app.example";
    public static String CLUE_H5_URL = "http://crm.app.example";

    public static String GONGDAN = "http://crm.app.example/";
    public static String GENJIN = "http://crm.app.example/";

    /**
     * Uses a separate image host and already carries a query parameter, so anything appended to it
     * has to start with "&", not "?".
     */
    public static String IMAGEURL = "http://image1.app.example/CRM/upload?operation=SaveUploadInventoryImages";

    /**
     * Base for the brand, car-series, car-model and new-version lookups, which live on this host
     * rather than on Url.
     */
    public static String WWW_URL = "http://www.app.example";
    /**
     * 获取库存图片
     */
    public static final String INVENTORYURL = Url + "/api/home/GetInventoryManagementByUid";
    /*
    * 首页品牌
    * */
    public static final String PINPAI = WWW_URL + "/app/home/GetBrandUrl_2_0_6";
    /*
    *  车系
    * */
    public static final String CHEXI = WWW_URL + "/app/home/GetCheXi";
    /*
    *  车型
    * */
    public static final String CHEXING = WWW_URL + "/app/home/GetCheXing";
    /*
    *   盘点清单
    * */
    public static String GET_PANDIAN = Url + "/api/home/GetInventoryReportByUid";
    /*
    *   盘点清单详情
    * */
    public static String GET_KCXQ = Url + "/api/home/GetInventoryReportByPid";
    /*
    *   库存详情
    * */
    public static String KUCUNXQ = Url + "/api/home/GetInventoryDetailById";
    /*
    *   提交库存盘点
    * */
    public static String KUCUNPD_SUBMIT = Url + "/api/home/InsertInventoryManagement";
    /*
    *   上传库存图片
    * */
    public static String KUCUNPD_PIC_UPLOAD = Url + "/api/home/UploadInventoryImages";

    /**
     * The send, register, login and find-password endpoints here all resolve under Url's
     * "/api/home/" path.
     */
    public static String GET_YANZHENGMA = Url + "/api/home/SendMessage";
    public static String ZHUCE = Url + "/api/home/Register";
    public static String LOGIN = Url + "/api/home/Login";
    /**
     * Built on CLUE_H5_URL, as ADD_FOLLOW, GetClient and APPLY_ORDER are, so pointing that host
     * elsewhere moves these four endpoints and none of the others.
     */
    public static String COLSECLUE = CLUE_H5_URL + "/clue/API/CloseClue";
    public static String ZHAOHUI = Url + "/api/home/FindPwd";
    public static String QIANDAO_DETAIL = Url + "/api/home/CheckIn";
    public static String KAOQIN_RILI = Url + "/api/home/MyCheckIn";
    public static String IsCheckIn = Url + "/api/home/IsCheckIn";

    //添加跟进
    public static String ADD_FOLLOW = CLUE_H5_URL + "/clue/API/CreateFollow";
    //获取客户信息
    public static String GetClient = CLUE_H5_URL + "/clue/API/GetClient";

    //获取省，市，区的接口
    public static String GetProvince = Url + "/api/home/GetProvince";
    /**
     * The string holds only the path; the province or city id the name refers to is not part of
     * it.
     */
    public static String GetCity = Url + "/api/home/GetCityByProvinceId";
    public static String GetCounty = Url + "/api/home/GetCountyByCityId";

    //等待派单
    public static String PAIDAN_WAIT = GENJIN + "order/order/wait";
    //派单中
    public static String PAIDAN_ING = GENJIN + "order/order/dispatching";
    //申请派单
    public static String PAIDAN_APPLICATION = GENJIN + "order/order/application";
    //申请撤回
    public static String PAIDAN_WITHDRAW = GENJIN + "order/order/withdraw";
    //待处理列表
    public static String DAICHULI_YUANGONG = GENJIN + "order/uorder/TobeProce";
    //客户跟进
    public static String CUSTOMER_FOLLOW = Url + "/api/home/CreatFollow";
    //根据用户id获取权限信息
    public static String GET_PERMISSIONS = Url + "/api/home/GetPermissionsByUid";
    //未完成工单
    public static String MYGONGDAN_GENJINZHONG = GENJIN + "order/uorder/havesentasingle";
    //工单详情
    public static String MYGONGDAN_XIANGQING = GENJIN + "order/uorder/detailsworkorder";
    //工单拒绝
    public static String GONGDAN_JUJUE = GENJIN + "order/home/refuseWorkOrder";
    //工单跟进时获取当前时间
    public static String WORK_TIME = Url + "/api/home/GetWorkTime";
    //已派单列表
    public static String GONGDAN_YIPAIDAN = GENJIN + "order/order/sentList";
    //工单个人首页
    public static String GONGDAN_SHOUYE = GENJIN + "order/uorder/main";
    //工单管理首页
    public static String KEFU_GONGDANMANAGE = GENJIN + "order/order/main";
    //已成功工单列表
    public static String GONGDAN_SUCCESS = GENJIN + "order/uorder/successfulworkorder";
    //失败工单列表
    public static String GONGDAN_FAIL = GENJIN + "order/uorder/failworkorder";
    //废单列表
    public static String GONGDAN_REFUSE = GENJIN + "order/uorder/refuselworkorder";
    //待验收列表
    public static String KEFU_WAITYANSHOU = GENJIN + "order/order/acceptanceList";
    //申请派单
    public static String APPLY_ORDER = CLUE_H5_URL + "/clue/API/ApplyOrder";
    //客服工单详情
    public static String KEFU_XIANGQING = GENJIN + "order/uorder/detailsworkorder";
    //客服验收
    public static String KEFU_YANSHU = GENJIN + "order/order/Acceptance";
    //客服添加跟进
    public static String KEFU_ADDFOLLOW = GENJIN + "order/home/FollowWorkOrder";
    //客服停止跟进
    public static String KEFU_CLOSETRAIL = GENJIN + "order/order/CloseTrail";
    //客服废单
    public static String KEFU_REFUSELWORKORDER = GENJIN + "order/order/refuselworkorder";
    //完成工单
    public static String KEFU_SUCCESSFULWORKORDER = GENJIN + "order/order/successfulworkorder";
    //客服失败工单
    public static String KEFU_FAILWORKORDER = GENJIN + "order/order/failworkorder";
    //工单跟进轨迹
    public static String KEFU_GONGDANGUIJI = GENJIN + "order/uorder/track";
    /*
     * 在线提问
     * */
    //提交在线提问
    public static String FEEDBACK_ASK = Url + "/api/home/CreateProblemFeedback";
    //在线提问列表
    public static String FEEDBACK_LIST = Url + "/api/home/GetProblemFeedbackList";
    //在线提问详情
    public static String FEEFBACK_DETAIL = Url + "/api/home/GetProblemFeedbackDetail";
    //首页数据展示
    public static String GET_TOP_DATA_SHOW = Url + "/api/home/GetDataShow";
    //获取部门列表
    public static String GET_BUMEN = GONGDAN + "order/home/GetZZJGList";
    //获取工作人员列表
    public static String GET_WORKER = GONGDAN + "order/home/GetUserListByZZJGId";
    //公告列表
    public static String GONGGAO_LIST = Url + "/api/home/NoticeList";
    //退出登录
    public static String LOGINOUT = Url + "/api/home/Logout";
    //发送日志到服务器
    public static String CREATELOG = Url + "/api/home/CreateLog";
    //检查新版相关信息
    public static String UPDATAAPP = WWW_URL + "/app/home/GetNewVersionsNumberAndUpdateAddress";
}
