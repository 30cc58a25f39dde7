/*
 * Lookup tables and code-to-label helpers for honour categories, party roles, branch names and
 * review status. They turn stored codes or indexes into display text. The honour arrays are read
 * by position, so entries at the same index belong together.
 */
package com.calnenia.lcelectric.tools;

import com.calnenia.lcelectric.application.MyApplication;

public class Dang {
    /**
     * Seven category labels; rongyuTitle3 and rongyuTitle4 also have seven entries each, so an
     * index picks matching labels in all three.
     */
    public static String[] rongyuTitle= new String[] {"职称", "职业资格证书", "比赛奖项",
            "先进称号", "新闻稿件被媒体采用", "研究成果或论文著作被发表",
             "其他事项"};
    /**
     * Six rows of sub-options; row i holds the choices for category i of rongyuTitle, so only the
     * first six categories have a row here.
     */
    public static String[][] rongyuTitle2 = new String[][]{
            new String[]{"初级职称", "中级职称", "高级职称"},
            new String[]{"工程师", "建造师", "造价师"},
            new String[]{"县公司第一名", "县公司第二名", "县公司第三名",
                    "县级第一名", "县级第二名", "县级第三名",
                    "市公司级第一名", "市公司级第二名", "市公司级第三名",
                    "省公司级第一名", "省公司级第二名", "省公司级第三名",
                    "省部级第一名", "省部级第二名", "省部级第三名",
                    "国网公司第一名", "国网公司第二名", "国网公司第三名"},
            new String[]{"县公司级", "市公司级", "省公司级", "国网公司级",
                    "县级政府", "地市级政府", "省部级政府", "国家级政府"},
            new String[]{"县公司级", "市公司级", "省公司级", "国网公司级",
                    "县级社会媒体", "地市级社会媒体", "省部级社会媒体", "国家级社会媒体"},
            new String[]{"地市级", "省部级", "国家级", "国家授权专利"}
            };
    public static String[] rongyuTitle3= new String[] {"职称标题", "证书标题", "比赛名称",
            "先进称号", "新闻标题", "论文标题", "标题"};
    public static String[] rongyuTitle4= new String[] {"职称等级", "证书类型", "奖项等级",
            "称号等级", "媒体等级", "发表等级", "其他事项"};
    /**
     * Codes "10" to "50" map to fixed role labels, and any other code gets the generic member
     * label; a null argument throws NullPointerException because it is switched on as a String.
     */
    public static String dangZhiWu(String dangzhiwu){
        switch (dangzhiwu){
            case "10":
                return "普通党员";
            case "20":
                return "党小组长";
            case "30":
                return "党支部书记";
            case "40":
                return "党委委员";
            case "50":
                return "党委书记";
            default:
                return "党员";
        }
    }
    public static String dangZhiBu(String dangzhibuid){
        // The branch name is looked up through the application singleton; when no instance exists,
        // the fixed generic branch label is returned instead.
        MyApplication app= MyApplication.getInstance();
        if (app != null) {
            return app.dzbName4ID(dangzhibuid);
        }
        return "党支部";
    }
    public static String shenhezhuangtai(String status){
        // Integer.parseInt throws NumberFormatException on non-numeric text, so the status must be
        // an integer string. Codes 0, 1, -1 and -2 have labels, and any other number falls through
        // to the label after the switch.
        switch(Integer.parseInt(status)){
            case 0:
                return "审核中";
            case 1:
                return "已通过";
            case -1:
                return "未提交";
            case -2:return "被打回";
        }
        return "未打分";
    }
}
