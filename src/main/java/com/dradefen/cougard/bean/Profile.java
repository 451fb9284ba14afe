/*
 * Holds a user's full profile and carries it between components as a Parcel. Annotations on the
 * public fields attach an edit fragment class with icon and title resources to each editable
 * field, and a dictionary array with an icon to each displayed one. Unannotated values such as id,
 * district, city and the status codes are set through setters, the Parcel or reflection.
 * writeToParcel and the Parcel constructor must list the same fields in the same order, and People
 * appends its own values after them. A few checks turn the raw status codes into booleans.
 */
package com.dradefen.cougard.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradefen.cougard.R;
import com.dradefen.cougard.annotation.EditFragment;
import com.dradefen.cougard.annotation.InfoItem;
import com.dradefen.cougard.annotation.ProfileItem;
import com.dradefen.cougard.presentation.fragment.BirthEditFragment;
import com.dradefen.cougard.presentation.fragment.HeightSelectFragment;
import com.dradefen.cougard.presentation.fragment.LocationEditFragment;
import com.dradefen.cougard.presentation.fragment.MultiSelectFragment;
import com.dradefen.cougard.presentation.fragment.SingleSelectFragment;
import com.dradefen.cougard.presentation.fragment.TextEditFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * A user's profile. The annotated fields are read and written by reflection in ProfileHelper, so
 * they must stay public. Dictionary values are 1-based indexes into their string-array, 0 is unset.
 */
public class Profile implements Parcelable, Cloneable {

    private String id;

    /**
     * EditFragment index values run from 0 to 15 across the class with no repeats: 0 to 10 go to
     * height and the dictionary fields, then nickname, birthday, location, about me and hobbies
     * take 11 to 15.
     */
    @EditFragment(fragmentClass = TextEditFragment.class, iconRes = R.drawable.ic_flag_nickname, titleRes = R.string.nickname, index = 11, max = 20)
    @ProfileItem(ratio = 3)
    public String nickname;

    /**
     * A value of 2 means female, as isFemale tests; no other value is interpreted in this class.
     */
    public int gender;

    @EditFragment(fragmentClass = BirthEditFragment.class, iconRes = R.drawable.ic_flag_birthday, titleRes = R.string.edit_title_birthday, index = 12)
    @ProfileItem(ratio = 3)
    public String birthday;

    /**
     * headImage, publicPhotoList and voiceIntro, the three media fields, are the only ones marked
     * checkChange = false.
     */
    @ProfileItem(ratio = 10, checkChange = false)
    public String headImage;

    /**
     * Never null after construction, because both constructors start from this empty list and
     * clone gives the copy its own list. setPublicPhotoList is the only way to replace it.
     */
    @ProfileItem(type = 4, ratio = 4, checkChange = false)
    public List<String> publicPhotoList = new LinkedList<>();

    @ProfileItem(ratio = 5, checkChange = false)
    public String voiceIntro;

    private String voiceLength;

    @EditFragment(fragmentClass = TextEditFragment.class, iconRes = R.drawable.ic_flag_about, titleRes = R.string.label_about_me, index = 14, max = 200)
    @ProfileItem(ratio = 5)
    public String aboutMe;

    /**
     * Only country carries the location annotations; the private district and city below travel
     * with it through setters and the Parcel.
     */
    @EditFragment(fragmentClass = LocationEditFragment.class, iconRes = R.drawable.ic_flag_location, titleRes = R.string.edit_title_location, index = 13)
    @ProfileItem(ratio = 4)
    public LocationNode country;

    private LocationNode district;
    private LocationNode city;

    /**
     * Unlike the dictionary fields below, height has no InfoItem and no dict array.
     */
    @EditFragment(fragmentClass = HeightSelectFragment.class, iconRes = R.drawable.ic_flag_height, titleRes = R.string.edit_title_height, index = 0)
    @ProfileItem(type = 2, ratio = 4)
    public int height;

    /**
     * Example of the dictionary rule: figure 3 picks the third entry of R.array.figure. From
     * figure to drink, every int field uses InfoItem type 2, while the multi-select String fields
     * use type 1.
     */
    @EditFragment(fragmentClass = SingleSelectFragment.class, iconRes = R.drawable.ic_flag_figure, titleRes = R.string.edit_title_figure, index = 1)
    @InfoItem(index = 1, type = 2, dict = R.array.figure, iconRes = R.drawable.ic_figure_b)
    @ProfileItem(type = 2, ratio = 4)
    public int figure;

