/*
 * Checks how CommParseHandler turns literal server JSON into maps and lists of strings, and how
 * Tools validates ID-card and phone input. Each test feeds fixed strings and asserts either the
 * parsed value or null, with no device or server involved.
 */
package com.example.cxvolunteer;

import static org.junit.Assert.*;

import com.example.cxvolunteer.util.CommParseHandler;
import com.example.cxvolunteer.util.Tools;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The parsing and checking rules that the screens rest on. */
public class RulesTest {

	@Test
	public void loginAnswerNeedsResultOneAndTheUser() {
		// Null, empty and malformed input, a result other than 1, and result 1 without a LOGINUSER
		// object are each expected to give null rather than a partial user.
		assertNull(CommParseHandler.getUserInfo(null));
		assertNull(CommParseHandler.getUserInfo(""));
		assertNull(CommParseHandler.getUserInfo("not json"));
		assertNull(CommParseHandler.getUserInfo("{\"result\":0}"));
		assertNull(CommParseHandler.getUserInfo("{\"result\":1}"));
		// Values come back as strings: the number 7 becomes "7", a JSON null becomes "", and a key
		// the answer lacks, such as keeperRelation, is still present as "".
		HashMap<String, String> user = CommParseHandler.getUserInfo(
				"{\"result\":1,\"LOGINUSER\":{\"id\":7,\"name\":null,\"state\":\"-2\"}}");
		assertEquals("7", user.get("id"));
		assertEquals("", user.get("name"));
		assertEquals("-2", user.get("state"));
		assertEquals("", user.get("keeperRelation"));
		// getUser reads a separate "user" object, so an answer without one gives null even when
		// result is 1.
		assertNull(CommParseHandler.getUser("{\"result\":1}"));
		assertEquals("王芳", CommParseHandler.getUser("{\"user\":{\"name\":\"王芳\"}}").get("name"));
	}

	@Test
	public void listAnswersNeedCountAndListAndFillDefaults() {
		// A list answer missing count, missing list, or whose list entries are not objects fails
		// whole and gives null.
		assertNull(CommParseHandler.getActivityList("{\"list\":[]}"));
		assertNull(CommParseHandler.getTeamList("{\"count\":3}"));
		assertNull(CommParseHandler.getVolunteerList("{\"count\":1,\"list\":[1]}"));
		// With count 0 the map keeps count as "0" but has no list key, so callers must check for
		// the key before reading rows.
		Map<String, Object> empty = CommParseHandler.getVolunCheckList("{\"count\":0,\"list\":[]}");
		assertEquals("0", empty.get("count"));
		assertFalse(empty.containsKey("list"));

		// Missing or null numeric fields default to "0" (planNumber, isUrgent, team h8,
		// oldOrganizeId) and missing text fields to "" (h4).
		List<?> rows = (List<?>) CommParseHandler.getActivityList(
				"{\"count\":1,\"list\":[{\"id\":1,\"planNumber\":null,\"name\":\"扫雪\"}]}").get("list");
		Map<?, ?> row = (Map<?, ?>) rows.get(0);
		assertEquals("1", row.get("id"));
		assertEquals("0", row.get("planNumber"));
		assertEquals("0", row.get("isUrgent"));
		assertEquals("", row.get("h4"));
		Map<?, ?> team = (Map<?, ?>) ((List<?>) CommParseHandler.getTeamList(
				"{\"count\":1,\"list\":[{\"organizeName\":\"队\"}]}").get("list")).get(0);
		assertEquals("0", team.get("h8"));
		// In check-log rows the applicant name is taken from h1 and replaces the row's own name
		// field, so "x" becomes 陈静.
		Map<?, ?> log = (Map<?, ?>) ((List<?>) CommParseHandler.getVolunCheckList(
				"{\"count\":1,\"list\":[{\"h1\":\"陈静\",\"name\":\"x\"}]}").get("list")).get(0);
		assertEquals("陈静", log.get("name"));
		assertEquals("0", log.get("oldOrganizeId"));
	}

	@Test
	public void homeAnswersFallBackOrFailWhole() {
		// Totals fall back to "0" when the key is absent or null, but unparsable JSON gives null.
		assertEquals("0", CommParseHandler.getTotalTime("{}"));
		assertEquals("12", CommParseHandler.getTotalTime("{\"totalTime\":12}"));
		assertNull(CommParseHandler.getTotalTime("{"));
		assertEquals("0", CommParseHandler.getTotalHDCount("{\"totalCount\":null}"));
		// The ranking is read only under the key reakingList. Any other key, or a row holding only
		// uid and uname, gives null for the whole list, while an empty reakingList gives an empty
		// list.
		assertNull(CommParseHandler.getRankList("{\"rankingList\":[]}"));
		assertNull(CommParseHandler.getRankList("{\"reakingList\":[{\"uid\":1,\"uname\":\"a\"}]}"));
		assertEquals(0, CommParseHandler.getRankList("{\"reakingList\":[]}").size());
		// The answer's result number is returned, and -1 when the answer has none.
		assertEquals(-1, CommParseHandler.updateHeader("{\"ok\":1}"));
		assertEquals(0, CommParseHandler.updateHeader("{\"result\":0}"));
	}

	@Test
	public void idCardCheckDigitAndPhoneNumber() {
		// The 18-digit cases follow the GB 11643 check digit. For 11010519900101123 the weighted
		// sum is 142, and 142 mod 11 = 10 maps to 2, so ending 1232 passes and 1233 fails.
		assertTrue(Tools.validateIdCard("110105199001011232"));
		// For 11010519900101031 the sum is 134, and 134 mod 11 = 2 maps to X, accepted in upper or
		// lower case; a final 0 fails.
		assertTrue(Tools.validateIdCard("11010519900101031X"));
		assertTrue(Tools.validateIdCard("11010519900101031x"));
		assertFalse(Tools.validateIdCard("110105199001011233"));
		assertFalse(Tools.validateIdCard("110105199001010310"));
		// A 15-digit number is accepted here, while 13 digits, or a final letter other than X, are
		// not.
		assertTrue(Tools.validateIdCard("110105900101123"));
		assertFalse(Tools.validateIdCard("1101059001011"));
		assertFalse(Tools.validateIdCard("11010519900101123A"));
		// A number starting with 2, or one with only 10 digits, is refused.
		assertTrue(Tools.validatePhone("13800000001"));
		assertFalse(Tools.validatePhone("23800000001"));
		assertFalse(Tools.validatePhone("1380000000"));
	}
}
