// Part of the stand-in for the vendor's HTTP APIs (see VendorServer): maintenance state, the tool
// list (state, bookmarks, banners, board, account page, pre-registration, fast login, fan pages),
// mail, customer service (ToolList/CustomeService/CSTools and the cs-portal CustomerV2 API, with the
// cases and replies it keeps) and the five-star rating content and answers.
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Members.status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Members.Account;
import stubserver.Members.Mail;
import stubserver.Request.Reply;

/**
 * Serves each request by its lower-cased path from route, which hands it to one handler and wraps
 * that handler's map as a 200 JSON reply, so refusals travel only as a negative code or status
 * inside the body; the two contact paths answer with HTML, and any other path gives null. The
 * handlers share the static state seeded in the static block, kept in the board, banner, settings,
 * case and rating fields. They also change state on the Members accounts: board read marks, mail
 * read flags and deletions, pre-registrations and seen roles. Report ids count up from 100001, so
 * the first report filed is 100001 and the next 100002.
 */
final class ToolList {
    /** A board entry: parent 0 is the first level. */
    static final class Board {
        final int index;
        final int parent;
        final String title;
        final String type;
        final String url;
        final int sort;
        final long logDate;

        Board(int index, int parent, String title, String type, String url, int sort, long logDate) {
            this.index = index;
            this.parent = parent;
            this.title = title;
            this.type = type;
            this.url = url;
            this.sort = sort;
            this.logDate = logDate;
        }
    }

    static final class Case {
        final String id;
        final Account account;
        final String questionTypeId;
        final long created = System.currentTimeMillis();
        final List<Object> replies = new ArrayList<>();

        Case(String id, Account account, String questionTypeId, String content, int pictures) {
            this.id = id;
            this.account = account;
            this.questionTypeId = questionTypeId;
            replies.add(obj("replyType", 1, "replyContent", content + (pictures > 0 ? " (" + pictures + " picture(s))" : "")));
        }
    }

    private static final String SDK = "https://api-sdk.vendor.example";
    private static final String WEB = "https://service-webpage.example";
    /** Question types of customer service (id to name), the devices and the question details. */
    private static final String[][] QUESTION_TYPES = {{"1", "Account"}, {"2", "Payment"}, {"3", "Bug report"}, {"4", "Other"}};
    private static final String[][] DEVICES = {{"1", "Android phone"}, {"2", "Android tablet"}};
    private static final String[] FORM_KEYS = {"Type", "ServerID", "RoleID", "Email", "Time", "DescriptionTitle",
            "DescriptionHint", "Picture", "File", "NoFile", "FileHint", "Submit", "Cancel", "ErrorForServerID",
            "ErrorForRoleID", "ErrorForEmail", "ErrorForEmailForFormat", "ErrorForQuestionType", "ErrorForQuestionDate",
            "ErrorForReturnContent", "ErrorForImageSize", "ErrorForImageCount", "ErrorForImageOther1",
            "ErrorForImageOther2", "SelectDate", "SelectTime", "Next", "Confirm", "ErrorForPermission1", "ErrorForPermission2"};
    /** The settings a test or an operator gives (name, default): maintenance, the VIP modals of the
     *  tool list's state and the first bookmark's (Banner) Memo, which picks the banner layout. */
    private static final String[][] SETTINGS = {{"MaintainStatus", "0"}, {"MaintainTitle", ""}, {"MaintainAnnouncement", ""},
            {"ShowVIPModal", "0"}, {"ShowVVIPModal", "0"}, {"BannerMemo", "2"}};
    static final Map<String, String> settings = new LinkedHashMap<>();
    static final List<Board> board = new ArrayList<>();
    static final List<Map<String, Object>> banners = new ArrayList<>();
    static final Map<String, Case> cases = new LinkedHashMap<>();
    static final List<Map<String, String>> ratings = new ArrayList<>();
    private static int nextCase = 1;

