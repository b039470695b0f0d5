/*
 * Keeps the volunteer's profile as string entries, plus one boolean login flag, in a private
 * SharedPreferences file opened through the application context. Every setter writes one key and
 * commits it at once. Every getter returns the stored value, or an empty string (false for the
 * flag) when the key is absent. clear() resets the flag and blanks the profile fields. Because
 * each write commits on its own, saving many fields means one synchronous disk write per field,
 * and an interruption can leave a mix of old and new values.
 */
package com.example.cxvolunteer.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 志愿者信息
 *
 */
public class UserInfo {
    /**
     * Assigned only in the constructor. Every accessor checks it for null first, so without a
     * store the setters do nothing and the getters return an empty string or false instead of
     * throwing.
     */
    private SharedPreferences settings;
    /**
     * The name of the private preferences file. It is separate from the default preferences used
     * by SettingData, so equal key names in the two stores never share a value.
     */
    private static final String SETTING_INFOS = "SETTING_Infos";
    private Context context;

    public UserInfo(Context context) {
        super();
        this.context = context;
        // Using the application context means UserInfo objects built from different screens open
        // the same named file, so a value committed through one is read back by another.
        settings = this.context.getApplicationContext().getSharedPreferences(
                SETTING_INFOS, Context.MODE_PRIVATE);
    }

    /*********************************************************
     * 用户唯一id
     ******************************************************/
    public void setUserID(String userID) {
        // commit writes synchronously on the calling thread before returning. Passing null makes
        // the editor remove the key, after which getUserID returns the empty default.
        if (settings != null)
            settings.edit().putString("userID", userID).commit();
    }

    public String getUserID() {
        if (settings == null) {
            return "";
        }
        // The empty default covers both a key never written and one blanked by clear(), so callers
        // cannot tell the two apart.
        return settings.getString("userID", "");
    }

    /**
     * clear() never calls this setter, so user_name keeps its last value after clear() while the
     * user ID and the other fields are blanked.
     */
    public void setUserName(String user_name) {
        if (settings != null)
            settings.edit().putString("user_name", user_name).commit();
    }

    public String getUserName() {
        if (settings == null) {
            return "";
        }
        return settings.getString("user_name", "");
    }

    // 姓名
    public void setName(String name) {
        if (settings != null)
            settings.edit().putString("name", name).commit();
    }

    public String getName() {
        if (settings == null) {
            return "";
        }
        return settings.getString("name", "");
    }

    // 性别
    public void setsex(String user_sex) {
        // The key is "user_sex " with a trailing space, and getsex reads the same string. Any
        // other reader of this file must include the space or it will see a different, empty key.
        if (settings != null)
            settings.edit().putString("user_sex ", user_sex).commit();
    }

    public String getsex() {
        if (settings == null) {
            return "";
        }
        return settings.getString("user_sex ", "");
    }

    public void setEmail(String email) {
        if (settings != null)
            settings.edit().putString("email", email).commit();
    }

    public String getEmail() {
        if (settings == null) {
            return "";
        }
        return settings.getString("email", "");
    }

    /**
     * Stored under the key mobile, and getPhone reads that same key, so the stored key does not
     * follow the method name.
     */
    public void setPhone(String mobile) {
        if (settings != null)
            settings.edit().putString("mobile", mobile).commit();
    }

    public String getPhone() {
        if (settings == null) {
            return "";
        }
        return settings.getString("mobile", "");
    }

    public void setAddress(String address) {
        if (settings != null)
            settings.edit().putString("address", address).commit();
    }

    public String getAddress() {
        if (settings == null) {
            return "";
        }
        return settings.getString("address", "");
    }

    /**
     * Stored as free text with no check against allowed values; getState returns exactly what was
     * passed in.
     */
    public void setState(String state) {
        if (settings != null)
            settings.edit().putString("state", state).commit();
    }

    public String getState() {
        if (settings == null) {
            return "";
        }
        return settings.getString("state", "");
    }

    /**
     * Like state, the type is kept as text, so callers that branch on it must compare strings;
     * after clear() it reads as "".
     */
    public void setType(String type) {
        if (settings != null)
            settings.edit().putString("type", type).commit();
    }

    public String getType() {
        if (settings == null) {
            return "";
        }
        return settings.getString("type", "");
    }

    public void setNumber(String number) {
        if (settings != null)
            settings.edit().putString("number", number).commit();
    }

    public String getNumber() {
        if (settings == null) {
            return "";
        }
        return settings.getString("number", "");
    }

    public void setCode(String code) {
        if (settings != null)
            settings.edit().putString("code", code).commit();
    }

    public String getCode() {
        if (settings == null) {
            return "";
        }
        return settings.getString("code", "");
    }

