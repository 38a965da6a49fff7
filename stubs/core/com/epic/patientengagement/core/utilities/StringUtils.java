// Stand-in for the maker's core library (not served): string checks.
package com.epic.patientengagement.core.utilities;

public class StringUtils {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