    static {
        for (String[] setting : SETTINGS) settings.put(setting[0], setting[1]);
        board.add(new Board(1, 0, "Update notes", "Browser", SDK + "/Page/UpdateNotes", 2, 20261201));
        board.add(new Board(2, 0, "Events", "Nextpage", "", 1, 20261215));
        board.add(new Board(21, 2, "Winter event", "Webview", SDK + "/Page/WinterEvent", 1, 20261215));
        board.add(new Board(22, 2, "Login bonus", "Webview", SDK + "/Page/LoginBonus", 2, 20261210));
        board.add(new Board(23, 2, "Past events", "Nextpage", "", 3, 20261130));
        board.add(new Board(231, 23, "Autumn event", "Webview", SDK + "/Page/AutumnEvent", 1, 20261015));
        board.add(new Board(3, 0, "Game guide", "Webview", SDK + "/Page/GameGuide", 3, 20261120));
        banners.add(obj("Index", 1, "PicUrl", SDK + "/image/banner1.png", "Url", SDK + "/Page/WinterEvent", "LinkType", 3, "PreAppID", ""));
        banners.add(obj("Index", 2, "PicUrl", SDK + "/image/banner2.png", "Url", SDK + "/Page/UpdateNotes", "LinkType", 1, "PreAppID", ""));
        banners.add(obj("Index", 3, "PicUrl", SDK + "/image/banner3.png", "Url", "", "LinkType", 4, "PreAppID", "2001"));
        banners.add(obj("Index", 4, "PicUrl", SDK + "/image/fastlogin.png", "Url", "", "LinkType", 5, "PreAppID", ""));
    }

    static Reply route(Request r) {
        switch (r.path) {
            case "/stub/settings": return Reply.json(settings(r));
            case "/api/open/getmaintainstatusv3": return Reply.json(maintenance(r));
            case "/api/toollist/gettoolliststate": return Reply.json(toolListState(r));
            case "/api/toollist/gettoollistbookmark": return Reply.json(bookmarks(r));
            case "/api/toollist/banner": return Reply.json(banner(r));
            case "/api/toollist/announcementlistmainpage": return Reply.json(boardPage(r, 0));
            case "/api/toollist/announcementlistsecondpage": return Reply.json(boardPage(r, intOf(r.get("Index"))));
            case "/api/toollist/customerservicepage": return Reply.json(customerServicePage(r));
            case "/api/toollist/gettoollistaccount": return Reply.json(accountPage(r));
            case "/api/toollist/preloginmodal_get": return Reply.json(preRegistration(r));
            case "/api/toollist/fastloginurl": return Reply.json(fastLogin(r, "Status"));
            case "/api/toollist/sso": return Reply.json(fastLogin(r, "Code"));
            case "/api/toollist/getfbfanpage": return Reply.json(fanPage(r, "FBID", "FBLink"));
            case "/api/toollist/getnaverid": return Reply.json(fanPage(r, "NaverID", null));
            case "/api/toollist/gametoolsvvipmaintitle": return Reply.json(vvipTitle(r));
            case "/api/toollist/gametoolsvvipnewdiscountinfo": return Reply.json(vvipDiscounts(r));
            case "/api/customeservice/cstoolspagetext": return Reply.json(csPageText(r));
            case "/api/cstools/postfile": return Reply.json(csUpload(r));
            case "/api/customerv2/mail_get": return Reply.json(mailList(r));
            case "/api/customerv2/mailbox_get": return Reply.json(mailRead(r));
            case "/api/customerv2/mailbox_update": return Reply.json(mailDelete(r));
            case "/api/customerv2/isread_get": return Reply.json(mailUnread(r));
            case "/api/customerv2/needserverrole_get": return Reply.json(needServerRole(r));
            case "/api/customerv2/serverinfo_get": return Reply.json(servers(r));
            case "/api/customerv2/getroleinfo_get": return Reply.json(roles(r));
            case "/api/customerv2/combobox_get": return Reply.json(combobox(r));
            case "/api/customerv2/question_get": return Reply.json(question(r));
            case "/api/customerv2/reporttype_get": return Reply.json(reportTypes(r));
            case "/api/customerv2/cstoolssubmit": return Reply.json(caseSubmit(r));
            case "/api/customerv2/usercustomerlist_get": return Reply.json(caseList(r));
            case "/api/customerv2/ansdetailsubmit": return Reply.json(caseReply(r));
            case "/api/fivestarrating/fivestarrating_get": return Reply.json(ratingContent(r));
            case "/api/fivestarrating/fivestarratinglog_add": return Reply.json(ratingAnswer(r, "ActionRecord"));
            case "/api/fivestarrating/fivestarratingproposal_add": return Reply.json(ratingAnswer(r, "Proposal"));
            case "/contact/index": return contactPage(r);
            case "/contact/close": return Reply.html("Customer service", "<p>Closed.</p>");
            default: return null;
        }
    }