    /**
     * The key is parentId, in different case from the method name. SharedPreferences keys are
     * case-sensitive, so parentID would be a separate entry.
     */
    public void setParentID(String parentId) {
        if (settings != null)
            settings.edit().putString("parentId", parentId).commit();
    }

    public String getParentID() {
        if (settings == null) {
            return "";
        }
        return settings.getString("parentId", "");
    }

    /**
     * Written under idCard, which is distinct from the idCardSn key used by setIDCardSn; writing
     * one never changes the other.
     */
    public void setIDCard(String idCard) {
        if (settings != null)
            settings.edit().putString("idCard", idCard).commit();
    }

    public String getIDCard() {
        if (settings == null) {
            return "";
        }
        return settings.getString("idCard", "");
    }

    /**
     * Birthday and create time are stored as given, with no parsing. Any comparison on them is
     * textual, where "9" sorts after "10".
     */
    public void setBirthday(String birthday) {
        if (settings != null)
            settings.edit().putString("birthday", birthday).commit();
    }

    public String getBirthday() {
        if (settings == null) {
            return "";
        }
        return settings.getString("birthday", "");
    }

    public void setCreateTime(String createTime) {
        if (settings != null)
            settings.edit().putString("createTime", createTime).commit();
    }

    public String getCreateTime() {
        if (settings == null) {
            return "";
        }
        return settings.getString("createTime", "");
    }

    /**
     * Each of h1 to h9 lives under its own lowercase key and follows the same
     * null-check-then-commit pattern. clear() blanks all nine, resetting h4 before the rest.
     */
    public void setH1(String h1) {
        if (settings != null)
            settings.edit().putString("h1", h1).commit();
    }

    public String getH1() {
        if (settings == null) {
            return "";
        }
        return settings.getString("h1", "");
    }

    public void setH2(String h2) {
        if (settings != null)
            settings.edit().putString("h2", h2).commit();
    }

    public String getH2() {
        if (settings == null) {
            return "";
        }
        return settings.getString("h2", "");
    }

    public void setH3(String h3) {
        if (settings != null)
            settings.edit().putString("h3", h3).commit();
    }

    public String getH3() {
        if (settings == null) {
            return "";
        }
        return settings.getString("h3", "");
    }

    /**
     * This h4 entry is independent of SettingData's check_h4, which lives in the default
     * preferences and reads "0" when unset, whereas getH4 returns "".
     */
    public void setH4(String h4) {
        if (settings != null)
            settings.edit().putString("h4", h4).commit();
    }

    public String getH4() {
        if (settings == null) {
            return "";
        }
        return settings.getString("h4", "");
    }
    public void setH5(String h5) {
        if (settings != null)
            settings.edit().putString("h5", h5).commit();
    }

    public String getH5() {
        if (settings == null) {
            return "";
        }
        return settings.getString("h5", "");
    }
    public void setAreaId(String areaId) {
        if (settings != null)
            settings.edit().putString("areaId", areaId).commit();
    }

    public String getAreaId() {
        if (settings == null) {
            return "";
        }
        return settings.getString("areaId", "");
    }

    /**
     * photoId and headId are separate keys, so updating one leaves the other unchanged; both are
     * blanked by clear().
     */
    public void setPhotoId(String photoId) {
        if (settings != null)
            settings.edit().putString("photoId", photoId).commit();
    }

    public String getPhotoId() {
        if (settings == null) {
            return "";
        }
        return settings.getString("photoId", "");
    }

    /**
     * The organize entries are stored one key at a time, each with its own commit. Saving a whole
     * organization record therefore costs one disk write per field.
     */
    public void setOrganizeName(String organizeName) {
        if (settings != null)
            settings.edit().putString("organizeName", organizeName).commit();
    }

    public String getOrganizeName() {
        if (settings == null) {
            return "";
        }
        return settings.getString("organizeName", "");
    }

    public void setHeadId(String headId) {
        if (settings != null)
            settings.edit().putString("headId", headId).commit();
    }

    public String getHeadId() {
        if (settings == null) {
            return "";
        }
        return settings.getString("headId", "");
    }

    public void setOrganizeTypeId(String organizeTypeId) {
        if (settings != null)
            settings.edit().putString("organizeTypeId", organizeTypeId).commit();
    }

    public String getOrganizeTypeId() {
        if (settings == null) {
            return "";
        }
        return settings.getString("organizeTypeId", "");
    }

    public void setOrganizeWeb(String organizeWeb) {
        if (settings != null)
            settings.edit().putString("organizeWeb", organizeWeb).commit();
    }

    public String getOrganizeWeb() {
        if (settings == null) {
            return "";
        }
        return settings.getString("organizeWeb", "");
    }

    public void setOrganizeWeibo(String organizeWeibo) {
        if (settings != null)
            settings.edit().putString("organizeWeibo", organizeWeibo).commit();
    }

