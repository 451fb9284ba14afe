/*
 * Holds one public list of People, stored by the constructor as the same list reference.
 */
package com.dradefen.cougard.event;

import com.dradefen.cougard.bean.People;

import java.util.List;

public class SendFreeWinkEvent {

    public List<People> dataList;

    public SendFreeWinkEvent(List<People> dataList) {
        this.dataList = dataList;
    }
}
