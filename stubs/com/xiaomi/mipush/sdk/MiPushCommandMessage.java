/*
 * Stand-in for the maker's push SDK class com.xiaomi.mipush.sdk.MiPushCommandMessage (not
 * served): the result of a push command such as "register" (result code 0 is success).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String command;
    private long resultCode;
    private String reason;
    private String category;
    private final ArrayList<String> commandArguments = new ArrayList<>();

    public MiPushCommandMessage(String command, long resultCode, String reason, String category, List<String> arguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.reason = reason;
        this.category = category;
        if (arguments != null) {
            commandArguments.addAll(arguments);
        }
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
