/*
 * Names each tool-list command and pairs it with a fixed integer code from 0 to 25, which
 * getIntValue hands back; as declared, each code equals the constant's position in the list.
 */
package com.aldatia.toollist_three.tool;

public enum ToolListCommandType {
    /**
     * 大厅Banner
     */
    GetToollistBanner(0),
    /**
     * 公告列表首页
     */
    GetAnnouncementListMainPage(1),
    /**
     * 公告列表二级页面
     */
    GetAnnouncementListSecondPage(2),
    /**
     * 网页登陆Url
     */
    GetWebAccountLogin(3),
    /**
     * 取得客服页面网址
     */
    GetCustomerServicePage(4),
    /**
     * VIP会员列表项目
     */
    GetMemberListItemTitle(5),
    /**
     * 工具列表QR登入
     */
    QRCodeLogin(6),
    /**
     * 工具VVIP
     */
    GameToolsVVIPMainTitle(7),
    /**
     * 取得用户可显示的VIP资格
     */
    GetVIPMemberQualifications(8),
    /**
     * 取得VIP会员约优惠
     */
    GameToolsVVIPNewDiscountInfo(9),
    /**
     * 取得VIP会员专属礼包清单
     */
    GetVIPGiftListInfo(10),
    /**
     * 字uid到VIPStore购买VIP会员
     */
    VIPStoreLink(11),
    /**
     * 取得客服回报分类
     */
    CSQuestionType(12),
    /**
     * 客服中心
     */
    GetCustomerServicesInfo(13),
    /**
     * 客服上传图片
     */
    CSUploadPicture(14),
    /**
     * 检测绑定手机
     */
    CheckBinded(15),
    /**
     * 快速取得账号密码
     */
    FastLogin(16),
    /**
     * 预先登入帐号
     */
    PreLoginModal(17),
    /**
     * 核对手机语音
     */
    CheckVerifyCode(18),
    /**
     * 绑定手机
     */
    BindPhoneAccount(19),
    /**
     * 邮件箱内是否有邮件
     */
    MailIsCheck(20),
    /**
     * 取得邮件
     */
    GetMail(21),
    /**
     * 邮件箱内的邮件
     */
    MailBox(22),
    /**
     * 删除邮件
     */
    MailDelete(23),
    /**
     * 调查名单
     */
    CheckSurvey(24),
    /**
     * 工具列表帐号
     */
    GetToolListAccount(25);

    /**
     * Set once per constant by the constructor; changing a number here changes the code returned
     * for that command, and the enum itself does not check that codes stay distinct.
     */
    private final int ToolTypevalue;

    ToolListCommandType(int t) {
        ToolTypevalue = t;
    }

    /**
     * 取得整形值回
     *
     * @return 整形值
     */
    public int getIntValue() {
        // Returns the stored code, not ordinal(); the two agree only because the numbers were
        // written in declaration order, so reordering constants leaves these values unchanged.
        return ToolTypevalue;
    }
}
