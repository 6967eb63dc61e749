package com.dalralin.util.safe;

public class SafeConstants {
	public static final String constant01 = decode("");
	public static final String constant02 = decode("");
	public static final String constant03 = decode("");
	public static final String constant04 = decode("");
	public static final String constant05 = decode("");
	public static final String constant06 = decode("");
	public static final String constant07 = decode("");
	public static final String constant08 = decode("");
	public static final String constant09 = decode("");
	public static final String constant10 = decode("");
	public static final String constant11 = decode("");
	public static final String constant12 = decode("");
	public static final String constant13 = decode("");
	public static final String constant14 = decode("");
	public static final String constant15 = decode("");
	public static final String constant16 = decode("");
	public static final String constant17 = decode("");
	public static final String constant18 = decode("");
	
	/* All Constants*/
	public static final String[] allConstants = new String[]{constant01, constant02, constant03, constant04, constant05, constant06, constant07, constant08, constant09, constant10, constant11, constant12, constant13, constant14, constant15, constant16, constant17,constant18};
	
	/* Selected Constants*/
	public static final String[] selectedConstants = new String[]{constant11, constant16};
	
	public static boolean flag;
	
	private static String decode(String text) {
            char chars[] = text.toCharArray();
            for(int j =0, len=chars.length; j<len; j++){
                switch(j%5){
                case 0: chars[j]=(char)(chars[j]^ 0x1c); break;
                case 1: chars[j]=(char)(chars[j]^ 0x61); break;
                case 2: chars[j]=(char)(chars[j]^ 0x7e); break;
                case 3: chars[j]=(char)(chars[j]^ 0x69); break;
                default: chars[j]=(char)(chars[j]^ 0x4f); break;
                }
            }
            return new String(chars).intern();
	}
}
