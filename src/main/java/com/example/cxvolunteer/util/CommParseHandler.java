/*
 * Turns JSON response strings into HashMaps of strings, or lists of such maps, with one static
 * method per response shape: a logged-in user record, a single user record, paged lists of
 * activities, teams, membership review records and volunteers, a ranking list, two totals and a
 * status code. Every method returns null, or -1 for the status code, when the input string is null
 * or empty, and most also return null after printing a caught JSONException. Optional fields are
 * read only when the key is present and not JSON null; otherwise a default ("" or sometimes "0")
 * is stored, so every expected key is in the result. The paged parsers share one result shape:
 * {"count": String, "list": ArrayList<HashMap<String,String>>}. No state is kept between calls, so
 * the methods can be called in any order.
 */
package com.example.cxvolunteer.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so each result depends only on the string passed in.
 */
public class CommParseHandler {

	/**
	 * 获取用户信息
	 * 
	 * @param strJson
	 * @return
	 */
	public static HashMap<String, String> getUserInfo(String strJson) {
		// map stays null until every field has been read, so a JSONException thrown by any read
		// above the map creation makes the method return null rather than a partly filled map.
		HashMap<String, String> map = null;

		// Null or empty input skips parsing entirely and returns null without throwing.
		if (strJson != null && !"".equals(strJson)) {
			try {
				JSONObject jObject = new JSONObject(strJson);
				// getInt throws JSONException when "result" is missing or not numeric, which the
				// catch turns into a null return; a numeric value other than 1, for example 0,
				// returns null at once without looking at the user object.
				int resultstatus = jObject.getInt("result");
				if (resultstatus != 1) {
					return null;
				}
				// getJSONObject throws rather than returning null when "LOGINUSER" is missing or
				// is not an object, so that case also ends in the catch with a null result.
				JSONObject userObject = jObject.getJSONObject("LOGINUSER");

				if (userObject != null) {
					// Every field starts as an empty string, so a key absent from the response
					// still appears in the returned map with value "" instead of being left out.
					String address = "";
					String h4 = "";
					String type = "";
					String name = "";
					String id = "";
					String state = "";
					String username = "";
					String parentId = "";
					String idCard = "";
					String phone = "";
					String sex = "";
					String birthday = "";
					String email = "";
					String createTime = "";
					String h1 = "";
					String h2 = "";
					String h3 = "";
					String h5 = "";
					String h6 = "";
					String h7 = "";
					String h8 = "";
					String h9 = "";
					String areaId = "";
					String photoId = "";
					String organizeName = "";
					String headId = "";
					String organizeTypeId = "";
					String organizeWeb = "";
					String organizeWeibo = "";
					String organizeDescription = "";
					String idCardSn = "";
					String titleId = "";
					String profile = "";
					String nation = "";
					String education = "";
					String school = "";
					String profession = "";
					String polidice = "";
					String health = "";
					String blood = "";
					String qq = "";
					String iskeeper = "";
					String keeperName = "";
					String keeperSex = "";
					String keeperPhone = "";
					String keeperAddress = "";
					String keeperRelation = "";

					
					// The has plus isNull pair guards every read: isNull also covers a key mapped
					// to JSON null, which keeps the "" default instead of reading the null marker.
					if(userObject.has("h4") && !userObject.isNull("h4")){
						h4 = userObject.getString("h4");
					}
					if(userObject.has("address") && !userObject.isNull("address")){
						address = userObject.getString("address");
					}
					if(userObject.has("type") && !userObject.isNull("type")){
						type = userObject.getString("type");
					}
					if(userObject.has("name") && !userObject.isNull("name")){
						name = userObject.getString("name");
					}
					// Values are read with getString even for id-like fields, so the map carries
					// everything as text and callers convert numbers themselves.
					if(userObject.has("id") && !userObject.isNull("id")){
						id = userObject.getString("id");
					}
					if(userObject.has("state") && !userObject.isNull("state")){
						state = userObject.getString("state");
					}
					if(userObject.has("username") && !userObject.isNull("username")){
						username = userObject.getString("username");
					}
					if(userObject.has("parentId") && !userObject.isNull("parentId")){
						parentId = userObject.getString("parentId");
					}
					if(userObject.has("idCard") && !userObject.isNull("idCard")){
						idCard = userObject.getString("idCard");
					}
					if(userObject.has("phone") && !userObject.isNull("phone")){
						phone = userObject.getString("phone");
					}
					if(userObject.has("sex") && !userObject.isNull("sex")){
						sex = userObject.getString("sex");
					}
					if(userObject.has("birthday") && !userObject.isNull("birthday")){
						birthday = userObject.getString("birthday");
					}
					if(userObject.has("email") && !userObject.isNull("email")){
						email = userObject.getString("email");
					}
					if(userObject.has("createTime") && !userObject.isNull("createTime")){
						createTime = userObject.getString("createTime");
					}
					if(userObject.has("h1") && !userObject.isNull("h1")){
						h1 = userObject.getString("h1");
					}
					if(userObject.has("h2") && !userObject.isNull("h2")){
						h2 = userObject.getString("h2");
					}
					if(userObject.has("h3") && !userObject.isNull("h3")){
						h3 = userObject.getString("h3");
					}
					if(userObject.has("h5") && !userObject.isNull("h5")){
						h5 = userObject.getString("h5");
					}
					if(userObject.has("areaId") && !userObject.isNull("areaId")){
						areaId = userObject.getString("areaId");
					}
					if(userObject.has("photoId") && !userObject.isNull("photoId")){
						photoId = userObject.getString("photoId");
					}
					if(userObject.has("organizeName") && !userObject.isNull("organizeName")){
						organizeName = userObject.getString("organizeName");
					}
					if(userObject.has("headId") && !userObject.isNull("headId")){
						headId = userObject.getString("headId");
					}
					if(userObject.has("organizeTypeId") && !userObject.isNull("organizeTypeId")){
						organizeTypeId = userObject.getString("organizeTypeId");
					}
					if(userObject.has("organizeWeb") && !userObject.isNull("organizeWeb")){
						organizeWeb = userObject.getString("organizeWeb");
					}
					if(userObject.has("organizeWeibo") && !userObject.isNull("organizeWeibo")){
						organizeWeibo = userObject.getString("organizeWeibo");
					}
					if(userObject.has("organizeDescription") && !userObject.isNull("organizeDescription")){
						organizeDescription = userObject.getString("organizeDescription");
					}
					if(userObject.has("idCardSn") && !userObject.isNull("idCardSn")){
						idCardSn = userObject.getString("idCardSn");
					}
					// Each read is independent of the others, so the order in which keys are read
					// does not affect the result; only the key string has to match the response.
					if(userObject.has("h6") && !userObject.isNull("h6")){
						h6 = userObject.getString("h6");
					}
					if(userObject.has("h7") && !userObject.isNull("h7")){
						h7 = userObject.getString("h7");
					}
					if(userObject.has("h8") && !userObject.isNull("h8")){
						h8 = userObject.getString("h8");
					}
					if(userObject.has("h9") && !userObject.isNull("h9")){
						h9 = userObject.getString("h9");
					}					
					if(userObject.has("titleId") && !userObject.isNull("titleId")){
						titleId = userObject.getString("titleId");
					}
					if(userObject.has("profile") && !userObject.isNull("profile")){
						profile = userObject.getString("profile");
					}
					if(userObject.has("nation") && !userObject.isNull("nation")){
						nation = userObject.getString("nation");
					}
					if(userObject.has("education") && !userObject.isNull("education")){
						education = userObject.getString("education");
					}
					if(userObject.has("school") && !userObject.isNull("school")){
						school = userObject.getString("school");
					}
					if(userObject.has("profession") && !userObject.isNull("profession")){
						profession = userObject.getString("profession");
					}
					if(userObject.has("polidice") && !userObject.isNull("polidice")){
						polidice = userObject.getString("polidice");
					}
					if(userObject.has("health") && !userObject.isNull("health")){
						health = userObject.getString("health");
					}
					if(userObject.has("blood") && !userObject.isNull("blood")){
						blood = userObject.getString("blood");
					}
					if(userObject.has("qq") && !userObject.isNull("qq")){
						qq = userObject.getString("qq");
					}
					if(userObject.has("iskeeper") && !userObject.isNull("iskeeper")){
						iskeeper = userObject.getString("iskeeper");
					}
					if(userObject.has("keeperName") && !userObject.isNull("keeperName")){
						keeperName = userObject.getString("keeperName");
					}
					if(userObject.has("keeperSex") && !userObject.isNull("keeperSex")){
						keeperSex = userObject.getString("keeperSex");
					}
					if(userObject.has("keeperPhone") && !userObject.isNull("keeperPhone")){
						keeperPhone = userObject.getString("keeperPhone");
					}
					if(userObject.has("keeperAddress") && !userObject.isNull("keeperAddress")){
						keeperAddress = userObject.getString("keeperAddress");
					}
					if(userObject.has("keeperRelation") && !userObject.isNull("keeperRelation")){
						keeperRelation = userObject.getString("keeperRelation");
					}

					// The map is built only after all reads have succeeded, and every key put
					// below always receives a non-null String, either the response value or the ""
					// default.
					map = new HashMap<String, String>();
					map.put("address", address);//住址
					map.put("h4", h4);//职务
					map.put("type", type);//证件类型
					map.put("name", name);//姓名
					map.put("id", id);//用户(志愿者)id
					map.put("state", state);//志愿者当前状态
					map.put("username", username);//用户名
					map.put("parentId", parentId);//归属组织id
					map.put("idCard", idCard);//证件号码
					map.put("phone", phone);//电话
					map.put("sex", sex);//性别（0-女；1-男）
					map.put("birthday", birthday);//出生日期
					map.put("email", email);//邮箱
					map.put("createTime", createTime);//创建时间
					map.put("h1", h1);//血型
					map.put("h2", h2);//政治面貌
					map.put("h3", h3);//火车票专用字段（志愿者：志愿者用字段）
					map.put("h5", h5);//火车票专用字段（志愿者：志愿者用字段）
					map.put("h6", h6);//火车票专用字段（志愿者：志愿者用字段）
					map.put("h7", h7);//火车票专用字段（志愿者：志愿者用字段）
					map.put("h8", h8);//火车票专用字段（志愿者：志愿者用字段）
					map.put("h9", h9);//火车票专用字段（志愿者：志愿者用字段）
					// areaId is copied through like the other fields; an absent value becomes "".
					map.put("areaId", areaId);
					map.put("photoId", photoId);//照片id
					map.put("organizeName", organizeName);//志愿者组织名称
					map.put("headId", headId);//管理员id
					map.put("organizeTypeId", organizeTypeId);//团队id
					map.put("organizeWeb", organizeWeb);//官方网站
					map.put("organizeWeibo", organizeWeibo);//官方微博
					map.put("organizeDescription", organizeDescription);//志愿服务团队简介
					map.put("idCardSn", idCardSn);//团队编号
					map.put("titleId", titleId);//职称
					map.put("profile", profile);//个人简介
					map.put("nation", nation);//民族
					map.put("education", education);//学历
					map.put("school", school);//毕业学校
					map.put("profession", profession);//所学专业
					map.put("polidice", polidice);//政治面貌
					map.put("health", health);//健康状况
					map.put("blood", blood);//血型
					map.put("qq", qq);//qq号
					map.put("iskeeper", iskeeper);//是否本人为监护人
					map.put("keeperName", keeperName);//监护人名字
					map.put("keeperSex", keeperSex);//监护人性别
					map.put("keeperPhone", keeperPhone);//监护人电话
					map.put("keeperAddress", keeperAddress);//监护人住址
					map.put("keeperRelation", keeperRelation);//监护人关系
					return map;
				}

			} catch (JSONException e) {
				// A parse failure is only printed here; control then falls through to the final
				// return with map still null.
				e.printStackTrace();
			}
		}

		// Reached with null either for empty input or after a caught exception; a successful parse
		// returns from inside the block above.
		return map;
	}

