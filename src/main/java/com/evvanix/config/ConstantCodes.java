/*
 * Holds short numeric strings as static, non-final fields, so any code can reassign them at
 * runtime; hiddenCode is visible only inside this class.
 */
package com.evvanix.config;

public final class ConstantCodes {

    public static String primaryCode = "888";
    public static String secondaryCode = "8889";
    private static String hiddenCode = "8887";
    public static String codeZero = "0";
    public static String codeOne = "1";
    public static String codeTwo = "2";
    public static String codeThree = "3";
    public static String codeFour = "4";
    public static String codeFive = "5";

}
