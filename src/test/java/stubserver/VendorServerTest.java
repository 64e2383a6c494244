package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in's rules, reached by the code's own URLs (stubs/hosts, stubs/server.p12). It runs in the
 *  Robolectric sandbox, as the other tests do, so that one server and its state serve them all. */
@RunWith(RobolectricTestRunner.class)
public class VendorServerTest {
    private static final String MEMBER = "https://api.gameservice.example/api/MemberV3/";
    private static final String SDK = "https://api-sdk.vendor.example/api/";

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    static Map<String, Object> call(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", form.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        return (Map<String, Object>) Json.parse(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static Map<String, Object> guest() throws Exception {
        return call(MEMBER + "MakeLogin", "AppID=7&sign=s");
    }

    @Test
    public void guestSignsInAgainOnlyWithItsPassword() throws Exception {
        Map<String, Object> created = guest();
        String again = "AppID=7&sign=s&Account=" + created.get("Account") + "&Password=";
        Map<String, Object> login = call(MEMBER + "MakeLogin", again + created.get("Password"));
        assertEquals(1L, login.get("Status"));
        assertEquals(created.get("NPGameUID"), login.get("NPGameUID"));
        assertNotEquals(created.get("Token"), login.get("Token"));
        assertEquals(-110L, call(MEMBER + "MakeLogin", again + "wrong").get("Status"));
        assertEquals(-100L, call(MEMBER + "MakeLogin", "AppID=7").get("Status"));
    }

    @Test
    public void boundOpenIdSignsInToItsAccountAndCannotBeBoundTwice() throws Exception {
        Map<String, Object> member = guest();
        String openId = "AppID=7&sign=s&OpenIDChannel=GooglePlay&OpenID=g-" + member.get("NPUID");
        assertEquals(3L, call(MEMBER + "OpenIDQuery", openId).get("Status"));
        Map<String, Object> bound = call(MEMBER + "OpenID", openId + "&NPUID=" + member.get("NPUID"));
        assertEquals("[\"GooglePlay\"]", bound.get("BindingOpenIDArray"));
        assertEquals(member.get("NPGameUID"), call(MEMBER + "OpenIDQuery", openId).get("GameUID"));
        assertEquals(member.get("NPUID"), call(MEMBER + "OpenID", openId).get("NPUID"));
        assertEquals(-115L, call(MEMBER + "OpenID", openId + "&NPUID=" + guest().get("NPUID")).get("Status"));
        assertEquals(-113L, call(MEMBER + "OpenID", "AppID=7&sign=s&OpenID=x").get("Status"));
    }

    @Test
    public void readAndDeletedMailLeaveTheMailbox() throws Exception {
        String uid = "UID=" + guest().get("NPUID");
        String isRead = SDK + "CustomerV2/IsRead_Get?AppID=7&" + uid;
        assertEquals("0", ((Map<?, ?>) ((List<?>) call(isRead, null).get("ResultObj")).get(0)).get("isRead"));
        Map<String, Object> list = call(SDK + "CustomerV2/Mail_Get?", "AppID=7&sign=s&MailType=0&" + uid);
        String mail = uid + "&sign=s&MailBoxId=" + ((Map<?, ?>) ((List<?>) list.get("ResultObj")).get(0)).get("mailBoxID");
        assertEquals(1L, call(SDK + "CustomerV2/MailBox_Get?", mail).get("code"));
        assertEquals("1", ((Map<?, ?>) ((List<?>) call(isRead, null).get("ResultObj")).get(0)).get("isRead"));
        assertEquals(1L, call(SDK + "CustomerV2/MailBox_Update?", mail).get("code"));
        assertEquals(-2L, call(SDK + "CustomerV2/Mail_Get?", "AppID=7&sign=s&" + uid).get("code"));
        assertEquals(-2L, call(SDK + "CustomerV2/MailBox_Update?", mail).get("code"));
    }

    @Test
    public void phoneBindingNeedsTheSentCodeAndOpensCustomerService() throws Exception {
        Map<String, Object> member = guest();
        String uid = "AppID=7&UID=" + member.get("NPGameUID");
        String phone = "&PhoneNumber=8869" + member.get("NPUID");
        String bind = "https://api.vendor.example/API/PhoneMemberBind/";
        String csTypes = SDK + "CustomeService/CSToolsPageText";
        assertEquals(-103L, call(csTypes, "AppID=7&PageName=1&" + uid.replace("UID", "Uid")).get("Status"));
        assertEquals(1L, call(bind + "CheckBinded", uid).get("code"));
        assertEquals(1L, call(bind + "CheckVerifyCode", uid + phone).get("code"));
        assertEquals(-4L, call(bind + "BindPhoneAccount", uid + phone + "&Code=x").get("code"));
        Object code = call("https://api.vendor.example/sms/inbox?" + phone, null).get("Code");
        assertEquals(1L, call(bind + "BindPhoneAccount", uid + phone + "&Code=" + code).get("code"));
        assertEquals(phone.substring(13), call(bind + "CheckBinded", uid).get("msg"));
        assertEquals(1L, call(csTypes, "AppID=7&PageName=1&" + uid.replace("UID", "Uid")).get("Status"));
    }

