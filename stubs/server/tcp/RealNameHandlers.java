// Stand-in for the live SDK server's real-name and phone-binding services (vendor servers, not part
// of this project), and for the certification provider behind the payment app's face check.
// Requests and their rules:
// - 41220/2213 real-name status {uid}: {uid, status 0 none/1 verifying/2 passed/3 failed, isAdult,
//   wallet_realname {name, num, usable} (empty when the account's wallet holds none)}.
// - 3/26 get code {mobile}: the number must be 11 digits starting with 1 (rcode 1); a number bound
//   to another account gets 2, an account that has a phone 7, a new request within the countdown
//   3, the fourth code of a number 4. Otherwise a 6-digit code is "sent by SMS" (inbox()) and
//   remembered for that number; a virtual-operator number (170/171) cannot receive codes, so the
//   answer asks the user to send the code word to the service number (smsPhone, smsWord).
// - 3/27 bind {mobile, vcode}: no code for the number 3, a code older than 5 minutes 3, a wrong code
//   1 (the fifth wrong one 5), a number bound elsewhere 4, an account with a phone 6; else bound.
// - 3/40 phone-bind info: {mobile, mobile_bind} of the connection's account.
// - 41220/2202 certify {uid, name, num, from_app}: a lockout after 3 failed face checks, a passed
//   account, an empty name or an ID number that fails format, birth date or check digit (GB 11643)
//   are refused with a reason; else a biz_no and the provider page the payment app opens (its
//   return_url is from_app); the account turns "verifying".
// - 41220/2203 certify result {uid, biz_no}: the face check's outcome as the payment app reported
//   it to the provider (faceCheck(), played by a test); passed sets the account verified, a
//   failure counts toward the lockout (failedTooMuch at 3).
// - 41220/2214 wallet sync {uid}: the account's wallet data is used when it is usable and its ID
//   number is valid; else refused.
// The connection's account is the uid its requests carry (phone requests carry none).
package server.tcp;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class RealNameHandlers {
    private static final Map<LiveTcpServer, RealNameHandlers> SERVERS = new WeakHashMap<>();
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";
    public static final String SERVICE_NUMBER = "10690000";

    /** Seconds before a new code may be asked for the same number. */
    public int countDown = 60;

    private final Map<Integer, Account> accounts = new HashMap<>();
    private final Map<String, Integer> phoneOwners = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Certify> certifies = new HashMap<>();
    private final Map<LiveTcpServer.Session, Integer> sessionUids = new WeakHashMap<>();
    private final Map<String, String> inbox = new HashMap<>();
    private final Random random = new Random();

    static class Account {
        int status;
        String mobile = "";
        String idNumber;
        int failures;
        JSONObject wallet;
    }

    static class Code {
        String code;
        long sentAt;
        int sent;
        int wrong;
    }

    static class Certify {
        int uid;
        String name;
        String num;
        Boolean passed;
    }

    public static void register(LiveTcpServer server) {
        RealNameHandlers handlers = new RealNameHandlers();
        synchronized (SERVERS) {
            SERVERS.put(server, handlers);
        }
        server.on(41220, 2213, handlers::status)
                .on(3, 26, handlers::verifyCode)
                .on(3, 27, handlers::bindPhone)
                .on(3, 40, handlers::phoneInfo)
                .on(41220, 2202, handlers::certify)
                .on(41220, 2203, handlers::certifyResult)
                .on(41220, 2214, handlers::walletSync);
    }

    public static RealNameHandlers of(LiveTcpServer server) {
        synchronized (SERVERS) {
            return SERVERS.get(server);
        }
    }

    /** The account's wallet holds this real-name data (the payment wallet's own record). */
    public synchronized void setWallet(int uid, String name, String num, boolean usable) throws Exception {
        account(uid).wallet = new JSONObject().put("name", name).put("num", num).put("usable", usable);
    }

    /** The phone number is already bound to this account. */
    public synchronized void bindPhone(int uid, String mobile) {
        account(uid).mobile = mobile;
        phoneOwners.put(mobile, uid);
    }

    /** The last SMS the service sent to this number, or null. */
    public synchronized String inbox(String mobile) {
        return inbox.get(mobile);
    }

    /** The payment app reports the face check of this certification to the provider. */
    public synchronized void faceCheck(String bizNo, boolean passed) {
        Certify certify = certifies.get(bizNo);
        if (certify != null) {
            certify.passed = passed;
        }
    }

    public synchronized int status(int uid) {
        return account(uid).status;
    }

    private Account account(int uid) {
        Account account = accounts.get(uid);
        if (account == null) {
            account = new Account();
            accounts.put(uid, account);
        }
        return account;
    }

    private int uidOf(LiveTcpServer.Session session, JSONObject request) {
        int uid = request.optInt("uid", 0);
        if (uid > 0) {
            sessionUids.put(session, uid);
            return uid;
        }
        Integer known = sessionUids.get(session);
        return known == null ? 0 : known;
    }

    private synchronized void status(LiveTcpServer.Session session, int sid, int cid, JSONObject request) throws Exception {
        int uid = uidOf(session, request);
        if (uid <= 0) {
            session.reply(sid, cid, 1, "no uid", new JSONObject());
            return;
        }
        Account account = account(uid);
        JSONObject data = new JSONObject().put("uid", uid).put("status", account.status)
                .put("isAdult", account.status == 2 && isAdult(account.idNumber) ? 1 : 0)
                .put("wallet_realname", account.wallet == null ? new JSONObject() : account.wallet);
        session.reply(sid, cid, 0, "", data);
    }

    private synchronized void verifyCode(LiveTcpServer.Session session, int sid, int cid, JSONObject request) throws Exception {
        int uid = uidOf(session, request);
        String mobile = request.optString("mobile");
        JSONObject data = new JSONObject().put("mobile", mobile);
        Integer owner = phoneOwners.get(mobile);
        Code code = codes.get(mobile);
        long now = System.currentTimeMillis();
        int rcode = 0;
        if (!mobile.matches("1\\d{10}")) {
            rcode = 1;
        } else if (owner != null && owner != uid) {
            rcode = 2;
        } else if (uid <= 0 || !account(uid).mobile.isEmpty()) {
            rcode = 7;
        } else if (code != null && now - code.sentAt < countDown * 1000L) {
            rcode = 3;
        } else if (code != null && code.sent >= 3) {
            rcode = 4;
        } else {
            if (code == null) {
                code = new Code();
                codes.put(mobile, code);
            }
            code.code = String.format("%06d", random.nextInt(1000000));
            code.sentAt = now;
            code.sent++;
            code.wrong = 0;
            data.put("countDown", countDown);
            if (mobile.startsWith("170") || mobile.startsWith("171")) {
                data.put("smsPhone", SERVICE_NUMBER).put("smsWord", code.code);
            } else {
                inbox.put(mobile, code.code);
            }
        }
        session.reply(sid, cid, 0, "", data.put("rcode", rcode));
    }

    private synchronized void bindPhone(LiveTcpServer.Session session, int sid, int cid, JSONObject request) throws Exception {
        int uid = uidOf(session, request);
        String mobile = request.optString("mobile");
        Code code = codes.get(mobile);
        Integer owner = phoneOwners.get(mobile);
        int rcode;
        if (uid <= 0 || !account(uid).mobile.isEmpty()) {
            rcode = 6;
        } else if (owner != null && owner != uid) {
            rcode = 4;
        } else if (code == null || code.code == null || System.currentTimeMillis() - code.sentAt > 5 * 60 * 1000L) {
            rcode = 3;
        } else if (code.wrong >= 4) {
            rcode = 5;
        } else if (!code.code.equals(request.optString("vcode"))) {
            code.wrong++;
            rcode = 1;
        } else {
            codes.remove(mobile);
            bindPhone(uid, mobile);
            rcode = 0;
        }
        session.reply(sid, cid, 0, "", new JSONObject().put("rcode", rcode).put("mobile", mobile));
    }

    private synchronized void phoneInfo(LiveTcpServer.Session session, int sid, int cid, JSONObject request) throws Exception {
        int uid = uidOf(session, request);
        if (uid <= 0) {
            session.reply(sid, cid, 1, "not logged in", new JSONObject());
            return;
        }
        String mobile = account(uid).mobile;
        session.reply(sid, cid, 0, "", new JSONObject().put("mobile", mobile).put("mobile_bind", mobile.isEmpty() ? 0 : 1));
    }

    private synchronized void certify(LiveTcpServer.Session session, int sid, int cid, JSONObject request) throws Exception {
        int uid = uidOf(session, request);
        Account account = account(uid);
        String name = request.optString("name").trim();
        String num = request.optString("num");
        String reason = null;
        if (account.failures >= 3) {
            reason = "face check failed too many times";
        } else if (account.status == 2) {
            reason = "already verified";
        } else if (name.isEmpty()) {
            reason = "name is empty";
        } else if (!isIdNumber(num)) {
            reason = "invalid id number";
        }
        if (reason != null) {
            session.reply(sid, cid, 1, reason, new JSONObject());
            return;
        }
        Certify certify = new Certify();
        certify.uid = uid;
        certify.name = name;
        certify.num = num;
        String bizNo = "ZM" + System.nanoTime();
        certifies.put(bizNo, certify);
        account.status = 1;
        String page = "https://certify.example/face?biz_no=" + bizNo + "&return_url="
                + URLEncoder.encode(request.optString("from_app"), "UTF-8");
        session.reply(sid, cid, 0, "", new JSONObject().put("biz_no", bizNo).put("appid", "face-certify").put("url", page));
    }

    private synchronized void certifyResult(LiveTcpServer.Session session, int sid, int cid, JSONObject request) throws Exception {
        int uid = uidOf(session, request);
        Certify certify = certifies.get(request.optString("biz_no"));
        if (certify == null || certify.uid != uid) {
            session.reply(sid, cid, 1, "unknown biz_no", new JSONObject());
            return;
        }
        Account account = account(uid);
        boolean passed = Boolean.TRUE.equals(certify.passed);
        if (passed) {
            account.status = 2;
            account.idNumber = certify.num;
            account.wallet = null;
        } else {
            if (certify.passed != null) {
                account.failures++;
            }
            account.status = 3;
        }
        certifies.remove(request.optString("biz_no"));
        session.reply(sid, cid, 0, "", new JSONObject().put("passed", passed).put("failedTooMuch", account.failures >= 3));
    }

    private synchronized void walletSync(LiveTcpServer.Session session, int sid, int cid, JSONObject request) throws Exception {
        int uid = uidOf(session, request);
        Account account = account(uid);
        JSONObject wallet = account.wallet;
        if (wallet == null || !wallet.optBoolean("usable") || !isIdNumber(wallet.optString("num")) || account.status == 2) {
            session.reply(sid, cid, 1, "wallet real name not usable", new JSONObject());
            return;
        }
        account.status = 2;
        account.idNumber = wallet.optString("num");
        account.wallet = null;
        session.reply(sid, cid, 0, "", new JSONObject().put("uid", uid));
    }

    /** 18 characters: 17 digits and a check character, with a real birth date (GB 11643). */
    static boolean isIdNumber(String num) {
        if (num == null || !num.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (num.charAt(i) - '0') * WEIGHTS[i];
        }
        if (Character.toUpperCase(num.charAt(17)) != CHECK_CHARS.charAt(sum % 11)) {
            return false;
        }
        int year = Integer.parseInt(num.substring(6, 10));
        int month = Integer.parseInt(num.substring(10, 12));
        int day = Integer.parseInt(num.substring(12, 14));
        Calendar birth = Calendar.getInstance();
        birth.setLenient(false);
        try {
            birth.set(year, month - 1, day, 0, 0, 0);
            birth.getTime();
        } catch (IllegalArgumentException e) {
            return false;
        }
        return year >= 1900 && birth.before(Calendar.getInstance());
    }

    static boolean isAdult(String num) {
        if (num == null || num.length() < 14) {
            return false;
        }
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        Calendar birth = Calendar.getInstance();
        birth.set(Integer.parseInt(num.substring(6, 10)), Integer.parseInt(num.substring(10, 12)) - 1,
                Integer.parseInt(num.substring(12, 14)), 0, 0, 0);
        return !birth.after(adult);
    }
}
