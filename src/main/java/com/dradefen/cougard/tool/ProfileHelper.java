/*
 * Converts user profiles between server JSON, a flat preference map and the Profile object, and
 * turns stored codes into display text for names, ages, heights, locations and info lists. Many
 * helpers read Profile fields by reflection and are steered by the EditFragment, InfoItem and
 * ProfileItem annotations on those fields, which carry slot indexes, dictionary arrays and
 * weights. getOverview fetches the current user from the server, stores it in UserInfoHolder and
 * posts EventBus events. It then uploads any pending verification video and loads new matches.
 * Preference keys written by saveProfileToSharedPreference match those read by
 * initProfile(Profile, Map), so a saved profile can be rebuilt from the "profile" preference
 * store.
 */
package com.dradefen.cougard.tool;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.annotation.EditFragment;
import com.dradefen.cougard.annotation.InfoItem;
import com.dradefen.cougard.annotation.ProfileItem;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.bean.LocationNode;
import com.dradefen.cougard.bean.MetaData;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.bean.ProfileInfoItem;
import com.dradefen.cougard.bean.ProfileItemValue;
import com.dradefen.cougard.event.BadgeUpdateEvent;
import com.dradefen.cougard.event.ContactChangeEvent;
import com.dradefen.cougard.event.ProfileChangedEvent;
import com.dradefen.cougard.event.SubscriptionStatusEvent;
import com.dradefen.cougard.event.VerifyStatusChangeEvent;
import com.dradefen.cougard.event.VipStatusChangeEvent;
import com.dradefen.cougard.message.AppChatManager;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.network.NetworkStatusManager;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.service.MatchListService;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileHelper {
	/**
	 * Display lists built on the first call to getHeightList or getWeightList and reused for every
	 * later call.
	 */
	private static List<String> heightList, weightList;

	/**
	 * Reads the flat map written by saveProfileToSharedPreference. A null or empty map leaves the
	 * profile untouched. Each value is cast to the type it was saved as, so a value of another
	 * type throws ClassCastException.
	 */
	public static void initProfile(Profile profile, Map<String, ?> map) {
		if (map != null && map.size() > 0) {
			profile.setId((String) map.get("uid"));
			profile.setAboutMe((String) map.get("about_me"));
			profile.setBirthday((String) map.get("birthday"));
			profile.setNickname((String) map.get("nickname"));
			profile.setHeadImage((String) map.get("headimg"));
			profile.setGender(CommonUtil.getNumberSafe((Integer) map.get("gender")));
			profile.setHeight(CommonUtil.getNumberSafe((Integer) map.get("height")));
			profile.setVipStatus(CommonUtil.getNumberSafe((Integer) map.get("vip_status")));
			// A missing verify status becomes 1, the same default the JSON form uses.
			profile.setVerifyStatus(map.get("verify_status") != null ? ((Integer) map.get("verify_status")) : 1);
			profile.setVerifyImage((String) map.get("verify_img"));
			profile.setHobby((String) map.get("hobbies"));
			profile.setVoiceIntro((String) map.get("voice_intro"));
			profile.setVoiceLength((String) map.get("voice_length"));
			profile.setCoins((Integer) map.get("coins"));
			profile.winkSet = CommonUtil.getNumberSafe((Integer) map.get("wink_switch"));
			profile.intention = CommonUtil.getNumberSafe((Integer) map.get("intention"));
			profile.figure = CommonUtil.getNumberSafe((Integer) map.get("figure"));
			profile.work = CommonUtil.getNumberSafe((Integer) map.get("work"));
			profile.position = CommonUtil.getNumberSafe((Integer) map.get("p_n"));
			profile.newRelationship = CommonUtil.getNumberSafe((Integer) map.get("r_s"));
			profile.income = CommonUtil.getNumberSafe((Integer) map.get("income"));
			profile.smoke = CommonUtil.getNumberSafe((Integer) map.get("smoke"));
			profile.drink = CommonUtil.getNumberSafe((Integer) map.get("drink"));
			profile.matchHobbies = (String)map.get("p_h_b");
			profile.matchPersonality = (String)map.get("p_o_p");
			// A location part is set only when both its id and name are non-empty, so the ""
			// entries saved for an absent location are skipped here.
			if (!CommonUtil.empty(map.get("countryid")) && !CommonUtil.empty(map.get("countryname"))) {
				LocationNode countryNode = new LocationNode((String) map.get("countryid"), (String) map.get("countryname"), "");
				countryNode.iso = (String) map.get("countryiso");
				profile.setCountry(countryNode);
			}
			if (!CommonUtil.empty(map.get("districtid")) && !CommonUtil.empty(map.get("districtname"))) {
				profile.setDistrict(new LocationNode((String) map.get("districtid"), (String) map.get("districtname"), (String) map.get("districtparent")));
			}
			if (!CommonUtil.empty(map.get("cityid")) && !CommonUtil.empty(map.get("cityname"))) {
				profile.setCity(new LocationNode((String) map.get("cityid"), (String) map.get("cityname"), (String) map.get("cityparent")));
			}
			// The photo list is replaced rather than appended to. Only slots public_photo_0 to
			// public_photo_5 are read, and missing slots are skipped.
			profile.setPublicPhotoList(new LinkedList<String>());
			for (int i = 0; i < 6; i++) {
				if (map.get("public_photo_" + i) != null) {
					profile.addPublicPhoto((String) map.get("public_photo_" + i));
				}
			}
		}
	}

	/**
	 * The id is taken from the first key present, in the order uid, _id, user_id, id. Missing
	 * string fields become "" through optString, and missing numbers take the defaults given.
	 */
	public static void initProfile(Profile profile, JSONObject profileJson) {
		if (profileJson.has("uid")) {
			profile.setId(profileJson.optString("uid"));
		} else if (profileJson.has("_id")) {
			profile.setId(profileJson.optString("_id"));
		} else if (profileJson.has("user_id")) {
			profile.setId(profileJson.optString("user_id"));
		} else {
			profile.setId(profileJson.optString("id"));
		}
		profile.setNickname(profileJson.optString("nickname"));
		profile.setGender(profileJson.optInt("gender", 0));
		profile.setHeadImage(profileJson.optString("headimg"));
		profile.setBirthday(profileJson.optString("birthday"));
		profile.setHeight(profileJson.optInt("height", 0));
		profile.setAboutMe(profileJson.optString("about_me"));
		profile.setVipStatus(profileJson.optInt("vip_status", 0));
		profile.setVerifyStatus(profileJson.optInt("verify_status", 1));
		profile.setVerifyImage(profileJson.optString("verify_img"));
		profile.setVoiceIntro(profileJson.optString("voice_intro"));
		profile.setVoiceLength(profileJson.optString("voice_length"));
		profile.setCoins(profileJson.optInt("coins", 0));
		profile.setOccupation(profileJson.optInt("occupation", 0));
		profile.setBodyType(profileJson.optInt("body_type", 0));
		profile.setRelationship(profileJson.optInt("relationship", 0));
		profile.setSmoking(profileJson.optInt("smoking", 0));
		profile.setDrinking(profileJson.optInt("drinking", 0));
		profile.winkSet = profileJson.optInt("wink_switch", 0);
		profile.intention = profileJson.optInt("intention", 0);
		profile.figure = profileJson.optInt("figure", 0);
		profile.work = profileJson.optInt("work", 0);
		profile.position = profileJson.optInt("p_n", 0);
		profile.newRelationship = profileJson.optInt("r_s", 0);
		profile.income = profileJson.optInt("income", 0);
		profile.smoke = profileJson.optInt("smoke", 0);
		profile.drink = profileJson.optInt("drink", 0);
		// These multi-choice values arrive as JSON arrays and are stored as comma-joined strings,
		// so [3,5] becomes "3,5".
		profile.matchHobbies = array2String(profileJson.optJSONArray("p_h_b"));
		profile.matchPersonality = array2String(profileJson.optJSONArray("p_o_p"));
		fillProfileLocation(profile, profileJson);
		profile.setHobby(array2String(profileJson.optJSONArray("hobbies")));
		profile.hobbies = array2String(profileJson.optJSONArray("h_b"));
		// The album replaces any photos already on the profile. A missing or empty "common_album"
		// leaves the list empty.
		profile.setPublicPhotoList(new LinkedList<String>());
		JSONArray array = profileJson.optJSONArray("common_album");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				profile.addPublicPhoto(array.optString(i));
			}
		}
	}

	/**
	 * Joins the array's elements as strings separated by commas, so ["2","7"] gives "2,7". A null
	 * or empty array gives "".
	 */
	public static String array2String(JSONArray jsonArray) {
		if (jsonArray != null) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.optString(i));
			}
			if (list.size() > 0) {
				return StringUtils.toStringBuilder(list, ",").toString();
			}
		}
		return "";
	}

	/**
	 * Each location part is replaced only when its JSON object is present, otherwise the existing
	 * value stays. The country has no parent, the district's parent is "country_id" and the city's
	 * parent is "state_id".
	 */
	public static void fillProfileLocation(Profile profile, JSONObject profileJson) {
		JSONObject countryJson = profileJson.optJSONObject("country");
		if (countryJson != null) {
			LocationNode countryNode = new LocationNode(countryJson.optString("id"), countryJson.optString("name"), null);
			countryNode.iso = countryJson.optString("iso");
			profile.setCountry(countryNode);
		}
		JSONObject districtJson = profileJson.optJSONObject("district");
		if (districtJson != null) {
			profile.setDistrict(new LocationNode(districtJson.optString("id"), districtJson.optString("name"), districtJson.optString("country_id")));
		}
		JSONObject cityJson = profileJson.optJSONObject("city");
		if (cityJson != null) {
			profile.setCity(new LocationNode(cityJson.optString("id"), cityJson.optString("name"), cityJson.optString("state_id")));
		}
	}

	/**
	 * Flattens the profile into the map that initProfile(Profile, Map) reads back. Absent location
	 * parts are written as "" so the reader skips them.
	 */
	public static void saveProfileToSharedPreference(Profile profile) {
		Map<String, Object> map = new HashMap<>();
		map.put("uid", profile.getId());
		map.put("nickname", profile.getNickname());
		map.put("gender", profile.getGender());
		map.put("birthday", profile.getBirthday());
		map.put("headimg", profile.getHeadImage());
		map.put("countryid", (profile.getCountry() != null) ? profile.getCountry().id : "");
		map.put("countryname", (profile.getCountry() != null) ? profile.getCountry().name : "");
		map.put("countryiso", (profile.getCountry() != null) ? profile.getCountry().iso : "");
		map.put("districtid", (profile.getDistrict() != null) ? profile.getDistrict().id : "");
		map.put("districtname", (profile.getDistrict() != null) ? profile.getDistrict().name : "");
		map.put("districtparent", (profile.getDistrict() != null) ? profile.getDistrict().parent : "");
		map.put("cityid", (profile.getCity() != null) ? profile.getCity().id : "");
		map.put("cityname", (profile.getCity() != null) ? profile.getCity().name : "");
		map.put("cityparent", (profile.getCity() != null) ? profile.getCity().parent : "");
		map.put("vip_status", profile.getVipStatus());
		map.put("verify_status", profile.getVerifyStatus());
		map.put("verify_img", profile.getVerifyImage());
		map.put("coins", profile.getCoins());
		map.put("voice_length", profile.getVoiceLength());
		map.put("wink_switch", profile.winkSet);
		map.put("intention", profile.intention);
		map.put("figure", profile.figure);
		map.put("work", profile.work);
		map.put("p_n", profile.position);
		map.put("r_s", profile.newRelationship);
		map.put("income", profile.income);
		map.put("smoke", profile.smoke);
		map.put("drink", profile.drink);
		map.put("p_h_b", profile.matchHobbies);
		map.put("p_o_p", profile.matchPersonality);
		// Optional values are written only when set: a height above zero, and text that
		// CommonUtil.empty does not report as empty.
		if (profile.getHeight() > 0) {
			map.put("height", profile.getHeight());
		}
		if (!CommonUtil.empty(profile.getHobby())) {
			map.put("hobbies", profile.getHobby());
		}
		if (!CommonUtil.empty(profile.getAboutMe())) {
			map.put("about_me", profile.getAboutMe());
		}
		if (!CommonUtil.empty(profile.getVoiceIntro())) {
			map.put("voice_intro", profile.getVoiceIntro());
		}
		// Photos go under consecutive keys public_photo_0, public_photo_1 and so on, matching the
		// slot loop in the map reader.
		for (int i = 0; i < profile.getPublicPhotoList().size(); i++) {
			map.put("public_photo_" + i, profile.getPublicPhotoList().get(i));
		}
		CougarDApp.getSharedPreferenceUtils().savePreference("profile", map);
	}

	/**
	 * Removes every public_photo_ key from the map returned for "profile" before writing the new
	 * list, so old slots beyond the new list's length do not remain in that map. A null list does
	 * nothing.
	 */
	public static void savePublicPhotos(List<String> photoList) {
		if (photoList == null) {
			return;
		}
		Iterator<String> iterator = CougarDApp.getSharedPreferenceUtils().getData("profile").keySet().iterator();
		while (iterator.hasNext()) {
			if (iterator.next().startsWith("public_photo_")) {
				iterator.remove();
			}
		}
		for (int i = 0; i < photoList.size(); i++) {
			CougarDApp.getSharedPreferenceUtils().updatePreference("profile", "public_photo_" + i, photoList.get(i));
		}
	}

	/**
	 * Each text lookup passes the stored option code to Dictionary.getItem together with the
	 * matching string-array resource.
	 */
	public static String getSexualityText(int option) {
		return Dictionary.getItem(R.array.gender_option, option);
	}

	public static String getSimpleGenderFlag(int option) {
		return Dictionary.getItem(R.array.gender_option_simple, option);
	}

	public static String getRelationshipText(int option) {
		return Dictionary.getItem(R.array.relationship_status, option);
	}

	public static String getChildrenText(int option) {
		return Dictionary.getItem(R.array.has_children, option);
	}

	public static String getEthnicityText(int option) {
		return Dictionary.getItem(R.array.ethnicity_list, option);
	}

	public static String getOccupationText(int option) {
		return Dictionary.getItem(R.array.occupation_list, option);
	}

	public static String getEducationText(int option) {
		return Dictionary.getItem(R.array.education_list, option);
	}

	public static String getSmokingText(int option) {
		return Dictionary.getItem(R.array.smoking_list, option);
	}

	public static String getDrinkingText(int option) {
		return Dictionary.getItem(R.array.drinking_list, option);
	}

	public static String getBodyTypeText(int option) {
		return Dictionary.getItem(R.array.body_type, option);
	}

	public static String getEyeColorText(int option) {
		return Dictionary.getItem(R.array.eye_color, option);
	}

	public static String getHairColorText(int option) {
		return Dictionary.getItem(R.array.hair_color, option);
	}

	public static String getReligionText(int option) {
		return Dictionary.getItem(R.array.religion_list, option);
	}

	/**
	 * Parses a comma list of integers. Parsing stops at the first non-number and keeps what came
	 * before, so "1,x,3" gives [1]. Null or empty text gives an empty list.
	 */
	public static List<Integer> getHobbyList(String hobby) {
		List<Integer> list = new ArrayList<>();
		if (!CommonUtil.empty(hobby)) {
			String[] array = hobby.split(",");
			try {
				for (String s : array) {
					list.add(Integer.parseInt(s));
				}
			} catch (NumberFormatException ignored) {
			}
		}
		return list;
	}

	/**
	 * Adds one to each value before joining, so [0,2] gives "1,3".
	 */
	public static String getHobbyStringFromList(Collection<Integer> list) {
		List<Integer> temp = new ArrayList<>();
		for (Integer i : list) {
			temp.add(i + 1);
		}
		return StringUtils.toStringBuilder(temp, ",").toString();
	}

	/**
	 * A negative amount spends coins. The in-memory total is updated first, so the value persisted
	 * and announced by ProfileChangedEvent is the new total.
	 */
	public static void changeCoins(int cent) {
		Profile profile = UserInfoHolder.getInstance().getProfile();
		profile.setCoins(profile.getCoins() + cent);
		CougarDApp.getSharedPreferenceUtils().updatePreference("profile", "coins", profile.getCoins());
		EventBus.getDefault().post(new ProfileChangedEvent());
	}

	public static String[] getHobbyStringArray(String hobby) {
		return Dictionary.getMultiItems(R.array.hobby_list, getHobbyList(hobby));
	}
	
	public static String[] getNewHobbyStringArray(String hobby) {
		return Dictionary.getMultiItems(R.array.match_hobby_list, getHobbyList(hobby));
	}

	/**
	 * Uses the stored age when positive, otherwise derives it from the birthday. An age of 0 is
	 * left out, giving just the nickname instead of "nickname, 34".
	 */
	public static String getNickAndAge(People people) {
		StringBuffer sb = new StringBuffer();
		sb.append(people.getNickname());
		int age = 0;
		if (people.getAge() > 0) {
			age = people.getAge();
		} else {
			age = getAge(people.getBirthday());
		}
		if (age > 0) {
			sb.append(", ");
			sb.append(age);
		}
		return sb.toString();
	}

	/**
	 * Distances above 0 and up to 100 are shown as a number, so 12 gives "12km". Zero or anything
	 * larger falls back to the location text.
	 */
	public static String getDistanceOrLocation(People people) {
		if (people.getDistance() > 0 && people.getDistance() <= 100) {
			return people.getDistance() + "km";
		} else {
			return getLocationDescription(people);
		}
	}

	public static String getLocationDescription(Profile profile) {
		return getLocationDescription(profile.getCountry(), profile.getDistrict(), profile.getCity());
	}

	/**
	 * Prefers the city name and uses the state only when the city adds no text. The country is
	 * appended as its iso code after a place, or as its full name when alone. A city of "Austin"
	 * with iso "US" gives "Austin, US". With nothing set, the fixed "United States" text is
	 * returned.
	 */
	public static String getLocationDescription(LocationNode country, LocationNode state, LocationNode city) {
		StringBuffer sb = new StringBuffer();
		if (city != null) {
			sb.append(city.name);
		}
		if (sb.length() == 0 && state != null) {
			sb.append(state.name);
		}
		if (country != null) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append((sb.length() > 0) ? country.iso : country.name);
		}
		if (sb.length() == 0) {
			sb.append("United States");
		}
		return sb.toString();
	}

	/**
	 * Builds 36 entries from 4' up to 6' 11", so list index i means foot 4 + i / 12 and inch i %
	 * 12. A zero inch is left out, as in "5' (Ncm)", and the centimetre value comes from
	 * CommonUtil.footInch2cm.
	 */
	public static List<String> getHeightList() {
		if (heightList == null) {
			heightList = new ArrayList<String>();
			for (int foot = 4; foot < 7; foot++) {
				for (int inch = 0; inch < 12; inch++) {
					StringBuffer sb = new StringBuffer();
					sb.append(foot);
					sb.append("' ");
					if (inch > 0) {
						sb.append(inch);
						sb.append("\" ");
					}
					sb.append("(").append(CommonUtil.footInch2cm(foot, inch)).append("cm)");
					heightList.add(sb.toString());
				}
			}
		}
		return heightList;
	}

	/**
	 * Turns centimetres into a feet-and-inches label. An inch result of 12 is carried into the
	 * feet, so 5 feet 12 inches shows as "6' ".
	 */
	public static String getHeightItem(int height, boolean includeCm) {
		int foot = CommonUtil.cm2foot(height);
		int inch = CommonUtil.cm2inch(height);
		if (inch == 12) {
			foot++;
			inch = 0;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(foot);
		sb.append("' ");
		if (inch > 0) {
			sb.append(inch);
			sb.append("\"");
		}
		if (includeCm) {
			sb.append(" (");
			sb.append(height);
			sb.append("cm)");
		}
		return sb.toString();
	}

	/**
	 * Joins height and weight as "5' 7\" / 150lb". A part that is zero or negative is left out,
	 * and when both are, the result is "".
	 */
	public static String getHeightWeightString(int height, int weight) {
		StringBuffer sb = new StringBuffer();
		if (height > 0) {
			sb.append(getHeightItem(height, false));
		}
		if (weight > 0) {
			if (sb.length() > 0) {
				sb.append(" / ");
			}
			sb.append(weight);
			sb.append("lb");
		}
		return sb.toString();
	}

	/**
	 * The basic facts of a profile as name and value, leaving out what is not set.
	 */
	public static List<MetaData> getBasicInfoList(Context context, Profile profile) {
		// Entries appear in the order of these calls, each labelled from string resources of the
		// given context.
		List<MetaData> list = new ArrayList<>();
		addBasicInfo(list, context.getString(R.string.label_height_weight), getHeightWeightString(profile.getHeight(), profile.getWeight()));
		addBasicInfo(list, context.getString(R.string.label_relationship), getRelationshipText(profile.getRelationship()));
		addBasicInfo(list, context.getString(R.string.label_body_type), getBodyTypeText(profile.getBodyType()));
		addBasicInfo(list, context.getString(R.string.label_occupation), getOccupationText(profile.getOccupation()));
		addBasicInfo(list, context.getString(R.string.label_education), getEducationText(profile.getEducation()));
		addBasicInfo(list, context.getString(R.string.label_ethnicity), getEthnicityText(profile.getEthnicity()));
		addBasicInfo(list, context.getString(R.string.label_religion), getReligionText(profile.getReligion()));
		addBasicInfo(list, context.getString(R.string.label_eye_color), getEyeColorText(profile.getEyeColor()));
		addBasicInfo(list, context.getString(R.string.label_hair_color), getHairColorText(profile.getHairColor()));
		addBasicInfo(list, context.getString(R.string.label_smoking), getSmokingText(profile.getSmoking()));
		addBasicInfo(list, context.getString(R.string.label_drinking), getDrinkingText(profile.getDrinking()));
		return list;
	}

	/**
	 * Adds an entry only when the looked-up text is not empty, which is how unset codes drop out
	 * of the list.
	 */
	private static void addBasicInfo(List<MetaData> list, String name, String value) {
		if (!CommonUtil.empty(value)) {
			MetaData data = new MetaData();
			data.name = name;
			data.value = value;
			list.add(data);
		}
	}

	/**
	 * Holds 380 entries from 60lb to 439lb, so index i means i + 60 pounds.
	 */
	public static List<String> getWeightList() {
		if (weightList == null) {
			weightList = new ArrayList<>();
			for (int i = 60; i < 440; i++) {
				weightList.add(i + "lb");
			}
		}
		return weightList;
	}

	/**
	 * Uses the stored age when positive, otherwise the age computed from the birthday, the same
	 * rule getNickAndAge applies.
	 */
	public static int getAge(People people) {
		if (people.getAge() > 0) {
			return people.getAge();
		} else {
			return getAge(people.getBirthday());
		}
	}

	/**
	 * Picks the date format by whether a "/" appears after the first character. Any failure,
	 * including a null or unparsable string, returns 0, and so does a birth date in the future.
	 * The calendar is reused for the birth date only after today's fields are read. Born 15 March
	 * 1990 and checked on 10 March 2024, 2024 - 1990 = 34 drops to 33 because the birthday has not
	 * come yet.
	 */
	public static int getAge(String birthDay) {
		// parse age
		int age = 0;
		try {
			Date date;
			if (birthDay.indexOf("/") > 0) {
				date = DateTimeUtil.sdf.parse(birthDay);
			} else {
				date = DateTimeUtil.stdSdf.parse(birthDay);
			}
			Calendar now = Calendar.getInstance();
			if (!now.before(date)) {
				int nowYear = now.get(Calendar.YEAR);
				int nowMonth = now.get(Calendar.MONTH);
				int nowDay = now.get(Calendar.DAY_OF_MONTH);
				now.setTime(date);
				int birthYear = now.get(Calendar.YEAR);
				int birthMonth = now.get(Calendar.MONTH);
				int birthDayOfMonth = now.get(Calendar.DAY_OF_MONTH);
				age = nowYear - birthYear;
				if (nowMonth < birthMonth || (nowMonth == birthMonth && nowDay < birthDayOfMonth)) {
					age -= 1;
				}
			}
		} catch (Exception ignored) {
		}
		return age;
	}

	/**
	 * Turns a comma list of dictionary indexes into comma-joined item text. A non-numeric part
	 * throws NumberFormatException to the caller. Empty input gives "".
	 */
	public static String getProfileMultiValueText(int dictRes, String value) {
		if (CommonUtil.empty(value)) {
			return "";
		}
		String[] parts = value.split(",");
		List<Integer> indexList = new ArrayList<>();
		for (String part : parts) {
			indexList.add(Integer.valueOf(part));
		}
		return StringUtils.toStringBuilder(Dictionary.getMultiItemList(dictRes, indexList), ",").toString();
    }

	/**
	 * Creates one fragment per Profile field annotated with EditFragment, using the fragment
	 * class's no-argument constructor, and passes the annotation's icon, title, index and max as
	 * arguments. Fields sharing an index keep only the last one seen, and getDeclaredFields
	 * returns fields in no fixed order. A field that fails is logged and skipped.
	 */
	public static List<Fragment> getEditFragmentList(int index) {
		Map<Integer, Fragment> fragmentMap = new HashMap<>();
		List<Fragment> list = new ArrayList<>();
		Field[] fields = Profile.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				EditFragment ef = field.getAnnotation(EditFragment.class);
				if (ef != null) {
					Fragment f = (Fragment) ef.fragmentClass().newInstance();
					Bundle bundle = new Bundle();
					bundle.putInt("photo_id", ef.iconRes());
					bundle.putInt("title", ef.titleRes());
					bundle.putInt("start_index", ef.index());
					bundle.putInt("max", ef.max());
					f.setArguments(bundle);
					fragmentMap.put(ef.index(), f);
				}
			} catch (Exception e) {
				Log.e("ProfileHelper", "Get edit fragment list error", e);
			}
		}
		
		// The requested page comes first. The others follow in index order 0 to 15, so an index
		// outside that range appears only when it is the requested one.
		if (fragmentMap.containsKey(index)) {
			list.add(fragmentMap.get(index));
		}
		
		for (int i = 0; i < 16; i++) {
			if (i != index) {
				if (fragmentMap.containsKey(i)) {
					list.add(fragmentMap.get(i));
				}
			}
		}
		return list;
	}

	/**
	 * 得到简介列表
	 * @param profile 当前用户
	 * @return 简介项列表
	 */
	public static List<ProfileInfoItem> getProfileInfoList(Profile profile) {
		// Scans public fields, inherited ones included, that carry InfoItem, and fills one slot
		// per index. Type 2 maps a single int code through the dictionary, and type 1 maps a comma
		// list. A field marked isOld fills a slot only if it is still free, while any other field
		// overwrites it. Type 1 also skips fields marked ignore and empty text. A field that
		// throws, for example on a bad comma list, is logged and skipped.
		Map<Integer, ProfileInfoItem> infoMap = new HashMap<>();
		Field[] fields = profile.getClass().getFields();
		for (Field field : fields) {
			try {
				InfoItem ii = field.getAnnotation(InfoItem.class);
				if (ii != null) {
					Object value = field.get(profile);
					switch (ii.type()) {
						case 2: {
							if (!CommonUtil.empty(value)) {
								String item = Dictionary.getItem(ii.dict(), (int) value);
								if (!infoMap.containsKey(ii.index()) || !ii.isOld()) {
									infoMap.put(ii.index(), new ProfileInfoItem(ii.iconRes(), item, ii.index()));
								}
							}
							break;
						}
						case 1: {
							if (!CommonUtil.empty(value)) {
								String item = getProfileMultiValueText(ii.dict(), (String) value);
								if (!CommonUtil.empty(item) && !ii.ignore()) {
									if (!ii.isOld() || !infoMap.containsKey(ii.index())) {
										infoMap.put(ii.index(), new ProfileInfoItem(ii.iconRes(), item, ii.index()));
									}
								}
							}
							break;
						}
						default:
							break;
					}
				}
			} catch (Exception e) {
				Log.e("ProfileHelper", "Get profile info list error", e);
			}
		}
		List<ProfileInfoItem> infoList = new ArrayList<>();

		// 添加性别
		infoList.add(new ProfileInfoItem(R.drawable.ic_gender, CougarDApp.getContext().getString(profile.isFemale() ? R.string.female : R.string.male), 0));

		// 添加地理位置
		String location = ProfileHelper.getLocationDescription(profile);
		if (!CommonUtil.empty(location)) {
			infoList.add(new ProfileInfoItem(R.drawable.ic_loc_b3, location, 1));
		}

		// 添加身高信息
		if (profile.height > 0) {
			infoList.add(new ProfileInfoItem(R.drawable.ic_height_b, profile.height + "cm", 2));
		}

		// 添加其他信息
		for (int i = 1; i < 11; i++) {
			if (infoMap.containsKey(i)) {
				infoList.add(infoMap.get(i));
			}
		}
		return infoList;
	}

	/**
	 * Returns the value of the first field whose InfoItem is not old and matches both index and
	 * type, together with all options of its dictionary array. Type 2 reads the field as an
	 * Integer and any other type as a String. With no match the result is null. Only fields
	 * declared on the profile's own class are searched.
	 */
	public static ProfileItemValue getValueFromIndex(Profile profile, int index, int type) {
		Field[] fields = profile.getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				InfoItem ii = field.getAnnotation(InfoItem.class);
				if (ii != null && ii.index() == index && ii.type() == type && !ii.isOld()) {
					String[] array = CougarDApp.getContext().getResources().getStringArray(ii.dict());
					if (type == 2) {
						return new ProfileItemValue((Integer) field.get(profile), new ArrayList<>(Arrays.asList(array)));
					} else {
						return new ProfileItemValue((String) field.get(profile), new ArrayList<>(Arrays.asList(array)));
					}
				}
			} catch (Exception e) {
				Log.e("ProfileHelper", "Get profile value error", e);
			}
		}
		return null;
	}

	/**
	 * Reports whether the first field whose EditFragment matches the index holds a non-empty
	 * value. Without such a field the result is false.
	 */
	public static boolean checkValueFromIndex(Profile profile, int index) {
		Field[] fields = profile.getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				EditFragment ef = field.getAnnotation(EditFragment.class);
				if (ef != null && ef.index() == index) {
					Object obj = field.get(profile);
					return !CommonUtil.empty(obj);
				}
			} catch (Exception e) {
				Log.e("ProfileHelper", "Get profile value error", e);
			}
		}
		return false;
	}


	/**
	 * Writes the value into every non-old InfoItem field with this index, not only the first. A
	 * value whose type does not fit the field throws inside the loop, and that field is logged and
	 * skipped.
	 */
	public static void setProfileValue(Profile profile, int index, Object value) {
		Field[] fields = profile.getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				InfoItem ii = field.getAnnotation(InfoItem.class);
				if (ii != null && ii.index() == index && !ii.isOld()) {
					field.set(profile, value);
				}
			} catch (Exception e) {
				Log.e("ProfileHelper", "Set profile value error", e);
			}
		}
	}

	/**
	 * Builds the media URL from the current user's head image and id.
	 */
	public static String getOwnAvatar() {
		Profile profile = UserInfoHolder.getInstance().getProfile();
		return PhotoUtils.getMediaUrl(profile.getHeadImage(), 1, profile.getId());
	}

	/**
	 * Sends the session token, user id, a VPN flag of 1 when a VPN is active and, if known, the
	 * current longitude and latitude.
	 */
	public static void getOverview() {
		RequestParams params = new RequestParams();
		params.put("token", SessionManager.getSessionId());
		params.put("uid", UserInfoHolder.getInstance().getProfile().getId());
		params.put("v_d", NetworkStatusManager.isVPNActive(CougarDApp.getContext()) ? 1 : 0);
		Location location = CougarDApp.getLocationManager().getLocation();
		if (location != null) {
			params.put("long", location.getLongitude());
			params.put("lat", location.getLatitude());
		}
		NetworkService.getInstance().submitRequest("me/over_view", params, new NetworkService.OnJsonHttpResponseCallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject profileJson = response.optJSONObject("user");
				// A fresh Profile is built from the response and saved before the events are
				// posted, so subscribers read the new data. The new-message setting stays on when
				// "new_msg" is absent.
				if (!CommonUtil.empty(profileJson)) {
					Profile profile = new Profile();
					ProfileHelper.initProfile(profile, profileJson);
					ProfileHelper.loadLastNotification(profileJson);
					UserInfoHolder.getInstance().saveProfile(profile);
					UserInfoHolder.getInstance().getBadge().initData(profileJson);
					UserInfoHolder.getInstance().getNotificationSettings().setNewMessageNotification(profileJson.optInt("new_msg", 1) == 1);
					EventBus.getDefault().post(new BadgeUpdateEvent());
					EventBus.getDefault().post(new ProfileChangedEvent());
					EventBus.getDefault().post(new VipStatusChangeEvent(profile.isVip()));
					EventBus.getDefault().post(new VerifyStatusChangeEvent());
					// The subscription check posts a VIP event with true through its callback.
					CougarDApp.getBillingHelper().checkSubscriptionStatus(() -> EventBus.getDefault().post(new VipStatusChangeEvent(true)));
				}
				// This runs even when the response has no user object, and a status of zero or
				// less posts nothing.
				int purchaseStatus = response.optInt("purchase_status", 0);
				if (purchaseStatus > 0) {
					EventBus.getDefault().post(new SubscriptionStatusEvent(purchaseStatus));
				}

				// Match loading and the pending video upload also run after every successful
				// response. Failure and cancel do nothing.
				MatchListService.getInstance().loadNewMatches();
				ProfileHelper.sendVerifyVideoIfHas();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onFail(JSONObject response) {
			}
		});
	}

	/**
	 * Uploads a verification video saved earlier under "verify_video" as a multipart request.
	 * "file" names the part that carries the video. Nothing is sent when no file path is stored.
	 */
	private static void sendVerifyVideoIfHas() {
		String videoFile = CougarDApp.getSharedPreferenceUtils().getStringData("verify_video", "file");
		String action = CougarDApp.getSharedPreferenceUtils().getStringData("verify_video", "verify_action");
		if (!CommonUtil.empty(videoFile)) {
			RequestParams params = new RequestParams();
			params.put("type", 8);
			params.put("token", SessionManager.getSessionId());
			params.put("verify_action", action);
			// If the file cannot be attached, the IOException is logged and the request is still
			// sent.
			try {
				params.put("file", "vf_video_file");
				params.put("vf_video_file", new File(videoFile));
			} catch (IOException e) {
				Log.e("RegLast", "Load video file failed.", e);
			}

			NetworkService.getInstance().submitRequest(null, "me/upload_video", params, new NetworkService.OnJsonHttpResponseCallBack() {
				@Override
				public void onSuccess(JSONObject response) {
					// Clearing the stored path only on success keeps a failed upload pending, so
					// the next successful overview tries it again.
					UserInfoHolder.getInstance().getProfile().setVerifyStatus(2);
					CougarDApp.getSharedPreferenceUtils().clearPreferences("verify_video");
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onFail(JSONObject response) {
				}
			});
		}
	}

	/**
	 * Expects exactly two elements: the text and a time in seconds, which is multiplied by 1000
	 * because Date takes milliseconds. Any other length is ignored.
	 */
	private static void loadLastNotification(JSONObject profileJson) {
		JSONArray array = profileJson.optJSONArray("l_notification");
		if (!CommonUtil.empty(array) && array.length() == 2) {
			String text = array.optString(0);
			long time = array.optLong(1);
			Friend friend = AppChatManager.getInstance().getConversation("-9999").getFriend();
			// The conversation's friend gets the notifications label only when it has no nickname
			// yet.
			if (CommonUtil.empty(friend.getNickname())) {
				friend.setNickname(CougarDApp.getContext().getString(R.string.notifications));
			}
			ChatMessage message = new ChatMessage();
			message.setMessage(text);
			message.setTime(DateTimeUtil.getFormatTime(new Date(time * 1000), DateTimeUtil.stdFullSdf));
			friend.setLastMessage(message);
			EventBus.getDefault().post(new ContactChangeEvent());
		}
	}

	/**
	 * 计算资料完成度
	 * @param profile 个人资料
	 * @return 完成度百分比
	 */
	public static int getCompleteRatio(Profile profile) {
		if (profile == null) {
			return 0;
		}
		// Adds up the ratio of every field annotated with ProfileItem that is set. Type 4 lists
		// add ratio per element, so 3 photos at ratio 5 give 15. Type 2 ints and type 3 longs
		// count only above zero, and other types only when not empty. The total is capped at 100.
		int ratio = 0;
		Field[] fields = profile.getClass().getDeclaredFields();
		for (Field field : fields) {
			ProfileItem pi = field.getAnnotation(ProfileItem.class);
			if (pi != null) {
				try {
					Object value = field.get(profile);
					switch (pi.type()) {
						case 4:
							if (CommonUtil.empty(value)) {
								// This continue skips to the next field, not just out of the
								// switch, so an unset field adds nothing.
								continue;
							}
							List<?> list = (List<?>) value;
							ratio += list.size() * pi.ratio();
							break;
						case 2:
							if ((Integer) value <= 0) {
								continue;
							}
							ratio += pi.ratio();
							break;
						case 3:
							if ((Long) value <= 0) {
								continue;
							}
							ratio += pi.ratio();
							break;
						default:
							if (CommonUtil.empty(value)) {
								continue;
							}
							ratio += pi.ratio();
							break;
					}
				} catch (Exception e) {
					Log.e("ProfileHelper", "Parse profile error", e);
				}
			}
		}
		return Math.min(100, ratio);
	}

	/**
	 * 检查资料是否有变化
	 * @param oldProfile 原个人资料
	 * @param newProfile 新个人资料
	 * @return 是否有变化
	 */
	public static boolean isProfileChange(Profile oldProfile, Profile newProfile) {
		// Returns true at the first field whose ProfileItem has checkChange and whose values
		// differ. Fields that fail to read are skipped without logging.
		Field[] fields = Profile.class.getDeclaredFields();
		for (Field field : fields) {
			ProfileItem pi = field.getAnnotation(ProfileItem.class);
			if (pi != null) {
				try {
					Object value1 = field.get(oldProfile);
					Object value2 = field.get(newProfile);
					if (pi.checkChange()) {
						if (!CommonUtil.isObjectEquals(value1, value2)) {
							return true;
						}
					}
				} catch (Exception ignored) {
				}
			}
		}
		// District and city are compared after the annotated fields.
		if (!CommonUtil.isObjectEquals(oldProfile.getDistrict(), newProfile.getDistrict())
				|| !CommonUtil.isObjectEquals(oldProfile.getCity(), newProfile.getCity())) {
			return true;
		}
		return false;
	}

	/**
	 * 获取性别图标
	 * @param gender 性别
	 * @return 图标资源
	 */
	public static int getGenderIcon(int gender) {
		// Gender 2 selects the cougar icon. Every other value, 0 included, selects the cub icon.
		if (gender == 2) {
			return R.drawable.cougar_icon;
		}
		return R.drawable.cub_icon;
	}
}
