package com.dradefen.cougard.bean;

import java.io.File;

/**
 * What the sign-up screens collect before the account is created.
 */
public class RegData {
    public String nickname;
    public String birthday;
    public int gender;
    public File avatarFile;
    public String email;
    public String password;
    public String aboutMe;
    public int relationship;
    public LocationNode country;
    public LocationNode district;
    public LocationNode city;
    public String verifyAction;
    public File verifyFile;
}