    public String getOrganizeWeibo() {
        if (settings == null) {
            return "";
        }
        return settings.getString("organizeWeibo", "");
    }

    public void setOrganizeDescription(String organizeDescription) {
        if (settings != null)
            settings.edit().putString("organizeDescription", organizeDescription).commit();
    }

    public String getOrganizeDescription() {
        if (settings == null) {
            return "";
        }
        return settings.getString("organizeDescription", "");
    }

    /**
     * Keyed idCardSn, which is separate from idCard; clear() blanks both.
     */
    public void setIDCardSn(String idCardSn) {
        if (settings != null)
            settings.edit().putString("idCardSn", idCardSn).commit();
    }

    public String getIDCardSn() {
        if (settings == null) {
            return "";
        }
        return settings.getString("idCardSn", "");
    }

    /**
     * h6 to h9 are reset in ascending order by clear(), after h5 and before the area, photo and
     * organize keys.
     */
    public void setH6(String h6) {
        if (settings != null)
            settings.edit().putString("h6", h6).commit();
    }

    public String getH6() {
        if (settings == null) {
            return "";
        }
        return settings.getString("h6", "");
    }

    public void setH7(String h7) {
        if (settings != null)
            settings.edit().putString("h7", h7).commit();
    }

    public String getH7() {
        if (settings == null) {
            return "";
        }
        return settings.getString("h7", "");
    }

    public void setH8(String h8) {
        if (settings != null)
            settings.edit().putString("h8", h8).commit();
    }

    public String getH8() {
        if (settings == null) {
            return "";
        }
        return settings.getString("h8", "");
    }

    public void setH9(String h9) {
        if (settings != null)
            settings.edit().putString("h9", h9).commit();
    }

    public String getH9() {
        if (settings == null) {
            return "";
        }
        return settings.getString("h9", "");
    }

    public void setTitleId(String titleId) {
        if (settings != null)
            settings.edit().putString("titleId", titleId).commit();
    }

    public String getTitleId() {
        if (settings == null) {
            return "";
        }
        return settings.getString("titleId", "");
    }

    /**
     * Profile text is stored whole as one string, with no length limit applied here.
     */
    public void setProfile(String profile) {
        if (settings != null)
            settings.edit().putString("profile", profile).commit();
    }

    public String getProfile() {
        if (settings == null) {
            return "";
        }
        return settings.getString("profile", "");
    }

    public void setNation(String nation) {
        if (settings != null)
            settings.edit().putString("nation", nation).commit();
    }

    public String getNation() {
        if (settings == null) {
            return "";
        }
        return settings.getString("nation", "");
    }

    public void setEducation(String education) {
        if (settings != null)
            settings.edit().putString("education", education).commit();
    }

    public String getEducation() {
        if (settings == null) {
            return "";
        }
        return settings.getString("education", "");
    }

    public void setSchool(String school) {
        if (settings != null)
            settings.edit().putString("school", school).commit();
    }

    public String getSchool() {
        if (settings == null) {
            return "";
        }
        return settings.getString("school", "");
    }

    public void setProfession(String profession) {
        if (settings != null)
            settings.edit().putString("profession", profession).commit();
    }

    public String getProfession() {
        if (settings == null) {
            return "";
        }
        return settings.getString("profession", "");
    }

    /**
     * Despite the parameter name profession, the value goes to the polidice key, so setProfession
     * and setpolidice never overwrite each other.
     */
    public void setpolidice(String profession) {
        if (settings != null)
            settings.edit().putString("polidice", profession).commit();
    }

    public String getpolidice() {
        if (settings == null) {
            return "";
        }
        return settings.getString("polidice", "");
    }

    public void setHealth(String health) {
        if (settings != null)
            settings.edit().putString("health", health).commit();
    }

    public String getHealth() {
        if (settings == null) {
            return "";
        }
        return settings.getString("health", "");
    }

    public void setBlood(String blood) {
        if (settings != null)
            settings.edit().putString("blood", blood).commit();
    }

    public String getBlood() {
        if (settings == null) {
            return "";
        }
        return settings.getString("blood", "");
    }

    /**
     * The key is lowercase qq; getQQ reads that same key.
     */
    public void setQQ(String qq) {
        if (settings != null)
            settings.edit().putString("qq", qq).commit();
    }

    public String getQQ() {
        if (settings == null) {
            return "";
        }
        return settings.getString("qq", "");
    }

    public void setInterest(String interest) {
        if (settings != null)
            settings.edit().putString("interest", interest).commit();
    }

    public String getInterest() {
        if (settings == null) {
            return "";
        }
        return settings.getString("interest", "");
    }

    /**
     * The flag is stored as a string, not a boolean, so callers must compare it as text. After
     * clear() it reads as "" rather than any false-like value.
     */
    public void setIskeeper(String iskeeper) {
        if (settings != null)
            settings.edit().putString("iskeeper", iskeeper).commit();
    }