    // ---------------------------------------------------------------- maintenance and tool list

    /** GET: the settings; POST (query or form): sets the named ones, the others go back to their defaults. */
    private static Map<String, Object> settings(Request r) {
        if (r.method.equals("POST")) {
            for (String[] setting : SETTINGS) settings.put(setting[0], r.params.containsKey(setting[0]) ? r.get(setting[0]) : setting[1]);
        }
        return new LinkedHashMap<>(settings);
    }

    private static Map<String, Object> maintenance(Request r) {
        if (!r.has("appid")) return obj("code", -101, "msg", "AppIDError");
        String language = r.get("slang");
        Map<String, Object> state = obj("Appid", r.get("appid"), "MaintainType", intOf(r.get("maintaintype")),
                "MaintainStatus", intOf(settings.get("MaintainStatus")), "MaintainTitle", settings.get("MaintainTitle"),
                "MaintainAnnouncement", settings.get("MaintainAnnouncement"), "SDKLog", "0",
                "PrivacySwitch", 1, "PrivacyURL", SDK + "/Page/Privacy?slang=" + language,
                "MemberURL", SDK + "/Page/Membership?slang=" + language,
                "MemberUpdateURL", SDK + "/Page/MembershipUpdate?slang=" + language, "MemberVersion", "1", "LiveStatus", 0);
        List<Object> list = new ArrayList<>();
        list.add(state);
        return obj("code", 1, "msg", "OK", "ResultObj", obj("Obj", obj("MaintainStatus", list)));
    }

    private static Map<String, Object> toolListState(Request r) {
        if (!r.has("AppID")) return status(-101, "AppIDError");
        List<Object> functions = new ArrayList<>();
        functions.add(obj("Toollist", 1, "Chatroom", 0));
        List<Object> data = new ArrayList<>();
        data.add(obj("Color", "#F5A623", "Status", 1, "ToolListVersion", r.get("ToolListVersion"), "AppID", r.get("AppID"),
                "PackageName", r.get("PackageName"), "OSType", r.get("Ostype"), "Language", r.get("Language"),
                "PicUrl", SDK + "/image/toollist.png", "BannerStatus", 0, "ShowVIPModal", intOf(settings.get("ShowVIPModal")),
                "ShowVVIPModal", intOf(settings.get("ShowVVIPModal")),
                "TimeZone", 8, "FunctionName", functions));
        Map<String, Object> reply = status(1, "OK");
        reply.put("Data", data);
        return reply;
    }

    /** The tool list's pages; the group page's Logdate is its newest board entry, the VIP page's the
     *  day the member became VIP ("0" before). The first page's Memo (BannerMemo) picks the banner
     *  layout (2: the pager, 4: with fast login), and on a customer service page (9sCs) Memo 2 picks
     *  its second version. */
    private static Map<String, Object> bookmarks(Request r) {
        if (!r.has("AppID")) return status(-101, "AppIDError");
        String[][] pages = {{"1", "Banner", "Banner"}, {"2", "News", "9sGroup"}, {"3", "Account", "Account"},
                {"4", "Support", "9sCs"}, {"5", "VIP", "VIP"}, {"6", "Help", "9sCs"}};
        Account account = Members.byUid(r.get("UID"));
        List<Object> data = new ArrayList<>();
        for (String[] page : pages) {
            String logDate = page[2].equals("9sGroup") ? String.valueOf(newestBoard())
                    : page[2].equals("VIP") && account != null ? account.vipDate : "0";
            data.add(obj("ID", intOf(page[0]), "Bookmark", page[1], "Status", 1, "Memo", page[0].equals("1") ? settings.get("BannerMemo") : page[1].equals("Help") ? "1" : "2", "Logdate", logDate,
                    "Type", page[2], "WebViewURL", "", "PicUrlRelease", null, "PicUrlPressed", null));
        }
        Map<String, Object> reply = status(1, "OK");
        reply.put("Data", data);
        return reply;
    }

    private static Map<String, Object> banner(Request r) {
        if (!r.has("AppID")) return status(-101, "AppIDError");
        Map<String, Object> reply = status(1, "OK");
        reply.put("Data", banners);
        return reply;
    }

