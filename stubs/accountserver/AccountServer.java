package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the account server (a sign-in service, which is not rebuilt): a small HTTP server on
 * this machine that keeps accounts in memory. Accounts come only through its registration paths
 * (an SMS ticket to a phone, then the phone, that ticket and the password hash). It checks password
 * hashes and the SMS codes it issued, and hands out pass tokens, service tokens and their security.
 * SMS codes are not sent anywhere: they wait in an outbox that {@link #lastSmsCode} reads, as a
 * phone would.
 *
 * <p>Start it with {@link #start()}: it listens on a free port of 127.0.0.1 and sets the system
 * property {@code account.server.base} so that every server address of the app goes to it.
 */
public final class AccountServer {
    public static final String SERVER_PROPERTY = "account.server.base";

    static final int OK = 0;
    static final int LOGIN_REQUIRED = 70016;
    static final int USER_NOT_FOUND = 70014;
    static final int INVALID_TICKET = 70008;
    static final int PHONE_REGISTERED = 70011;
    static final int INVALID_PARAMS = 70001;
    static final int INVALID_SIGN = 70002;
    static final int INVALID_PHONE = 70005;
    static final int INVALID_VERIFY_CODE = 70012;
    static final int INVALID_ADDRESS = 70021;
    static final int SEND_LIMIT = 70022;
    static final int LAST_SAFE_ADDRESS = 70023;
    static final int IDENTITY_REQUIRED = 70031;
    static final int TWO_FACTOR_SETUP_REQUIRED = 70032;
    static final int SNS_NOT_BOUND = 70060;
    static final int SNS_BOUND_ELSEWHERE = 70062;
    static final int INVITE_EXCEED = 1003;
    private static final int MAX_INVITATIONS = 5;
    private static final int MAX_CODES_PER_ADDRESS = 5;
    static final int QR_EXPIRED = 70034;
    private static final long QR_WAIT_MILLIS = 20000;

    private static final class Account {
        final String userId;
        final String cUserId;
        final String phone;
        volatile String passwordHash;
        volatile String passToken;
        volatile String boundPhone;
        volatile String safeEmail;
        volatile String pendingEmail;
        final java.util.Set<String> answeredReminders = ConcurrentHashMap.newKeySet();
        volatile String securityQuestions;
        volatile byte[] icon;
        volatile String userName;
        volatile String gender;
        volatile String adStatus = "ON";
        final java.util.Set<String> signedInServices = ConcurrentHashMap.newKeySet();
        final java.util.Set<String> identityTokens = ConcurrentHashMap.newKeySet();
        volatile boolean twoFactorAuth;

        Account(String userId, String cUserId, String phone, String passwordHash) {
            this.userId = userId;
            this.cUserId = cUserId;
            this.phone = phone;
            this.passwordHash = passwordHash;
            this.boundPhone = phone;
        }
    }

    /** What a sign-in left for its STS request: whose it is, for which service, and the security. */
    private static final class Grant {
        final Account account;
        final String serviceId;
        final String security;

        Grant(Account account, String serviceId, String security) {
            this.account = account;
            this.serviceId = serviceId;
            this.security = security;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextUserId = new AtomicLong(1000001);
    private final Map<String, Account> accountsById = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsByPhone = new ConcurrentHashMap<>();
    private final Map<String, String> smsOutbox = new ConcurrentHashMap<>();
    /** Uplink SMS that reached the gateway: sending phone to SMS body. */
    private final Map<String, String> uplinkInbox = new ConcurrentHashMap<>();
    /** The number that uplink SMS are sent to. */
    static final String UPLINK_GATEWAY = "10690000";
    private final Map<String, String> issuedSigns = new ConcurrentHashMap<>();
    private final Map<String, Grant> pendingSts = new ConcurrentHashMap<>();
    private final Map<String, Grant> serviceTokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> codesSent = new ConcurrentHashMap<>();
    private final Map<String, String> phoneTickets = new ConcurrentHashMap<>();
    private final Map<String, String> oauthGrants = new ConcurrentHashMap<>();
    /** Consent pages shown and not yet confirmed: signature to account/app. */
    private final Map<String, String> oauthConsents = new ConcurrentHashMap<>();
    private final Map<String, Account> identitySessions = new ConcurrentHashMap<>();
    /** Sign-in QR codes that wait for a signed-in device to confirm them, by id; the newest id apart. */
    private final Map<String, QrSession> qrSessions = new ConcurrentHashMap<>();
    private volatile String newestQrId;
    /** Sign-ins held back for a second factor: login token to the account. None is held back yet. */
    private final Map<String, Account> heldLogins = new ConcurrentHashMap<>();
    private final DeviceRegistry devices = new DeviceRegistry();
    private final ActivatorRegistry activators = new ActivatorRegistry();
    private final DeviceLockRegistry deviceLocks = new DeviceLockRegistry();
    private final SigningSessions signingSessions = new SigningSessions();
    private final QuickLoginRegistry quickLogins = new QuickLoginRegistry();
    private final GuestRegistry guests = new GuestRegistry();
    private final PrivacyRegistry privacy = new PrivacyRegistry();
    private final UniversalConfig config = new UniversalConfig();
    private final AddressLists addressLists = new AddressLists();
    private final DeviceLogout deviceLogout = new DeviceLogout((userId, cUserId, passToken) -> {
        Account account = accountsById.get(userId);
        if (account == null || passToken == null || !passToken.equals(account.passToken) || !account.cUserId.equals(cUserId)) {
            return false;
        }
        account.passToken = null;
        serviceTokens.values().removeIf(grant -> grant.account == account);
        return true;
    });
    private final Map<String, JSONObject> sceneAlerts = new ConcurrentHashMap<>();
    private final Fido2Registry fido2 = new Fido2Registry(new Fido2Registry.Accounts() {
        @Override
        public String nameOf(String userId) {
            Account account = accountsById.get(userId);
            return account == null ? null : account.userName == null ? account.userId : account.userName;
        }

        @Override
        public String iconOf(String userId) {
            return baseUrl() + "/avatar/" + userId + ".png";
        }

        @Override
        public String signIn(String userId) {
            Account account = accountsById.get(userId);
            account.passToken = token(24);
            return account.passToken;
        }
    });
    /**
     * Social accounts bound to accounts. No social platform is there to ask who a credential
     * belongs to, so the platform's name and the credential it handed out name the social user.
     */
    private final Map<String, Account> snsAccounts = new ConcurrentHashMap<>();
    /** Social sign-ins of no account yet, by the state that their bind page is opened with. */
    private final Map<String, String> snsPendingBinds = new ConcurrentHashMap<>();
    /** The keys of the family invitations that each account has handed out. */
    private final Map<String, java.util.List<String>> invitations = new ConcurrentHashMap<>();
    /** The app white list (/appConf/getWhiteList): each app's entry by its package name. */
    private final Map<String, JSONObject> whiteListedApps = new ConcurrentHashMap<>();

    private AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        // A QR sign-in holds its request open while it waits, so requests are answered on a pool.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    /** Starts a server on a free local port and points the app's server addresses at it. */
    public static AccountServer start() throws IOException {
        AccountServer accountServer = new AccountServer();
        accountServer.server.start();
        System.setProperty(SERVER_PROPERTY, accountServer.baseUrl());
        return accountServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (baseUrl().equals(System.getProperty(SERVER_PROPERTY))) {
            System.clearProperty(SERVER_PROPERTY);
        }
        server.stop(0);
    }

    /** The last code sent to {@code phone} by SMS (or to an email address by mail), or null. */
    public String lastSmsCode(String phone) {
        return smsOutbox.get(phone);
    }

    /**
     * What a signed-in phone does when it scans the newest sign-in QR code and confirms it: the
     * code's waiting device signs in to the account of {@code phone}. False when no code waits or
     * the phone has no account.
     */
    public boolean confirmNewestQrCode(String phone) {
        Account account = accountsByPhone.get(phone);
        QrSession session = newestQrId == null ? null : qrSessions.get(newestQrId);
        if (account == null || session == null) {
            return false;
        }
        session.account = account;
        session.confirmed.countDown();
        return true;
    }

    /** The fid of the device that the signing session {@code tzToken} was issued to, or null. */
    public String signingFidOf(String tzToken) {
        return signingSessions.fidOf(tzToken);
    }

    /** The fid of the device that guest {@code userId} was made for by its fid nonce, or null. */
    public String guestFidOf(String userId) {
        return guests.fidOfGuest(userId);
    }

    /** The user id of the account registered with {@code phone}, or null. */
    public String userIdOfPhone(String phone) {
        Account account = accountsByPhone.get(phone);
        return account == null ? null : account.userId;
    }

    /** Puts up an alert for the app's {@code scene} (such as "logout"), shown at most every {@code intervalMinutes}. */
    public void putSceneAlert(String scene, String alertId, int intervalMinutes, String title, String description) {
        try {
            sceneAlerts.put(scene, new JSONObject().put("alert_id", alertId).put("intervalMinutes", intervalMinutes)
                    .put("title", title).put("description", description));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Holds the server setting {@code key} (a JSON object or array) for {@code locale} (null: every locale) as the app's config requests get it. */
    public void putConfig(String key, String locale, Object value) {
        config.put(key, locale, value);
    }

    /** Puts up the region picker's address list of {@code country} in {@code language} (JSON text). */
    public void putAddressList(String country, String language, String json) {
        addressLists.put(country, language, json);
    }

    /** Publishes the privacy policy {@code version} for {@code accountType}, with its text per locale. */
    public void publishPrivacyPolicy(String accountType, String version, Map<String, String> translation) {
        privacy.publish(accountType, version, translation);
    }

    /** "agreed" or "revoked", as the device {@code deviceId} last told the privacy service, or null. */
    public String privacyConsentOf(String deviceId) {
        return privacy.consentOf(deviceId);
    }

    /**
     * Puts the app {@code packageName}, signed with {@code certificate} (its encoded X.509 certificate), on the
     * app white list, allowed the service ids {@code sids} ("any" first: every one).
     */
    public void addToWhiteList(String packageName, byte[] certificate, String... sids) {
        try {
            java.util.HexFormat hex = java.util.HexFormat.of().withUpperCase();
            whiteListedApps.put(packageName, new JSONObject().put("packageName", packageName)
                    .put("signatureHashes", new org.json.JSONArray().put(new JSONObject()
                            .put("sha1", hex.formatHex(MessageDigest.getInstance("SHA-1").digest(certificate)))
                            .put("md5", hex.formatHex(MessageDigest.getInstance("MD5").digest(certificate)))))
                    .put("sids", new org.json.JSONArray(java.util.Arrays.asList(sids))));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The security questions and answers that {@code userId} set, as the JSON text they came in, or null. */
    public String securityQuestionsOf(String userId) {
        Account account = accountsById.get(userId);
        return account == null ? null : account.securityQuestions;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseForm(readBody(exchange.getRequestBody())));
            }
            Map<String, String> cookies = parseCookies(exchange.getRequestHeaders().getFirst("Cookie"));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/pass/qrLogin/image")) {
                sendQrImage(exchange, params.get("qr"), params.get("size"));
                return;
            }
            if (path.startsWith("/avatar/")) {
                sendIcon(exchange, accountsById.get(path.substring("/avatar/".length()).replace(".png", "")));
                return;
            }
            if (path.startsWith("/pass/user/")) {
                Grant grant = serviceTokens.get(String.valueOf(cookies.get("serviceToken")));
                if (grant == null || !(grant.account.userId.equals(cookies.get("userId"))
                        || grant.account.cUserId.equals(cookies.get("cUserId")))) {
                    send(exchange, 401, result(LOGIN_REQUIRED, "service token not valid").toString());
                    return;
                }
                if (!signatureMatches(exchange.getRequestMethod(), path, params, grant.security)) {
                    send(exchange, 403, result(INVALID_SIGN, "bad signature").toString());
                    return;
                }
                JSONObject fido2Answer = path.startsWith("/pass/user/fido2/") ? fido2.handleUser(path, grant.account.userId, params) : null;
                if (fido2Answer == null && path.startsWith("/pass/user/deviceLock/")) {
                    fido2Answer = deviceLocks.handle(path, grant.account.userId, grant.account.boundPhone, params, smsOutbox);
                }
                if (fido2Answer == null && path.startsWith("/pass/user/smsCode/")) {
                    fido2Answer = quickLogins.handle(path, grant.account.userId, grant.account.boundPhone, params, smsOutbox);
                }
                send(exchange, 200, (fido2Answer != null ? fido2Answer : userApi(path, grant.account, params)).toString());
                return;
            }
            if (path.equals("/xmpush/safe/ticket")) {
                Grant grant = serviceTokens.get(String.valueOf(cookies.get("serviceToken")));
                if (grant == null || !grant.account.cUserId.equals(cookies.get("cUserId"))) {
                    send(exchange, 401, result(LOGIN_REQUIRED, "service token not valid").toString());
                    return;
                }
                if (!signatureMatches(exchange.getRequestMethod(), path, params, grant.security)) {
                    send(exchange, 403, result(INVALID_SIGN, "bad signature").toString());
                    return;
                }
                send(exchange, 200, aes(javax.crypto.Cipher.ENCRYPT_MODE, grant.security,
                        pushTicket(grant.account, aes(javax.crypto.Cipher.DECRYPT_MODE, grant.security, params.get("userId")),
                                aes(javax.crypto.Cipher.DECRYPT_MODE, grant.security, params.get("message"))).toString()));
                return;
            }
            if (path.equals("/family/createInvitation")) {
                Grant grant = serviceTokens.get(String.valueOf(cookies.get("serviceToken")));
                if (grant == null || !grant.account.userId.equals(cookies.get("userId"))) {
                    send(exchange, 401, result(LOGIN_REQUIRED, "service token not valid").toString());
                    return;
                }
                if (!signatureMatches(exchange.getRequestMethod(), path, params, grant.security)) {
                    send(exchange, 403, result(INVALID_SIGN, "bad signature").toString());
                    return;
                }
                send(exchange, 200, createInvitation(grant.account, params).toString());
                return;
            }
            if (path.equals("/sns/bind/page")) {
                answer = snsBindPage(cookies);
                if (answer.optInt("code") == OK) {
                    exchange.getResponseHeaders().set("Location", baseUrl() + "/sns/bind/finish");
                }
                send(exchange, answer.optInt("code") == OK ? 302 : 200, answer.toString());
                return;
            }
            if (path.startsWith("/pass/fido2/")) {
                JSONObject fido2Answer = fido2.handle(path, params);
                send(exchange, fido2Answer == null ? 404 : 200,
                        (fido2Answer == null ? result(INVALID_PARAMS, "no such path: " + path) : fido2Answer).toString());
                return;
            }
            if (path.startsWith("/address_list_")) {
                String list = addressLists.get(path);
                send(exchange, list == null ? 404 : 200, list == null ? result(INVALID_PARAMS, "no such file: " + path).toString() : list);
                return;
            }
            if (path.startsWith("/privacy/") || path.equals("/pass/privacy/revokeLocation")) {
                Account account = accountsById.get(String.valueOf(cookies.get("userId")));
                boolean signedIn = account != null && account.passToken != null && account.passToken.equals(cookies.get("passToken"));
                JSONObject privacyAnswer = privacy.handle(path, params, signedIn ? account.userId : null, baseUrl());
                send(exchange, privacyAnswer == null ? 404 : 200,
                        (privacyAnswer == null ? result(INVALID_PARAMS, "no such path: " + path) : privacyAnswer).toString());
                return;
            }
            if (path.startsWith("/api/user/device/") || path.startsWith("/oauth2/native/")) {
                Grant grant = serviceTokens.get(String.valueOf(cookies.get("serviceToken")));
                if (grant == null || !(grant.account.userId.equals(cookies.get("userId"))
                        || grant.account.cUserId.equals(cookies.get("cUserId")))) {
                    send(exchange, 401, result(LOGIN_REQUIRED, "service token not valid").toString());
                    return;
                }
                JSONObject deviceAnswer = path.startsWith("/oauth2/native/")
                        ? quickLogins.handle(path, grant.account.userId, grant.account.boundPhone, params, smsOutbox)
                        : devices.handle(path, grant.account.userId, params);
                send(exchange, deviceAnswer == null ? 404 : 200,
                        (deviceAnswer == null ? result(INVALID_PARAMS, "no such path: " + path) : deviceAnswer).toString());
                return;
            }
            if (path.equals(SigningSessions.PATH)) {
                send(exchange, 200, signingSessions.handle(params).toString());
                return;
            }
            switch (path) {
                case "/pass/serviceLogin":
                    answer = serviceLogin(params, cookies);
                    break;
                case "/pass/serviceLoginAuth2":
                    answer = loginByPassword(params);
                    break;
                case "/sts":
                    answer = sts(params);
                    break;
                case "/pass/sendPhoneRegTicket":
                case "/pass/sendPhoneLoginTicket":
                    answer = sendPhoneTicket(params);
                    break;
                case "/pass/countryCodes":
                    answer = countryCodes(params.get("locale"));
                    break;
                case "/pass/configuration/universal":
                    answer = config.answer(params);
                    break;
                case "/carrier/certify":
                    answer = activators.certify(params);
                    break;
                case "/pass/activatorUserInfo": {
                    String phone = activators.phoneOf(params.get("activatorToken"), params.get("phoneHash"));
                    answer = phone == null ? result(INVALID_TICKET, "number not certified") : phoneStatus(phone);
                    break;
                }
                case "/pass/phoneInfo":
                    answer = phoneInfo(params);
                    break;
                case "/pass/uplink/gateway":
                    answer = params.get("phone") == null ? result(INVALID_PARAMS, "phone required")
                            : result(OK, "ok").put("data", new JSONObject().put("enabled", true).put("gateway", UPLINK_GATEWAY));
                    break;
                case "/pass/caToken":
                    answer = params.get("deviceId") == null ? result(INVALID_PARAMS, "deviceId required")
                            : result(OK, "ok").put("data", new JSONObject().put("caToken", token(16)));
                    break;
                case "/pass/uplink/verify":
                    answer = verifyUplink(params);
                    break;
                case "/pass/guest/login":
                    answer = guests.login(params, cookies);
                    break;
                case "/pass/loginByPhoneTicket":
                    answer = loginByPhoneTicket(params);
                    break;
                case "/pass/regByPhone":
                    answer = registerByPhone(params);
                    break;
                case "/oauth2/authorize":
                    answer = authorize(params, cookies);
                    if (answer.optInt("code") == LOGIN_REQUIRED) {
                        send(exchange, 401, answer.toString());
                        return;
                    }
                    break;
                case "/oauth2/userAuthorization":
                    answer = userAuthorization(params, cookies);
                    if (answer.optInt("code") == LOGIN_REQUIRED) {
                        send(exchange, 401, answer.toString());
                        return;
                    }
                    break;
                case "/pass/sendEmailRegTicket":
                    answer = sendEmailRegisterTicket(params);
                    break;
                case "/pass/regByEmail":
                    answer = registerByEmail(params);
                    break;
                case "/pass/qrLogin/create":
                    answer = createQrCode(params);
                    break;
                case "/pass/qrLogin/poll":
                    answer = waitQrCode(params);
                    break;
                case "/pass/resetPassword":
                    answer = resetPassword(params, cookies);
                    break;
                case "/pass/phoneLoginType":
                    answer = phoneLoginType(params);
                    break;
                case "/pass/sceneAlert": {
                    JSONObject alert = sceneAlerts.get(String.valueOf(params.get("scene")));
                    answer = alert == null ? result(OK, "no alert") : result(OK, "ok").put("data", alert);
                    break;
                }
                case "/pass/loginByIdentityToken":
                    answer = loginByIdentityToken(params);
                    break;
                case "/pass/accountInfos":
                    answer = accountInfos(params.get("accounts"));
                    break;
                case "/pass/setPassword":
                    answer = setPassword(params, cookies);
                    break;
                case "/pass/identity/confirm":
                    answer = confirmIdentity(params);
                    break;
                case "/pass/refreshPassToken":
                    answer = refreshPassToken(params, cookies);
                    break;
                case "/pass/passTokenFromApp":
                    answer = passTokenFromApp(params);
                    break;
                case "/sns/login/check":
                    answer = result(OK, "ok").put("data", new JSONObject().put("disableLogin", false));
                    break;
                case "/sns/login/load":
                    answer = snsLogin(params);
                    break;
                case "/sns/bind/auth":
                    answer = snsBind(params, cookies);
                    break;
                case "/sns/bind/finish":
                    answer = result(OK, "bound");
                    break;
                case "/appConf/getWhiteList":
                    answer = new JSONObject().put("code", OK).put("result", "ok").put("appWhiteList",
                            new JSONObject().put("entries", new org.json.JSONArray(whiteListedApps.values())));
                    break;
                case "/pass/logoutDevice":
                    answer = deviceLogout.handle(params, cookies);
                    break;
                case "/pass/logoutNotification":
                    answer = logoutNotification(params, cookies);
                    if (answer.optInt("code") == LOGIN_REQUIRED) {
                        send(exchange, 401, answer.toString());
                        return;
                    }
                    break;
                default:
                    send(exchange, 404, result(INVALID_PARAMS, "no such path: " + path).toString());
                    return;
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "{\"code\":" + INVALID_PARAMS + "}");
            return;
        }
        send(exchange, 200, answer.toString());
    }

    /** A new invitation into the account's family, for the invite channel the caller names. */
    private JSONObject createInvitation(Account account, Map<String, String> params) throws JSONException {
        java.util.List<String> sent = invitations.computeIfAbsent(account.userId,
                id -> java.util.Collections.synchronizedList(new java.util.ArrayList<>()));
        if (sent.size() >= MAX_INVITATIONS) {
            return result(INVITE_EXCEED, "invite number exceed");
        }
        String key = token(12);
        sent.add(key);
        return result(OK, "ok").put("data", new JSONObject()
                .put("inviteKey", key)
                .put("invitationId", account.userId + "-" + sent.size())
                .put("channel", params.get("channel"))
                .put("link", baseUrl() + "/fe/service/family/accept" + key)
                .put("base64Avatar", account.icon == null ? "" : Base64.getEncoder().encodeToString(account.icon))
                .put("invitationInfo", new JSONObject().put("inviterUserId", account.userId)
                        .put("inviterName", account.userName == null ? account.userId : account.userName)));
    }

    private static String snsIdentity(String platform, String credential) {
        return platform == null || credential == null || credential.isEmpty() ? null : platform + ":" + credential;
    }

    /** Signs in with a social account; one bound to no account gets a bind page and its state. */
    private JSONObject snsLogin(Map<String, String> params) throws JSONException {
        String identity = snsIdentity(params.get("platform"), params.get("credential"));
        if (identity == null) {
            return result(INVALID_PARAMS, "platform and credential required");
        }
        Account account = snsAccounts.get(identity);
        if (account == null) {
            String state = token(12);
            snsPendingBinds.put(state, identity);
            return result(SNS_NOT_BOUND, "social account bound to no account").put("data", new JSONObject()
                    .put("state", state).put("bindUrl", baseUrl() + "/sns/bind/page"));
        }
        return result(OK, "ok").put("data", new JSONObject().put("userId", account.userId).put("passToken", account.passToken));
    }

    /** Binds a social account (its "token" or "code") to the account that the pass token signs in. */
    private JSONObject snsBind(Map<String, String> params, Map<String, String> cookies) throws JSONException {
        Account account = accountsById.get(String.valueOf(cookies.get("userId")));
        if (account == null || account.passToken == null || !account.passToken.equals(cookies.get("passToken"))) {
            return result(LOGIN_REQUIRED, "login required");
        }
        String identity = snsIdentity(params.get("platform"), params.containsKey("token") ? params.get("token") : params.get("code"));
        if (identity == null) {
            return result(INVALID_PARAMS, "platform and credential required");
        }
        if (snsAccounts.getOrDefault(identity, account) != account) {
            return result(SNS_BOUND_ELSEWHERE, "This social account is bound to another account");
        }
        snsAccounts.put(identity, account);
        return result(OK, "ok").put("data", new JSONObject().put("location", baseUrl() + "/sns/bind/finish"));
    }

    /** The bind page: binds the social sign-in of the "sns_bind_state" cookie to the signed-in account. */
    private JSONObject snsBindPage(Map<String, String> cookies) throws JSONException {
        Grant grant = serviceTokens.get(String.valueOf(cookies.get("serviceToken")));
        if (grant == null || !grant.account.userId.equals(cookies.get("userId"))) {
            return result(LOGIN_REQUIRED, "service token not valid");
        }
        String identity = snsPendingBinds.remove(String.valueOf(cookies.get("sns_bind_state")));
        if (identity == null) {
            return result(INVALID_TICKET, "unknown or used bind state");
        }
        snsAccounts.put(identity, grant.account);
        return result(OK, "bound");
    }

    private JSONObject serviceLogin(Map<String, String> params, Map<String, String> cookies) throws JSONException {
        Account account = accountsById.get(String.valueOf(cookies.get("userId")));
        String passToken = cookies.get("passToken");
        if (account != null && passToken != null && passToken.equals(account.passToken)) {
            return signedIn(account, serviceIdOf(params));
        }
        String sign = token(12);
        issuedSigns.put(sign, serviceIdOf(params));
        return result(LOGIN_REQUIRED, "login required")
                .put("_sign", sign)
                .put("qs", "%3Fsid%3D" + serviceIdOf(params))
                .put("callback", "/sts?sid=" + serviceIdOf(params));
    }

    private JSONObject loginByPassword(Map<String, String> params) throws JSONException {
        String sign = params.get("_sign");
        if (sign == null || issuedSigns.remove(sign) == null) {
            return result(INVALID_SIGN, "sign-in page data missing or used");
        }
        Account account = findAccount(params.get("user"));
        if (account == null) {
            return result(USER_NOT_FOUND, "no such user");
        }
        String hash = params.get("hash");
        if (hash == null || !hash.equalsIgnoreCase(account.passwordHash)) {
            return result(LOGIN_REQUIRED, "wrong password").put("passwordError", true);
        }
        account.passToken = token(24);
        return signedIn(account, serviceIdOf(params));
    }

    private JSONObject signedIn(Account account, String serviceId) throws JSONException {
        account.signedInServices.add(serviceId);
        String nonce = token(12);
        String security = token(16);
        pendingSts.put(nonce, new Grant(account, serviceId, security));
        return result(OK, "ok")
                .put("userId", account.userId)
                .put("cUserId", account.cUserId)
                .put("passToken", account.passToken)
                .put("ssecurity", security)
                .put("nonce", nonce)
                .put("hasPwd", account.passwordHash != null)
                .put("location", baseUrl() + "/sts?sid=" + serviceId + "&nonce=" + nonce);
    }

    private JSONObject sts(Map<String, String> params) throws JSONException {
        String nonce = params.get("nonce");
        Grant grant = nonce == null ? null : pendingSts.remove(nonce);
        if (grant == null) {
            return result(INVALID_SIGN, "unknown or used nonce");
        }
        String expected = Base64.getEncoder().encodeToString(
                digest("SHA-1", "nonce=" + nonce + "&" + grant.security));
        if (!expected.equals(params.get("clientSign"))) {
            return result(INVALID_SIGN, "bad client sign");
        }
        String serviceToken = token(32);
        serviceTokens.put(serviceToken, grant);
        return result(OK, "ok").put("serviceToken", serviceToken).put("sid", grant.serviceId);
    }

    /** What the operator's gateway does when {@code phone} texts it: holds the SMS for verification. */
    public void receiveUplinkSms(String phone, String body) {
        uplinkInbox.put(phone, body);
    }

    /**
     * The phone proved it sent "scene:ticket" to the gateway: answers a sign-in token that
     * /pass/loginByPhoneTicket accepts as the phone's SMS code.
     */
    private JSONObject verifyUplink(Map<String, String> params) throws JSONException {
        String phone = params.get("phone");
        String ticket = params.get("ticket");
        if (phone == null || ticket == null) {
            return result(INVALID_PARAMS, "phone and ticket required");
        }
        if (!(params.get("scene") + ":" + ticket).equals(uplinkInbox.get(phone))) {
            return result(INVALID_VERIFY_CODE, "no such uplink SMS from this phone");
        }
        uplinkInbox.remove(phone);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsOutbox.put(phone, code);
        return result(OK, "ok").put("data", new JSONObject().put("token", code));
    }

    private JSONObject sendPhoneTicket(Map<String, String> params) throws JSONException {
        String phone = params.get("phone");
        if (phone == null || phone.isEmpty()) {
            return result(INVALID_PARAMS, "phone required");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsOutbox.put(phone, code);
        return result(OK, "ok");
    }

    /** Every region's calling code (from libphonenumber), named in the language of {@code locale}. */
    private static JSONObject countryCodes(String locale) throws JSONException {
        String[] parts = locale == null ? new String[0] : locale.split("[_-]");
        Locale language = parts.length > 0 && !parts[0].isEmpty() ? new Locale(parts[0]) : Locale.ENGLISH;
        com.google.i18n.phonenumbers.PhoneNumberUtil util = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        java.util.List<String> regions = new java.util.ArrayList<>(util.getSupportedRegions());
        java.util.Collections.sort(regions);
        org.json.JSONArray list = new org.json.JSONArray();
        for (String region : regions) {
            list.put(new JSONObject().put("C", new Locale("", region).getDisplayCountry(language))
                    .put("N", "+" + util.getCountryCodeForRegion(region)).put("B", region));
        }
        return result(OK, "ok").put("data", new JSONObject().put("all", list));
    }

    /** Checks a phone's SMS code; answers whether an account uses the phone, with a ticket token for it. */
    /**
     * Of the accounts that other apps hold ({"userId": [phone masks]}), those that exist and whose
     * bound phone has one of the masks, each with its user id and the phone's mask.
     */
    private JSONObject accountInfos(String accounts) throws JSONException {
        if (accounts == null) {
            return result(INVALID_PARAMS, "no accounts");
        }
        JSONObject query = new JSONObject(accounts);
        org.json.JSONArray list = new org.json.JSONArray();
        for (java.util.Iterator<String> ids = query.keys(); ids.hasNext(); ) {
            String userId = ids.next();
            Account account = accountsById.get(userId);
            String phone = account == null ? null : account.boundPhone;
            if (phone == null || phone.length() < 7) {
                continue;
            }
            String mask = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
            org.json.JSONArray masks = query.optJSONArray(userId);
            for (int i = 0; masks != null && i < masks.length(); i++) {
                if (mask.equals(masks.optString(i))) {
                    list.put(new JSONObject().put("userId", userId).put("phone", mask));
                    break;
                }
            }
        }
        return result(OK, "ok").put("data", new JSONObject().put("list", list));
    }

    private JSONObject phoneInfo(Map<String, String> params) throws JSONException {
        String phone = params.get("phone");
        if (!isAddress(phone) || phone.contains("@")) {
            return result(INVALID_PHONE, "not a phone number");
        }
        String ticket = params.get("ticket");
        if (ticket == null || !ticket.equals(smsOutbox.get(phone))) {
            return result(INVALID_VERIFY_CODE, "wrong or expired SMS code");
        }
        smsOutbox.remove(phone);
        return phoneStatus(phone);
    }

    /** Whether an account uses {@code phone}, with a ticket token that signs in to it or registers it. */
    private JSONObject phoneStatus(String phone) throws JSONException {
        String ticketToken = token(16);
        phoneTickets.put(ticketToken, phone);
        Account account = accountsByPhone.get(phone);
        JSONObject data = new JSONObject().put("ticketToken", ticketToken).put("phone", phone);
        if (account == null) {
            data.put("status", "STATUS_NOT_REGISTERED");
        } else {
            data.put("status", "STATUS_REGISTERED_NOT_RECYCLED")
                    .put("userId", account.userId)
                    .put("userName", account.userId)
                    .put("maskedUserId", account.userId.substring(0, 2) + "****" + account.userId.substring(account.userId.length() - 2))
                    .put("registerPwd", account.passwordHash != null);
        }
        return result(OK, "ok").put("data", data);
    }

    private JSONObject loginByPhoneTicket(Map<String, String> params) throws JSONException {
        String sign = params.get("_sign");
        if (sign == null || issuedSigns.remove(sign) == null) {
            return result(INVALID_SIGN, "sign-in page data missing or used");
        }
        String phone = phoneTickets.remove(String.valueOf(params.get("ticketToken")));
        String ticket = params.get("ticket");
        if (phone == null && ticket != null && ticket.equals(smsOutbox.get(params.get("user")))) {
            // The SMS code itself signs in (the SIM's activated phone); it is used up.
            phone = params.get("user");
            smsOutbox.remove(phone);
        }
        if (phone == null) {
            phone = activators.phoneOf(params.get("activatorToken"), params.get("phoneHash"));
        }
        if (phone == null || !phone.equals(params.get("user"))) {
            return result(LOGIN_REQUIRED, "ticket token not valid for this phone");
        }
        Account account = accountsByPhone.get(phone);
        if (account == null) {
            return result(USER_NOT_FOUND, "no account uses this phone");
        }
        account.passToken = token(24);
        return signedIn(account, serviceIdOf(params));
    }

    private JSONObject registerByPhone(Map<String, String> params) throws JSONException {
        String phone = params.get("phone");
        String ticket = params.get("ticket");
        String hash = params.get("hash");
        if (phone == null || ticket == null) {
            return result(INVALID_PARAMS, "phone and ticket required");
        }
        // The SMS code, or the ticket token that checking it gave (left for the sign-in that follows).
        if (ticket.equals(smsOutbox.get(phone))) {
            smsOutbox.remove(phone);
        } else if (!phone.equals(phoneTickets.get(ticket))) {
            return result(INVALID_TICKET, "wrong or expired SMS code");
        }
        if (accountsByPhone.containsKey(phone)) {
            return result(PHONE_REGISTERED, "phone already registered");
        }
        String userId = String.valueOf(nextUserId.getAndIncrement());
        // Without a password the account signs in by SMS code until one is set.
        Account account = new Account(userId, token(9), phone, hash == null ? null : hash.toUpperCase(Locale.ROOT));
        accountsById.put(userId, account);
        accountsByPhone.put(phone, account);
        return result(OK, "ok").put("data", new JSONObject().put("userId", userId));
    }

    /**
     * Sets a new password hash for the account whose pass token comes with the request (the one
     * its identity check gave); the pass token stays valid.
     */
    private JSONObject resetPassword(Map<String, String> params, Map<String, String> cookies) throws JSONException {
        Account account = accountsById.get(String.valueOf(cookies.get("userId")));
        String passToken = cookies.get("passToken");
        if (account == null || passToken == null || !passToken.equals(account.passToken)
                || !account.userId.equals(params.get("userId"))) {
            return result(LOGIN_REQUIRED, "pass token not valid");
        }
        String hash = params.get("hash");
        if (hash == null || hash.isEmpty()) {
            return result(INVALID_PARAMS, "password required");
        }
        account.passwordHash = hash.toUpperCase(Locale.ROOT);
        return result(OK, "ok");
    }

    /** Mails a registration code to an email address that no account uses yet (it waits in the outbox). */
    private JSONObject sendEmailRegisterTicket(Map<String, String> params) throws JSONException {
        String email = params.get("email");
        if (!isAddress(email) || !email.contains("@")) {
            return result(INVALID_ADDRESS, "not an email address");
        }
        if (accountOfEmail(email) != null) {
            return result(PHONE_REGISTERED, "email already registered");
        }
        smsOutbox.put(email, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        return result(OK, "ok");
    }

    /** Registers an account for an email with the code mailed to it and the password hash; the email becomes its safe email. */
    private JSONObject registerByEmail(Map<String, String> params) throws JSONException {
        String email = params.get("email");
        String code = params.get("code");
        String hash = params.get("hash");
        if (email == null || code == null || hash == null) {
            return result(INVALID_PARAMS, "email, code and password required");
        }
        if (!code.equals(smsOutbox.get(email))) {
            return result(INVALID_VERIFY_CODE, "wrong or expired code");
        }
        if (accountOfEmail(email) != null) {
            return result(PHONE_REGISTERED, "email already registered");
        }
        smsOutbox.remove(email);
        String userId = String.valueOf(nextUserId.getAndIncrement());
        Account account = new Account(userId, token(9), null, hash.toUpperCase(Locale.ROOT));
        account.safeEmail = email;
        accountsById.put(userId, account);
        return result(OK, "ok").put("data", new JSONObject().put("userId", userId));
    }

    private Account accountOfEmail(String email) {
        for (Account account : accountsById.values()) {
            if (email.equalsIgnoreCase(account.safeEmail)) {
                return account;
            }
        }
        return null;
    }

    /**
     * How a phone signs in: with an SMS ticket, which any phone number can receive here. A phone
     * that already has an account can't register again.
     */
    private JSONObject phoneLoginType(Map<String, String> params) throws JSONException {
        String phone = params.get("phone");
        if (!isAddress(phone) || phone.contains("@")) {
            return result(INVALID_PHONE, "not a phone number");
        }
        if ("register".equals(params.get("operation")) && accountsByPhone.containsKey(phone)) {
            return result(PHONE_REGISTERED, "phone already registered");
        }
        return result(OK, "ok").put("data", new JSONObject().put("type", "ticket"));
    }

    /**
     * Finishes a held sign-in with the identity token of the device's key check: the login token
     * must be one the server held back for that user (each is used once); the answer carries the new
     * pass token, with which the app fetches its service token.
     */
    private JSONObject loginByIdentityToken(Map<String, String> params) throws JSONException {
        String loginToken = params.get("loginToken");
        Account account = loginToken == null ? null : heldLogins.remove(loginToken);
        if (account == null || !account.userId.equals(params.get("userId"))
                || params.get("identityToken") == null || params.get("identityToken").isEmpty()) {
            return result(LOGIN_REQUIRED, "login token or identity token not valid");
        }
        account.passToken = token(24);
        return result(OK, "ok").put("data", new JSONObject().put("userId", account.userId)
                .put("passToken", account.passToken));
    }

    /**
     * Signs in with another app's sign-in: a service token granted to the given user gets the
     * account a new pass token.
     */
    private JSONObject passTokenFromApp(Map<String, String> params) throws JSONException {
        Grant grant = serviceTokens.get(String.valueOf(params.get("serviceToken")));
        if (grant == null || !grant.account.userId.equals(params.get("userId"))) {
            return result(LOGIN_REQUIRED, "service token not valid");
        }
        grant.account.passToken = token(24);
        return result(OK, "ok").put("data", new JSONObject().put("passToken", grant.account.passToken));
    }

    /**
     * Trades the account's current pass token for a new one (the old one stops working). The
     * consent pages are due the first time the account signs in to the service.
     */
    private JSONObject refreshPassToken(Map<String, String> params, Map<String, String> cookies) throws JSONException {
        Account account = accountsById.get(String.valueOf(cookies.get("userId")));
        String passToken = cookies.get("passToken");
        if (account == null || passToken == null || !passToken.equals(account.passToken)) {
            return result(LOGIN_REQUIRED, "pass token not valid");
        }
        account.passToken = token(24);
        boolean firstTime = account.signedInServices.add(serviceIdOf(params));
        return result(OK, "ok").put("data", new JSONObject().put("passToken", account.passToken)
                .put("tokenSecret", token(16)).put("needCta", firstTime));
    }

    /**
     * Grants an app access for the signed-in account without a confirmation page: an authorization
     * code for response_type "code", else an access token, each bound to the app and the account.
     */
    /**
     * What the consent page shows for an app's request: the app, the account and one entry per
     * asked scope, with a signature that the user's confirmation must bring back.
     */
    private JSONObject consentPage(Account account, String clientId, String redirectUri, String scope, String deviceId)
            throws JSONException {
        String sign = token(12);
        oauthConsents.put(sign, account.userId + "/" + clientId);
        JSONObject scopes = new JSONObject();
        for (String id : (scope == null || scope.isEmpty() ? "1" : scope).split(" ")) {
            scopes.put(id, new JSONObject().put("description", "scope " + id));
        }
        JSONObject data = new JSONObject().put("client_id", clientId).put("redirect_uri", redirectUri)
                .put("client_name", "app " + clientId).put("client_icon_url", baseUrl() + "/icon/" + clientId + ".png")
                .put("switch_account_url", baseUrl() + "/pass/serviceLogin").put("followup", redirectUri)
                .put("scope_id", scope == null ? "1" : scope).put("_ssign", sign).put("scope", scopes)
                .put("user", new JSONObject().put("userId", account.userId)
                        .put("user_nickname", account.userName == null ? account.userId : account.userName)
                        .put("user_icon", baseUrl() + "/avatar/" + account.userId + ".png"));
        if (deviceId != null) {
            data.put("device_id", deviceId);
        }
        return result(OK, "ok").put("data", data);
    }

    /** The user's confirmation of a consent page: its signature must be one issued to this account and app. */
    private JSONObject userAuthorization(Map<String, String> params, Map<String, String> cookies) throws JSONException {
        Grant grant = serviceTokens.get(String.valueOf(cookies.get("serviceToken")));
        if (grant == null || !grant.account.userId.equals(cookies.get("userId"))) {
            return result(LOGIN_REQUIRED, "service token not valid");
        }
        String sign = params.get("_ssign");
        String consent = sign == null ? null : oauthConsents.remove(sign);
        if (consent == null || !consent.equals(grant.account.userId + "/" + params.get("client_id"))) {
            return result(INVALID_SIGN, "consent signature not valid");
        }
        return result(OK, "ok");
    }

    private JSONObject authorize(Map<String, String> params, Map<String, String> cookies) throws JSONException {
        Grant grant = serviceTokens.get(String.valueOf(cookies.get("serviceToken")));
        if (grant == null || !grant.account.userId.equals(cookies.get("userId"))) {
            return result(LOGIN_REQUIRED, "service token not valid");
        }
        String clientId = params.get("client_id");
        String redirectUri = params.get("redirect_uri");
        if (clientId == null || clientId.isEmpty() || redirectUri == null || redirectUri.isEmpty()) {
            return result(INVALID_PARAMS, "client_id and redirect_uri required");
        }
        if ("false".equals(params.get("skip_confirm"))) {
            return consentPage(grant.account, clientId, redirectUri, params.get("scope"), params.get("device_id"));
        }
        String grantValue = token(16);
        oauthGrants.put(grantValue, grant.account.userId + "/" + clientId);
        JSONObject data = new JSONObject().put("state", params.get("state")).put("scope", params.get("scope"));
        if ("code".equals(params.get("response_type"))) {
            data.put("code", grantValue);
        } else {
            data.put("access_token", grantValue).put("token_type", "bearer").put("expires_in", 3600);
        }
        return result(OK, "ok").put("data", data);
    }

    /**
     * Whether the user must read a notice before signing out of a device: when Find Device is on
     * (the device stays locked to the account) or when the account has no safe phone or email to
     * get back in with; the notice page names the reasons. No notice gives an empty url.
     */
    private JSONObject logoutNotification(Map<String, String> params, Map<String, String> cookies) throws JSONException {
        Grant grant = serviceTokens.get(String.valueOf(cookies.get("serviceToken")));
        if (grant == null || !grant.account.userId.equals(cookies.get("userId"))
                || !grant.account.userId.equals(params.get("userId"))) {
            return result(LOGIN_REQUIRED, "service token not valid");
        }
        StringBuilder reasons = new StringBuilder();
        if (Boolean.parseBoolean(params.get("findDeviceOpen"))) {
            reasons.append("findDevice");
        }
        if (grant.account.boundPhone == null && grant.account.safeEmail == null) {
            reasons.append(reasons.length() == 0 ? "" : ",").append("noSafeAddress");
        }
        String url = reasons.length() == 0 ? "" : baseUrl() + "/fe/service/account/logoutNotice?reasons=" + reasons
                + "&owner=" + Boolean.parseBoolean(params.get("isOwner"))
                + "&singleUser=" + Boolean.parseBoolean(params.get("singleUserDevice"));
        return result(OK, "ok").put("data", new JSONObject().put("notificationUrl", url));
    }

    /**
     * What the identity page sends when the user typed their password there: the session of the
     * page's address and the password hash. The answer's identity token proves who the user is
     * to the sensitive actions that follow.
     */
    private JSONObject confirmIdentity(Map<String, String> params) throws JSONException {
        Account account = identitySessions.get(String.valueOf(params.get("session")));
        if (account == null) {
            return result(INVALID_PARAMS, "unknown identity session");
        }
        String hash = params.get("hash");
        if (hash == null || account.passwordHash == null || !hash.equalsIgnoreCase(account.passwordHash)) {
            return result(LOGIN_REQUIRED, "wrong password");
        }
        identitySessions.remove(params.get("session"));
        String identityToken = token(16);
        account.identityTokens.add(identityToken);
        return result(OK, "ok").put("data", new JSONObject().put("identityAuthToken", identityToken));
    }

    /**
     * Sets the password of the account whose pass token comes in the cookies; the old pass token
     * stops working and the answer carries the new one.
     */
    private JSONObject setPassword(Map<String, String> params, Map<String, String> cookies) throws JSONException {
        Account account = accountsById.get(String.valueOf(cookies.get("userId")));
        String passToken = cookies.get("passToken");
        if (account == null || passToken == null || !passToken.equals(account.passToken)) {
            return result(LOGIN_REQUIRED, "pass token not valid");
        }
        String hash = params.get("hash");
        if (hash == null || hash.isEmpty()) {
            return result(INVALID_PARAMS, "password required");
        }
        account.passwordHash = hash.toUpperCase(Locale.ROOT);
        account.passToken = token(24);
        return result(OK, "ok").put("data", new JSONObject().put("passToken", account.passToken));
    }

    /** The identity page's address for {@code account}, with a new session in it. */
    private String identityPage(Account account, String type) {
        String session = token(12);
        identitySessions.put(session, account);
        return baseUrl() + "/fe/service/identity/confirm?type=" + type + "&session=" + session;
    }

    private JSONObject userApi(String path, Account account, Map<String, String> params) throws JSONException {
        switch (path) {
            case "/pass/user/sendSetPasswordTicket": {
                if (account.boundPhone == null) {
                    return result(INVALID_ADDRESS, "no safe phone");
                }
                if (codesSent.merge(account.boundPhone, 1, Integer::sum) > MAX_CODES_PER_ADDRESS) {
                    return result(SEND_LIMIT, "too many codes sent to this phone");
                }
                smsOutbox.put(account.boundPhone, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
                return result(OK, "ok");
            }
            case "/pass/user/identityAuth": {
                String type = params.get("type");
                if (type == null || type.isEmpty()) {
                    return result(INVALID_PARAMS, "type required");
                }
                boolean proven = account.identityTokens.contains(String.valueOf(params.get("authST")));
                return result(OK, "ok").put("data", new JSONObject()
                        .put("notificationUrl", proven ? "" : identityPage(account, type)));
            }
            case "/pass/user/twoFactorAuth": {
                boolean open = Boolean.parseBoolean(params.get("open"));
                if (!account.identityTokens.contains(String.valueOf(params.get("authST")))) {
                    return result(IDENTITY_REQUIRED, "identity not confirmed").put("data", new JSONObject()
                            .put("notificationUrl", identityPage(account, "TWO_FACTOR_AUTH")));
                }
                if (open) {
                    org.json.JSONArray required = new org.json.JSONArray();
                    if (account.passwordHash == null) {
                        required.put("set_pwd");
                    }
                    if (account.boundPhone == null) {
                        required.put("set_phone");
                    }
                    if (account.safeEmail == null) {
                        required.put("set_email");
                    }
                    if (required.length() > 0) {
                        return result(TWO_FACTOR_SETUP_REQUIRED, "account not ready")
                                .put("data", new JSONObject().put("required", required));
                    }
                }
                account.twoFactorAuth = open;
                return result(OK, "ok").put("data", new JSONObject().put("status", true));
            }
            case "/pass/user/setAdSwitchStatus": {
                String status = params.get("status");
                if (!"ON".equals(status) && !"OFF".equals(status)) {
                    return result(INVALID_PARAMS, "status must be ON or OFF");
                }
                account.adStatus = status;
                return result(OK, "ok");
            }
            case "/pass/user/getAdSwitchStatus":
                return result(OK, "ok").put("status", account.adStatus);
            case "/pass/user/setSecurityQuestions": {
                org.json.JSONArray questions = new org.json.JSONArray(params.get("questions"));
                for (int i = 0; i < questions.length(); i++) {
                    JSONObject qa = questions.getJSONObject(i);
                    if (qa.optString("q").trim().isEmpty() || qa.optString("a").trim().isEmpty()) {
                        return result(INVALID_PARAMS, "every question needs an answer");
                    }
                }
                if (questions.length() == 0) {
                    return result(INVALID_PARAMS, "no questions");
                }
                account.securityQuestions = questions.toString();
                return result(OK, "ok");
            }
            case "/pass/user/sendBindCode": {
                String address = params.get("address");
                if (!isAddress(address)) {
                    return result(INVALID_ADDRESS, "not a phone number or email address");
                }
                int sent = codesSent.merge(address, 1, Integer::sum);
                if (sent > MAX_CODES_PER_ADDRESS) {
                    return result(SEND_LIMIT, "too many codes sent to this address");
                }
                smsOutbox.put(address, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
                if (address.contains("@")) {
                    account.pendingEmail = address;
                }
                return result(OK, "ok");
            }
            case "/pass/user/updateBind": {
                String address = params.get("address");
                if (!isAddress(address)) {
                    return result(INVALID_ADDRESS, "not a phone number or email address");
                }
                String code = params.get("code");
                if (code == null || !code.equals(smsOutbox.get(address))) {
                    return result(INVALID_VERIFY_CODE, "wrong or expired code");
                }
                smsOutbox.remove(address);
                if (address.contains("@")) {
                    account.safeEmail = address;
                } else {
                    if (account.boundPhone != null) {
                        accountsByPhone.remove(account.boundPhone);
                    }
                    account.boundPhone = address;
                    accountsByPhone.put(address, account);
                }
                return result(OK, "ok");
            }
            case "/pass/user/coreInfo": {
                String flags = String.valueOf(params.get("flags"));
                JSONObject data = new JSONObject().put("userId", account.userId);
                if (flags.contains("BASE_INFO")) {
                    data.put("userName", account.userName != null ? account.userName : account.userId);
                    data.putOpt("gender", account.gender);
                    if (account.icon != null) {
                        data.put("icon", baseUrl() + "/avatar/" + account.userId + ".png");
                    }
                }
                if (flags.contains("BIND_ADDRESS")) {
                    data.put("phone", account.boundPhone).put("email", account.safeEmail);
                }
                if (flags.contains("SETTING_INFO")) {
                    data.put("twoFactorAuth", account.twoFactorAuth);
                }
                return result(OK, "ok").put("data", data);
            }
            case "/pass/user/verifyPhoneInfo": {
                boolean remind = account.boundPhone == null && !account.answeredReminders.contains("box");
                int redPoint = account.boundPhone == null && !account.answeredReminders.contains("redPoint") ? 1 : 0;
                return result(OK, "ok").put("data", new JSONObject()
                        .put("recyleStatus", 0)
                        .put("accountRedPointDisplay", redPoint)
                        .put("securityPhoneRedPointDisplay", redPoint)
                        .put("securityRemindBoxDisplay", remind ? 1 : 0)
                        .put("remindBoxClickUrl", remind ? baseUrl() + "/fe/service/account/bindPhone" : ""));
            }
            case "/pass/user/verifyPhoneClick": {
                account.answeredReminders.add("1".equals(params.get("type")) ? "box" : "redPoint");
                return result(OK, "ok");
            }
            case "/pass/user/accountSettings": {
                org.json.JSONArray items = new org.json.JSONArray()
                        .put(item("phone", account.boundPhone))
                        .put(item("email", account.safeEmail))
                        .put(item("securityQuestions", account.securityQuestions == null ? null : "set"));
                return result(OK, "ok").put("data", new JSONObject()
                        .put("header", new JSONObject().put("title", account.userId))
                        .put("groups", new org.json.JSONArray().put(new JSONObject().put("title", "account").put("items", items))));
            }
            case "/pass/user/verifyEmail": {
                String email = account.pendingEmail;
                String code = params.get("code");
                if (email == null || code == null || !code.equals(smsOutbox.get(email))) {
                    return result(INVALID_VERIFY_CODE, "wrong or expired code");
                }
                smsOutbox.remove(email);
                account.pendingEmail = null;
                account.safeEmail = email;
                return result(OK, "ok").put("data", new JSONObject().put("email", email));
            }
            case "/pass/user/deleteBind": {
                String address = params.get("address");
                if (address == null || !address.equals(account.boundPhone)) {
                    return result(INVALID_ADDRESS, "this phone is not bound");
                }
                if (account.safeEmail == null) {
                    return result(LAST_SAFE_ADDRESS, "the only safe address can't be removed");
                }
                accountsByPhone.remove(address);
                account.boundPhone = null;
                return result(OK, "ok");
            }
            case "/pass/user/updateProfile": {
                String userName = params.get("userName");
                String gender = params.get("gender");
                if (userName != null && (userName.trim().length() < 2 || userName.length() > 20
                        || userName.matches(".*[<>/%].*"))) {
                    return result(INVALID_PARAMS, "user name not valid");
                }
                if (gender != null && !"m".equals(gender) && !"f".equals(gender)) {
                    return result(INVALID_PARAMS, "gender must be m or f");
                }
                if (userName == null && gender == null) {
                    return result(INVALID_PARAMS, "nothing to change");
                }
                if (userName != null) {
                    account.userName = userName;
                }
                if (gender != null) {
                    account.gender = gender;
                }
                return result(OK, "ok");
            }
            case "/pass/user/uploadIcon": {
                byte[] icon;
                try {
                    icon = Base64.getDecoder().decode(String.valueOf(params.get("icon")));
                } catch (IllegalArgumentException e) {
                    return result(INVALID_PARAMS, "icon is not base64");
                }
                if (icon.length == 0) {
                    return result(INVALID_PARAMS, "empty icon");
                }
                account.icon = icon;
                return result(OK, "ok").put("data", new JSONObject().put("url", baseUrl() + "/avatar/" + account.userId + ".png"));
            }
            default:
                return result(INVALID_PARAMS, "no such path: " + path);
        }
    }

    /** A ticket for a push message that the signed-in account itself received. */
    private JSONObject pushTicket(Account account, String userId, String message) throws JSONException {
        if (!account.userId.equals(userId) || message == null || message.isEmpty()) {
            return result(INVALID_PARAMS, "user id or message not valid");
        }
        return result(OK, "ok").put("data", new JSONObject().put("ticket", token(12)));
    }

    /**
     * The encryption of encrypted requests: Base64 of AES/CBC/PKCS5, keyed by the first 16 bytes of
     * the SHA-256 of the security.
     */
    private static String aes(int mode, String security, String text) {
        if (text == null) {
            return null;
        }
        byte[] key = java.util.Arrays.copyOf(digest("SHA-256", security), 16);
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                    new javax.crypto.spec.IvParameterSpec("0102030405060708".getBytes(StandardCharsets.US_ASCII)));
            if (mode == javax.crypto.Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static JSONObject item(String title, String summary) throws JSONException {
        return new JSONObject().put("title", title).put("summary", summary == null ? "" : summary);
    }

    private static boolean isAddress(String address) {
        return address != null && (address.matches("\\+?[0-9]{5,20}") || address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"));
    }

    /** The request's "signature" against the one computed from its other parameters and the security. */
    private static boolean signatureMatches(String method, String path, Map<String, String> params, String security) {
        String nonce = params.get("_nonce");
        String signature = params.get("signature");
        if (nonce == null || signature == null) {
            return false;
        }
        java.util.List<String> names = new java.util.ArrayList<>(params.keySet());
        names.remove("signature");
        java.util.Collections.sort(names);
        String signedNonce = Base64.getEncoder().encodeToString(digest("SHA-256", security + nonce));
        StringBuilder text = new StringBuilder(method.toUpperCase(Locale.ROOT)).append('&').append(path);
        for (String name : names) {
            text.append('&').append(name).append('=').append(params.get(name));
        }
        text.append('&').append(signedNonce);
        return signature.equals(Base64.getEncoder().encodeToString(digest("SHA-1", text.toString())));
    }

    /** A sign-in QR code: the service it is for, and the account that confirmed it. */
    private static final class QrSession {
        final String serviceId;
        volatile Account account;
        final java.util.concurrent.CountDownLatch confirmed = new java.util.concurrent.CountDownLatch(1);

        QrSession(String serviceId) {
            this.serviceId = serviceId;
        }
    }

    private JSONObject createQrCode(Map<String, String> params) throws JSONException {
        String id = token(12);
        qrSessions.put(id, new QrSession(serviceIdOf(params)));
        newestQrId = id;
        String size = params.get("size") == null ? "400" : params.get("size");
        return result(OK, "ok").put("data", new JSONObject()
                .put("url", baseUrl() + "/pass/qrLogin/image?qr=" + id + "&size=" + size)
                .put("lp", baseUrl() + "/pass/qrLogin/poll?qr=" + id));
    }

    /**
     * Holds the request until a device confirms the code (then the waiting device gets a pass
     * token of the confirming account) or QR_WAIT_MILLIS pass (then the code has expired). Each
     * code is answered once.
     */
    private JSONObject waitQrCode(Map<String, String> params) throws JSONException {
        String id = String.valueOf(params.get("qr"));
        QrSession session = qrSessions.get(id);
        if (session == null) {
            return result(QR_EXPIRED, "unknown or used qr code");
        }
        try {
            session.confirmed.await(QR_WAIT_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        qrSessions.remove(id);
        Account account = session.account;
        if (account == null) {
            return result(QR_EXPIRED, "qr code expired");
        }
        account.passToken = token(24);
        account.signedInServices.add(session.serviceId);
        return result(OK, "ok").put("data", new JSONObject().put("userId", account.userId)
                .put("passToken", account.passToken));
    }

    /** The code's image: a square grid of dark and light cells drawn from the code's id. */
    private void sendQrImage(HttpExchange exchange, String id, String sizeParam) throws IOException {
        if (id == null || !qrSessions.containsKey(id)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int cells = 16;
        int size = Math.max(cells, Math.min(1000, sizeParam == null ? 400 : Integer.parseInt(sizeParam)));
        byte[] bits = digest("SHA-256", id);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, size,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        int cell = size / cells;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int index = Math.min(cells - 1, y / cell) * cells + Math.min(cells - 1, x / cell);
                boolean dark = (bits[index / 8] >> (index % 8) & 1) == 1;
                image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void sendIcon(HttpExchange exchange, Account account) throws IOException {
        byte[] icon = account == null ? null : account.icon;
        if (icon == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, icon.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(icon);
        }
    }

    private Account findAccount(String user) {
        if (user == null) {
            return null;
        }
        Account account = accountsById.get(user);
        return account != null ? account : accountsByPhone.get(user);
    }

    private static String serviceIdOf(Map<String, String> params) {
        String sid = params.get("sid");
        return sid == null || sid.isEmpty() ? "passportapi" : sid;
    }

    private static JSONObject result(int code, String description) throws JSONException {
        return new JSONObject().put("code", code).put("description", description);
    }

    private String token(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static Map<String, String> parseCookies(String header) {
        Map<String, String> cookies = new HashMap<>();
        if (header == null) {
            return cookies;
        }
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return cookies;
    }

    private static void send(HttpExchange exchange, int status, String answer) throws IOException {
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
