// Replaces the app's own web server (www.fmserver.example, www.sharephoto.example): JDK HttpServer, state in memory.
package com.GarteTia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FMServer {
	private static final String OK = "9000-RETURNCODE=OK", NO = "9000-RETURNCODE=NO", HAD = "9000-RETURNCODE=HAD";
	private static final String COOKIE = "FMSESSION";
	private static final Set<String> OPEN = new HashSet<String>(Arrays.asList(
			"fmlogin", "fmreg", "fmsendregcode", "fmgetbaidumap", "fmsharephoto"));

	static class User {
		String phone, pass, name, session;
		int net, lat, lng, speed, direct;
		boolean hasPos;
		final List<String> events = new ArrayList<String>();
		final Set<String> friends = new LinkedHashSet<String>(), friendReqs = new HashSet<String>(),
				travelReqs = new HashSet<String>(), viewers = new HashSet<String>();
	}

	static class Group {
		int id;
		String name, creator;
		final Map<String, Integer> members = new LinkedHashMap<String, Integer>();
		final Set<String> joinReqs = new HashSet<String>();
	}

	static class Place {
		int id;
		long time;
		boolean appointment;
		String sharer;
		Map<String, String> p;
	}

	static class Photo {
		int id;
		long time;
		String sharer, lat, lng, note;
		byte[] photo, thumb;
		String file() { return "friendmap/photo/" + id + ".jpg"; }
	}

	private HttpServer m_server;
	private ExecutorService m_pool;
	private final Random m_rand = new Random();
	private final Map<String, User> m_users = new HashMap<String, User>();
	private final Map<String, String> m_codes = new HashMap<String, String>();
	private final Map<String, String> m_sessions = new HashMap<String, String>();
	private final Map<Integer, Group> m_groups = new LinkedHashMap<Integer, Group>();
	private final List<Place> m_places = new ArrayList<Place>();
	private final List<Photo> m_photos = new ArrayList<Photo>();
	private String m_sMapKey = "FMSERVER_MAP_KEY";
	private int m_iNextId = 1;

	public static void main(String[] args) throws IOException {
		FMServer server = new FMServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.port());
	}

	public FMServer start() throws IOException {
		return start(0);
	}

	public FMServer start(int iPort) throws IOException {
		// Listens on the loopback address only, so unlike the server the app normally reaches, no
		// other machine can connect.
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
		m_pool = Executors.newCachedThreadPool();
		m_server.setExecutor(m_pool);
		m_server.createContext("/", this::handle);
		m_server.start();
		return this;
	}

	public int port() {
		return m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
		m_pool.shutdownNow();
	}

	public synchronized String confirmCode(String sNumber) {
		return m_codes.get(sNumber);
	}

	public synchronized List<String> queued(String sNumber) {
		User u = m_users.get(sNumber);
		return u == null ? new ArrayList<String>() : new ArrayList<String>(u.events);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String sPath = ex.getRequestURI().getPath().toLowerCase();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			byte[] body = ex.getRequestBody().readAllBytes();
			String sType = ex.getRequestHeaders().getFirst("Content-Type");
			if (sType != null && sType.toLowerCase().startsWith("multipart/"))
				multipart(body, sType, q, files);
			else
				q.putAll(form(new String(body, StandardCharsets.UTF_8)));
			int i = sPath.lastIndexOf('/');
			if (sPath.startsWith("/friendmap/photo/") || sPath.startsWith("/friendmap/thumb/")) {
				byte[] img = image(sPath.substring(i + 1), sPath.startsWith("/friendmap/thumb/"));
				send(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
			} else if (sPath.startsWith("/friendmap/wap/")) {
				String sPage = page(sPath.substring(i + 1), q);
				send(ex, sPage == null ? 404 : 200, "text/html; charset=UTF-8", bytes(sPage == null ? page("err_nophoto.asp", q) : sPage));
			} else {
				String sReply = sPath.startsWith("/friendmap/") && sPath.endsWith(".asp") && i == 10
						? api(sPath.substring(11, sPath.length() - 4), q, files, ex) : null;
				send(ex, sReply == null ? 404 : 200, "text/plain; charset=UTF-8", bytes(sReply == null ? "NO" : sReply));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int iCode, String sType, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", sType);
		ex.sendResponseHeaders(iCode, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private synchronized String api(String sName, Map<String, String> q, Map<String, byte[]> files, HttpExchange ex) {
		if (!OPEN.contains(sName)) {
			String sErr = sessionError(ex.getRequestHeaders().get("Cookie"));
			if (sErr != null)
				return "9001-ERRCODE=" + sErr;
		}
		User me = m_users.get(first(q, "mynumber", "phonenumber", "sourcephone", "number"));
		Group g = m_groups.get(num(q.get("groupid")));
		String sNow = fmt(System.currentTimeMillis());
		switch (sName) {
		case "fmsendregcode": {
			String n = q.get("number");
			if (empty(n))
				return NO;
			String c = String.format("%06d", m_rand.nextInt(1000000));
			m_codes.put(n, c);
			// The code is only printed and kept for confirmCode, so nothing reaches the phone
			// number, unlike the app's server, which must get the code to the user for
			// registration to work.
			System.out.println("FMServer: confirm code for " + n + " is " + c);
			return OK;
		}
		case "fmreg": {
			String n = q.get("number"), c = m_codes.get(n);
			if (c == null || !c.equals(q.get("code")))
				return "ReturnCode=16\nNumber=" + n;
			m_codes.remove(n);
			int iRet = me == null ? 4 : 5;
			if (me == null) {
				me = new User();
				me.phone = n;
				m_users.put(n, me);
			}
			me.pass = String.valueOf(q.get("password"));
			me.name = clean(q.get("name"));
			return "ReturnCode=" + iRet + "\nNumber=" + n + "\nPassword=" + me.pass;
		}
		case "fmlogin":
			if (me == null)
				return "ReturnCode=12";
			if (!me.pass.equals(String.valueOf(q.get("password"))))
				return "ReturnCode=13\nNumber=" + me.phone;
			me.session = UUID.randomUUID().toString();
			m_sessions.put(me.session, me.phone);
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + me.session + "; path=/");
			return "ReturnCode=2\nNumber=" + me.phone + "\nPassword=" + me.pass;
		case "fmgetbaidumap":
			return m_sMapKey;
		case "fmupdatenetstate":
			if (me == null)
				return NO;
			me.net = num(q.get("state"));
			return OK;
		case "fmrefreshstate": {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= num(q.get("count")); i++) {
				User u = m_users.get(q.get("" + i));
				if (u != null)
					sb.append(u.phone).append('=').append(u.net).append('\n');
			}
			return sb.toString();
		}
		case "fmaddnewfriend": {
			String t = q.get("number");
			User f = m_users.get(t);
			if (me == null)
				return "RETURNCODE=NO";
			if (f == null || f == me)
				return "RETURNCODE=OK\nHAS=NO\nNUMBER=" + t;
			if (me.friends.contains(t))
				return "RETURNCODE=HAD\nNUMBER=" + t;
			f.friendReqs.add(me.phone);
			f.events.add(line(5, "PHONENUMBER", me.phone, "FRIENDNAME", me.name, "DATETIME", sNow));
			return "RETURNCODE=OK\nHAS=YES\nNETSTATE=" + f.net + "\nNUMBER=" + t + "\nWEBNAME=" + clean(f.name);
		}
		case "fmacceptfriend": {
			User f = m_users.get(q.get("acceptnumber"));
			if (me == null || f == null || !me.friendReqs.remove(f.phone))
				return NO;
			boolean bYes = "1".equals(q.get("isaccept"));
			if (bYes) {
				me.friends.add(f.phone);
				f.friends.add(me.phone);
			}
			f.events.add(line(bYes ? 105 : 205, "PHONENUMBER", me.phone, "FRIENDNAME", me.name, "DATETIME", sNow));
			return OK;
		}
		case "fmdeletefriend": {
			String p = q.get("friendphone");
			User f = m_users.get(p);
			if (me == null)
				return NO;
			me.friends.remove(p);
			me.viewers.remove(p);
			if (f != null) {
				f.friends.remove(me.phone);
				f.viewers.remove(me.phone);
			}
			return OK;
		}
		case "fmreloadfriend": {
			List<String> lines = new ArrayList<String>();
			if (me != null) {
				for (String p : me.friends)
					lines.add(line(17, "FRIENDPHONE", p, "WEBNAME", m_users.get(p).name, "GROUPID", "0", "MANTYPE", "0"));
				for (Group gr : m_groups.values()) {
					if (!gr.members.containsKey(me.phone))
						continue;
					boolean bMine = me.phone.equals(gr.creator);
					lines.add(line(17, "FRIENDPHONE", gr.creator == null || bMine ? me.phone : gr.creator,
							"WEBNAME", gr.name, "GROUPID", "" + gr.id, "MANTYPE", bMine ? "4" : "1"));
				}
			}
			return list(lines);
		}
		case "fmaddnote": {
			User t = m_users.get(q.get("number"));
			int m = num(q.get("mode")) == 3 ? 3 : 4;
			if (me == null || t == null)
				return NO;
			if (m == 3)
				t.travelReqs.add(me.phone);
			t.events.add(line(m, "PHONENUMBER", me.phone, "CHAT", q.get("note"), "DATETIME", sNow));
			return "104-SERVICEDATETIME=" + sNow;
		}
		case "fmaddnotetoall": {
			int m = num(q.get("mode"));
			if (me == null || (m != 6 && m != 7))
				return NO;
			Set<String> done = new HashSet<String>();
			for (int i = 0; i < num(q.get("count")); i++) {
				User t = m_users.get(q.get("" + i));
				if (t == null || t == me || !done.add(t.phone))
					continue;
				if (m == 7)
					t.travelReqs.add(me.phone);
				t.events.add(line(m, "PHONENUMBER", me.phone, "CHAT", q.get("note"), "DATETIME", sNow));
			}
			return "106-SERVICEDATETIME=" + sNow;
		}
		case "fmsendtravalreq": {
			User t = m_users.get(q.get("number"));
			if (me == null || t == null || t == me)
				return NO;
			t.travelReqs.add(me.phone);
			t.events.add(line(3, "PHONENUMBER", me.phone, "CHAT", q.get("note"), "DATETIME", sNow));
			return OK;
		}
		case "fmaccepttravalreq": {
			User r = m_users.get(q.get("number"));
			if (me == null || r == null || !me.travelReqs.remove(r.phone))
				return NO;
			boolean bYes = "1".equals(q.get("accept"));
			if (bYes) {
				me.viewers.add(r.phone);
				r.viewers.add(me.phone);
			}
			r.events.add(line(bYes ? 103 : 203, "PHONENUMBER", me.phone, "DATETIME", sNow));
			return OK;
		}
		case "fmgetevent": {
			List<String> lines = new ArrayList<String>();
			if (me != null) {
				lines.addAll(me.events);
				me.events.clear();
			}
			return list(lines);
		}
		case "fmaddgroupchat":
			if (me == null || g == null || !g.members.containsKey(me.phone))
				return NO;
			for (String p : g.members.keySet())
				if (!p.equals(me.phone))
					m_users.get(p).events.add(line(12, "PHONENUMBER", me.phone, "GROUPID", "" + g.id,
							"CHAT", q.get("note"), "DATETIME", sNow));
			return "112-SERVICEDATETIME=" + sNow;
		case "fmupdatelocation":
			if (me == null)
				return NO;
			me.lat = num(q.get("lat"));
			me.lng = num(q.get("lng"));
			me.speed = num(q.get("speed"));
			me.direct = num(q.get("direct"));
			me.hasPos = true;
			return OK;
		case "fmreqmanpos":
		case "fmreqgrouppos": {
			List<String> lines = new ArrayList<String>();
			boolean bGroup = sName.equals("fmreqgrouppos");
			for (int i = 1; me != null && i <= num(q.get("count")); i++) {
				String p = q.get("" + i), sGid = null;
				if (p == null)
					continue;
				if (bGroup) {
					int j = p.indexOf('_');
					sGid = p.substring(0, Math.max(j, 0));
					p = p.substring(j + 1);
				}
				User f = m_users.get(p);
				Group gr = m_groups.get(num(sGid));
				boolean bSee = f != null && f.hasPos;
				if (bGroup) {
					Integer iType = gr == null || !gr.members.containsKey(me.phone) ? null : gr.members.get(p);
					bSee &= iType != null && (iType == 3 || (iType == 2 && me.phone.equals(gr.creator)));
				} else
					bSee &= f != null && f.viewers.contains(me.phone);
				String sNet = "" + (f == null ? 0 : f.net);
				if (bSee)
					lines.add(line(bGroup ? 13 : 102, "PHONENUMBER", p, "GROUPID", sGid, "LAT", "" + f.lat, "LNG", "" + f.lng,
							"DIRECT", "" + f.direct, "SPEED", "" + f.speed, "NETSTATE", sNet));
				else
					lines.add(line(bGroup ? 213 : 202, "PHONENUMBER", p, "GROUPID", sGid, "NETSTATE", sNet));
			}
			return list(lines);
		}
		case "fmcancelposition":
			if (me == null)
				return NO;
			me.viewers.remove(q.get("phone"));
			return OK;
		case "fmcancelallposition":
			if (me == null)
				return NO;
			me.viewers.clear();
			return OK;
		case "fmshareposition":
		case "fmappointmentposition": {
			if (me == null)
				return NO;
			Place pl = new Place();
			pl.id = m_iNextId++;
			pl.time = System.currentTimeMillis();
			pl.sharer = me.phone;
			pl.p = q;
			pl.appointment = sName.equals("fmappointmentposition");
			m_places.add(pl);
			Set<String> done = new HashSet<String>();
			for (int i = 1; pl.appointment && i <= num(q.get("friendscount")); i++) {
				User t = m_users.get(q.get("" + i));
				if (t != null && t != me && done.add(t.phone))
					t.events.add(line(15, "PHONENUMBER", me.phone, "POSRECOMMANDID", "" + pl.id));
			}
			return OK;
		}
		case "fmsyncappointment": {
			List<String> lines = new ArrayList<String>();
			for (Place pl : m_places)
				if (pl.appointment && pl.id == num(q.get("recommandid")))
					lines.add(placeLine(16, pl, null));
			return list(lines);
		}
		case "fmsyncsharepos": {
			if (me == null)
				return list(new ArrayList<String>());
			boolean bSearch = "1".equals(q.get("issearch"));
			long lSince = bSearch ? 0 : parse(q.get("syncdate"));
			String sClass = q.get("type"), sKey = q.get("searchkey");
			Map<String, Place> latest = new LinkedHashMap<String, Place>();
			for (Place pl : m_places) {
				Map<String, String> p = pl.p;
				if (pl.appointment || pl.time <= lSince)
					continue;
				if (!empty(sClass) && !"FmAll".equals(sClass) && !sClass.equals(p.get("class")))
					continue;
				if (!friendOf(me, pl.sharer) && !(match(q.get("province"), p.get("province")) && match(q.get("city"), p.get("city"))))
					continue;
				if (bSearch && !empty(sKey) && !(has(p.get("title"), sKey) || has(p.get("description"), sKey) || has(p.get("note"), sKey)))
					continue;
				latest.remove(p.get("mapid"));
				latest.put(p.get("mapid"), pl);
			}
			List<String> lines = new ArrayList<String>();
			for (Place pl : latest.values())
				lines.add(placeLine(bSearch ? 308 : 108, pl, friendOf(me, pl.sharer) ? "F" : "S"));
			return list(lines);
		}
		case "fmsharephoto": {
			byte[] b = files.get("uploadfile");
			if (me == null || b == null)
				return null;
			Photo ph = new Photo();
			ph.id = m_iNextId++;
			ph.time = System.currentTimeMillis();
			ph.sharer = me.phone;
			ph.lat = q.get("lat");
			ph.lng = q.get("lng");
			ph.note = decode(q.get("note"));
			ph.photo = b;
			ph.thumb = files.containsKey("thumbfile") ? files.get("thumbfile") : b;
			m_photos.add(ph);
			return "OK";
		}
		case "fmsyncsharephoto": {
			List<String> lines = new ArrayList<String>();
			long lSince = parse(q.get("syncdate"));
			for (Photo ph : m_photos)
				if (me != null && ph.time > lSince && me.friends.contains(ph.sharer))
					lines.add(line(109, "FILENAME", ph.file(), "LAT", ph.lat, "LNG", ph.lng, "RECOMMANDPHONE", ph.sharer,
							"RECOMMANDNOTE", ph.note, "DATE", fmt(ph.time)));
			return list(lines);
		}
		case "fmaddnewgroup": {
			String sGroup = clean(q.get("groupname"));
			if (me == null || sGroup.isEmpty())
				return "RETURNCODE=NO";
			for (Group gr : m_groups.values())
				if (gr.name.equals(sGroup))
					return "RETURNCODE=HAD";
			g = new Group();
			g.id = m_iNextId++;
			g.name = sGroup;
			g.creator = me.phone;
			g.members.put(me.phone, 0);
			m_groups.put(g.id, g);
			return "RETURNCODE=OK\nGROUPID=" + g.id + "\nGROUPNAME=" + g.name + "\nGROUPMOBIL=" + me.phone;
		}
		case "fmsearchgroup": {
			List<String> lines = new ArrayList<String>();
			String sKey = q.get("groupname");
			for (Group gr : m_groups.values())
				if (has(gr.name, sKey == null ? "" : sKey.trim()))
					lines.add(line(110, "GROUPID", "" + gr.id, "GROUPNAME", gr.name, "GROUPMOBIL", gr.creator));
			return list(lines);
		}
		case "fmreqintoexistgroup":
			if (me == null || g == null || g.creator == null)
				return NO;
			if (g.members.containsKey(me.phone))
				return HAD;
			g.joinReqs.add(me.phone);
			m_users.get(g.creator).events.add(line(14, "PHONENUMBER", me.phone, "GROUPID", "" + g.id,
					"GROUPNAME", g.name, "DATETIME", sNow));
			return OK;
		case "fmacceptintogroup": {
			User r = m_users.get(q.get("acceptnumber"));
			if (me == null || r == null || g == null || !me.phone.equals(g.creator) || !g.joinReqs.remove(r.phone))
				return NO;
			boolean bYes = "1".equals(q.get("isaccept"));
			if (bYes)
				g.members.put(r.phone, 0);
			r.events.add(line(bYes ? 114 : 214, "PHONENUMBER", me.phone, "GROUPID", "" + g.id, "GROUPNAME", g.name, "DATETIME", sNow));
			return OK;
		}
		case "fmsendgrouppostype":
			if (me == null || g == null || !g.members.containsKey(me.phone))
				return NO;
			g.members.put(me.phone, num(q.get("postype")));
			return OK;
		case "fmsyncgroupmember": {
			List<String> lines = new ArrayList<String>();
			if (g != null && g.creator == null)
				lines.add(line(211, "GROUPID", "" + g.id));
			for (String p : g == null ? new HashSet<String>() : g.members.keySet())
				lines.add(line(111, "GROUPID", "" + g.id, "MEMBERPHONE", p, "MEMBERNAME", m_users.get(p).name,
						"MEMBERTYPE", p.equals(g.creator) ? "Creator" : "Member"));
			return list(lines);
		}
		case "fmdeletefromgroup":
			if (me == null || g == null || !me.phone.equals(g.creator))
				return NO;
			leave(g, q.get("deletemobil"));
			return OK;
		case "fmexitfromgroup":
			if (me == null)
				return NO;
			if (g != null)
				leave(g, me.phone);
			return OK;
		case "fmselectasgroupcreator":
			if (me == null || g == null || g.creator != null || !g.members.containsKey(me.phone))
				return "18-GROUPID=-1";
			g.creator = me.phone;
			return "18-GROUPID=" + g.id;
		}
		return null;
	}

	private String sessionError(List<String> cookies) {
		String sId = null;
		for (String c : cookies == null ? new ArrayList<String>() : cookies)
			for (String s : c.split(";"))
				if (s.trim().startsWith(COOKIE + "="))
					sId = s.trim().substring(COOKIE.length() + 1);
		String sPhone = sId == null ? null : m_sessions.get(sId);
		if (sPhone == null)
			return "FMNotLogin";
		return sId.equals(m_users.get(sPhone).session) ? null : "FMLoginOverSession";
	}

	private void leave(Group g, String sPhone) {
		g.members.remove(sPhone);
		g.joinReqs.remove(sPhone);
		if (sPhone != null && sPhone.equals(g.creator))
			g.creator = null;
		if (g.members.isEmpty())
			m_groups.remove(g.id);
	}

	private boolean friendOf(User me, String sPhone) {
		return me.phone.equals(sPhone) || me.friends.contains(sPhone);
	}

	private String placeLine(int iMode, Place pl, String sType) {
		Map<String, String> p = pl.p;
		int n = 0, iSum = 0;
		for (Place o : m_places)
			if (!o.appointment && String.valueOf(o.p.get("mapid")).equals(p.get("mapid"))) {
				n++;
				iSum += num(o.p.get("star"));
			}
		if (n == 0) {
			n = 1;
			iSum = num(p.get("star"));
		}
		return line(iMode, "MAPID", p.get("mapid"), "TITLE", p.get("title"), "DESCRIPTION", p.get("description"),
				"PHONE", "null".equals(p.get("posphone")) ? null : p.get("posphone"), "LAT", p.get("lat"), "LNG", p.get("lng"),
				"HYPER", p.get("hyper"), "PROVINCE", p.get("province"), "CITY", p.get("city"), "CLASS", p.get("class"),
				"STAR", "" + iSum / n, "STARCOUNT", "" + n, "RECOMMANDPHONE", pl.sharer, "RECOMMANDNOTE", p.get("note"),
				"RECOMMANDTYPE", sType, "FLAGS", "" + num(p.get("flags")));
	}

	private synchronized byte[] image(String sFile, boolean bThumb) {
		for (Photo ph : m_photos)
			if ((ph.id + ".jpg").equals(sFile))
				return bThumb ? ph.thumb : ph.photo;
		return null;
	}

	private synchronized String page(String sPage, Map<String, String> q) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>FriendMap</title></head><body>");
		switch (sPage) {
		case "manage.asp": {
			String sMe = q.get("mynumber");
			sb.append("<h3>My shares ").append(esc(sMe)).append("</h3>");
			for (Photo ph : m_photos)
				if (ph.sharer.equals(sMe))
					sb.append("<p><a href=\"showsharephoto.asp?RecommandPhone=").append(esc(sMe)).append("&amp;PhotoName=")
							.append(ph.file()).append("\"><img src=\"http://www.fmserver.example/")
							.append(ph.file().replace("photo", "thumb")).append("\"></a> ").append(esc(ph.note)).append("</p>");
			for (Place pl : m_places)
				if (pl.sharer.equals(sMe) && !pl.appointment)
					sb.append("<p>").append(esc(pl.p.get("title"))).append(": ").append(esc(pl.p.get("note"))).append("</p>");
			break;
		}
		case "showsharephoto.asp": {
			Photo found = null;
			for (Photo ph : m_photos)
				if (ph.file().equals(q.get("photoname")) && ph.sharer.equals(q.get("recommandphone")))
					found = ph;
			if (found == null)
				return null;
			sb.append("<img src=\"http://www.fmserver.example/").append(found.file()).append("\" width=\"100%\"><p>")
					.append(esc(found.note)).append("</p><p>").append(esc(found.sharer)).append(' ').append(fmt(found.time)).append("</p>");
			break;
		}
		case "err_nophoto.asp":
			sb.append("<p>This photo is no longer shared.</p>");
			break;
		case "sharesoft.html":
			sb.append("<h3>FriendMap</h3><p>See your friends on the map, chat and share places and photos. Tell your friends!</p>");
			break;
		default:
			return null;
		}
		return sb.append("</body></html>").toString();
	}

	private static void multipart(byte[] body, String sType, Map<String, String> q, Map<String, byte[]> files) {
		String sBound = sType.substring(sType.indexOf("boundary=") + 9).replace("\"", "").trim();
		String s = new String(body, StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (String part : s.split(Pattern.quote("--" + sBound))) {
			int i = part.indexOf("\r\n\r\n");
			if (part.startsWith("--") || i < 0)
				continue;
			String sHead = part.substring(0, i), sData = part.substring(i + 4);
			if (sData.endsWith("\r\n"))
				sData = sData.substring(0, sData.length() - 2);
			Matcher m = name.matcher(sHead);
			if (!m.find())
				continue;
			if (sHead.contains("filename="))
				files.put(m.group(1), sData.getBytes(StandardCharsets.ISO_8859_1));
			else
				q.put(m.group(1).toLowerCase(), new String(sData.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : s == null ? new String[0] : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				map.put(decode(pair.substring(0, i)).toLowerCase(), decode(pair.substring(i + 1)));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return s == null ? null : URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String line(int iMode, String... kv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			String v = clean(kv[i + 1]);
			if (!v.isEmpty())
				sb.append(sb.length() == 0 ? "" : ",").append(kv[i]).append('=').append(v);
		}
		return iMode + "-" + sb;
	}

	private static String list(List<String> lines) {
		StringBuilder sb = new StringBuilder();
		for (String s : lines)
			sb.append(s).append('\n');
		return sb.append("9002-COUNT=").append(lines.size()).append('\n').toString();
	}

	private static String clean(String s) {
		return s == null ? "" : s.replaceAll("[,=\r\n]", " ").trim();
	}

	private static String first(Map<String, String> q, String... keys) {
		for (String k : keys)
			if (q.get(k) != null)
				return q.get(k);
		return null;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static boolean match(String sWant, String sHave) {
		return empty(sWant) || sWant.equals(sHave);
	}

	private static boolean has(String s, String sKey) {
		return s != null && s.toLowerCase().contains(sKey.toLowerCase());
	}

	private static String fmt(long lTime) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lTime));
	}

	private static long parse(String s) {
		for (String f : new String[] { "yyyy-M-d H:m:s", "yyyy-M-d" })
			try {
				return new SimpleDateFormat(f).parse(s).getTime();
			} catch (Exception e) {
			}
		return 0;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
