package com.dradefen.cougard.bean;

import java.util.List;

/**
 * The current value of a profile item and the choices it is picked from. Single-choice items carry
 * intVal (1-based, 0 unset), multi-choice items strVal ("1,3").
 */
public class ProfileItemValue {
    public int intVal;
    public String strVal;
    public List<String> refList;

    public ProfileItemValue(int intVal, List<String> refList) {
        this.intVal = intVal;
        this.refList = refList;
    }

    public ProfileItemValue(String strVal, List<String> refList) {
        this.strVal = strVal;
        this.refList = refList;
    }
}
