// Stand-in for the qylog logging library (see README.md): an event fired to be logged.
package com.telbetix.qylog.event;

import java.util.Map;

public class QylogEventBean {

    private final Map<String, Object> eventMap;

    public QylogEventBean(Map<String, Object> eventMap) {
        this.eventMap = eventMap;
    }

    public Map<String, Object> getEventMap() {
        return eventMap;
    }
}