    private static long newestBoard() {
        long newest = 0;
        for (Board entry : board) newest = Math.max(newest, entry.logDate);
        return newest;
    }

    /** First level (with the reader's unread marks, then marked read) or the children of one entry. */
    private static Map<String, Object> boardPage(Request r, int parent) {
        if (!r.has("AppID")) return status(-101, "AppIDError");
        Account reader = null;
        if (parent == 0) {
            if (!r.has("sign")) return status(-100, "SignError");
            reader = Members.byUid(r.get("UID"));
        } else if (!r.has("Index")) {
            return status(-2, "Index required");
        }
        List<Object> data = new ArrayList<>();
        for (Board entry : board) {
            if (entry.parent != parent) continue;
            boolean isNew = reader == null || entry.logDate > reader.boardSeen;
            data.add(parent == 0
                    ? obj("Index", String.valueOf(entry.index), "Title", entry.title, "Type", entry.type,
                            "NewPost", isNew ? "1" : "0", "Url", entry.url, "Sort", String.valueOf(entry.sort))
                    : obj("Index", entry.index, "Title", entry.title, "Type", entry.type, "NewPost", isNew ? 1 : 0, "Url", entry.url));
        }
        if (data.isEmpty()) return status(-2, "Data_Not_Exists");
        if (reader != null) reader.boardSeen = newestBoard();
        Map<String, Object> reply = status(1, "OK");
        reply.put("LogDate", parent == 0 ? (Object) String.valueOf(newestBoard()) : (Object) newestBoard());
        reply.put("Data", data);
        return reply;
    }

    private static Map<String, Object> customerServicePage(Request r) {
        if (!r.has("AppID")) return status(-101, "AppIDError");
        Account account = Members.byUid(r.get("Uid"));
        Members.seeRole(account, r.get("Serverid"), r.get("Role"));
        List<Object> data = new ArrayList<>();
        data.add(obj("Index", 1, "Title", "FAQ", "LinkType", "Webview", "Url", WEB + "/Page/FAQ?Language=" + r.get("Language")));
        data.add(obj("Index", 2, "Title", "Contact us", "LinkType", "BananaCS", "Url", ""));
        data.add(obj("Index", 3, "Title", "My reports", "LinkType", "CSQuery",
                "Url", WEB + "/Contact/Index?Appid=" + r.get("AppID") + "&UID=" + r.get("Uid")));
        Map<String, Object> reply = status(1, "OK");
        reply.put("Data", data);
        return reply;
    }

    private static Map<String, Object> accountPage(Request r) {
        if (!r.has("AppID")) return status(-101, "AppIDError");
        List<Object> data = new ArrayList<>();
        data.add(obj("Index", 1, "Title", "Mail", "Type", "Mail"));
        data.add(obj("Index", 2, "Title", "Account binding", "Type", "Binding"));
        data.add(obj("Index", 3, "Title", "Transfer code", "Type", "Transfer"));
        Map<String, Object> reply = status(1, "OK");
        reply.put("Data", data);
        return reply;
    }

    /** 1: the UID has pre-registered for PreAppID; -103: not yet (the reply's Url registers it). */
    private static Map<String, Object> preRegistration(Request r) {
        if (!r.has("AppID")) return status(-1, "AppID required");
        if (!r.has("PreAppID")) return status(-2, "PreAppID required");
        Account account = Members.byUid(r.get("UID"));
        if (account == null) return status(-2, "UID not found");
        boolean registered = account.preRegistered.contains(r.get("PreAppID"));
        Map<String, Object> reply = status(registered ? 1 : -103, registered ? "registered" : "not registered");
        reply.put("PreAppID", r.get("PreAppID"));
        reply.put("Title", "Pre-registration " + r.get("PreAppID"));
        reply.put("Url", SDK + "/Page/PreRegister?PreAppID=" + r.get("PreAppID") + "&UID=" + account.npuid);
        return reply;
    }

    /** The pre-registration page: opening it registers the UID. */
    static Reply preRegisterPage(Request r) {
        Account account = Members.byUid(r.get("UID"));
        if (account == null || !r.has("PreAppID")) return Reply.html("Pre-registration", "<p>Unknown member.</p>");
        account.preRegistered.add(r.get("PreAppID"));
        return Reply.html("Pre-registration", "<p>" + account.name + " is registered for " + Reply.escape(r.get("PreAppID")) + ".</p>");
    }