    @EditFragment(fragmentClass = SingleSelectFragment.class, iconRes = R.drawable.ic_flag_work, titleRes = R.string.edit_title_work, index = 2)
    @InfoItem(index = 2, type = 2, dict = R.array.work_list, iconRes = R.drawable.ic_work_b)
    @ProfileItem(type = 2, ratio = 4)
    public int work;

    @EditFragment(fragmentClass = SingleSelectFragment.class, iconRes = R.drawable.ic_flag_position, titleRes = R.string.edit_title_position, index = 3)
    @InfoItem(index = 3, type = 2, dict = R.array.position, iconRes = R.drawable.ic_position_b)
    @ProfileItem(type = 2, ratio = 4)
    public int position;

    @EditFragment(fragmentClass = SingleSelectFragment.class, iconRes = R.drawable.ic_flag_income, titleRes = R.string.edit_title_income, index = 4)
    @InfoItem(index = 4, type = 2, dict = R.array.income, iconRes = R.drawable.ic_income_b)
    @ProfileItem(type = 2, ratio = 4)
    public int income;

    @EditFragment(fragmentClass = SingleSelectFragment.class, iconRes = R.drawable.ic_flag_relation, titleRes = R.string.edit_title_relation, index = 5)
    @InfoItem(index = 5, type = 2, dict = R.array.relationship_list, iconRes = R.drawable.ic_relation_b)
    @ProfileItem(type = 2, ratio = 4)
    public int newRelationship;

    @EditFragment(fragmentClass = SingleSelectFragment.class, iconRes = R.drawable.ic_flag_intention, titleRes = R.string.edit_title_intention, index = 6)
    @InfoItem(index = 6, type = 2, dict = R.array.intention, iconRes = R.drawable.ic_intention_b)
    @ProfileItem(type = 2, ratio = 4)
    public int intention;

    /**
     * Multi-select answers are kept in one String, not a list; the same R.array.match_hobby_list
     * dictionary also backs hobbies below.
     */
    @EditFragment(fragmentClass = MultiSelectFragment.class, iconRes = R.drawable.ic_flag_partner_hobby, titleRes = R.string.edit_title_partner_hobby, index = 7, max = 5)
    @InfoItem(index = 7, type = 1, dict = R.array.match_hobby_list, iconRes = R.drawable.ic_partner_hobby_b)
    @ProfileItem(ratio = 4)
    public String matchHobbies;

    @EditFragment(fragmentClass = MultiSelectFragment.class, iconRes = R.drawable.ic_flag_partner_personality, titleRes = R.string.edit_title_partner_personality, index = 8, max = 3)
    @InfoItem(index = 8, type = 1, dict = R.array.personality_list, iconRes = R.drawable.ic_personality_b)
    @ProfileItem(ratio = 4)
    public String matchPersonality;

    @EditFragment(fragmentClass = SingleSelectFragment.class, iconRes = R.drawable.ic_flag_smoke, titleRes = R.string.edit_title_smoke, index = 9)
    @InfoItem(index = 9, type = 2, dict = R.array.smoke, iconRes = R.drawable.ic_smoke_b)
    @ProfileItem(type = 2, ratio = 4)
    public int smoke;

    @EditFragment(fragmentClass = SingleSelectFragment.class, iconRes = R.drawable.ic_flag_drink, titleRes = R.string.edit_title_drink, index = 10)
    @InfoItem(index = 10, type = 2, dict = R.array.drink, iconRes = R.drawable.ic_drink_b)
    @ProfileItem(type = 2, ratio = 4)
    public int drink;

    /**
     * This is the only InfoItem marked ignore = true, and its index 15 lies outside the 1 to 10
     * range that the other InfoItems use.
     */
    @EditFragment(fragmentClass = MultiSelectFragment.class, iconRes = R.drawable.ic_flag_hobby, titleRes = R.string.edit_title_hobby, index = 15, max = 5)
    @InfoItem(index = 15, type = 1, dict = R.array.match_hobby_list, iconRes = R.drawable.ic_hobby_b, ignore = true)
    @ProfileItem(ratio = 6)
    public String hobbies;

    // Older schema, still sent by the server for accounts that never moved to the fields above.
    @InfoItem(index = 1, type = 2, dict = R.array.body_type, iconRes = R.drawable.ic_figure_b, isOld = true)
    public int bodyType;