	/**
	 * 获取集合体(活动或服务)列表
	 * 
	 * @param strJson
	 * @return 
	 */
	public static HashMap<String, Object> getActivityList(String strJson) {
		// maps is the page result holding "count" and, when there are items, "list"; map is
		// reassigned to a new per-item map on each pass of the loop.
		HashMap<String, Object> maps = null;
		HashMap<String, String> map = null;
		// Same guard as the other parsers: null or empty input returns null.
		if (strJson != null && !"".equals(strJson)) {

			try {
				JSONObject jObject = new JSONObject(strJson);

				// maps is created before the required reads, which is why the catch must reset it
				// to null; otherwise a failure after this line would return a map holding only
				// some keys.
				maps = new HashMap<String, Object>();

				// "count" is required and read with getString and no has check, so a response
				// without it makes the whole call return null.
				String count = jObject.getString("count");

				maps.put("count", count);

				// getJSONArray throws rather than returning null when "list" is missing or is not
				// an array, which also yields a null result.
				JSONArray jsonlist = jObject.getJSONArray("list");
				// An empty array leaves the "list" key out of maps entirely, so callers must test
				// for the key rather than expect an empty list; for example
				// {"count":"0","list":[]} gives a map holding only count "0".
				if (jsonlist != null && jsonlist.length() > 0) {
					ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < jsonlist.length(); i++) {
						// getJSONObject throws if an element is not an object, and that discards
						// the whole page, not just that one item.
						JSONObject jo = jsonlist.getJSONObject(i);
						String h4 = "";
						String name = "";
						String startTime = "";
						String address = "";
						String h3 = "";
						String id = "";
						// planNumber and isUrgent default to "0" instead of "", so an absent value
						// still reads as a numeric string.
						String planNumber = "0";
						String state = "";
						String typeId = "";
						String content = "";
						String endTime = "";
						String enrollEndTime = "";
						String enrollStartTime = "";
						String guaranteeId = "";
						String h1 = "";
						String isUrgent = "0";
						String matchingDemand = "";
						String phone = "";
						String h5 = "";

						if(jo.has("h4") && !jo.isNull("h4")){
							h4 = jo.getString("h4");
						}
						if(jo.has("name") && !jo.isNull("name")){
							name = jo.getString("name");
						}
						if(jo.has("startTime") && !jo.isNull("startTime")){
							startTime = jo.getString("startTime");
						}
						if(jo.has("address") && !jo.isNull("address")){
							address = jo.getString("address");
						}
						if(jo.has("h3") && !jo.isNull("h3")){
							h3 = jo.getString("h3");
						}
						if(jo.has("id") && !jo.isNull("id")){
							id = jo.getString("id");
						}
						if(jo.has("planNumber") && !jo.isNull("planNumber")){
							planNumber = jo.getString("planNumber");
						}
						if(jo.has("state") && !jo.isNull("state")){
							state = jo.getString("state");
						}
						if(jo.has("typeId") && !jo.isNull("typeId")){
							typeId = jo.getString("typeId");
						}
						if(jo.has("content") && !jo.isNull("content")){
							content = jo.getString("content");
						}
						if(jo.has("endTime") && !jo.isNull("endTime")){
							endTime = jo.getString("endTime");
						}
						if(jo.has("enrollEndTime") && !jo.isNull("enrollEndTime")){
							enrollEndTime = jo.getString("enrollEndTime");
						}
						if(jo.has("enrollStartTime") && !jo.isNull("enrollStartTime")){
							enrollStartTime = jo.getString("enrollStartTime");
						}
						if(jo.has("guaranteeId") && !jo.isNull("guaranteeId")){
							guaranteeId = jo.getString("guaranteeId");
						}
						if(jo.has("h1") && !jo.isNull("h1")){
							h1 = jo.getString("h1");
						}
						if(jo.has("isUrgent") && !jo.isNull("isUrgent")){
							isUrgent = jo.getString("isUrgent");
						}
						if(jo.has("matchingDemand") && !jo.isNull("matchingDemand")){
							matchingDemand = jo.getString("matchingDemand");
						}
						if(jo.has("phone") && !jo.isNull("phone")){
							phone = jo.getString("phone");
						}
						if(jo.has("h5") && !jo.isNull("h5")){
							h5 = jo.getString("h5");
						}
						// A fresh map per item is required, because reusing one instance would
						// make every list entry point to the same map holding the last item's
						// values.
						map = new HashMap<String, String>();
						map.put("h4", h4);//组织名
						map.put("name", name);//活动/服务名
						map.put("startTime", startTime);//时间
						map.put("address", address);//地址
						map.put("h3", h3);//活动/服务，区分用0-1
						map.put("id", id);//id
						map.put("planNumber", planNumber);//计划总值数
						map.put("state", state);//状态
						map.put("typeId", typeId);
						map.put("content", content);
						map.put("endTime", endTime);
						map.put("enrollEndTime", enrollEndTime);
						map.put("enrollStartTime", enrollStartTime);
						map.put("guaranteeId", guaranteeId);
						map.put("h1", h1);//背景
						map.put("isUrgent", isUrgent);
						map.put("matchingDemand", matchingDemand);
						map.put("phone", phone);
						map.put("h5", h5);//内容
						datalist.add(map);
					}
					// The list is attached only after every item parsed; on any failure the catch
					// replaces maps with null, so a page is never returned half filled.
					maps.put("list", datalist);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Resetting to null makes a malformed response look the same to callers as empty
				// input.
				maps = null;
			}
		}
		return maps;
	}
	
