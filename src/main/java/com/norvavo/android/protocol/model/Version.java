/*
 * Pairs an integer version code with a display name; equality and hashing use both, and toString
 * renders "name (code)", the form UpdateInfo stores and parses.
 */
package com.norvavo.android.protocol.model;

public class Version {
    int code;
    String name;

    public Version(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public static Version empty() {
        return new Version(0, "");
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Version)) return false;

        Version version = (Version) o;

        if (code != version.code) return false;
        return !(name != null ? !name.equals(version.name) : version.name != null);
    }

    @Override
    public int hashCode() {
        int result = code;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // For code 45 and name "2.1" this gives "2.1 (45)".
        return String.format("%s (%d)", name, code);
    }
}
