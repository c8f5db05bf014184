/*
 * Names and parameters under which a command's run time is reported.
 */
package ru.pelraro.mailbox.cmd;

import java.util.Map;

/**
 * A command whose run time the measuring pools report, under these names and params.
 */
public interface LoggableCommand {

    String getLoggerEventName();

    String getLoggerParamName();

    Map<String, String> getParamsForLogger();
}
