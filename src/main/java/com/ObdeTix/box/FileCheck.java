package com.ObdeTix.box;

import java.io.File;

/** File checks of the SDK. */
public class FileCheck {
    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }
}