    /** A web sign-in link for the account whose web account and password are given. */
    private static Map<String, Object> fastLogin(Request r, String statusName) {
        Map<String, Object> reply = new LinkedHashMap<>();
        Account account = null;
        for (Account a : Members.accounts.values()) {
            if (a.name.equals(r.get("Account"))) account = a;
        }
        int code = !r.has("AppID") ? -101 : !r.has("sign") ? -100 : account == null ? -107
                : !account.password.equals(r.get("Password")) ? -110 : 1;
        reply.put(statusName, code);
        reply.put("Msg", code == 1 ? SDK + "/Page/WebLogin?Account=" + account.name + "&Ticket=" + Members.randomText(16)
                + (r.has("UrlType") ? "&UrlType=" + r.get("UrlType") : "") : "sign-in refused");
        return reply;
    }

    private static Map<String, Object> fanPage(Request r, String idName, String linkName) {
        if (!r.has("Sign")) return obj("code", -100, "msg", "SignError");
        if (Members.byUid(r.get("GameUID")) == null) return obj("code", -2, "msg", "GameUID not found");
        Map<String, Object> reply = obj("code", 1, "msg", "OK", idName, "exampleofficial");
        if (linkName != null) reply.put(linkName, "https://www.facebook.com/exampleofficial");
        return reply;
    }

    private static Map<String, Object> vvipTitle(Request r) {
        Account account = Members.byUid(r.get("GameUid"));
        if (account == null) return status(-2, "GameUid not found");
        Map<String, Object> reply = status(1, "OK");
        reply.put("Data", List.of(obj("Title", Members.isVip(account) ? "VIP member" : "Bind your phone to become a VIP member",
                "IsVIP", Members.isVip(account) ? 1 : 0)));
        return reply;
    }

    private static Map<String, Object> vvipDiscounts(Request r) {
        if (!r.has("AppID")) return status(-101, "AppIDError");
        List<Object> data = new ArrayList<>();
        for (String[] item : Reports.ITEMS) data.add(obj("ItemID", item[0], "Title", item[1], "Discount", "10%"));
        Map<String, Object> reply = status(1, "OK");
        reply.put("Data", data);
        return reply;
    }

    // ---------------------------------------------------------------- customer service

    private static String typeName(String id) {
        for (String[] type : QUESTION_TYPES) {
            if (type[0].equals(id)) return type[1];
        }
        return null;
    }

    /** Page 1: the question types; page 2: the form's texts. -103 when no phone is bound yet. */
    private static Map<String, Object> csPageText(Request r) {
        if (!r.has("AppID")) return status(-101, "AppIDError");
        Account account = Members.byUid(r.get("Uid"));
        if (account == null) return status(-2, "Uid not found");
        Members.seeRole(account, r.get("ServerID"), r.get("RoleID"));
        if (account.phone.isEmpty()) return status(-103, "bind a phone first");
        Map<String, Object> reply = status(1, "OK");
        List<Object> data = new ArrayList<>();
        if (r.get("PageName").equals("2")) {
            String type = typeName(r.get("QuestionType"));
            if (type == null) return status(-1, "QuestionType unknown");
            Map<String, Object> texts = new LinkedHashMap<>();
            for (String key : FORM_KEYS) texts.put(key, key.replaceAll("([a-z0-9])([A-Z])", "$1 $2"));
            texts.put("Type", type);
            data.add(texts);
        } else {
            reply.put("Title", "Question type");
            for (String[] type : QUESTION_TYPES) data.add(obj("QuestionTypeName", type[1], "QuestionType", type[0]));
        }
        reply.put("Data", data);
        return reply;
    }

    private static Case newCase(Account account, String questionTypeId, String content, int pictures) {
        Case report = new Case(String.valueOf(100_000 + nextCase++), account, questionTypeId, content, pictures);
        cases.put(report.id, report);
        return report;
    }