	/**
	 * 获取团队列表
	 * 
	 * @param strJson
	 * @return
	 */
	public static HashMap<String, Object> getTeamList(String strJson) {
		// Same result shape as the activity parser, with nine string keys per team item that match
		// the JSON keys one to one.
		HashMap<String, Object> maps = null;
		HashMap<String, String> map = null;
		// Null or empty input returns null.
		if (strJson != null && !"".equals(strJson)) {

			try {
				JSONObject jObject = new JSONObject(strJson);

				// Created before the required reads, so the catch below resets it to null on
				// failure.
				maps = new HashMap<String, Object>();

				// "count" is required; without it the call returns null.
				String count = jObject.getString("count");

				maps.put("count", count);

				JSONArray jsonlist = jObject.getJSONArray("list");
				// An empty team array leaves "list" out of the result, as in the activity parser.
				if (jsonlist != null && jsonlist.length() > 0) {
					ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String,String>>();
					for (int i = 0; i < jsonlist.length(); i++) {
						JSONObject jo = jsonlist.getJSONObject(i);
						String h4 = "";//团队图片
						String name = "";//团队介绍
						String birthday = "";//团队名字
						String address = "";//地址
						String h3 = "";//部分火车票字段
						String id = "";//id
						String organizeName = "";
						String number = "";//团队联系方式
						// h8 is the only team field that defaults to "0"; every other field
						// defaults to "".
						String h8 = "0";//部分火车票字段

						if(jo.has("h4") && !jo.isNull("h4")){
							h4 = jo.getString("h4");
						}
						if(jo.has("name") && !jo.isNull("name")){
							name = jo.getString("name");
						}
						if(jo.has("birthday") && !jo.isNull("birthday")){
							birthday = jo.getString("birthday");
						}
						if(jo.has("address") && !jo.isNull("address")){
							address = jo.getString("address");
						}
						if(jo.has("h3") && !jo.isNull("h3")){
							h3 = jo.getString("h3");
						}
						if(jo.has("id") && !jo.isNull("id")){
							id = jo.getString("id");
						}
						if(jo.has("organizeName") && !jo.isNull("organizeName")){
							organizeName = jo.getString("organizeName");
						}
						if(jo.has("number") && !jo.isNull("number")){
							number = jo.getString("number");
						}
						if(jo.has("h8") && !jo.isNull("h8")){
							h8 = jo.getString("h8");
						}

						// A new map per team, so list entries never share one map.
						map = new HashMap<String, String>();
						map.put("h4", h4);
						map.put("name", name);
						map.put("birthday", birthday);
						map.put("address", address);
						map.put("h3", h3);
						map.put("id", id);
						map.put("organizeName", organizeName);
						map.put("number", number);
						map.put("h8", h8);
						datalist.add(map);
					}
					maps.put("list", datalist);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Any failure in the required keys or in an element discards the whole result.
				maps = null;
			}
		}
		return maps;
	}
	
	/**
	 * 获取志愿者入团审核记录
	 * 
	 * @param strJson
	 * @return
	 */
	public static HashMap<String, Object> getVolunCheckList(String strJson) {
		// Same result shape as the other paged parsers, with eight string keys per review record.
		HashMap<String, Object> maps = null;
		HashMap<String, String> map = null;
		// Null or empty input returns null.
		if (strJson != null && !"".equals(strJson)) {

			try {
				JSONObject jObject = new JSONObject(strJson);

				// Created before the required reads, so the catch resets it to null on failure.
				maps = new HashMap<String, Object>();

				// "count" is required; without it the call returns null.
				String count = jObject.getString("count");

				maps.put("count", count);

				JSONArray jsonlist = jObject.getJSONArray("list");
				// An empty record array leaves "list" out of the result.
				if (jsonlist != null && jsonlist.length() > 0) {
					ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String,String>>();
					for (int i = 0; i < jsonlist.length(); i++) {
						JSONObject jo = jsonlist.getJSONObject(i);
						String h4 = "";//志愿服务团队记录图片
						String content = "";//志愿服务团队记录和内容
						String createTime = "";//入团审核时间
						String name = "";//志愿服务团队记录名称
						String volunteerId = "";//志愿者id
						String id = "";//入团审核记录id
						String organizeId = "";//志愿服务团队id
						// oldOrganizeId defaults to "0" when absent; the other fields default to
						// "".
						String oldOrganizeId = "0";//原所属志愿者id

						if(jo.has("h4") && !jo.isNull("h4")){
							h4 = jo.getString("h4");
						}
						if(jo.has("content") && !jo.isNull("content")){
							content = jo.getString("content");
						}
						if(jo.has("createTime") && !jo.isNull("createTime")){
							createTime = jo.getString("createTime");
						}
						// The item's "name" value comes from the JSON key "h1", not from a "name"
						// key, so any "name" key in a record is ignored.
						if(jo.has("h1") && !jo.isNull("h1")){
							name = jo.getString("h1");
						}
						if(jo.has("volunteerId") && !jo.isNull("volunteerId")){
							volunteerId = jo.getString("volunteerId");
						}
						if(jo.has("id") && !jo.isNull("id")){
							id = jo.getString("id");
						}
						if(jo.has("organizeId") && !jo.isNull("organizeId")){
							organizeId = jo.getString("organizeId");
						}
						if(jo.has("oldOrganizeId") && !jo.isNull("oldOrganizeId")){
							oldOrganizeId = jo.getString("oldOrganizeId");
						}

						// The output key "name" carries the h1 value read above; the other output
						// keys keep their JSON key names.
						map = new HashMap<String, String>();
						map.put("h4", h4);
						map.put("name", name);
						map.put("createTime", createTime);
						map.put("volunteerId", volunteerId);
						map.put("organizeId", organizeId);
						map.put("id", id);
						map.put("oldOrganizeId", oldOrganizeId);
						map.put("content", content);
						datalist.add(map);
					}
					maps.put("list", datalist);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Any failure in the required keys or in an element discards the whole result.
				maps = null;
			}
		}
		return maps;
	}

	/**
	 * 获取志愿者列表
	 * 
	 * @param strJson
	 * @return
	 */
	public static HashMap<String, Object> getVolunteerList(String strJson) {
		// Same paged shape again; each volunteer item holds twenty string keys named as in the
		// JSON.
		HashMap<String, Object> maps = null;
		HashMap<String, String> map = null;
		// Null or empty input returns null.
		if (strJson != null && !"".equals(strJson)) {

			try {
				JSONObject jObject = new JSONObject(strJson);

				// Created before the required reads, so the catch resets it to null on failure.
				maps = new HashMap<String, Object>();

				// "count" is required; without it the call returns null.
				String count = jObject.getString("count");

				maps.put("count", count);

				JSONArray jsonlist = jObject.getJSONArray("list");
				// An empty volunteer array leaves "list" out of the result.
				if (jsonlist != null && jsonlist.length() > 0) {
					ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String,String>>();
					for (int i = 0; i < jsonlist.length(); i++) {
						JSONObject jo = jsonlist.getJSONObject(i);
						String h4 = "";//志愿者头像
						String address = "";//地址
						String state = "";//志愿者状态
						String type = "";//证件类型
						// number and phone are read from separate JSON keys and stored under
						// separate output keys, so one does not fill in for the other.
						String number = "";//电话
						String reason = "";//离职原因
						String username = "";//用户名
						String idCard = "";//证件号
						String phone = "";//电话
						String sex = "";//性别
						String birthday = "";//出生年月日
						String email = "";//邮箱
						String h1 = "";//血型
						String h2 = "";//政治面貌
						String h3 = "";//火车票字段
						String polidice = "";//政治面貌
						String profession = "";//专业
						String createTime = "";//建立时间
						String name = "";//志愿者姓名
						String id = "";//志愿者id

						if(jo.has("h4") && !jo.isNull("h4")){
							h4 = jo.getString("h4");
						}
						if(jo.has("address") && !jo.isNull("address")){
							address = jo.getString("address");
						}
						if(jo.has("state") && !jo.isNull("state")){
							state = jo.getString("state");
						}
						if(jo.has("type") && !jo.isNull("type")){
							type = jo.getString("type");
						}
						if(jo.has("number") && !jo.isNull("number")){
							number = jo.getString("number");
						}
						if(jo.has("reason") && !jo.isNull("reason")){
							reason = jo.getString("reason");
						}
						if(jo.has("username") && !jo.isNull("username")){
							username = jo.getString("username");
						}
						if(jo.has("idCard") && !jo.isNull("idCard")){
							idCard = jo.getString("idCard");
						}
						if(jo.has("phone") && !jo.isNull("phone")){
							phone = jo.getString("phone");
						}
						if(jo.has("sex") && !jo.isNull("sex")){
							sex = jo.getString("sex");
						}
						if(jo.has("birthday") && !jo.isNull("birthday")){
							birthday = jo.getString("birthday");
						}
						if(jo.has("email") && !jo.isNull("email")){
							email = jo.getString("email");
						}
						if(jo.has("h1") && !jo.isNull("h1")){
							h1 = jo.getString("h1");
						}
						if(jo.has("h2") && !jo.isNull("h2")){
							h2 = jo.getString("h2");
						}
						if(jo.has("h3") && !jo.isNull("h3")){
							h3 = jo.getString("h3");
						}
						if(jo.has("polidice") && !jo.isNull("polidice")){
							polidice = jo.getString("polidice");
						}
						if(jo.has("profession") && !jo.isNull("profession")){
							profession = jo.getString("profession");
						}
						if(jo.has("createTime") && !jo.isNull("createTime")){
							createTime = jo.getString("createTime");
						}
						if(jo.has("name") && !jo.isNull("name")){
							name = jo.getString("name");
						}
						if(jo.has("id") && !jo.isNull("id")){
							id = jo.getString("id");
						}

						// Every field defaults to "", so each volunteer map always has all twenty
						// keys.
						map = new HashMap<String, String>();
						map.put("h4", h4);
						map.put("name", name);
						map.put("createTime", createTime);
						map.put("id", id);
						map.put("address", address);
						map.put("state", state);
						map.put("type", type);
						map.put("number", number);
						map.put("reason", reason);
						map.put("username", username);
						map.put("idCard", idCard);
						map.put("phone", phone);
						map.put("sex", sex);
						map.put("birthday", birthday);
						map.put("email", email);
						map.put("h1", h1);
						map.put("h2", h2);
						map.put("h3", h3);
						map.put("polidice", polidice);
						map.put("profession", profession);
						datalist.add(map);
					}
					maps.put("list", datalist);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A failure in any element discards the whole list, not just that entry.
				maps = null;
			}
		}
		return maps;
	}

	/**
	 * 获取总活动数
	 * 
	 * @param strJson
	 * @return
	 */
	public static String getTotalHDCount(String strJson) {
		// null means the input was empty or could not be parsed, while "0" means the response
		// parsed but lacked totalCount or had it as JSON null; for example "{}" gives "0" and ""
		// gives null.
		String count = null;
		if (strJson != null && !"".equals(strJson)) {
			try {
				JSONObject jObject = new JSONObject(strJson);

				// totalCount is optional, unlike "count" in the paged parsers, so its absence
				// falls back to "0" and is not treated as an error.
				if(jObject.has("totalCount") && !jObject.isNull("totalCount")){
					count = jObject.getString("totalCount");
				}else{
					count = "0";
				}

			} catch (JSONException e) {
				// count is assigned only after a successful parse, so it is still null here and
				// the method returns null.
				e.printStackTrace();
			}
		}
		return count;
	}
	
	/**
	 * 获取总工时数
	 * 
	 * @param strJson
	 * @return
	 */
	public static String getTotalTime(String strJson) {
		// Same contract as the activity total: null for empty or unparsable input, "0" when the
		// key is absent or JSON null, otherwise the value as a string.
		String totalTime = null;
		if (strJson != null && !"".equals(strJson)) {
			try {
				JSONObject jObject = new JSONObject(strJson);
				
				// totalTime is optional, so its absence gives "0" rather than an error.
				if(jObject.has("totalTime") && !jObject.isNull("totalTime")){
					totalTime = jObject.getString("totalTime");
				}else{
					totalTime = "0";
				}
				
			} catch (JSONException e) {
				// totalTime is still null here, so a parse failure returns null.
				e.printStackTrace();
			}
		}
		return totalTime;
	}

	/**
	 * 获取排行榜
	 * 
	 * @param strJson
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> getRankList(String strJson) {
		// Unlike the paged parsers, this returns the list itself with no count, and each entry
		// holds exactly the keys uid, uname and totalTime.
		ArrayList<HashMap<String, String>> datalist = null;
		HashMap<String, String> map = null;
		// Null or empty input returns null.
		if (strJson != null && !"".equals(strJson)) {

			try {
				JSONObject jObject = new JSONObject(strJson);

				// The array key is spelled "reakingList" and must match the response exactly; if
				// it is missing, getJSONArray throws and the result is null.
				JSONArray jsonlist = jObject.getJSONArray("reakingList");
				// An empty array yields an empty list, not null, which differs from the paged
				// parsers that omit "list" when it is empty.
				if (jsonlist != null) {
					datalist = new ArrayList<HashMap<String,String>>();
					for (int i = 0; i < jsonlist.length(); i++) {
						JSONObject jo = jsonlist.getJSONObject(i);
						// uid, uname and totalTime are all required, read with getString and no
						// has check, so one entry lacking any of them makes the whole ranking null
						// through the catch.
						String uid = jo.getString("uid");
						String uname = jo.getString("uname");
						String totalTime = jo.getString("totalTime");
						// A new map per entry, so list entries never share one map.
						map = new HashMap<String, String>();
						map.put("uid", uid);
						map.put("uname", uname);
						map.put("totalTime", totalTime);
						datalist.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Resetting to null discards entries already added before the failing one.
				datalist = null;
			}
		}
		return datalist;
	}

	/**
	 * 更新头像
	 * 
	 * @param strJson
	 * @return
	 */
	public static int updateHeader(String strJson) {
		// -1 is returned for null or empty input, for unparsable JSON and for a missing or
		// non-numeric "result"; otherwise the server's integer comes back unchanged, for example
		// {"result":1} gives 1.
		int resultstatus = -1;
		if (strJson != null && !"".equals(strJson)) {

			try {
				JSONObject jObject = new JSONObject(strJson);

				// getInt throws when "result" is missing or not numeric, which leaves resultstatus
				// at -1.
				resultstatus = jObject.getInt("result");

			} catch (JSONException e) {
				// Failure is only printed, and the -1 default is the caller's only signal.
				e.printStackTrace();
			}
		}

		return resultstatus;

	}
	
	/**
	 * 获取单个用户信息
	 * 
	 * @param strJson
	 * @return
	 */
	public static HashMap<String, String> getUser(String strJson) {
		// Same field set, defaults and map keys as getUserInfo, but the record comes from "user"
		// and there is no "result" status check, so a response with any result value still gives a
		// map when "user" is present.
		HashMap<String, String> map = null;

		// Null or empty input returns null.
		if (strJson != null && !"".equals(strJson)) {
			try {
				JSONObject jObject = new JSONObject(strJson);
				// getJSONObject throws when "user" is missing or is not an object, which leads to
				// a null result through the catch.
				JSONObject userObject = jObject.getJSONObject("user");

				if (userObject != null) {
					// Every field starts as "", so absent keys still appear in the returned map.
					String address = "";
					String h4 = "";
					String type = "";
					String name = "";
					String id = "";
					String state = "";
					String username = "";
					String parentId = "";
					String idCard = "";
					String phone = "";
					String sex = "";
					String birthday = "";
					String email = "";
					String createTime = "";
					String h1 = "";
					String h2 = "";
					String h3 = "";
					String h5 = "";
					String h6 = "";
					String h7 = "";
					String h8 = "";
					String h9 = "";
					String areaId = "";
					String photoId = "";
					String organizeName = "";
					String headId = "";
					String organizeTypeId = "";
					String organizeWeb = "";
					String organizeWeibo = "";
					String organizeDescription = "";
					String idCardSn = "";
					String titleId = "";
					String profile = "";
					String nation = "";
					String education = "";
					String school = "";
					String profession = "";
					String polidice = "";
					String health = "";
					String blood = "";
					String qq = "";
					String iskeeper = "";
					String keeperName = "";
					String keeperSex = "";
					String keeperPhone = "";
					String keeperAddress = "";
					String keeperRelation = "";

					
					// Each read is guarded by has and isNull, so an absent key or a JSON null
					// keeps the "" default.
					if(userObject.has("h4") && !userObject.isNull("h4")){
						h4 = userObject.getString("h4");
					}
					if(userObject.has("address") && !userObject.isNull("address")){
						address = userObject.getString("address");
					}
					if(userObject.has("type") && !userObject.isNull("type")){
						type = userObject.getString("type");
					}
					if(userObject.has("name") && !userObject.isNull("name")){
						name = userObject.getString("name");
					}
					if(userObject.has("id") && !userObject.isNull("id")){
						id = userObject.getString("id");
					}
					if(userObject.has("state") && !userObject.isNull("state")){
						state = userObject.getString("state");
					}
					if(userObject.has("username") && !userObject.isNull("username")){
						username = userObject.getString("username");
					}
					if(userObject.has("parentId") && !userObject.isNull("parentId")){
						parentId = userObject.getString("parentId");
					}
					if(userObject.has("idCard") && !userObject.isNull("idCard")){
						idCard = userObject.getString("idCard");
					}
					if(userObject.has("phone") && !userObject.isNull("phone")){
						phone = userObject.getString("phone");
					}
					if(userObject.has("sex") && !userObject.isNull("sex")){
						sex = userObject.getString("sex");
					}
					if(userObject.has("birthday") && !userObject.isNull("birthday")){
						birthday = userObject.getString("birthday");
					}
					if(userObject.has("email") && !userObject.isNull("email")){
						email = userObject.getString("email");
					}
					if(userObject.has("createTime") && !userObject.isNull("createTime")){
						createTime = userObject.getString("createTime");
					}
					if(userObject.has("h1") && !userObject.isNull("h1")){
						h1 = userObject.getString("h1");
					}
					if(userObject.has("h2") && !userObject.isNull("h2")){
						h2 = userObject.getString("h2");
					}
					if(userObject.has("h3") && !userObject.isNull("h3")){
						h3 = userObject.getString("h3");
					}
					if(userObject.has("h5") && !userObject.isNull("h5")){
						h5 = userObject.getString("h5");
					}
					if(userObject.has("areaId") && !userObject.isNull("areaId")){
						areaId = userObject.getString("areaId");
					}
					if(userObject.has("photoId") && !userObject.isNull("photoId")){
						photoId = userObject.getString("photoId");
					}
					if(userObject.has("organizeName") && !userObject.isNull("organizeName")){
						organizeName = userObject.getString("organizeName");
					}
					if(userObject.has("headId") && !userObject.isNull("headId")){
						headId = userObject.getString("headId");
					}
					if(userObject.has("organizeTypeId") && !userObject.isNull("organizeTypeId")){
						organizeTypeId = userObject.getString("organizeTypeId");
					}
					if(userObject.has("organizeWeb") && !userObject.isNull("organizeWeb")){
						organizeWeb = userObject.getString("organizeWeb");
					}
					if(userObject.has("organizeWeibo") && !userObject.isNull("organizeWeibo")){
						organizeWeibo = userObject.getString("organizeWeibo");
					}
					if(userObject.has("organizeDescription") && !userObject.isNull("organizeDescription")){
						organizeDescription = userObject.getString("organizeDescription");
					}
					if(userObject.has("idCardSn") && !userObject.isNull("idCardSn")){
						idCardSn = userObject.getString("idCardSn");
					}
					if(userObject.has("h6") && !userObject.isNull("h6")){
						h6 = userObject.getString("h6");
					}
					if(userObject.has("h7") && !userObject.isNull("h7")){
						h7 = userObject.getString("h7");
					}
					if(userObject.has("h8") && !userObject.isNull("h8")){
						h8 = userObject.getString("h8");
					}
					if(userObject.has("h9") && !userObject.isNull("h9")){
						h9 = userObject.getString("h9");
					}					
					if(userObject.has("titleId") && !userObject.isNull("titleId")){
						titleId = userObject.getString("titleId");
					}
					if(userObject.has("profile") && !userObject.isNull("profile")){
						profile = userObject.getString("profile");
					}
					if(userObject.has("nation") && !userObject.isNull("nation")){
						nation = userObject.getString("nation");
					}
					if(userObject.has("education") && !userObject.isNull("education")){
						education = userObject.getString("education");
					}
					if(userObject.has("school") && !userObject.isNull("school")){
						school = userObject.getString("school");
					}
					if(userObject.has("profession") && !userObject.isNull("profession")){
						profession = userObject.getString("profession");
					}
					if(userObject.has("polidice") && !userObject.isNull("polidice")){
						polidice = userObject.getString("polidice");
					}
					if(userObject.has("health") && !userObject.isNull("health")){
						health = userObject.getString("health");
					}
					if(userObject.has("blood") && !userObject.isNull("blood")){
						blood = userObject.getString("blood");
					}
					if(userObject.has("qq") && !userObject.isNull("qq")){
						qq = userObject.getString("qq");
					}
					if(userObject.has("iskeeper") && !userObject.isNull("iskeeper")){
						iskeeper = userObject.getString("iskeeper");
					}
					if(userObject.has("keeperName") && !userObject.isNull("keeperName")){
						keeperName = userObject.getString("keeperName");
					}
					if(userObject.has("keeperSex") && !userObject.isNull("keeperSex")){
						keeperSex = userObject.getString("keeperSex");
					}
					if(userObject.has("keeperPhone") && !userObject.isNull("keeperPhone")){
						keeperPhone = userObject.getString("keeperPhone");
					}
					if(userObject.has("keeperAddress") && !userObject.isNull("keeperAddress")){
						keeperAddress = userObject.getString("keeperAddress");
					}
					if(userObject.has("keeperRelation") && !userObject.isNull("keeperRelation")){
						keeperRelation = userObject.getString("keeperRelation");
					}

					// The map is built only after every read has succeeded, so an exception above
					// always leaves map null.
					map = new HashMap<String, String>();
					map.put("address", address);//住址
					map.put("h4", h4);//职务
					map.put("type", type);//证件类型
					map.put("name", name);//姓名
					map.put("id", id);//用户(志愿者)id
					map.put("state", state);//志愿者当前状态
					map.put("username", username);//用户名
					map.put("parentId", parentId);//归属组织id
					map.put("idCard", idCard);//证件号码
					map.put("phone", phone);//电话
					map.put("sex", sex);//性别（0-女；1-男）
					map.put("birthday", birthday);//出生日期
					map.put("email", email);//邮箱
					map.put("createTime", createTime);//创建时间
					map.put("h1", h1);//血型
					map.put("h2", h2);//政治面貌
					map.put("h3", h3);//火车票专用字段（志愿者：志愿者用字段）
					map.put("h5", h5);//火车票专用字段（志愿者：志愿者用字段）
					map.put("h6", h6);//火车票专用字段（志愿者：志愿者用字段）
					map.put("h7", h7);//火车票专用字段（志愿者：志愿者用字段）
					map.put("h8", h8);//火车票专用字段（志愿者：志愿者用字段）
					map.put("h9", h9);//火车票专用字段（志愿者：志愿者用字段）
					map.put("areaId", areaId);
					map.put("photoId", photoId);//照片id
					map.put("organizeName", organizeName);//志愿者组织名称
					map.put("headId", headId);//管理员id
					map.put("organizeTypeId", organizeTypeId);//团队id
					map.put("organizeWeb", organizeWeb);//官方网站
					map.put("organizeWeibo", organizeWeibo);//官方微博
					map.put("organizeDescription", organizeDescription);//志愿服务团队简介
					map.put("idCardSn", idCardSn);//团队编号
					map.put("titleId", titleId);//职称
					map.put("profile", profile);//个人简介
					map.put("nation", nation);//民族
					map.put("education", education);//学历
					map.put("school", school);//毕业学校
					map.put("profession", profession);//所学专业
					map.put("polidice", polidice);//政治面貌
					map.put("health", health);//健康状况
					map.put("blood", blood);//血型
					map.put("qq", qq);//qq号
					map.put("iskeeper", iskeeper);//是否本人为监护人
					map.put("keeperName", keeperName);//监护人名字
					map.put("keeperSex", keeperSex);//监护人性别
					map.put("keeperPhone", keeperPhone);//监护人电话
					map.put("keeperAddress", keeperAddress);//监护人住址
					map.put("keeperRelation", keeperRelation);//监护人关系
					return map;
				}

			} catch (JSONException e) {
				// Failure is only printed; map is still null at this point, so the final return
				// gives null.
				e.printStackTrace();
			}
		}

		// Reached with null for empty input or after a caught exception; success returns from
		// inside the block above.
		return map;
	}

}
