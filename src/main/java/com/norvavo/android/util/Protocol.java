/*
 * Defines a message protocol's string constants as enums in two nested holder classes. MC holds
 * message types, message groups and log levels, and SC holds response status types. Each constant
 * carries a label or code string equal to its own name.
 */
package com.norvavo.android.util;

public final class Protocol {

    public static final class MC {

        public static enum MessageType {
            CRASH  ("CRASH"),
            PROBLEM("PROBLEM"),
            FEEDBACK("FEEDBACK"),
            DEBUG  ("DEBUG");

            /**
             * Unlike the labels of MessageGroup and LogLevel, this field is package-private.
             */
            String label;

            MessageType(String label) {
                this.label = label;
            }

        }

        public static enum MessageGroup {
            ISSUE      ("ISSUE"),
            LOG        ("LOG"),
            CONDITION  ("CONDITION");


            public String label;

            MessageGroup(String label) {
                this.label = label;
            }

        }

        public static enum LogLevel {
            FATAL   ("FATAL"),
            ERROR   ("ERROR"),
            WARNING ("WARNING"),
            INFO    ("INFO"),
            VERBOSE ("VERBOSE");


            public String label;

            LogLevel(String label) {
                this.label = label;
            }

        }

    }

    public static final class SC {

        public static enum StatusType {
            OK("OK"),
            BAD_REQUEST("BAD_REQUEST"),
            BAD_TIMESTAMP("BAD_TIMESTAMP"),
            INTERNAL_ERROR("INTERNAL_ERROR"),
            BAD_CREDENTIALS("BAD_CREDENTIALS"),
            BAD_APPLICATION("BAD_APPLICATION"),
            BAD_MODE("BAD_MODE"),
            BAD_LIBRARY("BAD_LIBRARY"),
            BAD_ENVIRONMENT("BAD_ENVIRONMENT"),
            TOO_MANY_DEVICES("TOO_MANY_DEVICES"),
            APPLICATION_INACTIVE("APPLICATION_INACTIVE"),
            BAD_CONDITION("BAD_CONDITION"),
            BAD_SESSION("BAD_SESSION");

            String code;

            StatusType(String code) {
                this.code = code;
            }

            /**
             * Matches name against the constant names, ignoring case, and never against the code
             * field. Null or unknown input falls back to INTERNAL_ERROR, so "bad_session" gives
             * BAD_SESSION and "nope" gives INTERNAL_ERROR.
             */
            public static StatusType fromName(String name) {
                StatusType statusType = INTERNAL_ERROR;
                if (name != null) {
                    for (StatusType type : StatusType.values()) {
                        if (name.equalsIgnoreCase(type.name())) {
                            statusType = type;
                            break;
                        }
                    }
                }

                return statusType;
            }

        }

    }

}
