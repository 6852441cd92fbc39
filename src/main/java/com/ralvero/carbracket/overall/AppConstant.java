/*
 * Holds string flag values grouped by business module: a search-history key, then map keys for
 * routes, destinations and saved or nearby places, then voice-module keys that mark where a
 * request came from.
 */
package com.ralvero.carbracket.overall;

/**
 * 应用程序静态文件类，根据业务类型分类
 */
public class AppConstant {

    public static final String FLAG_SEARCH_HIS = "search_his";
    /* 地图模块常量 */
    public static final String FLAG_NAVI_ROUTE = "navi_route"; // 路线规划标识
    /**
     * FLAG_DES_POI and FLAG_DES_POIS differ only by a trailing s, in name and in value, so take
     * care not to swap them.
     */
    public static final String FLAG_DES_TYPE = "des_type";
    public static final String FLAG_DES_NAME = "des_name";
    public static final String FLAG_DES_POI = "des_poi";
    public static final String FLAG_DES_POIS = "des_pois";
    public static final String FLAG_OFTEN_POI = "often_poi"; // 标识用户设置的常用地点
    /**
     * One key carries the type that decides add or edit; the home and office keys that follow name
     * which saved place is being set.
     */
    public static final String FLAG_OFTEN_POI_TYPE = "often_poi_type"; //根据TYPE来判断是添加还是编辑常用地点
    public static final String FLAG_OFTEN_POI_HOME = "often_poi_home"; //设置/编辑家
    public static final String FLAG_OFTEN_POI_OFFICE = "often_poi_office"; //设置/编辑公司
    public static final String FLAG_RECENTLY_POI = "recently_poi";  //标识最近目的地
    public static final String FLAG_NEARBY_POI = "nearby_poi";  //标识附近
    /* 语音模块常量 */
    public static final String FLAG_PHONE_SUB_MODULE = "phone_sub_module";
    public static final String FLAG_NAVI_SUB_MODULE = "navi_sub_module";
    public static final String FLAG_ROBOT = "from_robot";
    public static final String FLAG_CONTROL = "from_control";
    public static final String FLAG_BACK_TO_MODULE = "back_to_module"; // 界面返回到某个模块的标识
    public static final String FLAG_FROM_YUYIN = "from_yuyin";

}
