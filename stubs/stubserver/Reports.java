// Part of the stand-in for the vendor's HTTP APIs (see VendorServer): debug logs, Adjust mode and
// tracker info, event reports, Google billing trades and receipts, PayLetter payment links, the
// collect.analytics reports, and the plain web pages and images the other replies link to. Its
// state: the trades, and what each report endpoint received.
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Members.status;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

import stubserver.Members.Account;
import stubserver.Request.Reply;

final class Reports {
    static final class Trade {
        final String id;
        final String gameUid;
        final String itemId;
        final String billingType;
        boolean paid;

        Trade(String id, String gameUid, String itemId, String billingType) {
            this.id = id;
            this.gameUid = gameUid;
            this.itemId = itemId;
            this.billingType = billingType;
        }
    }

    /** Items with a VIP discount: id, title. */
    static final String[][] ITEMS = {{"gem_60", "60 gems"}, {"gem_300", "300 gems"}, {"monthly_card", "Monthly card"}};
    static final Map<String, Trade> trades = new LinkedHashMap<>();
    /** What each report endpoint (by path) received, oldest first. */
    static final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private static final Set<String> trackedUids = new HashSet<>();
    private static int nextTrade = 1;

    static Reply route(Request r) {
        switch (r.path) {
            case "/api/log/setlog": return Reply.json(debugLog(r));
            case "/api/adjust/getmode": return Reply.json(adjustMode(r));
            case "/api/adjusttrackerinfo/add": return Reply.json(adjustTracker(r));
            case "/api/event/add": return Reply.json(event(r));
            case "/iap/mobilecreate": return Reply.json(createTrade(r));
            case "/iap/mobilereceipt": return Reply.json(verifyReceipt(r));
            case "/api/open/test": return Reply.json(obj("code", 1, "msg", "OK", "time", System.currentTimeMillis()));
            case "/api/payletter/iapurl_get": return Reply.json(payLetter(r));
            case "/payletter/pay": return payLetterPage(r);
            case "/collect/login.php": return Reply.json(collect(r, "appid", "ditch_id", "uid"));
            case "/collect/statis.php": // a role entered, created or raised: the member's server and role are seen
                Members.seeRole(Members.byUid(r.get("uid")), r.get("server_id"), r.get("role_id"));
                return Reply.json(collect(r, "appid", "ditch_id", "ac"));
            case "/collect/charge.php": return Reply.json(collect(r, "appid", "ditch_id", "extra"));
            case "/collect/client_lost_rate.php": return Reply.json(collect(r, "game_id", "ditch_id", "ac"));
            case "/collect/account_lost_rate.php": return Reply.json(collect(r, "game_id", "ditch_id", "ac"));
            default:
                if (r.path.equals("/page/preregister")) return ToolList.preRegisterPage(r);
                if (r.path.startsWith("/page/")) return page(r);
                if (r.path.startsWith("/image/")) return image(r);
                return null;
        }
    }

    private static void keep(Request r) {
        received.computeIfAbsent(r.path, p -> new ArrayList<>()).add(new LinkedHashMap<>(r.params));
    }

    static boolean hasPaidTrade(String gameUid) {
        for (Trade trade : trades.values()) {
            if (trade.paid && trade.gameUid.equals(gameUid)) return true;
        }
        return false;
    }

    private static Map<String, Object> debugLog(Request r) {
        if (!r.has("functionname") || !r.has("status")) return obj("code", -1, "Status", -1, "msg", "functionname and status required");
        keep(r);
        return obj("code", 1, "Status", 1, "msg", "logged");
    }

    /** Mode 0 (sandbox) on a test host, 1 (production) otherwise. */
    private static Map<String, Object> adjustMode(Request r) {
        if (!r.has("AppID") || !r.has("PackageName") || !r.has("Sign")) return obj("Code", -1, "Msg", "AppID, PackageName and Sign required");
        return obj("Code", 1, "Mode", r.host.contains("test") ? 0 : 1, "Msg", "OK");
    }

    /** 1 the first time a UID's attribution arrives, -21 after that. */
    private static Map<String, Object> adjustTracker(Request r) {
        String requestId = Members.randomText(12);
        if (!r.has("Sign")) return obj("Code", "-100", "CodeMessage", "SignError", "RequestID", requestId);
        if (!r.has("AppID") || !r.has("UID")) return obj("Code", "-1", "CodeMessage", "AppID and UID required", "RequestID", requestId);
        if (!trackedUids.add(r.get("AppID") + "/" + r.get("UID"))) return obj("Code", "-21", "CodeMessage", "UID already reported", "RequestID", requestId);
        keep(r);
        return obj("Code", "1", "CodeMessage", "OK", "RequestID", requestId);
    }

    /** An event, or a batch (EventStackEvent) whose StackData holds the events. */
    private static Map<String, Object> event(Request r) {
        if (!r.has("EventCommand")) return obj("Code", -1, "Msg", "EventCommand required");
        int count = 1;
        if (r.get("EventCommand").equals("EventStackEvent")) {
            Object stack = Json.parse(r.has("StackData") ? r.get("StackData") : "[]");
            count = stack instanceof List ? ((List<?>) stack).size() : 0;
        }
        keep(r);
        return obj("Code", 1, "Msg", "OK", "Count", count);
    }