    /**
     * Each old-schema field reuses the InfoItem index of its new counterpart but has its own
     * dictionary: bodyType and figure share 1, occupation and work 2, relationship and
     * newRelationship 5, smoking and smoke 9, drinking and drink 10.
     */
    @InfoItem(index = 2, type = 2, dict = R.array.occupation_list, iconRes = R.drawable.ic_work_b, isOld = true)
    public int occupation;

    @InfoItem(index = 5, type = 2, dict = R.array.relationship_status, iconRes = R.drawable.ic_relation_b, isOld = true)
    public int relationship;

    @InfoItem(index = 9, type = 2, dict = R.array.smoking_list, iconRes = R.drawable.ic_smoke_b, isOld = true)
    public int smoking;

    @InfoItem(index = 10, type = 2, dict = R.array.drinking_list, iconRes = R.drawable.ic_drink_b, isOld = true)
    public int drinking;

    public String hobby;
    /**
     * weight through religion have getters but no setters in this class, so they are filled by the
     * Parcel constructor or by reflection, as in People.fromProfile.
     */
    private int weight;
    private int education;
    private int ethnicity;
    private int eyeColor;
    private int hairColor;
    private int religion;

    private int vipStatus;
    /**
     * Starts at 1, so a fresh Profile reports isNeedVerify true and isVerified false until a real
     * status is set.
     */
    private int verifyStatus = 1;
    private String verifyImage;
    private int coins;
    /**
     * Starts at 0, which isWinkAccept treats as accepting winks; only a value of 1 turns them off.
     */
    public int winkSet;

    public Profile() {
    }

    /**
     * Reads exactly the sequence that writeToParcel writes. Reordering or skipping one value
     * shifts every later read, so the values that follow, People's fields included, come out
     * wrong. publicPhotoList is filled in place, which works because its initializer has already
     * run before this body.
     */
    protected Profile(Parcel in) {
        id = in.readString();
        nickname = in.readString();
        gender = in.readInt();
        birthday = in.readString();
        headImage = in.readString();
        in.readStringList(publicPhotoList);
        voiceIntro = in.readString();
        voiceLength = in.readString();
        aboutMe = in.readString();
        // Each node goes through readNode, which reads a presence flag first, so a null node stays
        // null after the round trip.
        country = readNode(in);
        district = readNode(in);
        city = readNode(in);
        height = in.readInt();
        figure = in.readInt();
        work = in.readInt();
        position = in.readInt();
        income = in.readInt();
        newRelationship = in.readInt();
        intention = in.readInt();
        matchHobbies = in.readString();
        matchPersonality = in.readString();
        smoke = in.readInt();
        drink = in.readInt();
        hobbies = in.readString();
        bodyType = in.readInt();
        occupation = in.readInt();
        relationship = in.readInt();
        smoking = in.readInt();
        drinking = in.readInt();
        hobby = in.readString();
        weight = in.readInt();
        education = in.readInt();
        ethnicity = in.readInt();
        eyeColor = in.readInt();
        hairColor = in.readInt();
        religion = in.readInt();
        vipStatus = in.readInt();
        verifyStatus = in.readInt();
        verifyImage = in.readString();
        coins = in.readInt();
        winkSet = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be written here and read at the same position in the Parcel
        // constructor.
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeInt(gender);
        dest.writeString(birthday);
        dest.writeString(headImage);
        dest.writeStringList(publicPhotoList);
        dest.writeString(voiceIntro);
        dest.writeString(voiceLength);
        dest.writeString(aboutMe);
        writeNode(dest, country);
        writeNode(dest, district);
        writeNode(dest, city);
        dest.writeInt(height);
        dest.writeInt(figure);
        dest.writeInt(work);
        dest.writeInt(position);
        dest.writeInt(income);
        dest.writeInt(newRelationship);
        dest.writeInt(intention);
        dest.writeString(matchHobbies);
        dest.writeString(matchPersonality);
        dest.writeInt(smoke);
        dest.writeInt(drink);
        dest.writeString(hobbies);
        dest.writeInt(bodyType);
        dest.writeInt(occupation);
        dest.writeInt(relationship);
        dest.writeInt(smoking);
        dest.writeInt(drinking);
        dest.writeString(hobby);
        dest.writeInt(weight);
        dest.writeInt(education);
        dest.writeInt(ethnicity);
        dest.writeInt(eyeColor);
        dest.writeInt(hairColor);
        dest.writeInt(religion);
        dest.writeInt(vipStatus);
        dest.writeInt(verifyStatus);
        dest.writeString(verifyImage);
        dest.writeInt(coins);
        dest.writeInt(winkSet);
    }

