/*
 * Extends Profile with what the server reports about another user relative to the viewer: age,
 * distance, whether flirt and super like are still possible, whether they super liked the viewer,
 * an album count and a list of moment image paths. Instances come from the Parcel constructor,
 * from fromProfile, which copies a Profile field by field through reflection, or from fromJSON,
 * which fills the profile part through ProfileHelper and the extra values from the response. The
 * extra fields travel in a Parcel after the Profile fields, so both sides must keep that order.
 */
package com.dradefen.cougard.bean;

import android.os.Parcel;
import android.util.Log;

import com.dradefen.cougard.tool.ProfileHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Another user as shown in lists, cards and the user page: a Profile plus what the server tells
 * about them relative to me. Two People are equal when their ids are.
 */
public class People extends Profile {

    private int age;
    private double distance;
    /**
     * Both default to true, so a People built by hand or by fromProfile allows flirt and super
     * like until a value says otherwise.
     */
    private boolean canFlirt = true;
    private boolean canSuperLike = true;
    private boolean superLikedMe;
    private int albumCount;
    private List<String> momentList = new ArrayList<>();

    public People() {
    }

    public People(String id, String nickname, String headImage, int gender) {
        setId(id);
        setNickname(nickname);
        setHeadImage(headImage);
        setGender(gender);
    }

    /**
     * super(in) must come first because writeToParcel writes the Profile part before these values.
     * momentList is already an empty list at this point, because field initializers run right
     * after super returns, so readStringList has a list to fill.
     */
    protected People(Parcel in) {
        super(in);
        age = in.readInt();
        distance = in.readDouble();
        canFlirt = in.readInt() == 1;
        canSuperLike = in.readInt() == 1;
        superLikedMe = in.readInt() == 1;
        albumCount = in.readInt();
        in.readStringList(momentList);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(age);
        dest.writeDouble(distance);
        dest.writeInt(canFlirt ? 1 : 0);
        dest.writeInt(canSuperLike ? 1 : 0);
        dest.writeInt(superLikedMe ? 1 : 0);
        dest.writeInt(albumCount);
        dest.writeStringList(momentList);
    }

    public static final Creator<People> CREATOR = new Creator<People>() {
        @Override
        public People createFromParcel(Parcel in) {
            return new People(in);
        }

        @Override
        public People[] newArray(int size) {
            return new People[size];
        }
    };

    /**
     * Copies every Profile field into a new People; the photo list is copied too.
     */
    public static People fromProfile(Profile profile) {
        People people = new People();
        try {
            // getDeclaredFields covers only fields declared in Profile, private ones included, so
            // People's own fields keep their defaults, and static fields such as CREATOR are
            // skipped. Values are copied by reference, so the LocationNode objects stay shared
            // with the source.
            for (Field field : Profile.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(people, field.get(profile));
                }
            }
        } catch (IllegalAccessException e) {
            // On failure the error is logged and the partly filled People is still returned.
            Log.e("People", "Copy profile failed", e);
        }
        // The reflective copy shared the source's photo list, so here it is replaced with a
        // LinkedList of its own.
        people.setPublicPhotoList(new LinkedList<>(profile.getPublicPhotoList()));
        return people;
    }

    /**
     * Reads a user page response (me/intro, chat/check): the profile from "user", and can_flirt,
     * can_superlike, superliked and moments (image paths) beside it. Returns null without "user".
     */
    public static People fromJSON(JSONObject response) {
        JSONObject userJson = response.optJSONObject("user");
        if (userJson == null) {
            return null;
        }
        People people = new People();
        ProfileHelper.initProfile(people, userJson);
        people.setAge(userJson.optInt("age", 0));
        people.setDistance(userJson.optDouble("distance", 0));
        // Example: a response with no can_flirt, can_superlike 0 and superliked 2 gives canFlirt
        // true, canSuperLike false and superLikedMe true.
        people.setCanFlirt(response.optBoolean("can_flirt", true));
        people.setCanSuperLike(response.optInt("can_superlike", 1) > 0);
        people.setSuperLikedMe(response.optInt("superliked", 0) > 0);
        JSONArray moments = response.optJSONArray("moments");
        if (moments != null) {
            for (int i = 0; i < moments.length(); i++) {
                people.momentList.add(moments.optString(i));
            }
        }
        return people;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Distance from me in km; 0 or less when unknown.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean canFlirt() {
        return canFlirt;
    }

    public void setCanFlirt(boolean canFlirt) {
        this.canFlirt = canFlirt;
    }

    public boolean canSuperLike() {
        return canSuperLike;
    }

    public void setCanSuperLike(boolean canSuperLike) {
        this.canSuperLike = canSuperLike;
    }

    public boolean isSuperLikedMe() {
        return superLikedMe;
    }

    public void setSuperLikedMe(boolean superLikedMe) {
        this.superLikedMe = superLikedMe;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public List<String> getMomentList() {
        return momentList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares ids only, through Objects.equals, so two People with null ids are equal and a
        // plain Profile never equals a People.
        return o instanceof People && Objects.equals(getId(), ((People) o).getId());
    }

    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : 0;
    }
}
