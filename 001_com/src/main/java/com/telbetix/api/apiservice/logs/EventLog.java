/*
 * Receives each QylogEventBean fired as a CDI event and writes its event map at info level,
 * wrapped as a structured argument named event.
 */
package com.telbetix.api.apiservice.logs;

import com.telbetix.qylog.event.QylogEventBean;
import com.telbetix.qylog.write.QylogStructuredArguments;

import javax.enterprise.event.Observes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventLog {

    private static final Logger LOGGER = LoggerFactory.getLogger(EventLog.class);

    public void log(@Observes QylogEventBean eventBean) {
        LOGGER.info("{}",
                    QylogStructuredArguments.buildStructuredArgument(LOGGER, "event", eventBean.getEventMap()));
    }
}