    private static void writeNode(Parcel dest, LocationNode node) {
        // The 1 or 0 flag tells readNode whether a node follows: a null country writes only 0,
        // while a present one writes 1 followed by id, name, parent and iso.
        dest.writeInt(node != null ? 1 : 0);
        if (node != null) {
            dest.writeString(node.id);
            dest.writeString(node.name);
            dest.writeString(node.parent);
            dest.writeString(node.iso);
        }
    }

    private static LocationNode readNode(Parcel in) {
        if (in.readInt() == 0) {
            return null;
        }
        // Java evaluates constructor arguments left to right, so the three reads take id, name and
        // parent in the order writeNode wrote them; iso is read last because the constructor has
        // no parameter for it.
        LocationNode node = new LocationNode(in.readString(), in.readString(), in.readString());
        node.iso = in.readString();
        return node;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * This CREATOR always builds a plain Profile; People declares its own, and reading a People
     * through this one would leave its extra values unread in the parcel.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    /**
     * The photo list is copied, so photos added to the clone do not show up in this profile.
     */
    @Override
    public Profile clone() {
        try {
            // super.clone copies fields shallowly, so the clone shares the LocationNode objects
            // with this profile, and editing a node's fields shows in both.
            Profile profile = (Profile) super.clone();
            profile.publicPhotoList = new LinkedList<>(publicPhotoList);
            return profile;
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable, which is why it is thrown
            // as an error instead of being declared.
            throw new AssertionError(e);
        }
    }

    public boolean isVip() {
        // Any positive vipStatus counts, so 1 and 2 both mean VIP and 0 does not.
        return vipStatus > 0;
    }

    public boolean isFemale() {
        return gender == 2;
    }

    /**
     * verifyStatus: 1 not verified, 2 under review, 3 rejected, 4 verified.
     */
    public boolean isVerified() {
        return verifyStatus == 4;
    }

    public boolean isNeedVerify() {
        // True for 1 and 3 and false for 2 and 4, so a rejected user counts as needing
        // verification again, while a pending review does not.
        return verifyStatus == 1 || verifyStatus == 3;
    }

    /**
     * wink_switch 1 means the user rejects winks.
     */
    public boolean isWinkAccept() {
        return winkSet != 1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public List<String> getPublicPhotoList() {
        return publicPhotoList;
    }

    /**
     * Stores the list as given, not a copy, so later changes made by the caller show up here.
     */
    public void setPublicPhotoList(List<String> publicPhotoList) {
        this.publicPhotoList = publicPhotoList;
    }

    /**
     * Appends at the end; the list must not be null, which holds unless setPublicPhotoList was
     * given null.
     */
    public void addPublicPhoto(String photo) {
        publicPhotoList.add(photo);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size minus 1; on a LinkedList
     * each call walks the list from the nearer end.
     */
    public String getPublicPhoto(int index) {
        return publicPhotoList.get(index);
    }

    public String getVoiceIntro() {
        return voiceIntro;
    }

    public void setVoiceIntro(String voiceIntro) {
        this.voiceIntro = voiceIntro;
    }

    public String getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(String voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public LocationNode getCountry() {
        return country;
    }

    public void setCountry(LocationNode country) {
        this.country = country;
    }

    public LocationNode getDistrict() {
        return district;
    }

    public void setDistrict(LocationNode district) {
        this.district = district;
    }

    public LocationNode getCity() {
        return city;
    }

    public void setCity(LocationNode city) {
        this.city = city;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public int getBodyType() {
        return bodyType;
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    public int getOccupation() {
        return occupation;
    }

    public void setOccupation(int occupation) {
        this.occupation = occupation;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public int getSmoking() {
        return smoking;
    }

    public void setSmoking(int smoking) {
        this.smoking = smoking;
    }

    public int getDrinking() {
        return drinking;
    }

    public void setDrinking(int drinking) {
        this.drinking = drinking;
    }

    public int getWeight() {
        return weight;
    }

    public int getEducation() {
        return education;
    }

    public int getEthnicity() {
        return ethnicity;
    }

    public int getEyeColor() {
        return eyeColor;
    }

    public int getHairColor() {
        return hairColor;
    }

    public int getReligion() {
        return religion;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    /**
     * Accepts any int, but only 1 to 4 mean something to the checks above; a value such as 5 makes
     * both isVerified and isNeedVerify false.
     */
    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getVerifyImage() {
        return verifyImage;
    }

    public void setVerifyImage(String verifyImage) {
        this.verifyImage = verifyImage;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }
}
