/*
 * Returns the fully qualified names of this package's four proxy activity classes, split from one
 * semicolon-joined string.
 */
package com.zaltatro.broadcast.lite;

import java.util.Arrays;
import java.util.List;

public class BroadcastActivityList {

    public static List<String> getActivityClassNames() {
        // The trailing semicolon adds no empty entry, because String.split drops trailing empty
        // strings. The list comes from Arrays.asList, so its size is fixed.
        String clsName = "com.zaltatro.broadcast.lite.Activity_main_standard;com.zaltatro.broadcast.lite.Activity_main_singleTask1;com.zaltatro.broadcast.lite.Activity_main_singleTask2;com.zaltatro.broadcast.lite.Activity_main_singleTop1;";
        return Arrays.asList(clsName.split(";"));
    }
}