    public String getIskeeper() {
        if (settings == null) {
            return "";
        }
        return settings.getString("iskeeper", "");
    }

    /**
     * The keeper entries are independent keys written one commit at a time, so a partial update
     * leaves the remaining keeper fields with their previous values.
     */
    public void setKeeperName(String keeperName) {
        if (settings != null)
            settings.edit().putString("keeperName", keeperName).commit();
    }

    public String getKeeperName() {
        if (settings == null) {
            return "";
        }
        return settings.getString("keeperName", "");
    }

    public void setKeeperSex(String keeperSex) {
        if (settings != null)
            settings.edit().putString("keeperSex", keeperSex).commit();
    }

    public String getKeeperSex() {
        if (settings == null) {
            return "";
        }
        return settings.getString("keeperSex", "");
    }

    public void setKeeperAddress(String keeperAddress) {
        if (settings != null)
            settings.edit().putString("keeperAddress", keeperAddress).commit();
    }

    public String getKeeperAddress() {
        if (settings == null) {
            return "";
        }
        return settings.getString("keeperAddress", "");
    }

    public void setKeeperPhone(String keeperPhone) {
        if (settings != null)
            settings.edit().putString("keeperPhone", keeperPhone).commit();
    }

    public String getKeeperPhone() {
        if (settings == null) {
            return "";
        }
        return settings.getString("keeperPhone", "");
    }

    public void setKeeperRelation(String keeperRelation) {
        if (settings != null)
            settings.edit().putString("keeperRelation", keeperRelation).commit();
    }

    public String getKeeperRelation() {
        if (settings == null) {
            return "";
        }
        return settings.getString("keeperRelation", "");
    }

    /**
     * copy1 to copy3 are stored and returned verbatim; clear() blanks them starting with copy3.
     */
    public void setcopy3(String copy3) {
        if (settings != null)
            settings.edit().putString("copy3", copy3).commit();
    }

    public String getcopy3() {
        if (settings == null) {
            return "";
        }
        return settings.getString("copy3", "");
    }

    public void setcopy2(String copy2) {
        if (settings != null)
            settings.edit().putString("copy2", copy2).commit();
    }

    public String getcopy2() {
        if (settings == null) {
            return "";
        }
        return settings.getString("copy2", "");
    }

    public void setcopy1(String copy1) {
        if (settings != null)
            settings.edit().putString("copy1", copy1).commit();
    }

    public String getcopy1() {
        if (settings == null) {
            return "";
        }
        return settings.getString("copy1", "");
    }

    /***************************************************************************************
     * 判断是否登录过
     ***********************************************************************************/
    public void setIsLogined(boolean IsLogined) {
        // The only entry written with putBoolean. Reading this key with getString elsewhere would
        // throw a ClassCastException, since SharedPreferences keeps the stored type.
        if (settings != null)
            settings.edit().putBoolean("IsLogined", IsLogined).commit();
    }

    /**
     * Returns false when the flag was never written, so a fresh install reads as not logged in.
     */
    public boolean IsLogined() {

        if (settings == null) {
            return false;
        }
        return settings.getBoolean("IsLogined", false);
    }

    /**
     * Writes false to the flag and an empty string to every string key except user_name. Keys are
     * overwritten rather than removed, so they stay in the file with empty values. Each call
     * commits separately, so clearing performs one synchronous disk write per entry on the calling
     * thread.
     */
    public void clear() {
        // The flag is reset first, so if the sequence stops part way, IsLogined already reads
        // false even though some profile fields may still hold old values.
        setIsLogined(false);
        setH4("");
        setUserID("");
        setName("");
        setsex("");
        setEmail("");
        setPhone("");
        setAddress("");
        setState("");
        setType("");
        setNumber("");
        setCode("");
        setParentID("");
        setIDCard("");
        setBirthday("");
        setCreateTime("");
        setH1("");
        setH2("");
        setH3("");
        setH5("");
        setH6("");
        setH7("");
        setH8("");
        setH9("");
        setAreaId("");
        setPhotoId("");
        setOrganizeName("");
        setHeadId("");
        setOrganizeTypeId("");
        setOrganizeWeb("");
        setOrganizeWeibo("");
        setOrganizeDescription("");
        setIDCardSn("");
        setTitleId("");
        setProfile("");
        setNation("");
        setEducation("");
        setSchool("");
        setProfession("");
        setpolidice("");
        setHealth("");
        setBlood("");
        setQQ("");
        setInterest("");
        setIskeeper("");
        setKeeperName("");
        setKeeperSex("");
        setKeeperAddress("");
        setKeeperPhone("");
        setKeeperRelation("");
        setcopy3("");
        setcopy2("");
        setcopy1("");
    }


}
