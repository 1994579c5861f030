/*
 * Holds one public static, non-final string that labels this library's build.
 */
package com.ObdeTix.box.decoder;

public class A0Version {
//                         年月日   时分
    static  public  String Jar_Version="2023_0614_1600";

}