    /** The form with pictures (multipart): -5 with a message when a field is missing. */
    private static Map<String, Object> csUpload(Request r) {
        Account account = Members.byUid(r.get("Uid"));
        String content = Request.decode(r.get("ReturnContent"));
        if (account == null) return status(-5, "Uid not found");
        if (typeName(r.get("QuestionType")) == null) return status(-5, "QuestionType required");
        if (!r.get("Email").contains("@")) return status(-5, "Email required");
        if (content.isEmpty()) return status(-5, "ReturnContent required");
        Members.seeRole(account, Request.decode(r.get("ServerID")), Request.decode(r.get("RoleID")));
        Case report = newCase(account, r.get("QuestionType"), content, r.files);
        return status(1, "Report " + report.id + " received");
    }

    private static Map<String, Object> needServerRole(Request r) {
        if (!r.has("AppID")) return obj("code", -1, "msg", "AppID required");
        return obj("code", 1, "msg", "OK", "ResultObj", List.of(obj("needServ", 1, "needRole", 1)));
    }

    private static Map<String, Object> servers(Request r) {
        Account account = Members.byUid(r.get("UID"));
        if (account == null) return obj("code", -2, "msg", "UID not found");
        List<Object> list = new ArrayList<>();
        for (String server : account.roles.keySet()) list.add(obj("Text", server, "Value", server));
        return obj("code", 1, "msg", "OK", "ResultObj", list);
    }

    private static Map<String, Object> roles(Request r) {
        Account account = Members.byUid(r.get("UID"));
        if (account == null) return obj("code", -2, "msg", "UID not found");
        if (!account.roles.containsKey(r.get("ServerID"))) return obj("code", -2, "msg", "ServerID not found");
        List<Object> list = new ArrayList<>();
        for (String role : account.roles.get(r.get("ServerID"))) list.add(obj("Text", role, "Value", role));
        return obj("code", 1, "msg", "OK", "ResultObj", list);
    }

    /** Type 1: devices; 2: question types (of a device); 3: details (of a question type). */
    private static Map<String, Object> combobox(Request r) {
        List<Object> list = new ArrayList<>();
        switch (r.get("comboboxType")) {
            case "1":
                for (String[] device : DEVICES) list.add(obj("deviceName", device[1], "deviceID", device[0]));
                break;
            case "2":
                if (!r.has("comboboxId")) return obj("code", -1, "msg", "comboboxId required");
                for (String[] type : QUESTION_TYPES) list.add(obj("questionTypeName", type[1], "questionTypeID", type[0]));
                break;
            case "3":
                String type = typeName(r.get("comboboxId"));
                if (type == null) return obj("code", -2, "msg", "question type unknown");
                list.add(obj("detailID", r.get("comboboxId") + "1", "detailName", type + ": common questions", "isAnswer", 1));
                list.add(obj("detailID", r.get("comboboxId") + "2", "detailName", type + ": other problem", "isAnswer", 0));
                break;
            default:
                return obj("code", -1, "msg", "comboboxType must be 1, 2 or 3");
        }
        return obj("code", 1, "msg", "OK", "ResultObj", list);
    }

    /** A detail ending in 1 has an answer; one ending in 2 asks for a form. */
    private static Map<String, Object> question(Request r) {
        String detail = r.get("detailId");
        String type = detail.length() == 2 ? typeName(detail.substring(0, 1)) : null;
        if (type == null || !(detail.endsWith("1") || detail.endsWith("2"))) return obj("code", -2, "msg", "detailId unknown");
        List<Object> list = new ArrayList<>();
        if (detail.endsWith("1")) {
            list.add(obj("promptName", "<p>" + type + ": see <a href=\"" + WEB + "/Page/FAQ\">the FAQ</a>.</p>"));
        } else {
            List<Object> titles = new ArrayList<>();
            titles.add(obj("titleTypeID", 1, "titleName", "When did it happen?", "titleID", 1, "placeholder", "yyyy-mm-dd hh:mm"));
            titles.add(obj("titleTypeID", 2, "titleName", "How often?", "titleID", 2,
                    "replyBoxData", List.of(obj("replyBoxName", "Once"), obj("replyBoxName", "Sometimes"), obj("replyBoxName", "Always"))));
            titles.add(obj("titleTypeID", 3, "titleName", "Where?", "titleID", 3,
                    "replyBoxData", List.of(obj("replyBoxName", "Log-in"), obj("replyBoxName", "In game"), obj("replyBoxName", "Shop"))));
            list.add(obj("promptName", "<p>" + type + ": please describe the problem.</p>", "titleData", titles));
        }
        return obj("code", 1, "msg", "OK", "ResultObj", list);
    }