    // ---------------------------------------------------------------- billing

    /** A Google trade for a member bound to Google Play (-414 otherwise); sign =
     *  MD5(GameUID + "GOOGLE" + PackageName + ItemID + ts + AppID). */
    private static Map<String, Object> createTrade(Request r) {
        for (String name : new String[]{"GameUID", "ItemID", "AppID", "PackageName", "ts", "sign"}) {
            if (!r.has(name)) return status(-1, name + " required");
        }
        String expected = Members.md5(r.get("GameUID") + "GOOGLE" + r.get("PackageName") + r.get("ItemID") + r.get("ts") + r.get("AppID"));
        if (!expected.equals(r.get("sign"))) return status(-100, "SignError");
        Account account = Members.byUid(r.get("GameUID"));
        if (account == null || !account.openIds.containsKey("GooglePlay")) return status(-414, "not a Google Play member");
        Members.seeRole(account, r.get("ServerID"), r.get("RoleID"));
        Trade trade = newTrade(account, r.get("ItemID"), "GOOGLE");
        Map<String, Object> reply = status(1, "OK");
        reply.put("TradeID", trade.id);
        return reply;
    }

    private static Trade newTrade(Account account, String itemId, String billingType) {
        Trade trade = new Trade("T" + (1_000_000 + nextTrade++), account.gameUid, itemId, billingType);
        trades.put(trade.id, trade);
        return trade;
    }

    /** Pays the trade whose purchase (ordernote) carries it as developerPayload; sign =
     *  MD5(tradeid + ts + "buy"). -410: already paid, -411: no such trade, -412: another purchase. */
    private static Map<String, Object> verifyReceipt(Request r) {
        if (!r.has("tradeid") || !r.has("ts") || !r.has("ordernote")) return status(-1, "tradeid, ts and ordernote required");
        if (!Members.md5(r.get("tradeid") + r.get("ts") + "buy").equals(r.get("sign"))) return status(-100, "SignError");
        Trade trade = trades.get(r.get("tradeid"));
        if (trade == null) return status(-411, "no such trade");
        if (trade.paid) return status(-410, "already verified");
        Object purchase;
        try {
            purchase = Json.parse(r.get("ordernote"));
        } catch (IllegalArgumentException e) {
            purchase = null;
        }
        if (!(purchase instanceof Map) || !trade.id.equals(((Map<?, ?>) purchase).get("developerPayload"))) {
            return status(-412, "the purchase is not for this trade");
        }
        trade.paid = true;
        return status(1, "OK");
    }

    /** A PayLetter payment page for the member whose web account and password are given. */
    private static Map<String, Object> payLetter(Request r) {
        if (!r.has("Sign") || !r.has("Timestamp")) return obj("Code", -100, "Msg", "SignError");
        if (!r.has("ItemID")) return obj("Code", -1, "Msg", "ItemID required");
        Account account = Members.byUid(r.get("UID"));
        if (account == null || !account.name.equals(r.get("Account")) || !account.password.equals(r.get("Password"))) {
            return obj("Code", -110, "Msg", "Account or Password error");
        }
        Members.seeRole(account, r.get("Server"), r.get("Role"));
        Trade trade = newTrade(account, r.get("ItemID"), r.has("BillingType") ? r.get("BillingType") : "55");
        return obj("Code", 1, "Msg", "OK", "Result", "https://payletter.gameportal.example/PayLetter/Pay?TradeID=" + trade.id);
    }

    private static Reply payLetterPage(Request r) {
        Trade trade = trades.get(r.get("TradeID"));
        if (trade == null) return Reply.html("Payment", "<p>No such order.</p>");
        return Reply.html("Payment", "<p>Order " + trade.id + ": " + Reply.escape(trade.itemId) + ", "
                + (trade.paid ? "paid" : "not paid") + ".</p>");
    }

    // ---------------------------------------------------------------- analytics, pages, images

    private static Map<String, Object> collect(Request r, String... required) {
        for (String name : required) {
            if (!r.has(name)) return obj("code", -1, "msg", name + " required");
        }
        keep(r);
        return obj("code", 1, "msg", "OK", "count", received.get(r.path).size());
    }

    /** A plain page named by its path, showing the query it was opened with. */
    private static Reply page(Request r) {
        String name = r.path.substring("/page/".length());
        StringBuilder body = new StringBuilder("<dl>");
        for (Map.Entry<String, String> entry : r.params.entrySet()) {
            body.append("<dt>").append(Reply.escape(entry.getKey())).append("</dt><dd>").append(Reply.escape(entry.getValue())).append("</dd>");
        }
        return Reply.html(name, body + "</dl>");
    }

    /** A solid PNG whose colour comes from its name (the size from w and h, default 320 x 160). */
    private static Reply image(Request r) {
        int width = Math.max(1, Math.min(2048, r.has("w") ? ToolList.intOf(r.get("w")) : 320));
        int height = Math.max(1, Math.min(2048, r.has("h") ? ToolList.intOf(r.get("h")) : 160));
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((r.path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) picture.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", out);
        } catch (java.io.IOException e) {
            return Reply.status(500, e.toString());
        }
        return new Reply(200, "image/png", out.toByteArray());
    }
}
