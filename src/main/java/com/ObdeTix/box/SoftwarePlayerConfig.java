package com.ObdeTix.box;

/** Whether videos are played by the software player. */
public class SoftwarePlayerConfig {
    public static boolean useSoftware = false;
}
