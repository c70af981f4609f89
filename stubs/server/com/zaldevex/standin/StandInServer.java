/*
 * StandInServer: a plain stand-in for the car's TSP back end, for runs and tests on this machine only.
 *
 * The real back end commands cars and cannot be had here. This program plays its part for the app, in the
 * formats the app's own callers use: the HTTP API under /tsphttp/ (replies are UTF-8 XML) and the TCP link
 * of the connection service (frames of 8 digits length, 4 bytes appid, <TSP> XML). It keeps one account and
 * its car in memory and computes every answer from the request and that state. It listens on the loopback
 * address only, on free ports unless told otherwise.
 *
 * Run: java stubs/server/com/zaldevex/standin/StandInServer.java [httpPort tcpPort]
 *      (prints the ports and the account; each SMS code it sends is printed too)
 */
package com.zaldevex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class StandInServer {

	/** The account's login id (also its mobile number at first), password and security code, in plain text. */
	public static final String LOGIN_ID = "13800000000";
	public static final String PASSWORD = "abc123";
	public static final String SECURITY_CODE = "123456";

	/** One acknowledgement (RES_<cid>) the app sent back for a push. */
	public record Ack(String appid, String cid, String tid) {}

	/** One drive of the car: odometer (km) and tank (L) at its start and end. */
	public record Trip(LocalDateTime begin, LocalDateTime end, double beginMile, double endMile,
			double beginOil, double endOil) {}

	// result codes of the HTTP API
	static final int OK = 0, BAD_LOGIN = 1001, NO_ACCOUNT = 1002, BAD_SMS = 1003, BAD_SECUPASS = 1004,
			NOT_AUTHORISED = 1005, BAD_PARAM = 1006, NO_SECUPASS = 1007, AIR_OFF = 1008, NO_DATA = 1009,
			SESSION_INVALID = 8008;
	// CST codes of the TCP link
	static final String CST_OK = "0", CST_SESSION_INVALID = "4", CST_UNREGISTERED = "2001";

	/** Verbs that need no session key (the login screen's and the car unit's). */
	static final Set<String> OPEN_VERBS = Set.of("phonelogin", "getdrivendata", "getdrivenmondaymiles",
			"getdrivenmondayoilwear", "phoneappversion", "getsysparm", "resetpassword", "getremoteoptcheckcode");
	static final Set<String> SESSION_VERBS = Set.of("carstatusquery", "isconfirmcontrol", "personaldata",
			"secupassset", "secupassreset", "modifypassword", "modifymobile", "confirmcontrol");
	/** Verbs that command the car: they also need the remote-control authorisation. */
	static final Set<String> CONTROL_VERBS = Set.of("phcontrol", "tempcontrol", "setaircirmodel",
			"setairblowmodel", "setacmodel");

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final int CAR_DELAY_MS = 150;

	private final int wantedHttpPort, wantedTcpPort;
	private HttpServer http;
	private ServerSocket tcp;
	private ExecutorService workers;
	private ScheduledExecutorService car;
	private final SecureRandom random = new SecureRandom();

	// the account (wire names; password and secupass hold lower-case MD5 hex, "" = none)
	private final Map<String, String> account = new LinkedHashMap<>();
	// the car, in the order of a PUSH_2028 VIEWCARSTATE
	private final Map<String, String> carState = new LinkedHashMap<>();
	private final List<String[]> faults = new ArrayList<>();
	private final List<Trip> trips = new ArrayList<>();
	private final Map<String, String> sysParams = new LinkedHashMap<>();
	private String appVersionName = "1.1";
	private int appVersionCode = 2;

	private String sessionKey;                                   // HTTP, latest login only
	private final Map<String, String> smsCodes = new HashMap<>(); // mobile -> code not yet used
	private String lastSmsCode;

	private String tcpSid;                                       // TCP, latest REQ_LOGIN only
	private Client current;                                      // the client logged in or resumed with tcpSid
	private final List<String[]> held = new ArrayList<>();       // pushes while no client is online: appid, cid, sct, tid
	private final List<Client> clients = new ArrayList<>();
	private final Map<String, List<String>> received = new HashMap<>();
	private final List<Ack> acks = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();
	private long tidCounter;

	/** A server on free ports, chosen at start(). */
	public StandInServer() {
		this(0, 0);
	}

	/** A server on the given ports (0 = a free one). */
	public StandInServer(int httpPort, int tcpPort) {
		wantedHttpPort = httpPort;
		wantedTcpPort = tcpPort;
		put(account, "loginid", LOGIN_ID, "password", md5(PASSWORD), "fid", "41007", "sn", "TSP8800123",
				"mobile", LOGIN_ID, "gealboxtype", "1", "secupass", md5(SECURITY_CODE), "authorised", "1",
				"photo", "", "nickname", "王小明", "sex", "1", "city", "深圳", "email", "driver@example.com",
				"cartype", "SUV", "cartypename", "示例 X5 2.0T", "licensenum", "粤B12345", "enginenum", "EA888A123456",
				"emission", "2.0T", "carframenum", "LSVAB2180E2123456", "regtime", "2013-06-18");
		// engine 0 off; cardoorstat 1 locked; doors and boot 0 closed; agrobstat (immobiliser) 1 on;
		// airstatus switch|temp|wind|defrost|rear|cycle|blow|ac; lightstat pos|low|high|fog
		put(carState, "enginestat", "0", "cardoorstat", "1", "cardoorstatfl", "0", "cardoorstatfr", "0",
				"cardoorstatbl", "0", "cardoorstatbr", "0", "carbootstat", "0", "powerstat", "0", "agrobstat", "0",
				"handbrakestat", "1", "voltage", "12", "airstatus", "0|9|2|0|0|1|1|0", "lightstat", "0|0|0|0");

		faults.add(new String[] {"发动机系统", "P0301", "1缸检测到失火"});
		faults.add(new String[] {"发动机系统", "P0171", "系统过稀(第1排)"});
		faults.add(new String[] {"车身系统", "B1318", "蓄电池电压低"});

		// some drives over the last weeks, into last month
		double odo = 15230.0, tank = 48.0;
		int[] daysAgo = {40, 33, 20, 12, 7, 4, 2, 1, 0};
		for (int i = 0; i < daysAgo.length; i++) {
			LocalDateTime begin = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).minusDays(daysAgo[i]).minusHours(2);
			double km = round1(8.5 + 4.25 * (i % 4) + i);
			double litres = round1(km * 0.078);
			trips.add(new Trip(begin, begin.plusMinutes(Math.round(km * 2)), odo, round1(odo + km), tank,
					round1(tank - litres)));
			odo = round1(odo + km);
			tank = tank - litres < 12 ? 50.0 : round1(tank - litres);
		}
		put(sysParams, "gpstm", "30000", "gpsdt", "100"); // gps_period in ms, as SystemParams.GPS_PERIOD's default
	}

	private static void put(Map<String, String> map, String... keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
	}

	// ------------------------------------------------------------------ life cycle

	public synchronized StandInServer start() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		workers = Executors.newCachedThreadPool(r -> daemon(r, "standin-worker"));
		car = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "standin-car"));
		http = HttpServer.create(new InetSocketAddress(loopback, wantedHttpPort), 0);
		http.createContext("/", this::handle);
		http.setExecutor(workers);
		http.start();
		tcp = new ServerSocket(wantedTcpPort, 50, loopback);
		workers.execute(this::acceptLoop);
		return this;
	}

	public void stop() {
		List<Client> open;
		synchronized (this) {
			open = new ArrayList<>(clients);
			current = null;
		}
		if (http != null) http.stop(0);
		closeQuietly(tcp);
		for (Client c : open) closeQuietly(c.socket);
		if (car != null) car.shutdownNow();
		if (workers != null) workers.shutdownNow();
	}

	public String host() {
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	// ------------------------------------------------------------------ for tests

	/** The last SMS code the server sent (to any mobile). */
	public synchronized String lastSmsCode() {
		return lastSmsCode;
	}

	/** Issues a session key as a phone login does (the earlier one stops working). */
	public synchronized String newSession() {
		sessionKey = token();
		return sessionKey;
	}

	/** Ends the HTTP session and the TCP session: the next request that carries one gets 8008 / error 4. */
	public synchronized void expireSessions() {
		sessionKey = null;
		tcpSid = null;
	}

	/** A value of the account: loginid, password / secupass (MD5 hex), fid, sn, mobile, authorised, nickname... */
	public synchronized String account(String key) {
		return account.get(key);
	}

	public synchronized void setAccount(String key, String value) {
		account.put(key, value);
	}

	/** A value of the car's state, by its PUSH_2028 name (enginestat, cardoorstat, agrobstat, airstatus...). */
	public synchronized String car(String key) {
		return carState.get(key);
	}

	public synchronized void setCar(String key, String value) {
		carState.put(key, value);
	}

	/** Adds a drive that goes on from the car's latest odometer and tank readings. */
	public synchronized void addTrip(LocalDateTime begin, LocalDateTime end, double km, double litres) {
		Trip last = trips.get(trips.size() - 1);
		trips.add(new Trip(begin, end, last.endMile(), round1(last.endMile() + km), last.endOil(),
				round1(last.endOil() - litres)));
		trips.sort((a, b) -> a.begin().compareTo(b.begin()));
	}

	/** The car's drives, oldest first. */
	public synchronized List<Trip> trips() {
		return new ArrayList<>(trips);
	}

	/** The version phoneappversion offers, and whose file /files/ serves. */
	public synchronized void offerVersion(String versionName, int versionCode) {
		appVersionName = versionName;
		appVersionCode = versionCode;
	}

	/** Sets (or adds) a value getsysparm returns. */
	public synchronized void setSysParam(String name, String value) {
		sysParams.put(name, value);
	}

	/** The SCT texts of every REQ_<cid> the app sent over TCP (LOGIN, SHAKE, GPSUPLOAD...), oldest first. */
	public synchronized List<String> received(String cid) {
		return new ArrayList<>(received.getOrDefault(cid, Collections.emptyList()));
	}

	/** The paths of the HTTP requests received, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	public synchronized List<Ack> acks() {
		return new ArrayList<>(acks);
	}

	/** True when a TCP client has logged in (or resumed its session) and is still connected. */
	public synchronized boolean clientOnline() {
		return current != null;
	}

	/** Waits up to timeoutMs for the condition (checked at every change of state and every 50 ms). */
	public synchronized boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) return false;
			wait(Math.min(left, 50));
		}
		return true;
	}

	/**
	 * Sends REQ_<cid> with the given SCT content (XML, already escaped) and appid (4 characters) to the
	 * logged-in TCP client, with the SID and APAD that client uses; while no client is online, keeps it until
	 * one logs in or resumes its session. Returns the TID used.
	 */
	public String push(String appid, String cid, String sctXml) throws IOException {
		return push(appid, cid, sctXml, null);
	}

	/** The car sends a fault report (PUSH_1003) made from its stored fault codes. Returns its TID. */
	public String sendFaultReport() throws IOException {
		String html;
		synchronized (this) {
			html = faultReportHtml();
		}
		return push("1003", "FAULTREPORTISSUE", esc(esc(html)));
	}

	/** The car sends a drive report (PUSH_1004) of its latest drive. Returns its TID. */
	public String sendDriveReport() throws IOException {
		String html;
		synchronized (this) {
			html = driveReportHtml(trips.get(trips.size() - 1));
		}
		return push("1004", "DRIVENREPORTISSUE", esc(esc(html)));
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			ex.getRequestBody().readAllBytes(); // GET, or POST with an empty body
			String path = ex.getRequestURI().getPath();
			synchronized (this) {
				requests.add(path);
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) host = host() + ":" + httpPort();
			byte[] body = null;
			String type = "text/xml; charset=UTF-8";
			if (path.startsWith("/tsphttp/")) {
				String xml = answer(path.substring("/tsphttp/".length()), query(ex.getRequestURI().getRawQuery()), host);
				if (xml != null) body = xml.getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/files/")) {
				body = updateFile(path.substring("/files/".length()));
				type = "application/vnd.android.package-archive";
			}
			if (body == null) {
				body = fail(404, "no such path: " + path).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				ex.sendResponseHeaders(404, body.length);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, body.length);
			}
			ex.getResponseBody().write(body);
		}
	}

	private synchronized String answer(String verb, Map<String, String> p, String host) {
		if (!OPEN_VERBS.contains(verb) && !SESSION_VERBS.contains(verb) && !CONTROL_VERBS.contains(verb)) {
			return null;
		}
		notifyAll();
		if (!OPEN_VERBS.contains(verb)) {
			if (!sessionValid(p)) return fail(SESSION_INVALID, "登录已失效,请重新登录");
			if (p.containsKey("frid") && !account.get("fid").equals(p.get("frid"))) {
				return fail(NO_ACCOUNT, "账号不存在");
			}
			if (CONTROL_VERBS.contains(verb) && !"1".equals(account.get("authorised"))) {
				return fail(NOT_AUTHORISED, "未开启远程控制授权");
			}
		}
		switch (verb) {
		case "phonelogin": return login(p);
		case "getdrivendata": return driveData(p);
		case "getdrivenmondaymiles": return monthly(p, true);
		case "getdrivenmondayoilwear": return monthly(p, false);
		case "phoneappversion": return appVersion(p, host);
		case "getsysparm": return sysParams(p, host);
		case "getremoteoptcheckcode": return smsCode(p);
		case "resetpassword": return resetPassword(p);
		case "carstatusquery":
			carReports(null, null);
			return ok("");
		case "isconfirmcontrol": return ok(el("status", account.get("authorised")));
		case "personaldata": return personalData();
		case "secupassset":
		case "secupassreset": return setSecupass(p);
		case "modifypassword": return modifyPassword(p);
		case "modifymobile": return modifyMobile(p);
		case "confirmcontrol": return confirmControl(p);
		case "phcontrol": return control(p);
		default: return air(verb, p);
		}
	}

	private boolean sessionValid(Map<String, String> p) {
		return sessionKey != null && sessionKey.equals(p.get("sessionkey"));
	}

	private String login(Map<String, String> p) {
		if (!account.get("loginid").equals(p.get("frid")) || !md5Equals(account.get("password"), p.get("passd"))) {
			return fail(BAD_LOGIN, "用户名或密码错误");
		}
		newSession();
		return ok(el("fid", account.get("fid")) + el("sn", account.get("sn")) + el("mobile", account.get("mobile"))
				+ el("sessionkey", sessionKey) + el("gealboxtype", account.get("gealboxtype")));
	}

	private String personalData() {
		StringBuilder sb = new StringBuilder(el("fid", account.get("fid")));
		for (String key : List.of("photo", "nickname", "sex", "city", "email", "cartype", "cartypename",
				"licensenum", "enginenum", "emission", "carframenum", "regtime")) {
			sb.append(el(key, account.get(key)));
		}
		return ok(sb.toString());
	}

	/** getremoteoptcheckcode: type 4 remote control, 5 the account's own mobile, 6 a new mobile. */
	private String smsCode(Map<String, String> p) {
		String type = p.getOrDefault("type", ""), mobile = p.getOrDefault("mobile", "");
		if (type.equals("4") || type.equals("6")) {
			if (!sessionValid(p)) return fail(SESSION_INVALID, "登录已失效,请重新登录");
		} else if (!type.equals("5")) {
			return fail(BAD_PARAM, "参数错误");
		}
		if (type.equals("4") && !account.get("fid").equals(p.get("frid"))) return fail(NO_ACCOUNT, "账号不存在");
		if (type.equals("6") ? !mobile.matches("1\\d{10}") : !mobile.equals(account.get("mobile"))) {
			return fail(NO_ACCOUNT, "手机号码不正确");
		}
		lastSmsCode = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, lastSmsCode);
		System.out.println("StandInServer SMS to " + mobile + ": " + lastSmsCode);
		return ok("");
	}

	/** Checks and uses up the SMS code sent to that mobile. */
	private boolean takeSmsCode(String mobile, String code) {
		if (code == null || code.isEmpty() || !code.equals(smsCodes.get(mobile))) return false;
		smsCodes.remove(mobile);
		return true;
	}

	private boolean secupassMatches(String given) {
		return !account.get("secupass").isEmpty() && md5Equals(account.get("secupass"), given);
	}

	private String setSecupass(Map<String, String> p) {
		if (!isMd5(p.get("secupass"))) return fail(BAD_PARAM, "参数错误");
		if (!takeSmsCode(account.get("mobile"), p.get("mescheck"))) return fail(BAD_SMS, "验证码错误");
		account.put("secupass", p.get("secupass").toLowerCase());
		return ok("");
	}

	private String modifyPassword(Map<String, String> p) {
		if (!account.get("mobile").equals(p.get("mobile"))) return fail(NO_ACCOUNT, "手机号码不正确");
		if (!isMd5(p.get("newpwd"))) return fail(BAD_PARAM, "参数错误");
		if (!md5Equals(account.get("password"), p.get("oldpwd"))) return fail(BAD_LOGIN, "原密码错误");
		if (!takeSmsCode(p.get("mobile"), p.get("msgcode"))) return fail(BAD_SMS, "验证码错误");
		account.put("password", p.get("newpwd").toLowerCase());
		return ok("");
	}

	private String resetPassword(Map<String, String> p) {
		if (!account.get("mobile").equals(p.get("mobile"))) return fail(NO_ACCOUNT, "手机号码不正确");
		if (!isMd5(p.get("pwd"))) return fail(BAD_PARAM, "参数错误");
		if (account.get("secupass").isEmpty()) return fail(NO_SECUPASS, "尚未设置安全码");
		if (!secupassMatches(p.get("secupass"))) return fail(BAD_SECUPASS, "安全码错误");
		if (!takeSmsCode(p.get("mobile"), p.get("msgcode"))) return fail(BAD_SMS, "验证码错误");
		account.put("password", p.get("pwd").toLowerCase());
		return ok("");
	}

	private String modifyMobile(Map<String, String> p) {
		String mobile = p.getOrDefault("mobile", "");
		if (!secupassMatches(p.get("secupass"))) return fail(BAD_SECUPASS, "安全码错误");
		if (!takeSmsCode(mobile, p.get("msgcode"))) return fail(BAD_SMS, "验证码错误");
		account.put("mobile", mobile);
		return ok("");
	}

	/** Turns remote control on (status 1) or off (0); the first time, the security code given becomes the account's. */
	private String confirmControl(Map<String, String> p) {
		String status = p.getOrDefault("status", "");
		if (!status.equals("0") && !status.equals("1") || !isMd5(p.get("secupass"))) return fail(BAD_PARAM, "参数错误");
		if (!account.get("mobile").equals(p.get("mobile"))) return fail(NO_ACCOUNT, "手机号码不正确");
		boolean first = account.get("secupass").isEmpty();
		if (!first && !secupassMatches(p.get("secupass"))) return fail(BAD_SECUPASS, "安全码错误");
		if (!takeSmsCode(p.get("mobile"), p.get("msgcode"))) return fail(BAD_SMS, "验证码错误");
		if (first) account.put("secupass", p.get("secupass").toLowerCase());
		account.put("authorised", status);
		return ok("");
	}

	/** phcontrol: the server takes the command; the car carries it out and reports as PUSH_2034 and PUSH_2028. */
	private String control(Map<String, String> p) {
		int condig = parseInt(p.get("condig"), -1);
		if (condig < 1 || condig > 8 || p.getOrDefault("serialnum", "").isEmpty()) return fail(BAD_PARAM, "参数错误");
		if (!secupassMatches(p.get("secupass"))) return fail(BAD_SECUPASS, "安全码错误");
		if (!takeSmsCode(account.get("mobile"), p.get("mescheck"))) return fail(BAD_SMS, "验证码错误");
		String result = operate(condig);
		carReports(p.get("serialnum"), result);
		return ok("");
	}

	/** The car carries out a remote command: "0" done, "3" its conditions are not met. */
	private String operate(int condig) {
		boolean running = !carState.get("enginestat").equals("0");
		switch (condig) {
		case 1: // engine start: locked, closed and not immobilised
			if (carState.get("agrobstat").equals("1") || !carState.get("cardoorstat").equals("1") || anyDoorOpen()) {
				return "3";
			}
			carState.put("enginestat", "1");
			carState.put("powerstat", "1");
			return "0";
		case 2:
			carState.put("enginestat", "0");
			carState.put("powerstat", "0");
			setAir(0, "0");
			return "0";
		case 3: // immobiliser on: never while the engine runs
			if (running) return "3";
			carState.put("agrobstat", "1");
			return "0";
		case 4:
			carState.put("agrobstat", "0");
			return "0";
		case 5: // air conditioning needs the engine
			if (!running) return "3";
			setAir(0, "1");
			return "0";
		case 6:
			setAir(0, "0");
			return "0";
		case 7:
			carState.put("cardoorstat", "0");
			return "0";
		default: // 8: lock, with every door closed
			if (anyDoorOpen()) return "3";
			carState.put("cardoorstat", "1");
			return "0";
		}
	}

	private boolean anyDoorOpen() {
		for (String door : List.of("cardoorstatfl", "cardoorstatfr", "cardoorstatbl", "cardoorstatbr", "carbootstat")) {
			if (carState.get(door).equals("1")) return true;
		}
		return false;
	}

	/** tempcontrol / setaircirmodel / setairblowmodel / setacmodel: the new air state comes as PUSH_2029. */
	private String air(String verb, Map<String, String> p) {
		String[] spec = switch (verb) {
		case "tempcontrol" -> new String[] {"tempe", "1", "0", "40"};
		case "setaircirmodel" -> new String[] {"cirmodel", "5", "1", "2"};
		case "setairblowmodel" -> new String[] {"blowmodel", "6", "1", "4"};
		default -> new String[] {"acmodel", "7", "0", "1"}; // setacmodel
		};
		int value = parseInt(p.get(spec[0]), -1);
		if (value < Integer.parseInt(spec[2]) || value > Integer.parseInt(spec[3])) return fail(BAD_PARAM, "参数错误");
		if (!airField(0).equals("1")) return fail(AIR_OFF, "空调未开启");
		setAir(Integer.parseInt(spec[1]), String.valueOf(value));
		String sct = el("resultcode", OK) + el("columnname", "airstatus") + el("columnvalue", carState.get("airstatus"));
		car.schedule(() -> pushQuietly("2029", "VIEWCARSTATEITEM", sct, null), CAR_DELAY_MS, TimeUnit.MILLISECONDS);
		return ok("");
	}

	private String airField(int i) {
		return carState.get("airstatus").split("\\|")[i];
	}

	private void setAir(int i, String value) {
		String[] air = carState.get("airstatus").split("\\|");
		air[i] = value;
		carState.put("airstatus", String.join("|", air));
	}

	/** After a command (serialnum, result) or a status query (nulls): the car pushes its outcome and, unless the command changed nothing, its state. */
	private void carReports(String serialnum, String result) {
		StringBuilder state = new StringBuilder(el("resultcode", OK));
		carState.forEach((k, v) -> state.append(el(k, v)));
		car.schedule(() -> {
			if (serialnum != null) pushQuietly("2034", "BACKOPERSTATE", el("result", result), serialnum);
			if (serialnum == null || "0".equals(result)) pushQuietly("2028", "VIEWCARSTATE", state.toString(), null);
		}, CAR_DELAY_MS, TimeUnit.MILLISECONDS);
	}

	private String driveData(Map<String, String> p) {
		if (!account.get("sn").equals(p.get("sn"))) return fail(NO_ACCOUNT, "车机序列号不存在");
		if (trips.isEmpty()) return fail(NO_DATA, "暂无行车数据");
		Trip t = trips.get(trips.size() - 1);
		return ok(el("begintime", TIME.format(t.begin())) + el("endtime", TIME.format(t.end()))
				+ el("beginmile", t.beginMile()) + el("endmile", t.endMile())
				+ el("beginoil", t.beginOil()) + el("endoil", t.endOil()));
	}

	/** Per-day kilometres (or litres used) of the month asked for, days with drives only. */
	private String monthly(Map<String, String> p, boolean miles) {
		if (!account.get("sn").equals(p.get("sn"))) return fail(NO_ACCOUNT, "车机序列号不存在");
		YearMonth month;
		try {
			month = YearMonth.parse(p.getOrDefault("month", ""), DateTimeFormatter.ofPattern("yyyyMM"));
		} catch (RuntimeException e) {
			return fail(BAD_PARAM, "参数错误");
		}
		Map<LocalDate, Double> days = new TreeMap<>();
		for (Trip t : trips) {
			if (YearMonth.from(t.begin()).equals(month)) {
				double v = miles ? t.endMile() - t.beginMile() : Math.max(0, t.beginOil() - t.endOil());
				days.merge(t.begin().toLocalDate(), v, Double::sum);
			}
		}
		StringBuilder sb = new StringBuilder();
		days.forEach((day, v) -> sb.append("<items>").append(el("day", day)).append(el(miles ? "mile" : "oil", round1(v)))
				.append("</items>"));
		return ok(sb.toString());
	}

	private String appVersion(Map<String, String> p, String host) {
		int app = parseInt(p.get("appid"), 10001);
		return ok("<item>" + el("app", app) + el("vername", appVersionName) + el("verid", appVersionCode)
				+ el("uri", "http://" + host + "/files/" + updateFileName()) + "</item>");
	}

	private synchronized String updateFileName() {
		return "update-" + appVersionName + ".apk";
	}

	private synchronized byte[] updateFile(String name) {
		if (!name.equals(updateFileName())) return null;
		return ("stand-in update package, version " + appVersionName + " (" + appVersionCode + ")\n").repeat(200)
				.getBytes(StandardCharsets.UTF_8);
	}

	/** getsysparm: only SystemParamsApiNode elements: the address the app reached this server on, the friend id, GPS settings. */
	private String sysParams(Map<String, String> p, String host) {
		String h = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
		StringBuilder sb = new StringBuilder();
		if (account.get("fid").equals(p.get("frid"))) sb.append(el("friendid", account.get("fid")));
		sb.append(el("tsp_http_host", h)).append(el("tsp_http_port", httpPort()));
		sb.append(el("tsp_tcp_host", h)).append(el("tsp_tcp_port", tcpPort()));
		sb.append(el("bdphe", account.get("mobile")));
		sysParams.forEach((k, v) -> sb.append(el(k, v)));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sct>" + sb + "</sct>";
	}

	// ------------------------------------------------------------------ reports

	private String faultReportHtml() {
		Map<String, List<String[]>> bySystem = new LinkedHashMap<>();
		for (String[] f : faults) bySystem.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>故障报告</title></head><body>")
				.append("<h1 class=\"title\">故障报告</h1>")
				.append("<div class=\"gztit\">检测到").append(faults.size()).append("项故障 ")
				.append(TIME.format(LocalDateTime.now())).append("</div>");
		bySystem.forEach((system, list) -> {
			sb.append("<div class=\"gztit\">").append(esc(system)).append("</div><table class=\"report-detail\">");
			for (String[] f : list) {
				sb.append("<tr><td>").append(f[1]).append("</td><td>").append(esc(f[2])).append("</td></tr>");
			}
			sb.append("</table>");
		});
		return sb.append("</body></html>").toString();
	}

	private String driveReportHtml(Trip t) {
		double km = round1(t.endMile() - t.beginMile()), litres = round1(t.beginOil() - t.endOil());
		return "<html><head><meta charset=\"utf-8\"><title>行车报告</title></head><body>"
				+ "<div class=\"gztit\">行车报告 " + TIME.format(t.begin()) + "</div>"
				+ "<div class=\"bd\"><h1>本次行驶" + km + "公里,油耗" + litres + "升</h1></div><table>"
				+ "<tr><td>开始时间</td><td>" + TIME.format(t.begin()) + "</td></tr>"
				+ "<tr><td>结束时间</td><td>" + TIME.format(t.end()) + "</td></tr>"
				+ "<tr><td>行驶里程</td><td>" + km + "公里</td></tr>"
				+ "<tr><td>百公里油耗</td><td>" + (km > 0 ? round1(litres / km * 100) : 0.0) + "升</td></tr>"
				+ "</table></body></html>";
	}

	// ------------------------------------------------------------------ TCP

	private final class Client implements Runnable {
		final Socket socket;
		String apad = "";

		Client(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try (Socket s = socket) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				byte[] head = new byte[12];
				while (true) {
					in.readFully(head); // 8 ASCII digits (10000000 + length), 4 bytes appid
					int length = Integer.parseInt(new String(head, 0, 8, StandardCharsets.US_ASCII)) - 10000000;
					String appid = new String(head, 8, 4, StandardCharsets.UTF_8).replace("\0", "");
					byte[] body = new byte[Math.max(0, length)];
					in.readFully(body);
					onFrame(this, appid, new String(body, StandardCharsets.UTF_8));
				}
			} catch (IOException | RuntimeException e) {
				// the client went away or sent something that is not a frame
			} finally {
				synchronized (StandInServer.this) {
					clients.remove(this);
					if (current == this) current = null;
					StandInServer.this.notifyAll();
				}
			}
		}

		synchronized void send(String appid, String xml) throws IOException {
			byte[] body = xml.getBytes(StandardCharsets.UTF_8);
			byte[] id = appid.getBytes(StandardCharsets.UTF_8);
			byte[] frame = new byte[12 + body.length];
			System.arraycopy(String.valueOf(10000000 + body.length).getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 8);
			System.arraycopy(id, 0, frame, 12 - id.length, id.length); // shorter ids are padded in front
			System.arraycopy(body, 0, frame, 12, body.length);
			OutputStream out = socket.getOutputStream();
			out.write(frame);
			out.flush();
		}
	}

	private void acceptLoop() {
		while (!tcp.isClosed()) {
			try {
				Client c = new Client(tcp.accept());
				synchronized (this) {
					clients.add(c);
				}
				workers.execute(c);
			} catch (IOException | RuntimeException e) {
				// closed by stop()
			}
		}
	}

	private void onFrame(Client client, String appid, String xml) throws IOException {
		String cid = text(xml, "CID"), tid = text(xml, "TID"), sid = text(xml, "SID"), sct = inner(xml, "SCT");
		String reply;
		synchronized (this) {
			notifyAll();
			if (!text(xml, "APAD").isEmpty()) client.apad = text(xml, "APAD");
			if (cid.startsWith("RES_")) { // the app acknowledges a push
				acks.add(new Ack(appid, cid.substring(4), tid));
				return;
			}
			String name = cid.startsWith("REQ_") ? cid.substring(4) : cid;
			received.computeIfAbsent(name, k -> new ArrayList<>()).add(sct);
			String cst = CST_OK, replySid = sid;
			if (name.equals("LOGIN")) {
				if (account.get("fid").equals(text(sct, "UserNo"))) {
					tcpSid = token();
					current = client;
					replySid = tcpSid;
				} else {
					cst = CST_UNREGISTERED;
					replySid = "";
				}
			} else if (tcpSid == null || !tcpSid.equals(sid)) {
				cst = CST_SESSION_INVALID;
			} else {
				current = client; // the connection that presents the valid SID receives the pushes
			}
			reply = tsp("RES_" + name, cst, tid, replySid, "", "");
		}
		client.send(appid.isEmpty() ? "none" : appid, reply);
		List<String[]> due;
		synchronized (this) {
			if (current != client) return;
			due = new ArrayList<>(held);
			held.clear();
		}
		for (String[] p : due) push(p[0], p[1], p[2], p[3]);
	}

	private String push(String appid, String cid, String sctXml, String tid) throws IOException {
		Client c;
		String xml;
		synchronized (this) {
			c = current;
			if (tid == null) tid = System.currentTimeMillis() + "" + (++tidCounter);
			if (c == null) {
				held.add(new String[] {appid, cid, sctXml, tid});
				return tid;
			}
			xml = tsp("REQ_" + cid, CST_OK, tid, tcpSid, c.apad, sctXml);
		}
		c.send(appid, xml);
		return tid;
	}

	private void pushQuietly(String appid, String cid, String sctXml, String tid) {
		try {
			push(appid, cid, sctXml, tid);
		} catch (IOException e) {
			// the client went away meanwhile: the car's report is lost, as it would be
		}
	}

	private static String tsp(String cid, String cst, String tid, String sid, String apad, String sct) {
		return "<TSP>" + el("CID", cid) + el("CST", cst) + el("TID", tid) + el("SID", sid) + el("APAD", apad)
				+ "<ER></ER><SCT>" + sct + "</SCT></TSP>";
	}

	// ------------------------------------------------------------------ helpers

	private static String ok(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sct>" + el("resultcode", OK) + el("errormsg", "") + body
				+ "</sct>";
	}

	private static String fail(int code, String msg) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sct>" + el("resultcode", code) + el("errormsg", msg)
				+ "</sct>";
	}

	private static String el(String name, Object value) {
		return "<" + name + ">" + esc(String.valueOf(value == null ? "" : value)) + "</" + name + ">";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	private static String unesc(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	/** The raw content of the first <name>...</name> in xml, or "". */
	private static String inner(String xml, String name) {
		int start = xml.indexOf("<" + name + ">");
		int end = start < 0 ? -1 : xml.indexOf("</" + name + ">", start);
		return end < 0 ? "" : xml.substring(start + name.length() + 2, end);
	}

	private static String text(String xml, String name) {
		return unesc(inner(xml, name)).trim();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<>();
		if (raw == null) return params;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	/** Lower-case hex MD5 of the UTF-8 bytes: the form passwords and security codes travel in. */
	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isMd5(String s) {
		return s != null && s.matches("[0-9a-fA-F]{32}");
	}

	private static boolean md5Equals(String stored, String given) {
		return isMd5(given) && stored.equalsIgnoreCase(given);
	}

	private static int parseInt(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static double round1(double v) {
		return Math.round(v * 10) / 10.0;
	}

	private String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException ignored) {
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = args.length >= 2
				? new StandInServer(Integer.parseInt(args[0]), Integer.parseInt(args[1])) : new StandInServer();
		server.start();
		System.out.println("StandInServer HTTP " + server.host() + ":" + server.httpPort() + "  TCP " + server.host()
				+ ":" + server.tcpPort());
		System.out.println("account " + LOGIN_ID + " / " + PASSWORD + ", security code " + SECURITY_CODE
				+ " (SMS codes are printed here when issued)");
		Thread.currentThread().join();
	}
}
