package com.dalralin.util.safe;

public class SafeConstants {
	public static final String constant01 = decode("P\u0008\u001d\u000c!o\u0004^\"*e");
	public static final String constant02 = decode("]\u0002\n\u00009}\u0015\u0017\u0006!<*\u001b\u0010");
	public static final String constant03 = decode("N\u0004\u0019\u0000<h\u0013\u001f\u001d&s\u000f^\"*e");
	public static final String constant04 = decode("T\u0000\u000c\r8}\u0013\u001bI\u0004y\u0018");
	public static final String constant05 = decode("L\u0013\u0011\r:\u007f\u0015");
	public static final String constant06 = decode("J\u0004\u000c\u001a&s\u000f");
	public static final String constant07 = decode("Y\u0005\u0017\u001d&s\u000f");
	public static final String constant08 = decode("_\u000e\u0013\u0019.r\u0018");
	public static final String constant09 = decode("U\u0012\r\u001c*x");
	public static final String constant10 = decode("Y\u0019\u000e\u0000=y\u0012");
	public static final String constant11 = decode("H\u0013\u0017\u0008#");
	public static final String constant12 = decode("O\u0014\u001c\u001a,n\u0008\u000e\u001d&s\u000f");
	public static final String constant13 = decode("L\u0004\u000c\u0019*h\u0014\u001f\u0005");
	public static final String constant14 = decode("]\u0006\u001b\u0007;o");
	public static final String constant15 = decode("Z\u0004\u001f\u001d:n\u0004\r");
	public static final String constant16 = decode("Y\u0019\u000e\u0000=y\u0005");
	public static final String constant17 = decode("P\u0008\u001d\u000c!o\u0004\u001a");
	public static final String constant18 = decode("I\u000f\u0012\u0000,y\u000f\r\u000c+");
	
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