    private static Map<String, Object> reportTypes(Request r) {
        List<Object> list = new ArrayList<>();
        for (String[] type : QUESTION_TYPES) list.add(obj("name", type[1], "typeValue", type[0]));
        return obj("code", 1, "msg", "OK", "ResultObj", list);
    }

    private static int pictures(Request r) {
        int count = 0;
        for (String name : new String[]{"Pic1", "Pic2", "Pic3"}) count += r.has(name) ? 1 : 0;
        return count;
    }

    private static Map<String, Object> caseSubmit(Request r) {
        Account account = Members.byUid(r.get("UID"));
        if (account == null) return obj("code", -2, "msg", "UID not found");
        if (!r.has("Sign")) return obj("code", -100, "msg", "SignError");
        if (!r.get("Email").contains("@") || !r.has("AskContent")) return obj("code", -1, "msg", "Email and AskContent required");
        StringBuilder content = new StringBuilder(r.get("AskContent"));
        List<Object> answers = r.list("ReplyData");
        if (answers != null) {
            for (Object answer : answers) {
                if (answer instanceof Map) content.append("\n").append(((Map<?, ?>) answer).get("TitleID")).append(": ")
                        .append(((Map<?, ?>) answer).get("ReplyData"));
            }
        }
        Members.seeRole(account, r.get("ServerId"), r.get("RoleId"));
        String type = typeName(r.get("QuestionTypeID")) != null ? r.get("QuestionTypeID") : "4";
        Case report = newCase(account, type, content.toString(), pictures(r));
        return obj("code", 1, "msg", "Report " + report.id + " received");
    }

    private static Map<String, Object> caseJson(Case report) {
        return obj("caseID", report.id, "questionType", typeName(report.questionTypeId), "statusName", "Received",
                "createDate", Members.date(report.created), "status", 1, "replyList", report.replies);
    }

    /** The asker's cases, by type (0 = all), age (week, month, threemonths) or case id. */
    private static Map<String, Object> caseList(Request r) {
        Account account = Members.byUid(r.get("uId"));
        if (account == null) return obj("code", -2, "msg", "uId not found");
        if (!r.has("Sign")) return obj("code", -100, "msg", "SignError");
        long day = 86_400_000L;
        long age = r.get("dateType").equals("week") ? 7 * day : r.get("dateType").equals("month") ? 31 * day
                : r.get("dateType").equals("threemonths") ? 92 * day : Long.MAX_VALUE;
        String type = r.get("typeValue");
        String caseId = r.get("caseId");
        List<Object> list = new ArrayList<>();
        for (Case report : cases.values()) {
            if (report.account != account) continue;
            if (typeName(type) != null && !type.equals(report.questionTypeId)) continue;
            if (System.currentTimeMillis() - report.created > age) continue;
            if (!caseId.isEmpty() && !caseId.equals("0") && !caseId.equals(report.id)) continue;
            list.add(caseJson(report));
        }
        return obj("code", 1, "msg", "OK", "ResultObj", list);
    }

    private static Map<String, Object> caseReply(Request r) {
        Account account = Members.byUid(r.get("UID"));
        Case report = cases.get(r.get("CaseID"));
        if (account == null || report == null || report.account != account) return obj("code", -2, "msg", "CaseID not found");
        if (!r.has("Sign")) return obj("code", -100, "msg", "SignError");
        if (!r.has("ReplyContent")) return obj("code", -1, "msg", "ReplyContent required");
        int pictures = pictures(r);
        report.replies.add(obj("replyType", 1, "replyContent", r.get("ReplyContent") + (pictures > 0 ? " (" + pictures + " picture(s))" : "")));
        return obj("code", 1, "msg", "Reply added to " + report.id);
    }

    /** The web page of a member's reports, closed by its Close link. */
    private static Reply contactPage(Request r) {
        Account account = Members.byUid(r.get("UID"));
        if (account == null) return Reply.html("Customer service", "<p>Unknown member.</p><a href=\"" + WEB + "/Contact/Close\">Close</a>");
        StringBuilder body = new StringBuilder("<ul>");
        for (Case report : cases.values()) {
            if (report.account == account) body.append("<li>").append(report.id).append(" ")
                    .append(typeName(report.questionTypeId)).append(" (").append(report.replies.size()).append(" message(s))</li>");
        }
        return Reply.html("Customer service", body + "</ul><a href=\"" + WEB + "/Contact/Close\">Close</a>");
    }

