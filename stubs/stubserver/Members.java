// Part of the stand-in for the vendor's HTTP APIs (see VendorServer): member accounts and sign-in
// (MemberV3 guest, OpenID and Facebook login, binding, account migration, closing, web account),
// phone binding and VIP state, QR login and push registration (GET /push/devices?uid= shows the
// token registered for a game UID). Its state: the accounts it creates,
// with their tokens, bindings, phone, mail and the servers and roles seen for them.
package stubserver;

import static stubserver.Json.obj;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubserver.Request.Reply;

/**
 * Answers the vendor's member, phone-binding, VIP and push paths from state held in static fields,
 * so all requests in one process share it. MemberV3 handlers reply with Status and Msg, phone and
 * VIP handlers with code and msg, and the event login with string Code and Message.
 */
final class Members {
    /**
     * One message in an account's mailbox. addMail fills both dates from the current time, and
     * only read can change afterwards.
     */
    static final class Mail {
        final String id;
        final String title;
        final String content;
        final String sendDate;
        final String endDate;
        boolean read;

        Mail(String id, String title, String content, String sendDate, String endDate) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.sendDate = sendDate;
            this.endDate = endDate;
        }
    }

    /**
     * One member account, stored in accounts under its NPUID. Handlers change its token, bindings,
     * phone, survey fields and closed flag in place.
     */
    static final class Account {
        final String npuid;
        final String gameUid;
        final String name;
        final String password;
        /**
         * Empty until the first login. Each login replaces it, so qrLogin accepts only the latest
         * token and always refuses while it is empty.
         */
        String token = "";
        /** OpenID channel (GooglePlay, FB) to its OpenID. */
        final Map<String, String> openIds = new LinkedHashMap<>();
        String phone = "";
        /** The VIP survey's birthday ("M-D") and the day it was sent (yyyyMMdd, the VIP bookmark's
         *  Logdate), set once the survey is sent. */
        String birthday = "";
        /**
         * Stays "0" until survey stores that day's yyyyMMdd.
         */
        String vipDate = "0";
        /**
         * Once set by close, login, issueTransfer and webAccount answer -108.
         */
        boolean closed;
        final List<Mail> mail = new ArrayList<>();
        /** Game server id to the role ids seen for this account there. */
        final Map<String, Set<String>> roles = new LinkedHashMap<>();
        /** Board LogDate the account last read, and the pre-registrations it made. */
        long boardSeen;
        final Set<String> preRegistered = new LinkedHashSet<>();

        /**
         * The game UID is the NPUID plus "_1000", so NPUID "10000001" gives "10000001_1000". byUid
         * finds the account by either one.
         */
        Account(String npuid, String name, String password) {
            this.npuid = npuid;
            this.gameUid = npuid + "_1000";
            this.name = name;
            this.password = password;
        }
    }

    /**
     * A migration code. It works once (used) and only until expires, in epoch milliseconds.
     */
    static final class TransferToken {
        final String npuid;
        final String roleInfo;
        final long expires;
        boolean used;

        TransferToken(String npuid, String roleInfo, long expires) {
            this.npuid = npuid;
            this.roleInfo = roleInfo;
            this.expires = expires;
        }
    }

    /** The key QR-login data is encrypted with, as ToolListHttpClient's AES_KEY. */
    private static final String QR_AES_KEY = "AES_KEY_PLACEHOLDER";
    /**
     * 180,000 ms is three minutes. issueTransfer adds it to the current time.
     */
    private static final long TRANSFER_TOKEN_MILLIS = 180_000;
    /**
     * Shared by randomText and the SMS codes, so passwords, tokens, transfer codes and serials all
     * come from it.
     */
    static final SecureRandom random = new SecureRandom();
    /**
     * Keyed by NPUID in creation order. The scans in byUid, byOpenId and byName therefore return
     * the oldest matching account first.
     */
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    /**
     * Keyed by the upper-case code. useTransfer marks a code used rather than removing it, so a
     * used code answers -129, not -130.
     */
    private static final Map<String, TransferToken> transferTokens = new HashMap<>();
    /**
     * Phone number to the last code sent. A new send replaces it, and a successful bind removes
     * it.
     */
    private static final Map<String, String> smsCodes = new HashMap<>();
    static final Map<String, String> pushTokens = new HashMap<>();
    /**
     * The first account gets NPUID 10000001. Each create takes the next number.
     */
    private static long nextUid = 10_000_001;
    private static int nextMail = 1;

    /**
     * Matches the exact path. Two pairs of paths share a handler, and any other path gives null.
     * pushRegister returns its own Reply because it can answer HTTP 400.
     */
    static Reply route(Request r) {
        switch (r.path) {
            case "/api/memberv3/makelogin": return Reply.json(makeLogin(r));
            case "/api/memberv3/openid": return Reply.json(openId(r));
            case "/api/memberv3/openidquery": return Reply.json(openIdQuery(r));
            case "/api/memberv3/queryfbconnection": return Reply.json(queryFacebook(r));
            case "/api/memberv3/fbconnection": return Reply.json(facebook(r));
            case "/api/memberv3/getaccountmigrate": return Reply.json(issueTransfer(r));
            case "/api/memberv3/queryaccountmigrate": return Reply.json(queryTransfer(r));
            case "/api/memberv3/useaccountmigrate": return Reply.json(useTransfer(r));
            case "/api/memberv3/cancel": return Reply.json(close(r));
            case "/api/memberv3/getwebaccountlogin": return Reply.json(webAccount(r));
            case "/api/memberv3/qrcodelogin": return Reply.json(qrLogin(r));
            case "/api/memberv3/getlist": return Reply.json(giftList(r));
            case "/api/vip/vipstorelink": return Reply.json(storeLink(r));
            case "/api/phonememberbind/checkbinded":
            case "/api/phonememberbind/fianlcheckbinded": return Reply.json(checkBound(r));
            case "/api/phonememberbind/checkverifycode": return Reply.json(sendCode(r));
            case "/api/phonememberbind/bindphoneaccount": return Reply.json(bindPhone(r));
            case "/api/phonememberbind/vipmemberqualifications":
            case "/api/vipmember/getvipmemberqualifications": return Reply.json(vipQualification(r));
            case "/api/phonememberbind/gametoolsgamebindvip": return Reply.json(vipPages(r));
            case "/api/phonememberbind/phoneaccountinfoquesadd": return Reply.json(survey(r));
            case "/api/phonememberbind/goldvipqualifications": return Reply.json(goldVip(r));
            case "/api/phonememberbind/checkbirthdayserial": return Reply.json(birthdayGift(r));
            case "/api/aldatiaopenidmemberloginv2": return Reply.json(eventLogin(r));
            case "/api/pushregister": return pushRegister(r);
            // regid is null when nothing has been registered for that uid.
            case "/push/devices": return Reply.json(obj("uid", r.get("uid"), "regid", pushTokens.get(r.get("uid"))));
            // Code is the verification code still waiting for that number, or null once it was
            // used or if none was sent.
            case "/sms/inbox": return Reply.json(obj("PhoneNumber", r.get("PhoneNumber"), "Code", smsCodes.get(r.get("PhoneNumber"))));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    static Account create(String prefix) {
        // Post-increment: the first call uses 10000001 and leaves 10000002 for the next.
        String npuid = String.valueOf(nextUid++);
        // The name is the prefix plus the NPUID, so the first create("G") gives "G10000001", with
        // a random 8-character password.
        Account account = new Account(npuid, prefix + npuid, randomText(8));
        accounts.put(npuid, account);
        // Every new account starts with one Welcome mail.
        addMail(account, "Welcome", "<p>Welcome, " + account.name + ".</p>");
        return account;
    }

    static void addMail(Account account, String title, String content) {
        long now = System.currentTimeMillis();
        // The end date is 30 days on. 30L keeps the product in long: 30 × 86,400,000 =
        // 2,592,000,000, which is more than int's 2,147,483,647.
        account.mail.add(new Mail(String.valueOf(nextMail++), title, content, date(now), date(now + 30L * 86_400_000)));
    }

    /** The account whose NPUID or game UID this is, or null. */
    static Account byUid(String uid) {
        // A missing or empty UID never matches an account.
        if (uid.isEmpty()) return null;
        // A direct NPUID hit comes first. Only then does the scan compare game UIDs.
        Account account = accounts.get(uid);
        if (account != null) return account;
        for (Account a : accounts.values()) {
            if (a.gameUid.equals(uid)) return a;
        }
        return null;
    }

    static Account byOpenId(String channel, String openId) {
        for (Account a : accounts.values()) {
            // An empty OpenID matches nothing, even on an account that stores an empty one.
            if (!openId.isEmpty() && openId.equals(a.openIds.get(channel))) return a;
        }
        return null;
    }

    private static Account byName(String name) {
        for (Account a : accounts.values()) {
            if (a.name.equals(name)) return a;
        }
        return null;
    }

    /** Remembers the game server and role a request names for the account. */
    static void seeRole(Account account, String server, String role) {
        // A null account or an empty server is ignored. An empty role still records the server,
        // with no role under it.
        if (account == null || server.isEmpty()) return;
        Set<String> roles = account.roles.computeIfAbsent(server, s -> new LinkedHashSet<>());
        if (!role.isEmpty()) roles.add(role);
    }

    /** A VIP member has bound a phone and sent the survey. */
    static boolean isVip(Account account) {
        // Both steps are needed. A bound phone without the survey is not VIP, and vipQualification
        // reports that case as 2.
        return !account.phone.isEmpty() && !account.birthday.isEmpty();
    }

    /** The MemberV3 checks every call has: AppID (-101) and a signature (-100). */
    private static Map<String, Object> refuse(Request r) {
        // AppID is checked before sign, so a request missing both gets -101.
        if (!r.has("AppID")) return status(-101, "AppIDError");
        if (!r.has("sign")) return status(-100, "SignError");
        return null;
    }

    static Map<String, Object> status(int status, String message) {
        return obj("Status", status, "Msg", message);
    }

    private static Map<String, Object> login(Account account) {
        // A closed account gets -108 and keeps its old token.
        if (account.closed) return status(-108, "AccountClosed");
        // A fresh 32-character token on every login makes the previous one stop matching in
        // qrLogin.
        account.token = randomText(32);
        // BindingOpenIDArray is JSON text of the bound channel names in binding order, placed as a
        // string inside the reply.
        return obj("Status", 1, "Msg", "OK", "Account", account.name, "Password", account.password,
                "Token", account.token, "NPUID", account.npuid, "NPGameUID", account.gameUid,
                "BindingOpenIDArray", Json.write(new ArrayList<>(account.openIds.keySet())));
    }

    // ---------------------------------------------------------------- MemberV3

    /** Guest login: no account creates one; an account must come with its password. */
    private static Map<String, Object> makeLogin(Request r) {
        Map<String, Object> refused = refuse(r);
        if (refused != null) return refused;
        // With no Account parameter, each call makes another guest account with the "G" prefix.
        if (!r.has("Account")) return login(create("G"));
        Account account = byName(r.get("Account"));
        if (account == null) return status(-107, "AccountError");
        // The password must match exactly. A missing one fails unless the request layer supplies
        // the stored text.
        if (!account.password.equals(r.get("Password"))) return status(-110, "PasswordError");
        return login(account);
    }

    /** OpenID login, switch and migrate login (the OpenID's account, made on first use), or binding
     *  the OpenID to the account named by NPUID. */
    private static Map<String, Object> openId(Request r) {
        Map<String, Object> refused = refuse(r);
        if (refused != null) return refused;
        String channel = r.get("OpenIDChannel");
        String openId = r.get("OpenID");
        // The channel is checked before the OpenID, so a request missing both gets -113.
        if (channel.isEmpty()) return status(-113, "OpenIDChannelError");
        if (openId.isEmpty()) return status(-2, "Data_Not_Exists");
        Account owner = byOpenId(channel, openId);
        // Binding path. Rebinding an OpenID the same account already holds is allowed, but one
        // held by another account gives -115. put replaces any earlier OpenID of this channel on
        // the account.
        if (r.has("NPUID")) {
            Account account = byUid(r.get("NPUID"));
            if (account == null) return status(-2, "Data_Not_Exists");
            if (owner != null && owner != account) return status(-115, "AccountBoundFail");
            account.openIds.put(channel, openId);
            return login(account);
        }
        if (owner == null) {
            // The "FB" channel gives the "FB" prefix. Every other channel gives "GP".
            owner = create(channel.equals("FB") ? "FB" : "GP");
            owner.openIds.put(channel, openId);
        }
        return login(owner);
    }

    /** 3: the OpenID has no account yet (it can be bound); 2: it has one, whose GameUID is given. */
    private static Map<String, Object> openIdQuery(Request r) {
        Map<String, Object> refused = refuse(r);
        if (refused != null) return refused;
        if (!r.has("OpenIDChannel")) return status(-113, "OpenIDChannelError");
        Account owner = byOpenId(r.get("OpenIDChannel"), r.get("OpenID"));
        // An empty or unknown OpenID both count as not bound (3).
        if (owner == null) return status(3, "not bound");
        Map<String, Object> reply = status(2, "bound");
        reply.put("GameUID", owner.gameUid);
        reply.put("NPUID", owner.npuid);
        return reply;
    }

    /** 1: the Facebook user has no account yet; 0: it has one (NPUID, Account). */
    private static Map<String, Object> queryFacebook(Request r) {
        // Unlike refuse, this checks "Sign" with a capital S and ignores a lowercase sign. A
        // missing FBUserID or Sign gives -136.
        if (!r.has("AppID")) return status(-101, "AppIDError");
        if (!r.has("FBUserID") || !r.has("Sign")) return status(-136, "third-party data error");
        Account owner = byOpenId("FB", r.get("FBUserID"));
        if (owner == null) return status(1, "not bound");
        Map<String, Object> reply = status(0, "bound");
        reply.put("NPUID", owner.npuid);
        reply.put("Account", owner.name);
        return reply;
    }

    /** Binds the Facebook user to the account named by NPUID, or signs in to its own account. */
    private static Map<String, Object> facebook(Request r) {
        if (!r.has("AppID")) return status(-101, "AppIDError");
        if (!r.has("FBUserID") || !r.has("Sign")) return status(-136, "third-party data error");
        String fbUser = r.get("FBUserID");
        Account owner = byOpenId("FB", fbUser);
        // The same bind-or-login flow as openId, with the channel fixed to "FB".
        if (r.has("NPUID")) {
            Account account = byUid(r.get("NPUID"));
            if (account == null) return status(-2, "Data_Not_Exists");
            if (owner != null && owner != account) return status(-115, "AccountBoundFail");
            account.openIds.put("FB", fbUser);
            return login(account);
        }
        if (owner == null) {
            owner = create("FB");
            owner.openIds.put("FB", fbUser);
        }
        return login(owner);
    }

    private static Map<String, Object> issueTransfer(Request r) {
        Map<String, Object> refused = refuse(r);
        if (refused != null) return refused;
        Account account = byUid(r.get("NPUID"));
        if (account == null) return status(-2, "Data_Not_Exists");
        if (account.closed) return status(-108, "AccountClosed");
        // Eight upper-cased characters from randomText's alphabet. Lookups upper-case the given
        // code, so clients may send it in any case.
        String token = randomText(8).toUpperCase();
        // GameRoleInfo is stored as sent and handed back by queryTransfer.
        transferTokens.put(token, new TransferToken(account.npuid, r.get("GameRoleInfo"),
                System.currentTimeMillis() + TRANSFER_TOKEN_MILLIS));
        Map<String, Object> reply = status(1, "OK");
        reply.put("AccountTransferToken", token);
        return reply;
    }

    /** 8: a usable code (with the role it carries); 9: the asker's own code; -130: no such code;
     *  -129: already used; -200: expired. */
    private static Map<String, Object> queryTransfer(Request r) {
        Map<String, Object> refused = refuse(r);
        if (refused != null) return refused;
        // Upper-casing lets "ab3k" find the stored "AB3K".
        TransferToken token = transferTokens.get(r.get("AccountTransferToken").toUpperCase());
        if (token == null) return status(-130, "no such transfer code");
        if (token.used) return status(-129, "transfer code used");
        // The code still works at exactly its expiry instant; only after it does this answer -200.
        if (token.expires < System.currentTimeMillis()) return status(-200, "Expires");
        Account asker = byUid(r.get("NPUID"));
        // Only the issuing account gets 9. An unknown or missing NPUID is treated as another
        // player and gets 8.
        if (asker != null && asker.npuid.equals(token.npuid)) return status(9, "own transfer code");
        Map<String, Object> reply = status(8, "OK");
        reply.put("GameRoleInfo", token.roleInfo);
        return reply;
    }

    /** Moves the asker's OpenID to the code's account, so that the asker's next OpenID login is
     *  that account. */
    private static Map<String, Object> useTransfer(Request r) {
        Map<String, Object> refused = refuse(r);
        if (refused != null) return refused;
        TransferToken token = transferTokens.get(r.get("AccountTransferToken").toUpperCase());
        if (token == null) return status(-130, "no such transfer code");
        if (token.used) return status(-129, "transfer code used");
        if (token.expires < System.currentTimeMillis()) return status(-200, "Expires");
        // Without OpenIDChannel the channel defaults to "GooglePlay".
        String channel = r.has("OpenIDChannel") ? r.get("OpenIDChannel") : "GooglePlay";
        if (!r.has("OpenID")) return status(-2, "Data_Not_Exists");
        Account previous = byOpenId(channel, r.get("OpenID"));
        // The OpenID is removed from its previous holder first. byOpenId returns the oldest match,
        // so otherwise the old account would keep winning the next login.
        if (previous != null) previous.openIds.remove(channel);
        // token.npuid came from an existing account when the code was issued.
        accounts.get(token.npuid).openIds.put(channel, r.get("OpenID"));
        // The code is marked used only after the move succeeds. Any earlier refusal leaves it
        // usable.
        token.used = true;
        return status(1, "OK");
    }

    private static Map<String, Object> close(Request r) {
        Map<String, Object> refused = refuse(r);
        if (refused != null) return refused;
        Account account = byUid(r.get("GameUID"));
        if (account == null) return status(-2, "Data_Not_Exists");
        // The password is checked only when an Account is sent. Without one, the GameUID alone
        // closes the account.
        if (r.has("Account") && !account.password.equals(r.get("Password"))) return status(-110, "PasswordError");
        account.closed = true;
        return status(1, "OK");
    }

    /** The web-site account and password of the account the OpenID (or NPUID) belongs to. */
    private static Map<String, Object> webAccount(Request r) {
        Map<String, Object> refused = refuse(r);
        if (refused != null) return refused;
        Account account = byOpenId(r.get("OpenIDChannel"), r.get("OpenID"));
        // NPUID is the fallback only when no OpenID is sent. An OpenID that matches nothing gives
        // -2 even if an NPUID is present.
        if (account == null && !r.has("OpenID")) account = byUid(r.get("NPUID"));
        if (account == null) return status(-2, "Data_Not_Exists");
        if (account.closed) return status(-108, "AccountClosed");
        Map<String, Object> reply = status(1, "OK");
        reply.put("Account", account.name);
        reply.put("Password", account.password);
        return reply;
    }

    /** Data is the AES (CBC, PKCS5, key and IV = QR_AES_KEY padded or cut to 16 bytes), Base64 text of the
     *  k=v&... fields; the account's current login token must come with the QR token. */
    private static Map<String, Object> qrLogin(Request r) {
        // This path skips refuse, so AppID and sign are not required.
        if (!r.has("Data")) return status(-1, "Data required");
        Request fields;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The UTF-8 key bytes are zero-padded or cut to 16 for AES-128, and the same 16 bytes
            // serve as the IV.
            byte[] key = java.util.Arrays.copyOf(QR_AES_KEY.getBytes("UTF-8"), 16);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            // The MIME decoder accepts Base64 split across lines.
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(r.get("Data"))), "UTF-8");
            // The decrypted text is parsed as a form body, so its k=v&... fields read like request
            // parameters.
            fields = new Request("POST", "", "", plain, "", new byte[0]);
        } catch (Exception e) {
            // Bad Base64, a wrong key or bad padding all end here.
            return status(-100, "Data cannot be read");
        }
        if (!fields.has("QRToken") || !fields.has("Sign")) return status(-1, "QRToken required");
        // UID may be either the NPUID or the game UID, as byUid allows.
        Account account = byUid(fields.get("UID"));
        if (account == null) return status(-2, "Data_Not_Exists");
        // Token must equal the account's latest login token. A later login elsewhere makes an
        // older QR token answer -200.
        if (account.token.isEmpty() || !account.token.equals(fields.get("Token"))) return status(-200, "Expires");
        return status(1, "OK");
    }

    private static Map<String, Object> giftList(Request r) {
        Map<String, Object> refused = refuse(r);
        if (refused != null) return refused;
        Account account = byUid(r.get("UID"));
        if (account == null) return status(-2, "Data_Not_Exists");
        // Only phone-bound members who have sent the survey get a list.
        if (!isVip(account)) return status(-1, "not a VIP member");
        List<Object> gifts = new ArrayList<>();
        for (Mail mail : account.mail) {
            // Only mails whose title starts with "VIP" are listed: the binding and survey gifts,
            // not Welcome.
            if (mail.title.startsWith("VIP")) gifts.add(obj("GiftName", mail.title, "Content", mail.content, "Date", mail.sendDate));
        }
        Map<String, Object> reply = status(1, "OK");
        reply.put("Data", gifts);
        return reply;
    }

    private static Map<String, Object> storeLink(Request r) {
        Map<String, Object> refused = refuse(r);
        if (refused != null) return refused;
        Account account = byUid(r.get("GameUID"));
        if (account == null) return status(-2, "Data_Not_Exists");
        if (!isVip(account)) return status(-1, "not a VIP member");
        Map<String, Object> reply = status(1, "OK");
        reply.put("Url", "https://api.vendor.example/Page/VIPStore?AppID=" + r.get("AppID") + "&GameUID=" + account.gameUid);
        return reply;
    }

    // ---------------------------------------------------------------- phone binding and VIP

    private static Map<String, Object> code(int code, String message) {
        return obj("code", code, "msg", message);
    }

    /** 1: no phone is bound yet; -2: a phone is bound (msg = the number). */
    private static Map<String, Object> checkBound(Request r) {
        Account account = byUid(r.get("UID"));
        if (account == null) return code(-1, "UID not found");
        // -2 means bound, and msg then carries the number.
        return account.phone.isEmpty() ? code(1, "not bound") : code(-2, account.phone);
    }

    /** Sends a verification code to the phone: the stand-in's SMS inbox, GET /sms/inbox?PhoneNumber=,
     *  shows it. */
    private static Map<String, Object> sendCode(Request r) {
        Account account = byUid(r.get("UID"));
        if (account == null) return code(-1, "UID not found");
        String phone = r.get("PhoneNumber");
        if (phone.isEmpty()) return code(-1, "PhoneNumber required");
        for (Account a : accounts.values()) {
            // A number bound to another account gives -3. Resending to the account's own number is
            // allowed.
            if (a != account && phone.equals(a.phone)) return code(-3, "phone number already bound");
        }
        // Six digits, zero-padded, so 4217 becomes "004217". It replaces any code already waiting
        // for that number.
        smsCodes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        return code(1, "verification code sent");
    }

    private static Map<String, Object> bindPhone(Request r) {
        Account account = byUid(r.get("UID"));
        if (account == null) return code(-1, "UID not found");
        String phone = r.get("PhoneNumber");
        String sent = smsCodes.get(phone);
        // Only the latest code for the number matches. Removing it after success stops it being
        // used twice.
        if (sent == null || !sent.equals(r.get("Code"))) return code(-4, "verification code error");
        smsCodes.remove(phone);
        account.phone = phone;
        // Binding alone earns a "VIP binding gift" mail, though the member becomes VIP only after
        // the survey.
        addMail(account, "VIP binding gift", "<p>Serial: " + randomText(12).toUpperCase() + "</p>");
        return code(1, "binding success");
    }

    /** 1: a VIP member; 2: phone bound, survey not sent; -101: no phone bound. */
    private static Map<String, Object> vipQualification(Request r) {
        Account account = byUid(r.first("GameUID", "UID"));
        if (account == null) return code(-2, "GameUID not found");
        if (account.phone.isEmpty()) return code(-101, "not qualified");
        return isVip(account) ? code(1, "VIP") : code(2, "survey not sent");
    }

    /** The texts of the phone-binding pages, the phone area codes and the survey's age ranges. */
    private static Map<String, Object> vipPages(Request r) {
        if (!r.has("AppID")) return code(-1, "AppID required");
        // Six pages, answered as Page1 to Page6 in this order, each with the listed text keys.
        String[][] pages = {
                {"BigTitle", "ButtonText1", "EventBNUrl", "CheckText"},
                {"BigTitle", "MainTitle", "SubTitle1", "SubTitle2", "ButtonText1_1", "ButtonText1_3", "ButtonText2_1",
                        "ButtonText2_2", "ButtonText2_3", "ButtonText3", "TextBox_Placeholder1", "TextBox_Placeholder2"},
                {"BigTitle", "MainTitle", "SubTitle1", "SubTitle2", "Note", "ButtonText1", "TextBox_Placeholder1", "CommunicationSoftWare"},
                {"BigTitle", "MainTitle", "SubTitle1", "ButtonText1", "EventBNUrl", "GiftName"},
                {"BigTitle", "MainTitle", "SubTitle1", "SubTitle2", "CommunicationSoftWare", "CheckText", "ButtonText1_1",
                        "ButtonText1_2", "ButtonText1_3", "ButtonText2_1", "ButtonText2_2", "ButtonText2_3", "TextBox_Placeholder1",
                        "TextBox_Placeholder2", "ButtonText3_1", "ButtonText3_2", "ButtonText3_3", "ButtonText3_4", "ButtonText3_5"},
                {"BigTitle", "MainTitle", "SubTitle1", "SubTitle2", "ButtonText1", "ButtonText2"}};
        Map<String, Object> reply = code(1, "OK");
        for (int i = 0; i < pages.length; i++) {
            Map<String, Object> texts = new LinkedHashMap<>();
            for (String key : pages[i]) {
                // EventBNUrl gets an image link numbered by page. Other keys get text with a space
                // before each capital or digit that follows a small letter, and '_' turned into
                // '.', so key "ButtonText1_3" on the second page gives "Page 2 Button Text 1.3".
                texts.put(key, key.equals("EventBNUrl") ? "https://api-sdk.vendor.example/image/vip" + (i + 1) + ".png"
                        : "Page " + (i + 1) + " " + key.replaceAll("([a-z])([A-Z0-9])", "$1 $2").replace('_', '.'));
            }
            // Each page is a list holding one map of texts.
            reply.put("Page" + (i + 1), List.of(texts));
        }
        reply.put("AreaCode", List.of(obj("Area", "TW", "AreaCode", "886", "Description", "Taiwan +886"),
                obj("Area", "HK", "AreaCode", "852", "Description", "Hong Kong +852")));
        // The ages are strings and AgeID is a number. The top range runs from 30 to 255.
        reply.put("AgeRange", List.of(obj("AgeFrom", "0", "AgeTo", "17", "AgeID", 1),
                obj("AgeFrom", "18", "AgeTo", "29", "AgeID", 2), obj("AgeFrom", "30", "AgeTo", "255", "AgeID", 3)));
        return reply;
    }

    /** The VIP survey (NickName, Gender, Birthday "M-D", AgeID, Email) of a phone-bound member; the
     *  reply's ResultObj.Obj.Serial is its gift. */
    private static Map<String, Object> survey(Request r) {
        Account account = byUid(r.get("UID"));
        if (account == null) return code(-1, "UID not found");
        if (account.phone.isEmpty()) return code(-2, "bind a phone first");
        // Birthday must be one or two digits, a dash and one or two digits, such as "3-07". Email
        // needs only an "@". Gender and AgeID are not checked.
        if (!r.has("NickName") || !r.get("Birthday").matches("\\d{1,2}-\\d{1,2}") || !r.get("Email").contains("@")) {
            return code(-3, "NickName, Birthday (M-D) and Email required");
        }
        account.birthday = r.get("Birthday");
        // Today in the server's default time zone, as yyyyMMdd.
        account.vipDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The same serial goes into the reply and the mail, so giftList shows it later.
        String serial = randomText(12).toUpperCase();
        addMail(account, "VIP survey gift", "<p>Serial: " + serial + "</p>");
        Map<String, Object> reply = code(1, "OK");
        reply.put("ResultObj", obj("Obj", obj("Serial", serial)));
        return reply;
    }

    /** 1 (with the gold VIP page) for a member with a paid trade, -101 otherwise. */
    private static Map<String, Object> goldVip(Request r) {
        Account account = byUid(r.get("UID"));
        if (account == null) return code(-2, "UID not found");
        // Qualification comes from Reports' record of a paid trade for the game UID, not from
        // phone or survey state.
        if (!Reports.hasPaidTrade(account.gameUid)) return code(-101, "not qualified");
        Map<String, Object> reply = code(1, "OK");
        reply.put("Data", List.of(obj("BigTitle", "Gold VIP", "ButtonText1", "Join", "CheckText", "Don't show again today",
                "EventBNUrl", "https://api-sdk.vendor.example/image/goldvip.png",
                "WebURL", "https://api.vendor.example/Page/GoldVIP?UID=" + account.npuid)));
        return reply;
    }

    /** 1 with a birthday gift in the member's birthday month (from the survey), -1 otherwise. */
    private static Map<String, Object> birthdayGift(Request r) {
        Account account = byUid(r.get("UID"));
        if (account == null) return code(-2, "UID not found");
        // The current month as 1 to 12, without a leading zero.
        String month = String.valueOf(java.time.LocalDate.now().getMonthValue());
        // One leading zero is dropped from the birthday month, so "03-15" and "3-15" both match
        // March. With no survey sent the answer is -1.
        if (account.birthday.isEmpty() || !account.birthday.split("-")[0].replaceFirst("^0", "").equals(month)) {
            return code(-1, "no birthday gift this month");
        }
        Map<String, Object> gift = new LinkedHashMap<>();
        // Nine texts become BirthdayText1 to BirthdayText9. The ninth is a new random serial on
        // each call.
        String[] texts = {"Happy birthday", "A gift for your birthday month", "Birthday gift", "Use the serial in game",
                "Valid this month", "Copy", "Close", "Don't show again", randomText(12).toUpperCase()};
        for (int i = 0; i < texts.length; i++) gift.put("BirthdayText" + (i + 1), texts[i]);
        Map<String, Object> reply = code(1, "OK");
        reply.put("ResultObj", obj("Obj", gift));
        return reply;
    }

    /** The event SDK's OpenID login: the OpenID's account, made on first use. */
    private static Map<String, Object> eventLogin(Request r) {
        // Code is sent as a string here. A refusal still carries uid "0" and an empty token.
        if (!r.has("OpenID")) return obj("Code", "-1", "Message", "OpenID required", "uid", "0", "token", "");
        String channel = r.has("OpenIDChannel") ? r.get("OpenIDChannel") : "GooglePlay";
        Account account = byOpenId(channel, r.get("OpenID"));
        // As in openId, an unknown OpenID gets a new "GP" account bound to it.
        if (account == null) {
            account = create("GP");
            account.openIds.put(channel, r.get("OpenID"));
        }
        // A new token as in login, but the reply holds only uid and token.
        account.token = randomText(32);
        return obj("Code", "1", "Message", "OK", "uid", account.npuid, "token", account.token);
    }

    /** HTTP 400 (which the caller retries) unless sign = MD5(appid + regid + ts + "1"). */
    private static Reply pushRegister(Request r) {
        if (!r.has("appid") || !r.has("regid") || !r.has("ts")) return Reply.status(400, "appid, regid and ts required");
        // sign must be the lower-case hex MD5 of appid, regid, ts and "1" joined, so appid "a",
        // regid "r", ts "5" need md5("ar51").
        if (!md5(r.get("appid") + r.get("regid") + r.get("ts") + "1").equals(r.get("sign"))) return Reply.status(400, "sign error");
        // A later registration for the same uid replaces its regid.
        pushTokens.put(r.get("uid"), r.get("regid"));
        return Reply.json(obj("code", 1, "msg", "registered"));
    }

    // ---------------------------------------------------------------- helpers

    static String randomText(int length) {
        // 32 symbols (24 letters without l and o, digits 2 to 9), so each character carries 5 bits
        // and 8 characters carry 40.
        String letters = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) out.append(letters.charAt(random.nextInt(letters.length())));
        return out.toString();
    }

    static String date(long millis) {
        // Minute precision in the server's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    static String md5(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Two lower-case hex digits per byte, even for negative bytes, so the 16-byte
                // digest gives 32 characters.
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 must exist on every Java platform, so this would only wrap an
            // unexpected failure as unchecked.
            throw new IllegalStateException(e);
        }
    }
}
