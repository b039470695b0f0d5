/*
 * A stand-in for the app's volunteer server (Appcontacts.SEVER_URL), written from what the app
 * sends and reads, not from the real server. It keeps its data in memory, starts with a small
 * sample data set and works out every answer from that data.
 *
 * Run:   java stubs/volunteer/VolunteerServer.java [port]   (port 9081 when none is given)
 * It listens on 127.0.0.1 and answers POST /volunteer/interface.do?method=NAME, reading the
 * UTF-8 form fields of the body, with a JSON object. An unknown method gives {"result":-1}.
 * From a test: VolunteerServer s = VolunteerServer.start(0); ... s.getUrl() ... s.stop();
 * s.listen(port) answers again on that port, with the data that it had.
 */
package volunteer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class VolunteerServer implements AutoCloseable {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	// Fixed tables: id, name (and a note for guarantees).
	private static final String[][] ACTIVITY_TYPES = { { "1", "社区服务" }, { "2", "助老助残" },
			{ "3", "环境保护" }, { "4", "文化教育" }, { "5", "大型赛会" } };
	private static final String[][] ORG_TYPES = { { "1", "社区志愿服务队" }, { "2", "高校志愿服务队" },
			{ "3", "企业志愿服务队" }, { "4", "社会团体" } };
	private static final String[][] GUARANTEES = { { "1", "无保险", "本活动不为参与者购买保险。" },
			{ "2", "人身意外险", "主办方为每位参与者购买活动当天的人身意外伤害保险。" },
			{ "3", "综合保险", "主办方为参与者购买意外伤害及意外医疗保险。" } };

	private static final String[] ACCOUNT_KEYS = { "id", "username", "password", "type", "state", "name",
			"sex", "birthday", "idCard", "phone", "email", "address", "createTime", "parentId", "h4",
			"organizeName", "organizeTypeId" };
	private static final String[] ACTIVITY_KEYS = { "id", "organizeId", "name", "typeId", "isUrgent", "h1",
			"phone", "enrollStartTime", "enrollEndTime", "startTime", "endTime", "address", "content",
			"planNumber", "guaranteeId", "matchingDemand", "h4", "state", "remark" };
	// Activity field <- form field, as add_activity_app and update_activity_app send them.
	private static final String[][] ACTIVITY_FORM = { { "name", "activityName" }, { "typeId", "activityTypeId" },
			{ "isUrgent", "isUrgent" }, { "h1", "name" }, { "phone", "phone" },
			{ "enrollStartTime", "enrollStartTime" }, { "enrollEndTime", "enrollEndTime" },
			{ "startTime", "startTime" }, { "endTime", "endTime" }, { "address", "activityAddress" },
			{ "content", "content" }, { "planNumber", "planNumber" }, { "guaranteeId", "guaranteeId" },
			{ "matchingDemand", "matchingDemand" }, { "h4", "photo" } };

	private HttpServer http;
	private final List<Map<String, String>> accounts = new ArrayList<>();
	private final List<Map<String, String>> activities = new ArrayList<>();
	private final Map<String, Set<String>> enrolled = new HashMap<>(); // activity id -> account ids
	private final List<Map<String, String>> applications = new ArrayList<>();
	private int lastAccountId, lastActivityId, lastApplicationId;

	/** Starts the server on 127.0.0.1 at the given port (0 picks a free one). */
	public VolunteerServer(int port) throws IOException {
		seed();
		listen(port);
	}

	/** Listens on 127.0.0.1 at the given port (0 picks a free one), also after stop(). */
	public void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/volunteer/interface.do", this::handle);
		http.start();
	}

	public static VolunteerServer start(int port) throws IOException {
		return new VolunteerServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The base address, e.g. for the volunteer.server property: http://127.0.0.1:PORT */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
	}

	@Override
	public void close() {
		stop();
	}

	public static void main(String[] args) throws IOException {
		VolunteerServer server = new VolunteerServer(args.length > 0 ? Integer.parseInt(args[0]) : 9081);
		System.out.println("Volunteer stand-in on " + server.getUrl() + "/volunteer/interface.do?method=...");
	}

	// ---- sample data ----

	/*
	 * Sample accounts (every password is 123456):
	 *   id 1  org1  organisation 阳光志愿服务队, approved (state 1)
	 *   id 2  vol1  volunteer 李华, member of org1, served 7.5 hours
	 *   id 3  vol2  volunteer 王芳, member of org1, served 3 hours
	 *   id 4  vol3  volunteer 赵强, disabled (state -2)
	 *   id 5  vol4  volunteer 陈静, application to org1 pending
	 * Activities, all published by org1 (times relative to the day the server starts):
	 *   1 state 4 ten days ago, 2 state 4 five days ago, 3 state 3 yesterday to tomorrow,
	 *   4 state 2 tomorrow, 5 state 2 in ten days, 6 state 1 (awaiting review) in fourteen days.
	 */
	private void seed() {
		String org = addAccount("2", "org1", "123456", "张明", "", "2015-03-12", "", "13800000001",
				"org1@example.com", "幸福路1号社区服务中心", at(-400, 9, 0), "");
		Map<String, String> o = account(org);
		o.put("organizeName", "阳光志愿服务队");
		o.put("organizeTypeId", "1");
		String vol1 = addAccount("1", "vol1", "123456", "李华", "1", "1990-03-07", idCard("11010519900307123"),
				"13800000002", "vol1@example.com", "幸福路8号", at(-300, 10, 0), org);
		String vol2 = addAccount("1", "vol2", "123456", "王芳", "0", "1992-08-15", idCard("32010219920815024"),
				"13800000003", "vol2@example.com", "和平街12号", at(-200, 15, 30), org);
		String vol3 = addAccount("1", "vol3", "123456", "赵强", "1", "1988-11-20", idCard("44010619881120035"),
				"13800000004", "vol3@example.com", "解放路3号", at(-150, 11, 0), "");
		account(vol3).put("state", "-2");
		String vol4 = addAccount("1", "vol4", "123456", "陈静", "0", "1995-05-01", idCard("51010419950501046"),
				"13800000005", "vol4@example.com", "人民路20号", at(-3, 16, 0), "");

		addApplication(vol1, org, "", at(-290, 9, 0), "0");
		addApplication(vol2, org, "", at(-190, 9, 0), "0");
		addApplication(vol4, org, "", at(-1, 10, 0), "1");

		String a1 = addActivity(org, "社区环境清扫", "3", "0", "张明", at(-20, 9, 0), at(-11, 18, 0), at(-10, 9, 0),
				at(-10, 12, 0), "幸福路社区广场", "清扫社区公共区域，清理小广告。", "10", "2", "1,2", "4",
				"请穿方便活动的衣服，自带水杯。");
		String a2 = addActivity(org, "敬老院探访", "2", "0", "张明", at(-15, 9, 0), at(-6, 18, 0), at(-5, 14, 0),
				at(-5, 18, 30), "幸福路敬老院", "陪老人聊天，表演节目。", "8", "2", "2", "4", "请提前十分钟到达。");
		String a3 = addActivity(org, "图书馆读书角", "4", "0", "张明", at(-7, 9, 0), at(-2, 18, 0), at(-1, 8, 0),
				at(1, 18, 0), "区图书馆二楼", "协助整理图书，为小朋友讲故事。", "6", "1", "2,4", "3", "保持安静。");
		String a4 = addActivity(org, "社区义诊协助", "1", "0", "张明", at(-3, 9, 0), at(0, 23, 0), at(1, 9, 0),
				at(1, 11, 0), "幸福路社区服务中心", "协助医生维持秩序、登记信息。", "5", "3", "1,2", "2", "请佩戴口罩。");
		addActivity(org, "城市马拉松赛事服务", "5", "1", "李华", at(-1, 9, 0), at(7, 18, 0), at(10, 7, 0), at(10, 13, 0),
				"市体育中心", "沿途补给站服务与引导。", "30", "3", "2,4", "2", "赛前需参加培训。");
		addActivity(org, "垃圾分类宣传", "3", "0", "张明", at(1, 9, 0), at(12, 18, 0), at(14, 9, 0), at(14, 12, 0),
				"人民路菜市场门口", "向居民讲解垃圾分类知识。", "4", "1", "6", "1", "请携带宣传单页。");

		enrol(a1, vol1);
		enrol(a1, vol2);
		enrol(a2, vol1);
		enrol(a3, vol2);
		enrol(a4, vol1);
	}

	private static String at(int days, int hour, int minute) {
		return LocalDate.now().plusDays(days).atTime(hour, minute).format(TIME);
	}

	/** Appends the check digit of GB 11643 to the first 17 digits of a resident ID number. */
	static String idCard(String first17) {
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (first17.charAt(i) - '0') * weights[i];
		}
		return first17 + "10X98765432".charAt(sum % 11);
	}

	private Map<String, String> newAccount(String type) {
		Map<String, String> a = new LinkedHashMap<>();
		for (String k : ACCOUNT_KEYS) {
			a.put(k, "");
		}
		a.put("id", String.valueOf(++lastAccountId));
		a.put("type", type);
		a.put("state", "1");
		accounts.add(a);
		return a;
	}

	private String addAccount(String type, String username, String password, String name, String sex,
			String birthday, String idCard, String phone, String email, String address, String createTime,
			String parentId) {
		Map<String, String> a = newAccount(type);
		a.put("username", username);
		a.put("password", password);
		a.put("name", name);
		a.put("sex", sex);
		a.put("birthday", birthday);
		a.put("idCard", idCard);
		a.put("phone", phone);
		a.put("email", email);
		a.put("address", address);
		a.put("createTime", createTime);
		a.put("parentId", parentId);
		return a.get("id");
	}

	private String addActivity(String organizeId, String name, String typeId, String isUrgent, String h1,
			String enrollStart, String enrollEnd, String start, String end, String address, String content,
			String planNumber, String guaranteeId, String matchingDemand, String state, String remark) {
		String[] values = { String.valueOf(++lastActivityId), organizeId, name, typeId, isUrgent, h1, "",
				enrollStart, enrollEnd, start, end, address, content, planNumber, guaranteeId, matchingDemand, "",
				state, remark };
		Map<String, String> a = new LinkedHashMap<>();
		for (int i = 0; i < ACTIVITY_KEYS.length; i++) {
			a.put(ACTIVITY_KEYS[i], values[i]);
		}
		a.put("phone", account(organizeId) != null ? account(organizeId).get("phone") : "");
		activities.add(a);
		return a.get("id");
	}

	private void addApplication(String volunteerId, String organizeId, String oldOrganizeId, String createTime,
			String state) {
		Map<String, String> l = new LinkedHashMap<>();
		l.put("id", String.valueOf(++lastApplicationId));
		l.put("volunteerId", volunteerId);
		l.put("organizeId", organizeId);
		l.put("oldOrganizeId", oldOrganizeId);
		l.put("createTime", createTime);
		l.put("state", state);
		l.put("content", account(volunteerId).get("name") + "申请加入" + account(organizeId).get("organizeName"));
		applications.add(l);
	}

	private boolean enrol(String activityId, String accountId) {
		return enrolled.computeIfAbsent(activityId, k -> new LinkedHashSet<>()).add(accountId);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String body;
		try {
			Map<String, String> query = decode(ex.getRequestURI().getRawQuery());
			Map<String, String> form = decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String method = query.getOrDefault("method", form.getOrDefault("method", ""));
			body = json(answer(method, form));
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = json(result(-1));
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static Map<String, String> decode(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null) {
			return m;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private synchronized Object answer(String method, Map<String, String> p) {
		switch (method) {
		case "loginVolunteerApp": return login(arg(p, "USERNAME"), arg(p, "PASSWORD"));
		case "get_user_by_id": return getUser(arg(p, "uid"));
		case "update_user_header": return updateHeader(arg(p, "uid"), arg(p, "photo"));
		case "add_user_app": return addUser(p);
		case "add_org_app": return addOrg(p);
		case "find_activity_type": return obj("activityType", table(ACTIVITY_TYPES));
		case "find_org_type": return obj("organizeType", table(ORG_TYPES));
		case "find_guarantee_type": return obj("guarantee", table(GUARANTEES));
		case "find_activity_app": return findActivities(p);
		case "findActivityInfo_app": return activityInfo(arg(p, "id"));
		case "add_activity_app": return addActivity(p);
		case "update_activity_app": return updateActivity(p);
		case "delete_activity_app": return deleteActivity(arg(p, "activityId"));
		case "attend_activity_app": return attendActivity(arg(p, "activityId"), arg(p, "userid"));
		case "find_allorg_app": return findOrgs(p);
		case "attend_org_app": return attendOrg(arg(p, "organizeId"), arg(p, "userId"));
		case "find_AttendOrgLog_app": return findApplications(p);
		case "accept_attend_org_app": return acceptApplication(arg(p, "attendOrgLogId"), arg(p, "state"));
		case "find_volunteer_app": return findVolunteers(p);
		case "get_volun_total_time": return obj("totalTime", totalHours());
		case "get_total_activity_count": return obj("totalCount", countActivities(arg(p, "state")));
		case "get_ranking_list": return obj("reakingList", ranking());
		default: return result(-1);
		}
	}

	// ---- accounts ----

	private Object login(String username, String password) {
		for (Map<String, String> a : accounts) {
			if (a.get("username").equals(username) && a.get("password").equals(password)) {
				return obj("result", 1, "LOGINUSER", accountJson(a));
			}
		}
		return result(0);
	}

	private Object getUser(String uid) {
		Map<String, String> a = account(uid);
		return a == null ? result(0) : obj("user", accountJson(a));
	}

	private Object updateHeader(String uid, String photo) {
		Map<String, String> a = account(uid);
		if (a == null) {
			return result(0);
		}
		a.put("h4", photo);
		return result(1);
	}

	private Object addUser(Map<String, String> p) {
		if (byUsername(arg(p, "username")) != null) {
			return result(2);
		}
		String idCard = arg(p, "idCard").trim();
		for (Map<String, String> a : accounts) {
			if (!idCard.isEmpty() && idCard.equalsIgnoreCase(a.get("idCard"))) {
				return result(3);
			}
		}
		Map<String, String> a = newAccount("1");
		for (String k : new String[] { "username", "password", "name", "birthday", "phone", "email", "address" }) {
			a.put(k, arg(p, k));
		}
		a.put("idCard", idCard);
		a.put("sex", sex(arg(p, "sex")));
		a.put("createTime", LocalDateTime.now().format(TIME));
		return result(1);
	}

	private Object addOrg(Map<String, String> p) {
		if (byUsername(arg(p, "username")) != null) {
			return result(2);
		}
		Map<String, String> a = newAccount("2");
		for (String k : new String[] { "username", "password", "name", "organizeName", "organizeTypeId", "birthday",
				"phone", "email", "address" }) {
			a.put(k, arg(p, k));
		}
		a.put("createTime", LocalDateTime.now().format(TIME));
		return result(1);
	}

	/** An account's fields (without the password) and the worked-out h2, h3, h6 and h7. */
	private Map<String, Object> accountJson(Map<String, String> a) {
		Map<String, Object> o = new LinkedHashMap<>(a);
		o.remove("password");
		boolean volunteer = "1".equals(a.get("type"));
		Map<String, String> org = volunteer ? account(a.get("parentId")) : null;
		o.put("h2", org != null ? org.get("organizeName") : "");
		o.put("h3", volunteer ? "" : name(ORG_TYPES, a.get("organizeTypeId")));
		double hours = volunteer ? hours(a.get("id")) : 0;
		o.put("h6", volunteer ? plain(hours) : "");
		o.put("h7", volunteer ? (Object) (long) Math.floor(hours) : "");
		return o;
	}

	private Object findOrgs(Map<String, String> p) {
		String state = arg(p, "state").trim(), typeId = arg(p, "typeId").trim();
		String name = arg(p, "organizeName").trim();
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> a : newestFirst(accounts)) {
			if (!"2".equals(a.get("type")) || !matches(state, a.get("state")) || !matches(typeId, a.get("organizeTypeId"))
					|| !a.get("organizeName").contains(name)) {
				continue;
			}
			int members = 0;
			for (Map<String, String> v : accounts) {
				if ("1".equals(v.get("type")) && a.get("id").equals(v.get("parentId"))) {
					members++;
				}
			}
			rows.add(obj("id", a.get("id"), "organizeName", a.get("organizeName"), "name", a.get("name"), "birthday",
					a.get("birthday"), "address", a.get("address"), "number", a.get("phone"), "h4", a.get("h4"), "h3",
					name(ORG_TYPES, a.get("organizeTypeId")), "h8", members));
		}
		return page(rows, p);
	}

	private Object findVolunteers(Map<String, String> p) {
		String state = arg(p, "state").trim(), parentId = arg(p, "parentId").trim();
		String name = arg(p, "name").trim(), sex = sex(arg(p, "sex").trim());
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> a : newestFirst(accounts)) {
			if ("1".equals(a.get("type")) && matches(state, a.get("state")) && matches(parentId, a.get("parentId"))
					&& matches(sex, a.get("sex")) && a.get("name").contains(name)) {
				rows.add(accountJson(a));
			}
		}
		return page(rows, p);
	}

	// ---- applications to join an organisation ----

	private Object attendOrg(String organizeId, String userId) {
		Map<String, String> v = account(userId), org = account(organizeId);
		if (v == null || org == null || !"1".equals(v.get("type")) || !"2".equals(org.get("type"))) {
			return result(-1);
		}
		if (!v.get("parentId").isEmpty()) {
			return result(2);
		}
		if (!"1".equals(org.get("state"))) {
			return result(3);
		}
		boolean refused = false;
		for (Map<String, String> l : applications) {
			if (!l.get("volunteerId").equals(userId)) {
				continue;
			}
			boolean same = l.get("organizeId").equals(organizeId);
			if ("1".equals(l.get("state"))) {
				return result(same ? 4 : 5);
			}
			refused |= same && "2".equals(l.get("state"));
		}
		if (refused) {
			return result(6);
		}
		addApplication(userId, organizeId, v.get("parentId"), LocalDateTime.now().format(TIME), "1");
		return result(1);
	}

	private Object findApplications(Map<String, String> p) {
		String state = arg(p, "state").trim(), organizeId = arg(p, "organizeId").trim();
		String name = arg(p, "volunteerName").trim();
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> l : newestFirst(applications)) {
			Map<String, String> v = account(l.get("volunteerId"));
			String vName = v != null ? v.get("name") : "";
			if (matches(state, l.get("state")) && matches(organizeId, l.get("organizeId")) && vName.contains(name)) {
				Map<String, Object> row = new LinkedHashMap<>(l);
				row.put("h1", vName);
				row.put("h4", v != null ? v.get("h4") : "");
				rows.add(row);
			}
		}
		return page(rows, p);
	}

	private Object acceptApplication(String id, String state) {
		for (Map<String, String> l : applications) {
			if (l.get("id").equals(id)) {
				l.put("state", state);
				Map<String, String> v = account(l.get("volunteerId"));
				if ("0".equals(state) && v != null) {
					v.put("parentId", l.get("organizeId"));
				}
				return result(1);
			}
		}
		return result(0);
	}

	// ---- activities ----

	private Object findActivities(Map<String, String> p) {
		String state = arg(p, "state").trim(), typeId = arg(p, "typeId").trim();
		String organizeId = arg(p, "organizeId").trim(), beginTime = arg(p, "beginTime").trim();
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> a : newestFirst(activities)) {
			if (matches(state, a.get("state")) && matches(typeId, a.get("typeId"))
					&& matches(organizeId, a.get("organizeId")) && startsWithin(a.get("startTime"), beginTime)) {
				rows.add(activityRow(a));
			}
		}
		return page(rows, p);
	}

	/** beginTime: 1 today, 2 tomorrow, 3 the coming Saturday and Sunday, 4 next 7 days, 5 next 30 days. */
	private static boolean startsWithin(String startTime, String beginTime) {
		LocalDate today = LocalDate.now(), from = today, to;
		switch (beginTime) {
		case "1": to = today.plusDays(1); break;
		case "2": from = today.plusDays(1); to = today.plusDays(2); break;
		case "3":
			to = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).plusDays(1);
			from = to.minusDays(2).isBefore(today) ? today : to.minusDays(2);
			break;
		case "4": to = today.plusDays(7); break;
		case "5": to = today.plusDays(30); break;
		default: return true;
		}
		LocalDateTime t = time(startTime);
		return t != null && !t.toLocalDate().isBefore(from) && t.toLocalDate().isBefore(to);
	}

	private Map<String, Object> activityRow(Map<String, String> a) {
		Map<String, Object> row = new LinkedHashMap<>(a);
		row.put("h3", name(ACTIVITY_TYPES, a.get("typeId")));
		row.put("h5", name(GUARANTEES, a.get("guaranteeId")));
		row.put("h8", enrolled.getOrDefault(a.get("id"), Set.of()).size());
		return row;
	}

	private Object activityInfo(String id) {
		Map<String, String> a = activity(id);
		if (a == null) {
			return result(0);
		}
		Map<String, Object> row = activityRow(a);
		String note = "";
		for (String[] g : GUARANTEES) {
			if (g[0].equals(a.get("guaranteeId"))) {
				note = g[2];
			}
		}
		row.put("h9", note);
		return obj("activity", row);
	}

	private Object addActivity(Map<String, String> p) {
		Map<String, String> a = new LinkedHashMap<>();
		for (String k : ACTIVITY_KEYS) {
			a.put(k, "");
		}
		a.put("id", String.valueOf(++lastActivityId));
		a.put("organizeId", arg(p, "userId"));
		a.put("state", "1");
		fill(a, p);
		activities.add(a);
		return result(1);
	}

	private Object updateActivity(Map<String, String> p) {
		Map<String, String> a = activity(arg(p, "activityId"));
		if (a == null) {
			return result(0);
		}
		fill(a, p);
		return result(1);
	}

	/** Copies the sent fields into the activity; times are kept as yyyy-MM-dd HH:mm:ss. */
	private static void fill(Map<String, String> a, Map<String, String> p) {
		for (String[] f : ACTIVITY_FORM) {
			if (p.containsKey(f[1])) {
				a.put(f[0], f[0].endsWith("Time") ? fullTime(p.get(f[1])) : p.get(f[1]));
			}
		}
	}

	private Object deleteActivity(String id) {
		Map<String, String> a = activity(id);
		if (a == null) {
			return result(0);
		}
		activities.remove(a);
		enrolled.remove(id);
		return result(1);
	}

	private Object attendActivity(String activityId, String userId) {
		Map<String, String> u = account(userId);
		if (u == null || !"1".equals(u.get("type"))) {
			return result(2);
		}
		if (activity(activityId) == null) {
			return result(-1);
		}
		return result(enrol(activityId, userId) ? 1 : 0);
	}

	private int countActivities(String state) {
		int n = 0;
		for (Map<String, String> a : activities) {
			if (matches(state.trim(), a.get("state"))) {
				n++;
			}
		}
		return n;
	}

	// ---- service hours ----

	/** Hours of the activities the account enrolled in whose end time has passed. */
	private double hours(String accountId) {
		LocalDateTime now = LocalDateTime.now();
		double sum = 0;
		for (Map<String, String> a : activities) {
			LocalDateTime start = time(a.get("startTime")), end = time(a.get("endTime"));
			if (enrolled.getOrDefault(a.get("id"), Set.of()).contains(accountId) && start != null && end != null
					&& end.isBefore(now) && end.isAfter(start)) {
				sum += Duration.between(start, end).toMinutes() / 60.0;
			}
		}
		return sum;
	}

	private Number totalHours() {
		double sum = 0;
		for (Map<String, String> a : accounts) {
			if ("1".equals(a.get("type"))) {
				sum += hours(a.get("id"));
			}
		}
		return plain(sum);
	}

	private List<Object> ranking() {
		List<Map<String, String>> served = new ArrayList<>();
		Map<String, Double> hours = new HashMap<>();
		for (Map<String, String> a : accounts) {
			double h = "1".equals(a.get("type")) ? hours(a.get("id")) : 0;
			if (h > 0) {
				served.add(a);
				hours.put(a.get("id"), h);
			}
		}
		served.sort(Comparator.comparing((Map<String, String> a) -> -hours.get(a.get("id"))));
		List<Object> rows = new ArrayList<>();
		for (Map<String, String> a : served) {
			rows.add(obj("uid", a.get("id"), "uname", a.get("name"), "totalTime", plain(hours.get(a.get("id")))));
		}
		return rows;
	}

	/** Hours as a plain number: whole numbers without a fraction, otherwise one decimal. */
	static Number plain(double hours) {
		double r = Math.round(hours * 10) / 10.0;
		return r == Math.rint(r) ? (Number) (long) r : (Number) r;
	}

	// ---- helpers ----

	private Map<String, String> account(String id) {
		return byKey(accounts, "id", id);
	}

	private Map<String, String> byUsername(String username) {
		return byKey(accounts, "username", username);
	}

	private Map<String, String> activity(String id) {
		return byKey(activities, "id", id);
	}

	private static Map<String, String> byKey(List<Map<String, String>> list, String key, String value) {
		for (Map<String, String> m : list) {
			if (m.get(key).equals(value)) {
				return m;
			}
		}
		return null;
	}

	private static List<Map<String, String>> newestFirst(List<Map<String, String>> list) {
		List<Map<String, String>> copy = new ArrayList<>(list);
		copy.sort(Comparator.comparing((Map<String, String> m) -> Integer.parseInt(m.get("id"))).reversed());
		return copy;
	}

	/** {"count": all rows, "list": the rows of the 1-based page}; no rows param gives every row. */
	private static Map<String, Object> page(List<Object> rows, Map<String, String> p) {
		int size = number(arg(p, "rows"), rows.size());
		int from = (Math.max(number(arg(p, "page"), 1), 1) - 1) * Math.max(size, 0);
		List<Object> part = from >= rows.size() || size <= 0 ? List.of()
				: rows.subList(from, Math.min(rows.size(), from + size));
		return obj("count", rows.size(), "list", part);
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static boolean matches(String filter, String value) {
		return filter.isEmpty() || filter.equals(value);
	}

	private static String arg(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	/** Registration sends 男 or 女; stored as "1" (male) or "0" (female). */
	private static String sex(String s) {
		return "男".equals(s) ? "1" : "女".equals(s) ? "0" : s;
	}

	private static String fullTime(String s) {
		String t = s.trim();
		return t.length() == 16 ? t + ":00" : t.length() == 10 ? t + " 00:00:00" : t;
	}

	private static LocalDateTime time(String s) {
		try {
			return LocalDateTime.parse(fullTime(s), TIME);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static List<Object> table(String[][] rows) {
		List<Object> list = new ArrayList<>();
		for (String[] r : rows) {
			list.add(obj("id", r[0], "name", r[1]));
		}
		return list;
	}

	private static String name(String[][] table, String id) {
		for (String[] r : table) {
			if (r[0].equals(id)) {
				return r[1];
			}
		}
		return "";
	}

	private static Map<String, Object> result(int n) {
		return obj("result", n);
	}

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	// ---- JSON writer ----

	static String json(Object value) {
		StringBuilder b = new StringBuilder();
		write(b, value);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				quote(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof Collection) {
			b.append('[');
			String sep = "";
			for (Object o : (Collection<?>) v) {
				b.append(sep);
				write(b, o);
				sep = ",";
			}
			b.append(']');
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		b.append('"');
	}
}