    // ---------------------------------------------------------------- mail

    private static Map<String, Object> code(int code, String message) {
        return obj("code", code, "msg", message);
    }

    private static Mail mailOf(Account account, String id) {
        for (Mail mail : account.mail) {
            if (mail.id.equals(id)) return mail;
        }
        return null;
    }

    /** 1 with the list; -2: the mailbox is empty; -99: no such member. */
    private static Map<String, Object> mailList(Request r) {
        Account account = Members.byUid(r.get("UID"));
        if (account == null) return code(-99, "UID not found");
        if (!r.has("sign")) return code(-100, "SignError");
        if (account.mail.isEmpty()) return code(-2, "no mail");
        List<Object> list = new ArrayList<>();
        for (Mail mail : account.mail) {
            list.add(obj("mailBoxID", mail.id, "mailTitle", mail.title, "isRead", mail.read ? "1" : "0", "sendDate", mail.sendDate));
        }
        Map<String, Object> reply = code(1, "OK");
        reply.put("ResultObj", list);
        return reply;
    }

    /** One mail, which is then read. The GET form names the mail only. */
    private static Map<String, Object> mailRead(Request r) {
        String id = r.get("MailBoxId");
        Account account = Members.byUid(r.get("UID"));
        Mail mail = null;
        for (Account a : Members.accounts.values()) {
            if ((account == null || a == account) && mailOf(a, id) != null) mail = mailOf(a, id);
        }
        if (mail == null) return code(-2, "MailBoxId not found");
        mail.read = true;
        Map<String, Object> reply = code(1, "OK");
        reply.put("ResultObj", List.of(obj("mailBoxID", mail.id, "mailTitle", mail.title, "mailContent", mail.content,
                "sendDate", mail.sendDate, "endDate", mail.endDate)));
        return reply;
    }

    private static Map<String, Object> mailDelete(Request r) {
        Account account = Members.byUid(r.get("UID"));
        if (account == null) return code(-99, "UID not found");
        if (!r.has("sign")) return code(-100, "SignError");
        for (Iterator<Mail> it = account.mail.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(r.get("MailBoxId"))) {
                it.remove();
                return code(1, "deleted");
            }
        }
        return code(-2, "MailBoxId not found");
    }

    /** isRead "0" while some mail is unread, else "1". */
    private static Map<String, Object> mailUnread(Request r) {
        Account account = Members.byUid(r.get("UID"));
        if (account == null) return code(-2, "UID not found");
        boolean allRead = true;
        for (Mail mail : account.mail) allRead &= mail.read;
        Map<String, Object> reply = code(1, "OK");
        reply.put("ResultObj", List.of(obj("isRead", allRead ? "1" : "0")));
        return reply;
    }

    // ---------------------------------------------------------------- five-star rating

    private static Map<String, Object> ratingContent(Request r) {
        if (!r.has("AppID")) return obj("code", "-101", "msg", "AppIDError");
        List<Object> list = new ArrayList<>();
        list.add(obj("ID", "1", "Title", "Enjoying the game?", "Question", "How do you like it so far?",
                "ImageURL", SDK + "/image/fivestar.png", "Proposal", "Tell us what to improve", "AnswerGood", "I like it",
                "AnswerBad", "Not really", "Button1", "Submit", "ButtonGood", "Rate now", "ButtonBad", "Send", "Memo", "",
                "ColorType", "1"));
        return obj("code", "1", "msg", "OK", "ResultObj", obj("Obj", obj("FiveStarRating", list)));
    }

    private static Map<String, Object> ratingAnswer(Request r, String answerName) {
        if (!r.has("ID") || !r.has("GameUID") || !r.has(answerName)) return obj("code", "-1", "msg", "ID, GameUID and " + answerName + " required");
        Account account = Members.byUid(r.get("GameUID"));
        Members.seeRole(account, r.get("ServerID"), r.get("RoleID"));
        ratings.add(Map.of("ID", r.get("ID"), "GameUID", r.get("GameUID"), answerName, r.get(answerName)));
        return obj("code", "1", "msg", "OK");
    }

    static int intOf(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
