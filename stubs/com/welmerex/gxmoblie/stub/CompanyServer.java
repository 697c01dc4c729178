/*
 * Stand-in for the company's server, which cannot be had here. It answers the app's API
 * (POST /weekly/api with method=...) and its file paths from an in-memory state seeded from
 * stubs/server-data.json. Tests and the start example run it in-process on 127.0.0.1.
 */
package com.welmerex.gxmoblie.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class CompanyServer {
	private static final ObjectMapper JSON = new ObjectMapper();

	private final HttpServer http;
	private final Random random = new Random();
	/** The seeded data, changed by the requests. */
	final Map<String, Object> data;
	/** sessionId -> user name */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** user name -> the code last sent to that user (there is no mail or SMS here) */
	final Map<String, String> codes = new HashMap<String, String>();
	/** users whose code was checked, who may now set a password */
	final Set<String> verified = new HashSet<String>();
	/** user name -> the contents collected */
	final Map<String, List<Map<String, Object>>> contentCollections = new HashMap<String, List<Map<String, Object>>>();
	/** user name -> the posts collected */
	final Map<String, List<Map<String, Object>>> postCollections = new HashMap<String, List<Map<String, Object>>>();
	/** user name -> the user's net disk */
	final Map<String, List<Map<String, Object>>> disks = new HashMap<String, List<Map<String, Object>>>();
	/** net disk file id -> bytes */
	final Map<String, byte[]> fileBytes = new HashMap<String, byte[]>();
	/** annex id -> bytes */
	final Map<String, byte[]> annexes = new HashMap<String, byte[]>();
	private int lastId = 20000;
	/** user name -> image id of the user's photo */
	final Map<String, String> photos = new HashMap<String, String>();
	/** methods whose next request fails with a server error */
	final Set<String> failing = new HashSet<String>();
	/** the crash reports and other feedback sent */
	final List<String> feedbacks = new ArrayList<String>();
	/** image id -> bytes */
	final Map<String, byte[]> images = new HashMap<String, byte[]>();

	@SuppressWarnings("unchecked")
	public CompanyServer() throws IOException {
		data = JSON.readValue(new File("stubs/server-data.json"), LinkedHashMap.class);
		for (Map.Entry<String, Object> e : map(data, "images").entrySet()) {
			images.put(e.getKey(), Base64.getDecoder().decode((String) e.getValue()));
		}
		for (Map.Entry<String, Object> e : map(data, "disks").entrySet()) {
			seed(e.getKey(), "10001", (List<Map<String, Object>>) e.getValue());
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/weekly/api", this::api);
		http.createContext("/weekly/imgd/", ex -> send(ex, 200, images.get(last(ex))));
		http.createContext("/weekly/d/", ex -> send(ex, 200, Base64.getDecoder().decode(
				(String) map(data, "files").get(last(ex)))));
		http.createContext("/weekly/post/manage/addFile.action", this::annexUpload);
		http.createContext("/weekly/annexd/", ex -> send(ex, 200, annexes.get(last(ex))));
		http.createContext("/weekly/netdisk/addFile.action", this::diskUpload);
		http.createContext("/weekly/netdisk/download.action", ex -> send(ex, 200, download(ex)));
		http.start();
	}

	/** Puts the seeded folders and files into a user's disk, folders with their content. */
	@SuppressWarnings("unchecked")
	private void seed(String user, String parent, List<Map<String, Object>> entries) {
		for (Map<String, Object> e : entries) {
			Map<String, Object> f = addFile(user, parent, (String) e.get("name"),
					e.containsKey("text") ? ((String) e.get("text")).getBytes(StandardCharsets.UTF_8) : null);
			if (e.containsKey("files")) {
				seed(user, (String) f.get("storageFileId"), (List<Map<String, Object>>) e.get("files"));
			}
		}
	}

	/** The entries of a user's disk whose name is the given one. */
	public synchronized List<Map<String, Object>> filesNamed(String user, String name) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : disk(user)) {
			if (f.get("fileName").equals(name)) {
				found.add(new LinkedHashMap<String, Object>(f));
			}
		}
		return found;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Sets the newest client version that updatecheck offers. */
	public void setUpdateVersion(String version) {
		map(data, "update").put("version", version);
	}

	/** Makes the next request of a method, or of a file path such as "/weekly/d/", fail with a server error. */
	public synchronized void failNext(String method) {
		failing.add(method);
	}

	/** The image id of a user's photo, or null. */
	public synchronized String photoOf(String user) {
		return photos.get(user);
	}

	/** The session a user holds now, or null. */
	public synchronized String sessionOf(String user) {
		for (Map.Entry<String, String> e : sessions.entrySet()) {
			if (e.getValue().equals(user)) {
				return e.getKey();
			}
		}
		return null;
	}

	/** The code last sent to a user, as a mail or SMS would carry it. */
	public synchronized String codeFor(String user) {
		return codes.get(user);
	}

	/** The feedback messages received, crash reports among them. */
	public synchronized List<String> feedbacks() {
		return new ArrayList<String>(feedbacks);
	}

	/** The posts a user has collected. */
	public synchronized List<Map<String, Object>> postCollectionsOf(String user) {
		return new ArrayList<Map<String, Object>>(postCollections(user));
	}

	/** The contents a user has collected. */
	public synchronized List<Map<String, Object>> contentCollectionsOf(String user) {
		return new ArrayList<Map<String, Object>>(collections(user));
	}

	private static String last(HttpExchange ex) {
		String p = ex.getRequestURI().getPath();
		return p.substring(p.lastIndexOf('/') + 1);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Map<String, Object> m, String key) {
		return (Map<String, Object>) m.get(key);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		return (List<Map<String, Object>>) m.get(key);
	}

	static Map<String, Object> answer(String code, String message) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("code", code);
		r.put("message", message);
		return r;
	}

	static Map<String, Object> ok() {
		return answer("1", "");
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	void send(HttpExchange ex, int status, byte[] body) throws IOException {
		synchronized (this) {
			if (failing.remove(ex.getHttpContext().getPath())) {
				status = 500;
				body = "server error".getBytes(StandardCharsets.UTF_8);
			}
		}
		if (body == null) {
			status = 404;
			body = new byte[0];
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private void api(HttpExchange ex) throws IOException {
		Map<String, String> p = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		Map<String, Object> r;
		synchronized (this) {
			if (failing.remove(p.get("method"))) {
				send(ex, 500, "server error".getBytes(StandardCharsets.UTF_8));
				return;
			}
			r = handle(p.get("method"), p, "http://127.0.0.1:" + getPort());
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, JSON.writeValueAsBytes(r));
	}

	/** Stores a file in the net disk, posted as multipart with its folder and the session. */
	private void diskUpload(HttpExchange ex) throws IOException {
		Multipart form = new Multipart(ex);
		Map<String, Object> r;
		synchronized (this) {
			String user = sessions.get(form.text("uploadRequest.sessionId"));
			if (user == null) {
				r = answer("1021", "登录已过期");
			} else if (form.fields.get("file") == null) {
				r = answer("0", "上传失败");
			} else {
				addFile(user, form.text("uploadRequest.parentFolderId"), form.text("uploadRequest.fileName"),
						form.fields.get("file"));
				r = ok();
			}
		}
		send(ex, 200, JSON.writeValueAsBytes(r));
	}

	/** The bytes of a net disk file, asked for by its id. */
	private synchronized byte[] download(HttpExchange ex) {
		String query = ex.getRequestURI().getQuery();
		return fileBytes.get(query.substring(query.indexOf('=') + 1));
	}

	private static boolean same(Map<String, Object> item, String key, String wanted) {
		return wanted == null || wanted.equals(item.get(key));
	}

	/** A user's net disk: folders and files, as the app lists them. */
	List<Map<String, Object>> disk(String user) {
		return disks.computeIfAbsent(user, u -> new ArrayList<Map<String, Object>>());
	}

	/** Adds a folder (no bytes) or a file to a folder of a user's disk. */
	private Map<String, Object> addFile(String user, String parent, String name, byte[] bytes) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String kind = ext.matches("jpg|jpeg|png|gif|bmp") ? "loadimg" : ext.matches("mp4|3gp|avi|rmvb") ? "loadvideo"
				: ext.matches("doc|docx|xls|xlsx|ppt|pptx|pdf|txt") ? "loaddoc" : "loadother";
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("storageFileId", String.valueOf(++lastId));
		f.put("parentStorageFileId", parent);
		f.put("fileName", name);
		f.put("isFload", bytes == null ? "1" : "0");
		f.put("fileKind", bytes == null ? null : kind);
		f.put("fileType", bytes == null ? null : ext);
		f.put("fileSize", bytes == null ? null : (long) bytes.length);
		f.put("fileUploadTimeString", now());
		f.put("isShare", "0");
		f.put("fileStatus", "1");
		f.put("iconId", bytes == null ? "img-splash" : "img-blue");
		f.put("userId", user);
		f.put("userName", nameOf(user));
		disk(user).add(f);
		if (bytes != null) {
			fileBytes.put((String) f.get("storageFileId"), bytes);
		}
		return f;
	}

	/** A file and, for a folder, everything below it. */
	private List<Map<String, Object>> subtree(String user, Map<String, Object> top) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		all.add(top);
		for (int i = 0; i < all.size(); i++) {
			for (Map<String, Object> f : disk(user)) {
				if (f.get("storageFileId") != null && f.get("parentStorageFileId") != null
						&& f.get("parentStorageFileId").equals(all.get(i).get("storageFileId"))) {
					all.add(f);
				}
			}
		}
		return all;
	}

	/** 10 delete (to the recycle bin), 11 share, 12 delete for good, 13 rename, 14 move. */
	private Map<String, Object> opr(String user, Map<String, String> p) {
		Map<String, Object> f = byId(disk(user), "storageFileId", p.get("fileId"));
		if (f == null) {
			return answer("0", "文件不存在");
		}
		switch (p.get("oprType")) {
		case "10":
			subtree(user, f).forEach(x -> x.put("fileStatus", "9"));
			return ok();
		case "11":
			f.put("isShare", "1");
			return ok();
		case "12":
			disk(user).removeAll(subtree(user, f));
			return ok();
		case "13":
			f.put("fileName", p.get("param1"));
			return ok();
		case "14":
			if (subtree(user, f).stream().anyMatch(x -> x.get("storageFileId").equals(p.get("param1")))) {
				return answer("0", "不能移动到自己的子文件夹");
			}
			f.put("parentStorageFileId", p.get("param1"));
			return ok();
		default:
			return answer("0", "未知的操作");
		}
	}

	/** Stores a post's attachment, posted as multipart with the post id and the session. */
	private void annexUpload(HttpExchange ex) throws IOException {
		Multipart form = new Multipart(ex);
		Map<String, Object> r;
		synchronized (this) {
			Map<String, Object> post = post(form.text("uploadRequest.entityId"));
			if (sessions.get(form.text("uploadRequest.sessionId")) == null) {
				r = answer("1021", "登录已过期");
			} else if (post == null || form.fields.get("file") == null) {
				r = answer("0", "附件上传失败");
			} else {
				String id = "annex" + (++lastId);
				annexes.put(id, form.fields.get("file"));
				Map<String, Object> annex = new LinkedHashMap<String, Object>();
				annex.put("annexId", id);
				annex.put("annexFilename", form.fileNames.get("file"));
				annex.put("annexSaveName", form.text("uploadRequest.fileName"));
				annex.put("annexUrl", "/weekly/annexd/" + id);
				annex.put("annexType", "file");
				annex.put("entityId", post.get("postId"));
				list(post, "postannex_list").add(annex);
				r = ok();
			}
		}
		send(ex, 200, JSON.writeValueAsBytes(r));
	}

	/** Answers one API method; a method other than login and the like needs a live session. */
	Map<String, Object> handle(String method, Map<String, String> p, String base) {
		switch (method) {
		case "mapps.userservice.login":
			return login(p);
		case "mapps.hrdx.splash.get": {
			Map<String, Object> r = ok();
			r.put("image_id", data.get("splash"));
			return r;
		}
		case "mapps.client.updatecheck":
			return update(p, base);
		case "mapps.feedback.send":
			feedbacks.add(p.get("message"));
			return ok();
		case "mapps.thirdapp.address": {
			Map<String, Object> r = ok();
			r.put("address", base + map(data, "thirdapp").get(p.get("clientType")));
			return r;
		}
		case "mapps.userservice.regedit":
			if (user(p) != null && !Boolean.FALSE.equals(user(p).get("active"))) {
				return answer("0", "用户已存在");
			}
			Map<String, Object> pending = new LinkedHashMap<String, Object>();
			pending.put("password", "");
			pending.put("active", false);
			map(data, "users").put(p.get("userName"), pending);
			return sendCode(p);
		case "mapps.userservice.findpassword.getcode":
			return user(p) == null ? answer("0", "用户不存在") : sendCode(p);
		case "mapps.userservice.checkcapcode":
		case "mapps.userservice.findpassword.checkcode":
			if (p.get("code") == null || !p.get("code").equals(codes.get(p.get("userName")))) {
				return answer("0", "验证码错误");
			}
			codes.remove(p.get("userName"));
			verified.add(p.get("userName"));
			return ok();
		case "mapps.userservice.changeregeditstate":
		case "mapps.userservice.findpassword.resetpassword":
			if (!verified.remove(p.get("userName"))) {
				return answer("0", "请先校验验证码");
			}
			user(p).put("password", p.get("password"));
			user(p).put("active", true);
			return ok();
		default:
			break;
		}
		String user = sessions.get(p.get("sessionId"));
		if (user == null) {
			return answer("1021", "登录已过期");
		}
		switch (method) {
		case "mapps.client.subject.get": {
			List<Map<String, Object>> subjects = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : list(data, "subjects")) {
				if (s.get("pSubjectId").equals(p.get("subjectId"))) {
					subjects.add(s);
				}
			}
			Map<String, Object> r = ok();
			r.put("subjects", subjects);
			return r;
		}
		case "mapps.client.content.get":
			return contents(p);
		case "mapps.userservice.img.get": {
			Map<String, Object> r = ok();
			r.put("img", photos.containsKey(user) ? "/weekly/imgd/" + photos.get(user) : "");
			return r;
		}
		case "mapps.userservice.upload.photo": {
			String id = "photo" + (++lastId);
			images.put(id, Base64.getDecoder().decode(p.get("photo")));
			photos.put(user, id);
			Map<String, Object> r = ok();
			r.put("picAddr", "/weekly/imgd/" + id);
			return r;
		}
		case "mapps.client.content.detail": {
			Map<String, Object> content = byId(list(data, "contents"), p.get("id"));
			Map<String, Object> r = ok();
			r.put("title", content.get("title"));
			r.put("detail", details(content, base));
			return r;
		}
		case "mapps.client.contentcollection.get": {
			List<Map<String, Object>> collected = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : collections(user)) {
				collected.add(byId(list(data, "contents"), (String) c.get("postId")));
			}
			return page(collected, "id", p, "contents", CONTENT_FIELDS);
		}
		case "mapps.userservice.changepassword": {
			Map<String, Object> account = map(map(data, "users"), user);
			if (!account.get("password").equals(p.get("password"))) {
				return answer("0", "原密码错误");
			}
			account.put("password", p.get("new-password"));
			return ok();
		}
		case "mapps.userservice.logout":
			sessions.remove(p.get("sessionId"));
			return ok();
		case "mapps.client.contentcollection.detail": {
			Map<String, Object> r = ok();
			for (Map<String, Object> c : collections(user)) {
				if (c.get("postId").equals(p.get("postId"))) {
					r.put("postCollectionId", c.get("postCollectionId"));
				}
			}
			return r;
		}
		case "mapps.client.contentcollection.add": {
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("postCollectionId", "cc" + (++lastId));
			c.put("postId", p.get("postId"));
			collections(user).add(c);
			Map<String, Object> r = ok();
			r.put("postCollectionId", c.get("postCollectionId"));
			return r;
		}
		case "mapps.client.contentcollection.delete":
			collections(user).removeIf(c -> c.get("postCollectionId").equals(p.get("deletePostCollectionIds")));
			return ok();
		case "mapps.forum.plate.get": {
			Map<String, Object> r = ok();
			r.put("plate_list", list(data, "plates"));
			return r;
		}
		case "mapps.forum.post.get":
		case "mapps.forum.postcollection.get": {
			List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> post : list(data, "posts")) {
				boolean collected = postCollections(user).stream().anyMatch(c -> c.get("postId").equals(post.get("postId")));
				if ((method.endsWith("collection.get") ? collected : post.get("plateId").equals(p.get("postPlateId")))
						&& matches(post, "postTitle", p.get("query"))) {
					posts.add(post);
				}
			}
			Map<String, Object> r = page(posts, "postId", p, "post_list",
					"postId", "postTitle", "plateName", "createTimeString", "creatorName", "postIsTop", "postIsHot");
			return r;
		}
		case "mapps.forum.post.detail": {
			Map<String, Object> post = post(p.get("postId"));
			post.put("clickCount", String.valueOf(Integer.parseInt((String) post.get("clickCount")) + 1));
			Map<String, Object> r = ok();
			for (String key : new String[] { "postTitle", "clickCount", "replyCount", "creatorName", "createTimeString", "postText", "postannex_list" }) {
				r.put(key, post.get(key));
			}
			return r;
		}
		case "mapps.forum.post.add": {
			Map<String, Object> plate = byId(list(data, "plates"), "plateId", p.get("postPlateId"));
			Map<String, Object> post = new LinkedHashMap<String, Object>();
			post.put("postId", String.valueOf(++lastId));
			post.put("plateId", p.get("postPlateId"));
			post.put("postTitle", p.get("postTitle"));
			post.put("plateName", plate.get("plateName"));
			post.put("createTimeString", now());
			post.put("creator", user);
			post.put("creatorName", nameOf(user));
			post.put("postIsTop", "0");
			post.put("postIsHot", "0");
			post.put("clickCount", "0");
			post.put("replyCount", "0");
			post.put("postText", p.get("postText"));
			post.put("postannex_list", new ArrayList<Object>());
			post.put("replies", new ArrayList<Object>());
			list(data, "posts").add(post);
			Map<String, Object> r = ok();
			r.put("postId", post.get("postId"));
			return r;
		}
		case "mapps.forum.postreply.get":
			return page(replies(p.get("postId")), "replyId", p, "postreply_list",
					"replyId", "creator", "creatorName", "createTimeString", "replyText", "postReplyMessageInfos");
		case "mapps.forum.postreply.add": {
			Map<String, Object> post = post(p.get("postId"));
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("replyId", String.valueOf(++lastId));
			reply.put("creator", user);
			reply.put("creatorName", nameOf(user));
			reply.put("createTimeString", now());
			reply.put("replyText", p.get("replyText"));
			reply.put("postReplyMessageInfos", new ArrayList<Object>());
			replies(p.get("postId")).add(reply);
			post.put("replyCount", String.valueOf(replies(p.get("postId")).size()));
			return ok();
		}
		case "mapps.forum.postreplymessage.add": {
			for (Map<String, Object> post : list(data, "posts")) {
				Map<String, Object> reply = byId(replies((String) post.get("postId")), "replyId", p.get("replyId"));
				if (reply != null) {
					Map<String, Object> message = new LinkedHashMap<String, Object>();
					message.put("creator", user);
					message.put("creatorName", nameOf(user));
					message.put("createTimeString", now());
					message.put("messageCreatorName", nameOf(p.get("messageCreator")));
					message.put("messageText", p.get("messageText"));
					list(reply, "postReplyMessageInfos").add(message);
					return ok();
				}
			}
			return answer("0", "回复不存在");
		}
		case "mapps.forum.postcollection.detail": {
			Map<String, Object> r = ok();
			Map<String, Object> c = byId(postCollections(user), "postId", p.get("postId"));
			if (c != null) {
				r.put("postCollectionId", c.get("postCollectionId"));
			}
			return r;
		}
		case "mapps.forum.postcollection.add": {
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("postCollectionId", "pc" + (++lastId));
			c.put("postId", p.get("postId"));
			postCollections(user).add(c);
			Map<String, Object> r = ok();
			r.put("postCollectionId", c.get("postCollectionId"));
			return r;
		}
		case "mapps.forum.postcollection.delete":
			postCollections(user).removeIf(c -> c.get("postCollectionId").equals(p.get("deletePostCollectionIds")));
			return ok();
		case "mapps.netdisk.listfiles": {
			List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : disk(user)) {
				if (same(f, "parentStorageFileId", p.get("parentFolderId")) && same(f, "isShare", p.get("isShared"))
						&& same(f, "fileKind", p.get("fileKind")) && same(f, "fileStatus", p.get("filestatus"))
						&& matches(f, "fileName", p.get("fileName"))) {
					files.add(f);
				}
			}
			Map<String, Object> r = ok();
			r.put("parentStorageFileId", p.get("parentFolderId"));
			r.put("filelists", files);
			return r;
		}
		case "mapps.netdisk.newfolder": {
			if (p.get("folderName") == null || p.get("folderName").isEmpty()) {
				return answer("0", "文件夹名称不能为空");
			}
			addFile(user, p.get("parentFolderId"), p.get("folderName"), null);
			return ok();
		}
		case "mapps.netdisk.opr":
			return opr(user, p);
		case "mapps.client.customer.get":
			return people(p, "customers");
		case "mapps.client.employee.get":
			return people(p, "employees");
		default:
			return answer("0", "未知的方法: " + method);
		}
	}

	static Map<String, Object> byId(List<Map<String, Object>> items, String id) {
		return byId(items, "id", id);
	}

	static Map<String, Object> byId(List<Map<String, Object>> items, String key, String id) {
		for (Map<String, Object> item : items) {
			if (item.get(key).equals(id)) {
				return item;
			}
		}
		return null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private String nameOf(String user) {
		Map<String, Object> u = map(map(data, "users"), user);
		return u == null ? user : (String) u.get("name");
	}

	private Map<String, Object> post(String postId) {
		return byId(list(data, "posts"), "postId", postId);
	}

	private List<Map<String, Object>> replies(String postId) {
		return list(post(postId), "replies");
	}

	private List<Map<String, Object>> postCollections(String user) {
		return postCollections.computeIfAbsent(user, u -> new ArrayList<Map<String, Object>>());
	}

	/**
	 * One page of items, newest (highest numeric id) first: those below "max" when it is given,
	 * at most "limit", each with the given fields; "min" is the lowest id sent and "total" counts
	 * all the items.
	 */
	static Map<String, Object> page(List<Map<String, Object>> items, String idKey, Map<String, String> p,
			String listKey, String... fields) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(items);
		all.sort((a, b) -> Long.compare(Long.parseLong((String) b.get(idKey)), Long.parseLong((String) a.get(idKey))));
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		long min = 0;
		for (Map<String, Object> item : all) {
			long id = Long.parseLong((String) item.get(idKey));
			if (page.size() < Integer.parseInt(p.get("limit"))
					&& (p.get("max") == null || id < Long.parseLong(p.get("max")))) {
				Map<String, Object> bean = new LinkedHashMap<String, Object>();
				for (String field : fields) {
					bean.put(field, item.get(field));
				}
				page.add(bean);
				min = id;
			}
		}
		Map<String, Object> r = ok();
		r.put(listKey, page);
		r.put("total", all.size());
		r.put("min", min);
		return r;
	}

	private static boolean matches(Map<String, Object> item, String field, String query) {
		return query == null || String.valueOf(item.get(field)).contains(query);
	}

	private static final String[] CONTENT_FIELDS = { "id", "title", "type", "summary", "url", "thumb_image_id",
			"images", "video_id", "file_id", "file_name", "file_size" };

	/** A subject's contents whose title holds "queryStr", a page at a time. */
	private Map<String, Object> contents(Map<String, String> p) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : list(data, "contents")) {
			if (c.get("subjectId").equals(p.get("subjectId")) && matches(c, "title", p.get("queryStr"))) {
				all.add(c);
			}
		}
		return page(all, "id", p, "contents", CONTENT_FIELDS);
	}

	/**
	 * The parts of a content: an app's package name and download address, or one a picture for
	 * a gallery, else its text and videos.
	 */
	private static List<Map<String, Object>> details(Map<String, Object> content, String base) {
		List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
		if (content.containsKey("package")) {
			for (String[] field : new String[][] { { "androidpackagename", (String) content.get("package") },
					{ "androidpackageurl", base + "/weekly/d/" + content.get("apk") } }) {
				Map<String, Object> d = new LinkedHashMap<String, Object>();
				d.put("type", "text");
				d.put("text", field[0]);
				d.put("show_field", field[1]);
				details.add(d);
			}
		}
		@SuppressWarnings("unchecked")
		List<String> images = (List<String>) content.get("images");
		for (int i = 0; images != null && i < images.size(); i++) {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("type", "image");
			d.put("sequ", String.valueOf(i + 1));
			d.put("image_id", images.get(i));
			details.add(d);
		}
		if (details.isEmpty()) {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("type", content.get("type"));
			d.put("sequ", "1");
			d.put("text", content.get("summary"));
			d.put("video_hd_url", content.get("video_hd_url"));
			d.put("video_h_url", content.get("video_h_url"));
			details.add(d);
		}
		return details;
	}

	/**
	 * Customers or employees whose name holds "queryStr": "since" is how many the list shows, and
	 * the answer holds at most "limit" of those that follow.
	 */
	private Map<String, Object> people(Map<String, String> p, String key) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> person : list(data, key)) {
			if (matches(person, "name", p.get("queryStr"))) {
				all.add(person);
			}
		}
		int end = Math.min(all.size(), Integer.parseInt(p.get("since")) + Integer.parseInt(p.get("limit")));
		Map<String, Object> r = ok();
		r.put(key, all.subList(Math.min(end, Integer.parseInt(p.get("since"))), end));
		r.put("total", all.size());
		return r;
	}

	private List<Map<String, Object>> collections(String user) {
		return contentCollections.computeIfAbsent(user, u -> new ArrayList<Map<String, Object>>());
	}

	private Map<String, Object> user(Map<String, String> p) {
		return map(map(data, "users"), p.get("userName"));
	}

	private Map<String, Object> sendCode(Map<String, String> p) {
		codes.put(p.get("userName"), String.valueOf(100000 + random.nextInt(900000)));
		return ok();
	}

	private Map<String, Object> login(Map<String, String> p) {
		Map<String, Object> user = map(data, "users").containsKey(p.get("username"))
				? map(map(data, "users"), p.get("username")) : null;
		if (user == null || !user.get("password").equals(p.get("password"))
				|| Boolean.FALSE.equals(user.get("active"))) {
			return answer("0", "用户名或密码错误");
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, p.get("username"));
		Map<String, Object> r = ok();
		r.put("sessionId", session);
		return r;
	}

	private Map<String, Object> update(Map<String, String> p, String base) {
		Map<String, Object> u = map(data, "update");
		Map<String, Object> r = ok();
		if (compareVersions((String) u.get("version"), p.get("version")) > 0) {
			r.put("version", u.get("version"));
			r.put("url", base + "/weekly/d/" + u.get("fileId"));
			r.put("force", u.get("force"));
			r.put("changelog", u.get("changelog"));
		}
		return r;
	}

	/** Compares dotted versions number by number. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0,
					i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