    @Test
    public void transferCodeMovesTheOpenIdOnce() throws Exception {
        Map<String, Object> source = guest();
        String token = (String) call(MEMBER + "GetAccountMigrate", "AppID=7&sign=s&GameRoleInfo={}&NPUID=" + source.get("NPUID"))
                .get("AccountTransferToken");
        String query = "AppID=7&sign=s&OpenIDChannel=GooglePlay&AccountTransferToken=" + token;
        assertEquals(9L, call(MEMBER + "QueryAccountMigrate", query + "&NPUID=" + source.get("NPUID")).get("Status"));
        assertEquals(8L, call(MEMBER + "QueryAccountMigrate", query).get("Status"));
        String device = query + "&OpenID=new-device-" + token;
        assertEquals(1L, call(MEMBER + "UseAccountMigrate", device).get("Status"));
        assertEquals(source.get("NPUID"), call(MEMBER + "OpenID", device).get("NPUID"));
        assertEquals(-129L, call(MEMBER + "UseAccountMigrate", device).get("Status"));
    }

    @Test
    public void tradeIsPaidOnceByItsOwnPurchase() throws Exception {
        String gameUid = (String) call(MEMBER + "OpenID", "AppID=7&sign=s&OpenIDChannel=GooglePlay&OpenID=buyer").get("NPGameUID");
        String ts = "1700000000000";
        String create = "https://billing.example/IAP/MobileCreate?AppID=7&ItemID=gem_60&PackageName=p&ts=" + ts + "&GameUID=";
        String sign = "&sign=" + Members.md5(gameUid + "GOOGLE" + "p" + "gem_60" + ts + "7");
        assertEquals(-100L, call(create + gameUid + "&sign=x", null).get("Status"));
        String trade = (String) call(create + gameUid + sign, null).get("TradeID");
        String receipt = "tradeid=" + trade + "&ts=" + ts + "&sign=" + Members.md5(trade + ts + "buy") + "&ordernote=";
        assertEquals(-412L, call("https://billing.example/IAP/MobileReceipt", receipt + "{}").get("Status"));
        String purchase = "{\"developerPayload\":\"" + trade + "\"}";
        assertEquals(1L, call("https://billing.example/IAP/MobileReceipt", receipt + purchase).get("Status"));
        assertEquals(-410L, call("https://billing.example/IAP/MobileReceipt", receipt + purchase).get("Status"));
    }

    @Test
    public void reportAndReplyShowInTheCaseList() throws Exception {
        Map<String, Object> member = guest();
        String portal = "https://api.cs-portal.example/api/CustomerV2/";
        String report = "{\"UID\":\"" + member.get("NPUID") + "\",\"Sign\":\"s\",\"QuestionTypeID\":\"2\",\"AskContent\":\"lost gems\"";
        assertEquals(-1L, call(portal + "CsToolsSubmit", report + "}").get("code"));
        assertEquals(1L, call(portal + "CsToolsSubmit", report + ",\"Email\":\"a@b.c\"}").get("code"));
        String list = portal + "UserCustomerList_Get?typeValue=2&dateType=week&Sign=s&uId=" + member.get("NPGameUID");
        Map<?, ?> found = (Map<?, ?>) ((List<?>) call(list, null).get("ResultObj")).get(0);
        String reply = "{\"UID\":\"" + member.get("NPUID") + "\",\"Sign\":\"s\",\"ReplyContent\":\"still lost\",\"CaseID\":\"" + found.get("caseID") + "\"}";
        assertEquals(1L, call(portal + "AnsDetailSubmit", reply).get("code"));
        found = (Map<?, ?>) ((List<?>) call(list, null).get("ResultObj")).get(0);
        assertEquals(2, ((List<?>) found.get("replyList")).size());
        assertEquals(0, ((List<?>) call(list.replace("typeValue=2", "typeValue=1"), null).get("ResultObj")).size());
    }
}
