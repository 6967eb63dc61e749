package com.dalralin.backup.server.disksafe.blockstore;

import com.dalralin.backup.server.fs.BlockBitmap;
import com.dalralin.backup.server.fs.FsException;
import com.dalralin.r1db.CAPI;
import com.dalralin.util.ExtentTree;
import com.dalralin.util.misc.UIInsulator;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.locks.Lock;

import javax.crypto.Cipher;

import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;

public abstract class SqliteBlockStore extends BlockStore {

	/**
	 * Decodes a string stored XOR-encoded in the class file.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 20;
				break;
			case 1:
				key = 125;
				break;
			case 2:
				key = 3;
				break;
			case 3:
				key = 56;
				break;
			default:
				key = 92;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/** SQL statements and log text, decoded once when the class loads. */
	private static final String[] strings = new String[153];

	static {
		strings[0] = decode("v\u0011l[7K\u0013vU|]3W}\u001bQ/#h\u000e]0Bj\u000546Fau");
		strings[1] = decode("W/Fy\u0008Q]W}\u0011D]Wy\u001eX8#");
		strings[2] = decode("4U");
		strings[3] = decode("G8O}\u001f@]J~\u0012A1O\u0010\u0011U%+Q8=Q#\u0015m=]Ej\u0013Y]q]?{\u000bfJ%K\rlQ2`\u000e#o\u0014Q/F\u00185p]?\u0018c");
		strings[4] = decode("v\u0008jT8}\u0013d\u0018)z\u001coT3w\u001cw]84\u001foW?\u007f\u000e#L9y\r#L=v\u0011f");
		strings[5] = decode("a\u0013bT0{\u001ebL9p]aT3w\u0016p\u00180}\u000ew]8.]");
		strings[6] = decode("v\u0008jT(4\u0008mY0x\u0012`Y(q\u0019#Z0{\u001ehK|`\u0018nH|`\u001caT9");
		strings[7] = decode("4UaT3w\u0016\\V)yT#n\u001dX(Fk|<B*");
		strings[8] = decode("]3P}\u000e@]Lj|]:Mw\u000eQ]Jv\u0008[]");
		strings[9] = decode("a\u0013bT0{\u001ebL9p]jV/q\u000fw\u0018(}\u0010f\u0018ty\u000e*\u0002|");
		strings[10] = decode("a\u0013bT0{\u001ebL9p]`P9w\u0016#L5y\u0018#\u00101gT9\u0018");
		strings[11] = decode("W/Fy\u0008Q]Jv\u0018Q%#");
		strings[12] = decode("8]");
		strings[13] = decode("K\u0014g@");
		strings[14] = decode("43Ll|Z(Otp4");
		strings[15] = decode("D/Ju\u001dF$#s\u0019M]+");
		strings[16] = decode("42M\u0018");
		strings[17] = decode("4UqH\u0003}\u0019#q\u0012@8D}\u000e43Ll|Z(Otp4");
		strings[18] = decode("4UqH\u0003}\u0019/\u0018>x\u0012`S\u0003z\u0008n\u0011");
		strings[19] = decode("p\u0018o](q\"oQ/`");
		strings[20] = decode("=T");
		strings[21] = decode("8]aA(q\u000e9\u0018");
		strings[22] = decode("a\rgY(}\u0013d\u00184q\u001cg].4\u000ewY(gG#Z0{\u001ehKf4");
		strings[23] = decode("4P=\u0018");
		strings[24] = decode("A-Gy\u0008Q]k]=p\u0018q\u0018\u000fQ)#Z0{\u001ehK\u0003}\u0013\\K({\u000ff\u0018a4B/\u0018>x\u0012`S\u0003v\u0004w]/K\u0014mg/`\u0012q]|)]<");
		strings[25] = decode("y\u001c{\u0018,u\u001af\u0018?{\u0008mLf4");
		strings[26] = decode("D/B\u007f\u0011U]nY$K\rb_9K\u001elM2`");
		strings[27] = decode("P/Lh|@<At\u001944E\u0018\u0019L4Pl\u000f4\u001coT3w\u001cwQ3z\"f@(q\u0013wK");
		strings[28] = decode("W/Fy\u0008Q]Wy\u001eX8#Z0{\u001ehK|<\u001foW?\u007f\"mM144Ml\u0019S8Q\u0018\u0012[)#v\tX1/\u0018.d\"j\\|]3W}\u001bQ/#v\u0013@]Mm\u0010XQ#[4q\u001ehK)y]At\u0013V]Mw\u000843Vt\u00108]aT3w\u0016\\K5n\u0018#q\u0012@8D}\u000e43Ll|Z(Otp4\u0019bL=4?Ow\u001e43Ll|Z(Otp4-Qq\u0011U/Z\u0018\u0017Q$#\u0010>x\u0012`S\u0003z\u0008n\u0014|f\r\\Q8=T");
		strings[29] = decode("v\u0011l[7g]g]0q\tf\\f4");
		strings[30] = decode("p\u0018o](q\u0019#J9w\u0012u].m]sW5z\t#");
		strings[31] = decode("8]g]0q\tf\\|");
		strings[32] = decode("p\u0018o](}\u0013d\u0018.q\u001elN9f\u0004#H3}\u0013w\u0018");
		strings[33] = decode("8]eJ9q]oQ/`]`W)z\t9\u0018");
		strings[34] = decode("v\u0011l[7g]lV|p\u0018o](q]oQ/`G#");
		strings[35] = decode("8]sY;q]`Y?|\u0018#K5n\u00189\u0018");
		strings[36] = decode("w\u0012nU5`\tjV;4\u000ff[3b\u0018qA|d\u0012jV(4\u0019fT9`\u0018");
		strings[37] = decode("4UlT8q\u000f9\u0018");
		strings[38] = decode("4\u000e");
		strings[39] = decode("d\u001cd]|w\u0012vV(.]");
		strings[40] = decode("f\u0018`W*q\u000fz\u0018,{\u0014mL|]9#U)g\t#V3`]a]|z\u0018dY(}\u000bf");
		strings[41] = decode("8]sY;q]pQ&qG#");
		strings[42] = decode("4\u001foW?\u007f\u000e");
		strings[43] = decode("f\u0012oT5z\u001a#Z=w\u0016#J9w\u0012u].m]sW5z\t#\\9x\u0018w]");
		strings[44] = decode("4\u0014m\u0018");
		strings[45] = decode("8]m]+q\u000f9\u0018");
		strings[46] = decode("w\u0012nU5`\tf\\|f\u0018`W*q\u000fz\u0018,{\u0014mL|p\u0018o](q");
		strings[47] = decode("f\u0012oT9p]aY?\u007f]q]?{\u000bfJ%4\rlQ2`]g]0q\tf");
		strings[48] = decode("x\u0014m]rg\u0018sY.u\tlJ");
		strings[49] = decode("4\tjU94UnKu.]");
		strings[50] = decode("P/Lh|@<At\u00194");
		strings[51] = decode("Q%St\u001d]3");
		strings[52] = decode("P8O}\u0008Q]Ej\u0013Y]q]?{\u000bfJ%K\rlQ2`\u000e#o\u0014Q/F\u00185p]>\u0018c");
		strings[53] = decode("W/Fy\u0008Q]Wy\u001eX8#Y0x\u0012`Y(}\u0012mg9l\tfV(g]+J,K\u0014g\u0018\u0015Z)F\u007f\u0019F]Mw\u000843Vt\u00108]pL=f\t\\Z0{\u001eh\u0018\u0015Z)F\u007f\u0019F]Mw\u000843Vt\u00108]aT3w\u0016\\[3a\u0013w\u0018\u0015Z)F\u007f\u0019F]Mw\u000843Vt\u00108]Sj\u0015Y<Qa|_8Z\u0018tf\r\\Q88]pL=f\t\\Z0{\u001eh\u0011u");
		strings[54] = decode("<.Ft\u0019W)#Z0{\u001ehg2a\u0010#~\u000e[0#");
		strings[55] = decode("4<M||v\u0011l[7K\u0013vU|]3#");
		strings[56] = decode("41Ju\u0015@]");
		strings[57] = decode("4.Ft\u0019W)#Z0{\u001ehg2a\u0010#~\u000e[0#\u0010\u000fQ1F{\u00084\u001foW?\u007f\"mM1");
		strings[58] = decode("4*K}\u000eQ]aT3w\u0016\\V)y]Jv|");
		strings[59] = decode("p\u0018og>u\t`P\u0003");
		strings[60] = decode("]3P}\u000e@]Lj|]:Mw\u000eQ]Jv\u0008[]g]0q\tfg0}\u000ew\u0018\u000fQ1F{\u00084\u000fsg5pQ#Z0{\u001ehg2a\u0010/\u0018?|\u0018`S/a\u0010/\u0018>x\u0012`S\u0003g\u0014y]|R/Lu|v\u0011l[7g]Tp\u0019F8#J,K\u0014g\u0018b4");
		strings[61] = decode("4;Qw\u00114");
		strings[62] = decode("P8O}\u0008Q]Ej\u0013Y]");
		strings[63] = decode("<.Ft\u0019W)#Z0{\u001ehg2a\u0010#~\u000e[0#");
		strings[64] = decode("=");
		strings[65] = decode("4<M||f\r\\Q84A#");
		strings[66] = decode("Q%St\u001d]3#i\tQ/Z\u0018\u000cX<M");
		strings[67] = decode("D/B\u007f\u0011U]bM({\"uY?a\u0008n\u0018a4");
		strings[68] = decode("D/B\u007f\u0011U]fV?{\u0019jV;4@#\u001f\t@;.\u0000{");
		strings[69] = decode("D/B\u007f\u0011U]iW)f\u0013bT\u0003y\u0012g]|)]G}\u0010Q)F");
		strings[70] = decode("D/B\u007f\u0011U]sY;q\"pQ&q]>\u0018");
		strings[71] = decode("D/B\u007f\u0011U]bM({\"uY?a\u0008n");
		strings[72] = decode("]3P}\u000e@]Jv\u0008[]aT3w\u0016p\u0018tv\u0011l[7K\u0013vUp4\u000fsg5pQ#[4q\u001ehK)yQ#Z0{\u001ehg/}\u0007f\u0014|p\u001cwYu4+Bt\tQ.#\u0010c8]<\u0014|+Q#\u0007p4B*");
		strings[73] = decode("G8O}\u001f@]`\u0016>x\u0012`S\u0003z\u0008n\u0014|wS`P9w\u0016pM14;Qw\u00114\u001ek]?\u007f\u000evU/4\u001e#o\u0014Q/F\u0018?:\u000fsg5p]>\u0018tG8O}\u001f@]Ny\u0004<\u000fsg5pT#~\u000e[0#[4q\u001ehK)y\u000e#o\u0014Q/F\u0018>x\u0012`S\u0003z\u0008n\u0018a4\u001e-Z0{\u001ehg2a\u0010#y\u0012P]qH\u0003}\u0019#\u0004a4B2\u0011|[/G}\u000e4?Z\u0018?:\u001foW?\u007f\"mM1");
		strings[74] = decode("G8O}\u001f@]mY1qQ#N9f\u000ejW28]fV?f\u0004sL5{\u0013\\L%d\u0018#~\u000e[0#P9u\u0019fJ");
		strings[75] = decode("W/Fy\u0008Q]Wy\u001eX8#[4q\u001ehK)y\u000e#\u0010>x\u0012`S\u0003z\u0008n\u0018\u0015Z)F\u007f\u0019F]Mw\u000843Vt\u00108]qH\u0003}\u0019#q\u0012@8D}\u000e43Ll|Z(Otp4\u001ek]?\u007f\u000evU|V1Lz|Z2W\u0018\u0012A1O\u0014|D/Ju\u001dF$#s\u0019M]+Z0{\u001ehg2a\u0010/\u0018.d\"j\\u=]Tq\u0008\\2Vl|F2Tq\u0018");
		strings[76] = decode("W/Fy\u0008Q]Wy\u001eX8#P9u\u0019fJ|<\u0013bU94)F`\u000843Ll|Z(Otp4\u000bfJ/}\u0012m\u0018\u0015Z)F\u007f\u0019F]Mw\u000843Vt\u00108]fV?f\u0004sL5{\u0013\\L%d\u0018#l\u0019L)#v\u0013@]Mm\u0010XQ#Z0{\u001ehK\u0003}\u0013\\K({\u000ff\u0018\u0015Z)F\u007f\u0019F]Mw\u000843Vt\u00108]aT3w\u0016\\Z%`\u0018pg5z\"pL3f\u0018#q\u0012@8D}\u000e43Ll|Z(Otu");
		strings[77] = decode("W/Fy\u0008Q]Jv\u0018Q%#Z0{\u001ehK\u0003f\r\\Q842M\u0018>x\u0012`S/4UqH\u0003}\u0019/\u0018>x\u0012`S\u0003z\u0008n\u0011");
		strings[78] = decode("W/Fy\u0008Q]Wy\u001eX8#J9w\u0012u].m\"sW5z\tp\u0018t}\u0019#q\u0012@8D}\u000e4-Qq\u0011U/Z\u0018\u0017Q$#y\t@2Jv\u001fF8N}\u0012@Q#L3`\u001cog>x\u0012`S/44Ml\u0019S8Q\u0018\u0012[)#v\tX1*");
		strings[79] = decode("D/B\u007f\u0011U]vK9f\"u].g\u0014lV|)]2");
		strings[80] = decode("]3P}\u000e@]Jv\u0008[]bT0{\u001ebL5{\u0013\\]$`\u0018mL/4UqH\u0003}\u0019/\u0018/`\u001cqL\u0003v\u0011l[78]aT3w\u0016\\[3a\u0013w\u0011|B<Om\u0019G]+\u0007p4B/\u0018c=");
		strings[81] = decode("`\u000fvV?u\tf\u0018(q\u0010s\u0018(u\u001fo]");
		strings[82] = decode("r\u0008oT\u001d`0lK(Z-b_9g]nM/`]a]|s\u000ffY(q\u000f#L4u\u0013#\u0008");
		strings[83] = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PuY?a\u0008n\u0015>x\u0012`Sqg\tlJ9");
		strings[84] = decode("v\u0011l[7g]sY/`]wP94\u0018m\\|{\u001b#L4q]m]+q\u000f#J9w\u0012u].m]sW5z\t9\u0018");
		strings[85] = decode("4<M||v\u0011l[7K\u0013vU|*@#");
		strings[86] = decode("x\u0014pL9p]aT3w\u0016p\u0018,u\u000ew\u0018(|\u0018#]2p]l^|`\u0015f\u00182q\nfJ|f\u0018`W*q\u000fz\u0018,{\u0014mL");
		strings[87] = decode("x\u0014pL|v\u0011l[7g]sY/`]wP94\u0018m\\|{\u001b#L4q]m]+q\u000f#J9w\u0012u].m]sW5z\t");
		strings[88] = decode("IG");
		strings[89] = decode("e\u0008fJ%4\roY24\u0012e\u0018\u0007");
		strings[90] = decode("]3P}\u000e@]Jv\u0008[]`P9w\u0016pM1g]+Z0{\u001ehg2a\u0010/\u0018.d\"j\\p4\u001ek]?\u007f\u000evUu4+Bt\tQ.#\u0010c8]<\u0014|+T");
		strings[91] = decode("D/B\u007f\u0011U]w]1d\"pL3f\u0018#\u0005|R4O}");
		strings[92] = decode("D/B\u007f\u0011U]pA2w\u0015qW2{\u0008p\u0018a4;Vt\u0010");
		strings[93] = decode("D/B\u007f\u0011U]`Y?|\u0018\\K5n\u0018#\u0005|!L1");
		strings[94] = decode("G8O}\u001f@]pL=f\t\\Z0{\u001eh\u0014|v\u0011l[7K\u001elM2`]Ej\u0013Y]bT0{\u001ebL5{\u0013\\]$`\u0018mL/4*K}\u000eQ]qH\u0003}\u0019#\u0005|+]Lj\u0018Q/#z\u00054\u000ewY.`\"aT3w\u0016");
		strings[95] = decode("G8O}\u001f@]`P9w\u0016pM14;Qw\u00114\u001ek]?\u007f\u000evU/4*K}\u000eQ]aT3w\u0016\\V)y]>\u0018c&]Bv\u00184\u000fsg5p]?\u0005|+L#w\u000eP8Q\u0018\u001eM]qH\u0003}\u0019#|\u0019G>#t\u0015Y4W\u0018m");
		strings[96] = decode("}\u0013p].`]jV({]g]0q\tf\u00180}\u000ew");
		strings[97] = decode("f\u0012tK|f\u0018nW*q\u0019#^.{\u0010#T5g\t9\u0018");
		strings[98] = decode("u\u000bfJ=s\u0018#Z=`\u001ek\u0018(}\u0010f\u0018ty\u000e*\u0002|");
		strings[99] = decode("f\u0018nW*q]oQ/`\u0018g\u0018.{\np");
		strings[100] = decode("f\u0012tK|u\u0019g]84\tl\u00188q\u0011fL94\u0011jK(.]");
		strings[101] = decode("r\u0014oT|v\u0011l[74\u0013vU>q\u000f#Z=`\u001ek");
		strings[102] = decode("G8O}\u001f@]a\u00168u\tb\u0018\u001aF2N\u0018.q\u001elN9f\u0004\\H3}\u0013wK|f]Iw\u0015Z]aT3w\u0016p\u0018>42M\u0018>:\u001foW?\u007f\"mM14@#\u0007n4<M||vSqH\u0003}\u0019#\u0004a4\u000f-Q84*K}\u000eQ]q\u00165p]>\u0018c%]Bv\u00184B1\u0018`4\u000f-L3`\u001cog>x\u0012`S/4<M||Q%Jk\u0008G]+k\u0019X8@l|%]Ej\u0013Y]bT0{\u001ebL5{\u0013\\]$`\u0018mL/4\u001c#o\u0014Q/F\u0018=:\u000fsg5p]>\u0018.:\u0014g\u0018\u001dZ9#Yrg\tbJ(K\u001foW?\u007f]?\u0005|+O#y\u0012P]<\n|(]b\u0016/`\u001cqL\u0003v\u0011l[74V#Yrv\u0011l[7K\u001elM2`T#w\u000eP8Q\u0018\u001eM]a\u0016.d\"j\\|P8P{|X4Nq\u00084L");
		strings[103] = decode("G8O}\u001f@]J~\u0012A1O\u0010\u0011]3+Q8=Q#\u0015m=]Ej\u0013Y]q]?{\u000bfJ%K\rlQ2`\u000e#o\u0014Q/F\u00185p]=\u0018c");
		strings[104] = decode("]3P}\u000e@]Jv\u0008[]q]?{\u000bfJ%K\rlQ2`\u000e#\u0010({\tbT\u0003v\u0011l[7gT#n\u001dX(Fk|<B*");
		strings[105] = decode("G8O}\u001f@]J~\u0012A1O\u0010\u0011U%+Q8=Q#\u0015m=]Ej\u0013Y]q]?{\u000bfJ%K\rlQ2`\u000e");
		strings[106] = decode("G8O}\u001f@]wW(u\u0011\\Z0{\u001ehK|R/Lu|f\u0018`W*q\u000fzg,{\u0014mL/4*K}\u000eQ]j\\|)]<");
		strings[107] = decode("]3P}\u000e@]Jv\u0008[]k]=p\u0018q\u0018tz\u001cn]p4\u000bfJ/}\u0012m\u0014|q\u0013`J%d\tjW2K\tzH98]aT3w\u0016pg5z\"pL3f\u0018/\u0018>x\u0012`S\u0003v\u0004w]/K\u0014mg/`\u0012q]u4+Bt\tQ.#\u0010c8]<\u0014|+Q#\u0007p4B*");
		strings[108] = decode("x\u0014pL|v\u0011l[7g]lN9f\nqQ(`\u0018m\u00185z]wP94\u0013fO9f]q]?{\u000bfJ%4\rlQ2`");
		strings[109] = decode("4UaT3w\u0016\\V)yT#k\u0019X8@l|v\u0011l[7K\u0013vU|R/Lu|v\u0011l[7g]Tp\u0019F8#J,K\u0014g\u0018a4");
		strings[110] = decode("{\u000bfJ+f\u0014wL9z\"");
		strings[111] = decode("v\u0011l[7g]lN9f\nqQ(`\u0018m\u00185z]wP94\u0013fO9f]q]?{\u000bfJ%4\rlQ2`G#");
		strings[112] = decode("4\u0011jK(q\u0019");
		strings[113] = decode("a\u0013bT0{\u001ebL9p\"");
		strings[114] = decode("x\u0014pL9p]aT3w\u0016p\u0018)z\u001coT3w\u001cw]84\u0014m\u0018(|\u0018#V9c\u0018q\u0018.q\u001elN9f\u0004#H3}\u0013w");
		strings[115] = decode("d\u001cd]|w\u001c`P94\u000ejB9.]");
		strings[116] = decode("D/B\u007f\u0011U]`Y?|\u0018\\K5n\u0018");
		strings[117] = decode("d\u001cd]|g\u0014y]f4");
		strings[118] = decode("D/B\u007f\u0011U]sY;q\"pQ&q");
		strings[119] = decode("`\u0018nH|g\tlJ94\tzH9.]");
		strings[120] = decode("D/B\u007f\u0011U]w]1d\"pL3f\u0018");
		strings[121] = decode("G8O}\u001f@]aT3w\u0016pg5z\"pL3f\u0018/\u0018>x\u0012`S\u0003v\u0004w]/K\u0014mg/`\u0012q]|R/Lu||\u0018b\\9f");
		strings[122] = decode("|\u0018b\\9f]pL=`\u000e9\u0018>x\u0012`S/.]");
		strings[123] = decode("{\u000e-Y.w\u0015");
		strings[124] = decode("lE5");
		strings[125] = decode("D/B\u007f\u0011U]eJ9q\u0011jK(K\u001elM2`");
		strings[126] = decode(":\u001foW?\u007f\"mM1");
		strings[127] = decode("f\r\\Q8");
		strings[128] = decode("47Lq\u00124\u001foW?\u007f\u000e");
		strings[129] = decode("4.Ft\u0019W)#");
		strings[130] = decode("4<M||v\u0011l[7gSqH\u0003}\u0019#\u0005|");
		strings[131] = decode("8]aT3w\u0016\\V)y");
		strings[132] = decode(":\u000fsg5p");
		strings[133] = decode("v\u0011l[7g]jV|p\u0018o](q]aY(w\u00159\u0018");
		strings[134] = decode("p\u0018o](q]aT3w\u0016#J9w\u0012q\\/");
		strings[135] = decode("u\u000bfJ=s\u0018#\\9x\u0018w]|v\u001cw[44\tjU94UnKu.]");
		strings[136] = decode("v\u0011l[74\u001fzL9g]jV|p\u0018o](q]aY(w\u00159\u0018");
		strings[137] = decode(":\u000fsg5p");
		strings[138] = decode("P8O}\u0008Q]Ej\u0013Y]g]0q\tfg0}\u000ew\u0018\u000b\\8Q}|<\u001foW?\u007f\"mM18]`P9w\u0016pM1=]Jv|<.Ft\u0019W)#Z0{\u001ehg2a\u0010/\u0018?|\u0018`S/a\u0010#~\u000e[0#");
		strings[139] = decode("v\u0011l[74\u000ff[3f\u0019p\u00188q\u0011fL9pG#");
		strings[140] = decode("P8O}\u0008Q]Ej\u0013Y]`P9w\u0016pM1g]Tp\u0019F8#\u0010>x\u0012`S\u0003z\u0008n\u0014|f\r\\Q8=]Jv|<.Ft\u0019W)#Z0{\u001ehg2a\u0010/\u0018.d\"j\\|R/Lu|");
		strings[141] = decode("42Q|\u0019F]Aa|");
		strings[142] = decode("G8O}\u001f@]J~\u0012A1O\u0010\u000fA0+Z0{\u001ehg/}\u0007f\u0011p4M*\u0018\u001aF2N\u0018");
		strings[143] = decode("g\u0008n\u00188q\u0011fL94\u001fbL?|]aT3w\u0016#Z%`\u0018p");
		strings[144] = decode("P8O}\u0008Q]Ej\u0013Y]aT3w\u0016p\u0018\u000b\\8Q}|f\u0012tQ844M\u0018tG8O}\u001f@]aT3w\u0016p\u0016.{\nj\\|R/Lu|");
		strings[145] = decode("42M\u0018>x\u0012`S/:\u001foW?\u007f\"mM14@#");
		strings[146] = decode("p\u0018o](q]aT3w\u0016#[4q\u001ehK)y\u000e");
		strings[147] = decode("d\u001cd]|w\u001c`P94\u0012u].r\u0011lOf4");
		strings[148] = decode("y\u0018nW.m]vK9pG#");
		strings[149] = decode("g\u001eqY(w\u0015#W*q\u000feT3cG#");
		strings[150] = decode("d\u001cd]|w\u001c`P94\u0008p]8.]");
		strings[151] = decode("P8O}\u0008Q]Ej\u0013Y]bT0{\u001ebL5{\u0013\\]$`\u0018mL/4*K}\u000eQ]qH\u0003}\u0019#\u0005|+");
		strings[152] = decode("D/B\u007f\u0011U]sY;q\"`W)z\t");
	}

	private static final mazz.i18n.Logger i18nLogger = LoggerFactory.getLogger(SqliteBlockStore.class);

	private static final Logger log = Logger.getLogger(SqliteBlockStore.class.getName());

	@I18NMessage("Failed to create block store")
	public static final String createFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({P`J9u\tf\u0015>x\u0012`Sqg\tlJ9");

	@I18NMessage("Failed to get block store page size")
	public static final String getPageSizeFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pd](9\u001foW?\u007fPpL3f\u0018.H=s\u0018.K5n\u0018");

	@I18NMessage("Failed to detect the product type when setting default Disk Safe block store native heap size")
	public static final String detectProductTypeFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pg](q\u001ew\u0015,f\u0012gM?`PwA,q");

	@I18NMessage("Failed to get block store page cache size")
	public static final String getPageCacheSizeFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pd](9\u001foW?\u007fPpL3f\u0018.H=s\u0018.[=w\u0015f\u0015/}\u0007f");

	@I18NMessage("Failed to read block store header")
	public static final String readHeaderFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pq]=pPaT3w\u0016.K({\u000ff\u00154q\u001cg].");

	@I18NMessage("Failed to load block store")
	public static final String loadFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PoW=pPaT3w\u0016.K({\u000ff");

	@I18NMessage("Failed to save block store header stats")
	public static final String saveHeaderStatsFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PpY*qPaT3w\u0016.K({\u000ff\u00154q\u001cg].9\u000ewY(g");

	@I18NMessage("Failed to read block store header stats")
	public static final String readHeaderStatsFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pq]=pPaT3w\u0016.K({\u000ff\u00154q\u001cg].9\u000ewY(g");

	@I18NMessage("Failed to set temp table type to {0}")
	public static final String setTempTableTypeFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pp](9\tfU,9\tbZ0qPwA,q");

	@I18NMessage("Failed to get block store page free list count")
	public static final String getFreeListCountFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pd](9\u001foW?\u007fPpL3f\u0018.^.q\u0018.T5g\t.[3a\u0013w");

	@I18NMessage("Failed to get block store temp path")
	public static final String getTempPathFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pd](9\u001foW?\u007fPpL3f\u0018.L9y\r.H=`\u0015");

	@I18NMessage("Failed to get block store temp type")
	public static final String getTempTypeFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pd](9\u001foW?\u007fPpL3f\u0018.L9y\r.L%d\u0018");

	@I18NMessage("Failed to get block store page count")
	public static final String getPageCountFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pd](9\u001foW?\u007fPpL3f\u0018.H=s\u0018.[3a\u0013w");

	@I18NMessage("Failed to get block store max page count")
	public static final String getMaxPageCountFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pd](9\u001foW?\u007fPpL3f\u0018.U=lPsY;qP`W)z\t");

	@I18NMessage("Failed to create temporary table {0}")
	public static final String createTempTableFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({P`J9u\tf\u0015(q\u0010s\u0015(u\u001fo]");

	@I18NMessage("Failed to insert blocks into temporary table for delete")
	public static final String insertTempDeleteFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PjV/q\u000fw\u0015(q\u0010s\u00158q\u0011fL9");

	@I18NMessage("Failed to find blocks that were overwritten in newer recovery points")
	public static final String overwrittenBlocksFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PeQ2pPlN9f\nqQ(`\u0018m\u0015>x\u0012`S/");

	@I18NMessage("Failed to find blocks that were unallocated in newer recovery points")
	public static final String unallocatedBlocksFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PeQ2pPvV=x\u0011l[=`\u0018g\u0015>x\u0012`S/");

	@I18NMessage("Failed to delete blocks")
	public static final String deleteBlocksFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pg]0q\tf\u0015>x\u0012`S/");

	@I18NMessage("Failed to get block sizes form delete list")
	public static final String getBlockSizesFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pd](9\u001foW?\u007fPpQ&q\u000e");

	@I18NMessage("Failed to delete temporary block table")
	public static final String dropTempTableFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PgJ3dPw]1dPwY>x\u0018");

	@I18NMessage("Failed to truncate temporary block table")
	public static final String truncateTempTableFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PwJ)z\u001ebL99\tfU,9\tbZ0q");

	@I18NMessage("Failed to explain query")
	public static final String explainQueryFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pf@,x\u001cjVqe\u0008fJ%");

	@I18NMessage("Cannot delete newest recovery point")
	public static final String cannotDeleteNewestMessage = decode("Q\u000fqW.gSNY5zS`Y2z\u0012w\u00158q\u0011fL99\u0013fO9g\t.J9w\u0012u].mPsW5z\t");

	@I18NMessage("Invalid recovery point ID ({0})")
	public static final String invalidRecoveryPointIdMessage = decode("Q\u000fqW.gSNY5zSjV*u\u0011j\\qf\u0018`W*q\u000fz\u0015,{\u0014mLq}\u0019");

	@I18NMessage("Failed to create statement for temporary table")
	public static final String createTempStatementFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({P`J9u\tf\u0015(q\u0010s\u0015/`\u001cw]1q\u0013w");

	@I18NMessage("Failed to find blocks that were past the end of the newer recovery points")
	public static final String pastEndBlocksFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PeQ2pPsY/`PfV89\u001foW?\u007f\u000e");

	@I18NMessage("Failed to delete recovery point {0} from recovery points")
	public static final String removeRecoveryPointFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pq]1{\u000bf\u0015.q\u001elN9f\u0004.H3}\u0013w");

	@I18NMessage("Failed to delete allocation extents from recovery point {0}")
	public static final String deleteAllocationExtentsFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pg]0q\tf\u0015=x\u0011l[=`\u0014lVqq\u0005w]2`\u000e");

	@I18NMessage("Failed to delete recovery point {0}")
	public static final String deleteRecoveryPointFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pg]0q\tf\u0015.q\u001elN9f\u0004.H3}\u0013w");

	@I18NMessage("Failed to perform an incremental vacuum")
	public static final String vacuumIncrementalFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PuY?a\u0008n\u00155z\u001eq]1q\u0013wY0");

	@I18NMessage("Failed to get block sums for recovery point {0}")
	public static final String blockSumsFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({Pd](9\u001foW?\u007fPpM1g");

	@I18NMessage("Failed to vacuum block store")
	public static final String vacuumFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PuY?a\u0008n\u0015>x\u0012`Sqg\tlJ9");

	@I18NMessage("Disk Safe block store native heap memory soft limit: {0} (bytes)")
	public static final String nativeHeapLimitMessage = decode("Y\u0018pK=s\u0018p\u0016\u0011u\u0014m\u00168}\u000eh\u0015/u\u001bf\u00152u\tjN99\u0015fY,9\u0011jU5`");

	@I18NMessage("Disk Safe Page Cache Size: {0} (pages)")
	public static final String pageCacheSizeMessage = decode("Y\u0018pK=s\u0018p\u0016\u0011u\u0014m\u00168}\u000eh\u0015/u\u001bf\u0015,u\u001af\u0015?u\u001ek]qg\u0014y]");

	@I18NMessage("Starting Disk Safe block store")
	public static final String startingMessage = decode("Y\u0018pK=s\u0018p\u0016\u0011u\u0014m\u0016/`\u001cqL5z\u001a.\\5g\u0016.K=r\u0018.Z0{\u001eh\u0015/`\u0012q]");

	@I18NMessage("Shutting down Disk Safe block store")
	public static final String stoppingMessage = decode("Y\u0018pK=s\u0018p\u0016\u0011u\u0014m\u0016/|\u0008wL5z\u001a.\\3c\u0013.\\5g\u0016.K=r\u0018.Z0{\u001eh\u0015/`\u0012q]");

	@I18NMessage("Failed to roll back changes")
	public static final String rollbackFailedMessage = decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PqW0xPaY?\u007fPaT3w\u0016.K({\u000ff\u0015?|\u001cm_9g");

	public static final int defaultPageCachePages = 512;

	public static final int defaultHeapLimit = 33554432;

	public static final int enterpriseHeapLimit = 167772160;

	public static final int advancedHeapLimit = 33554432;

	public static final int standardHeapLimit = 33554432;

	public static int getProductSoftHeapLimit() {
		if (System.getProperty(strings[123]).equals(strings[124])) {
			return defaultHeapLimit;
		}
		if (UIInsulator.getInstance().isEnterpriseEdition()) {
			return enterpriseHeapLimit;
		}
		if (UIInsulator.getInstance().isAdvancedEdition()) {
			return advancedHeapLimit;
		}
		if (UIInsulator.getInstance().isStandardEdition()) {
			return standardHeapLimit;
		}
		log.warn(detectProductTypeFailedMessage);
		return defaultHeapLimit;
	}

	private static boolean storeStarted = false;

	public static synchronized void start(Integer dsHeapLimit) throws Exception {
		if (!storeStarted) {
			i18nLogger.info(startingMessage, new Object[0]);
			CAPI.loadNativeDB();
			if (dsHeapLimit == null || dsHeapLimit.intValue() <= 0) {
				dsHeapLimit = Integer.valueOf(getProductSoftHeapLimit());
			}
			i18nLogger.info(nativeHeapLimitMessage, new Object[] { dsHeapLimit });
			i18nLogger.info(pageCacheSizeMessage, new Object[] { Integer.valueOf(defaultPageCachePages) });
			CAPI.sqlite3_soft_heap_limit(dsHeapLimit.intValue());
			storeStarted = true;
		}
	}

	public static synchronized void shutdown() throws Exception {
		i18nLogger.info(stoppingMessage, new Object[0]);
	}

	public static final String tempTableSuffix = decode("K\tnH");

	public enum VacuumMode {
		VACUUM_MODE_NONE(0), VACUUM_MODE_FULL(1), VACUUM_MODE_INCREMENTAL(2);

		private int numericValue;

		VacuumMode(int i) {
			this.numericValue = i;
		}

		public int getNumericValue() {
			return this.numericValue;
		}
	}

	public static final long maxPageCountLimit = 2147483647L;

	private static final String tempTablePrefix = decode("`\u0010sg");

	public static final String defaultDbName = decode("v\u0011l[7g\tlJ9");

	private static final String blockNumColumn = decode("v\u0011l[7K\u0013vU");

	private static final String checksumColumn = decode("w\u0015f[7g\u0008n");

	private static final String recoveryPointIdColumn = decode("f\r\\Q8");

	private static final String idColumn = decode("}\u0019");

	private static final String freeListColumn = decode("r\u000ff]0}\u000ewg?{\u0008mL");

	private static final String blockSizeColumn = decode("v\u0011l[7K\u000ejB9");

	public static final String defaultDbSuffix = decode(":\u0019a");

	private final int batchSize;

	private final String createBlockTableSQL;

	private final String createIndexSQL;

	private final String createAllocationTableSQL;

	private final String dropAllocationTableSQL;

	private final String createRecoveryPointTableSQL;

	private final String createChecksumTableSQL;

	private final String createPragmaSQL;

	private final String createStatsTableSQL;

	private final String insertBlockSQL;

	private final String insertChecksumSQL;

	private final String insertAllocatedExtentSQL;

	private final String readBlockSQL;

	private final String readBlockSumSQL;

	private final String readAllocationExtentSQL;

	private final String newestRecoveryPointSQL;

	private final String insertRecoveryPointSQL;

	private final String readRecoveryPointSQL;

	private final String newerRecoveryPointSQL;

	private final String olderRecoveryPointSQL;

	private final String deleteListTableName;

	private int pageSize;

	private VacuumMode vacuumMode;

	private File file;

	SqliteBlockStore(File file, int pageSize, VacuumMode vacuumMode, BlockStoreContext context) {
		super(file.getAbsolutePath(), context);
		this.batchSize = 500;
		this.createBlockTableSQL = strings[28];
		this.createIndexSQL = strings[77];
		this.createAllocationTableSQL = strings[53];
		this.dropAllocationTableSQL = strings[27];
		this.createRecoveryPointTableSQL = strings[78];
		this.createChecksumTableSQL = strings[75];
		this.createPragmaSQL = strings[79];
		this.createStatsTableSQL = strings[76];
		this.insertBlockSQL = strings[72];
		this.insertChecksumSQL = strings[90];
		this.insertAllocatedExtentSQL = strings[80];
		this.readBlockSQL = strings[102];
		this.readBlockSumSQL = strings[95];
		this.readAllocationExtentSQL = strings[94];
		this.newestRecoveryPointSQL = strings[105];
		this.insertRecoveryPointSQL = strings[104];
		this.readRecoveryPointSQL = strings[106];
		this.newerRecoveryPointSQL = strings[103];
		this.olderRecoveryPointSQL = strings[3];
		this.deleteListTableName = strings[19];
		this.file = file;
		this.pageSize = pageSize;
		setVacuumMode(vacuumMode);
	}

	SqliteBlockStore(File file, BlockStoreContext context) {
		super(file.getAbsolutePath(), context);
		this.batchSize = 500;
		this.createBlockTableSQL = strings[28];
		this.createIndexSQL = strings[77];
		this.createAllocationTableSQL = strings[53];
		this.dropAllocationTableSQL = strings[27];
		this.createRecoveryPointTableSQL = strings[78];
		this.createChecksumTableSQL = strings[75];
		this.createPragmaSQL = strings[79];
		this.createStatsTableSQL = strings[76];
		this.insertBlockSQL = strings[72];
		this.insertChecksumSQL = strings[90];
		this.insertAllocatedExtentSQL = strings[80];
		this.readBlockSQL = strings[102];
		this.readBlockSumSQL = strings[95];
		this.readAllocationExtentSQL = strings[94];
		this.newestRecoveryPointSQL = strings[105];
		this.insertRecoveryPointSQL = strings[104];
		this.readRecoveryPointSQL = strings[106];
		this.newerRecoveryPointSQL = strings[103];
		this.olderRecoveryPointSQL = strings[3];
		this.deleteListTableName = strings[19];
		this.file = file;
	}

	@Override
	protected synchronized void initialize() throws BlockStoreException {
		super.initialize();
	}

	private void setVacuumMode(VacuumMode vacuumMode) {
		this.vacuumMode = vacuumMode;
	}

	@Override
	protected String getReadBlockSQL() {
		return this.readBlockSQL;
	}

	@Override
	protected String getReadBlockSumSQL() {
		return this.readBlockSumSQL;
	}

	@Override
	protected String getReadAllocationExtentSQL() {
		return this.readAllocationExtentSQL;
	}

	@Override
	protected String getInsertBlockSQL() {
		return this.insertBlockSQL;
	}

	@Override
	protected String getInsertChecksumSQL() {
		return this.insertChecksumSQL;
	}

	@Override
	protected String getInsertAllocatedExtentSQL() {
		return this.insertAllocatedExtentSQL;
	}

	@Override
	protected String getCreateBlockTableSQL() {
		return this.createBlockTableSQL;
	}

	@Override
	protected String getCreateAllocationTableSQL() {
		return this.createAllocationTableSQL;
	}

	@Override
	protected String getDropAllocationTableSQL() {
		return this.dropAllocationTableSQL;
	}

	@Override
	protected String getNewestRecoveryPointSQL() {
		return this.newestRecoveryPointSQL;
	}

	@Override
	protected String getNewerRecoveryPointSQL() {
		return this.newerRecoveryPointSQL;
	}

	@Override
	protected String getOlderRecoveryPointSQL() {
		return this.olderRecoveryPointSQL;
	}

	@Override
	protected String getInsertRecoveryPointSQL() {
		return this.insertRecoveryPointSQL;
	}

	@Override
	protected String getReadRecoveryPointSQL() {
		return this.readRecoveryPointSQL;
	}

	private synchronized void configPragmas(Statement s) throws SQLException {
		s.execute(strings[93]);
		s.execute(strings[91]);
		s.execute(strings[92]);
	}

	private synchronized void configCreatePragmas(Statement s) throws SQLException {
		s.execute(strings[70] + this.pageSize);
		s.execute(strings[68]);
		s.execute(strings[69]);
		s.execute(strings[67] + this.vacuumMode.getNumericValue());
	}

	public synchronized long getVacuumModeFromSqlite() throws SQLException {
		String sql = strings[71];
		Statement s = this.connection.createStatement();
		try {
			ResultSet rs = s.executeQuery(sql);
			rs.next();
			return rs.getLong(1);
		} finally {
			s.close();
		}
	}

	@Override
	protected synchronized void createDB(String name, int versionNumber, EncryptionType encryptionType) throws BlockStoreException {
		this.name = name;
		this.version = versionNumber;
		this.encryptionType = encryptionType;
		try {
			Statement s = this.connection.createStatement();
			try {
				configCreatePragmas(s);
				configPragmas(s);
			} finally {
				if (s != null)
					s.close();
			}
			createTables();
			String sql = strings[107];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				ps.setString(1, this.name);
				ps.setInt(2, this.version);
				ps.setString(3, this.encryptionType.toString());
				ps.setLong(4, 0L);
				ps.setLong(5, 0L);
				ps.executeUpdate();
			} finally {
				if (ps != null)
					ps.close();
			}
			createStatements();
			if (log.isTraceEnabled()) {
				getMaxPageCount();
				getPageSize();
				getHeaderStats();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, createFailedMessage, new Object[0]);
		}
	}

	private synchronized void createTables() throws SQLException {
		Statement s = this.connection.createStatement();
		try {
			s.execute(this.createPragmaSQL);
			s.execute(this.createBlockTableSQL);
			s.execute(this.createRecoveryPointTableSQL);
			s.execute(this.createIndexSQL);
			s.execute(this.createChecksumTableSQL);
			s.execute(this.createAllocationTableSQL);
			s.execute(this.createStatsTableSQL);
		} finally {
			if (s != null)
				s.close();
		}
	}

	@Override
	protected synchronized void loadDB() throws BlockStoreException {
		try {
			Statement s = this.connection.createStatement();
			try {
				configPragmas(s);
				ResultSet rs = s.executeQuery(strings[74]);
				try {
					if (!rs.next())
						throw new BlockStoreException(readHeaderFailedMessage);
					this.name = rs.getString(1);
					this.version = rs.getInt(2);
					this.encryptionType = EncryptionType.valueOf(rs.getString(3));
					if (log.isTraceEnabled()) {
						getMaxPageCount();
						getPageSize();
						getPageCacheSize();
						getHeaderStats();
						getTempStoreType();
					}
					if (log.isDebugEnabled())
						getMemoryUsage();
				} finally {
					rs.close();
				}
			} finally {
				s.close();
			}
			createStatements();
		} catch (SQLException e) {
			throw new BlockStoreException(e, loadFailedMessage, new Object[0]);
		}
	}

	@Override
	public StoreStats.HeaderStats getHeaderStats() throws BlockStoreException {
		try {
			String sql = strings[121];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				ResultSet rs = executeQueryPS(ps);
				try {
					if (!rs.next())
						throw new BlockStoreException(readHeaderStatsFailedMessage);
					StoreStats.HeaderStats hs = new StoreStats.HeaderStats(rs.getLong(1), rs.getLong(2));
					if (log.isTraceEnabled())
						log.trace(strings[122] + hs.getBlocksInStore() + (strings[21]) + hs.getBlockBytesInStore() + "");
					return hs;
				} finally {
					rs.close();
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, readHeaderStatsFailedMessage, new Object[0]);
		}
	}

	@Override
	protected void updateHeaderStats(long blocksDelta, long blockBytesDelta) throws BlockStoreException {
		StoreStats.HeaderStats stats = getHeaderStats();
		long blocks = stats.getBlocksInStore() + blocksDelta;
		long bytes = stats.getBlockBytesInStore() + blockBytesDelta;
		if (log.isDebugEnabled())
			log.debug(strings[22] + stats.getBlocksInStore() + (strings[23]) + blocks + (strings[21]) + stats.getBlockBytesInStore()
					+ (strings[23]) + bytes + "");
		try {
			String sql = strings[24];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				ps.setLong(1, blocks);
				ps.setLong(2, bytes);
				executeUpdatePS(ps);
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, saveHeaderStatsFailedMessage, new Object[0]);
		}
	}

	@Override
	public boolean destroy() throws BlockStoreException {
		close();
		return this.file.delete();
	}

	private synchronized ResultSet executeQueryPS(PreparedStatement ps, String logMessage) throws SQLException {
		ResultSet rs = null;
		if (log.isTraceEnabled() && logMessage != null) {
			StopWatch sw = new StopWatch();
			sw.start();
			rs = ps.executeQuery();
			sw.stop();
			StringBuilder b = new StringBuilder(logMessage);
			b.append(strings[49]).append(sw.getTime());
			log.trace(b.toString());
		} else {
			rs = ps.executeQuery();
		}
		return rs;
	}

	private ResultSet executeQueryPS(PreparedStatement ps) throws SQLException {
		return executeQueryPS(ps, null);
	}

	private synchronized void executePS(PreparedStatement ps, String logMessage) throws SQLException {
		if (log.isTraceEnabled() && logMessage != null) {
			StopWatch sw = new StopWatch();
			sw.start();
			ps.execute();
			sw.stop();
			StringBuilder b = new StringBuilder(logMessage);
			b.append(strings[49]).append(sw.getTime());
			log.trace(b.toString());
		} else {
			ps.execute();
		}
	}

	private void executePS(PreparedStatement ps) throws SQLException {
		executePS(ps, null);
	}

	private synchronized int executeUpdatePS(PreparedStatement ps, String logMessage) throws SQLException {
		if (log.isTraceEnabled() && logMessage != null) {
			StopWatch sw = new StopWatch();
			sw.start();
			int rows = ps.executeUpdate();
			sw.stop();
			StringBuilder b = new StringBuilder(logMessage);
			b.append(strings[49]).append(sw.getTime());
			log.trace(b.toString());
			return rows;
		}
		return ps.executeUpdate();
	}

	private int executeUpdatePS(PreparedStatement ps) throws SQLException {
		return executeUpdatePS(ps, null);
	}

	public synchronized int getTempStoreType() throws BlockStoreException {
		String sql = strings[120];
		int type = -1;
		try {
			Statement s = this.connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			try {
				rs.next();
				type = rs.getInt(1);
			} finally {
				rs.close();
				s.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, getTempTypeFailedMessage, new Object[0]);
		}
		if (log.isTraceEnabled()) {
			log.trace(strings[119] + type);
		}
		return type;
	}

	@Override
	public synchronized long getFreeListCount() throws BlockStoreException {
		String sql = strings[125];
		long freePages = 0L;
		try {
			Statement s = this.connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			try {
				rs.next();
				freePages = rs.getLong(1);
			} finally {
				rs.close();
				s.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, getFreeListCountFailedMessage, new Object[0]);
		}
		return freePages;
	}

	@Override
	public synchronized long getPageCount() throws BlockStoreException {
		String sql = strings[152];
		long pages = 0L;
		try {
			Statement s = this.connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			try {
				rs.next();
				pages = rs.getLong(1);
			} finally {
				rs.close();
				s.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, getPageCountFailedMessage, new Object[0]);
		}
		return pages;
	}

	public synchronized long getMaxPageCount() throws BlockStoreException {
		String sql = strings[26];
		long maxPageCount = 0L;
		try {
			Statement s = this.connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			try {
				rs.next();
				maxPageCount = rs.getLong(1);
			} finally {
				rs.close();
				s.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, getMaxPageCountFailedMessage, new Object[0]);
		}
		if (log.isTraceEnabled())
			log.trace(strings[25] + maxPageCount);
		return maxPageCount;
	}

	public static synchronized MemoryUsage getMemoryUsage() {
		MemoryUsage mu = new MemoryUsage();
		mu.setStatusMemoryUsed(CAPI.sqlite3_status_current(0));
		mu.setStatusPageCacheUsed(CAPI.sqlite3_status_current(1));
		mu.setStatusPageCacheOverflow(CAPI.sqlite3_status_current(2));
		mu.setStatusScratchOverflow(CAPI.sqlite3_status_current(4));
		log.debug(strings[148] + mu.getStatusMemoryUsed());
		log.debug(strings[150] + mu.getStatusPageCacheUsed());
		log.debug(strings[147] + mu.getStatusPageCacheOverflow());
		log.debug(strings[149] + mu.getStatusScratchOverflow());
		return mu;
	}

	public synchronized long getPageCacheSize() throws BlockStoreException {
		String sql = strings[116];
		long cacheSize = 0L;
		try {
			Statement s = this.connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			try {
				rs.next();
				cacheSize = rs.getLong(1);
			} finally {
				rs.close();
				s.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, getPageCacheSizeFailedMessage, new Object[0]);
		}
		if (log.isTraceEnabled())
			log.trace(strings[115] + cacheSize);
		return cacheSize;
	}

	@Override
	public synchronized long getPageSize() throws BlockStoreException {
		String sql = strings[118];
		long pageSize = 0L;
		try {
			Statement s = this.connection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			try {
				rs.next();
				pageSize = rs.getLong(1);
			} finally {
				rs.close();
				s.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, getPageSizeFailedMessage, new Object[0]);
		}
		if (log.isTraceEnabled())
			log.trace(strings[117] + pageSize);
		return pageSize;
	}

	private synchronized void createDeleteListTempTable(String name) throws BlockStoreException {
		try {
			String indexName = name + (strings[13]);
			String sql = strings[1] + name + "" + (strings[17]) + blockNumColumn + (strings[14]) + checksumColumn + (strings[14]) + blockSizeColumn + (strings[14])
					+ (strings[15]) + blockNumColumn + (strings[12]) + checksumColumn + (strings[20]) + "";
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				ps.executeUpdate();
				sql = strings[11] + indexName + (strings[16]) + name + (strings[18]);
				PreparedStatement idxps = this.connection.prepareStatement(sql);
				try {
					idxps.executeUpdate();
				} finally {
					idxps.close();
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, createTempTableFailedMessage, new Object[] { this.deleteListTableName });
		}
	}

	private synchronized void createBlockNumTempTable(String tableName) throws BlockStoreException {
		try {
			String sql = strings[1] + tableName + (strings[2]) + (strings[0]);
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, createTempTableFailedMessage, new Object[] { tableName });
		}
	}

	private synchronized void insertUnAllocatedBlockInTempTable(PreparedStatement ps, long blockNum) throws BlockStoreException {
		try {
			ps.setLong(1, blockNum);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new BlockStoreException(e, insertTempDeleteFailedMessage, new Object[0]);
		}
	}

	private synchronized void dropTempTable(String tableName) throws BlockStoreException {
		try {
			String sql = strings[50] + tableName;
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, dropTempTableFailedMessage, new Object[0]);
		}
	}

	private void truncateTempTable(String tableName) throws BlockStoreException {
		try {
			String sql = strings[62] + tableName;
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				executeUpdatePS(ps, strings[81]);
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, truncateTempTableFailedMessage, new Object[0]);
		}
	}

	private synchronized String doExplainQuery(String explainType, String sql) throws BlockStoreException {
		try {
			StringBuilder b = new StringBuilder(explainType);
			b.append(" ").append(sql);
			PreparedStatement ps = this.connection.prepareStatement(b.toString());
			try {
				ResultSet rs = ps.executeQuery();
				ResultSetMetaData md = rs.getMetaData();
				int columns = md.getColumnCount();
				String delim = System.getProperty(strings[48]);
				StringBuilder ret = new StringBuilder();
				while (rs.next()) {
					if (!rs.isFirst())
						ret.append(delim);
					for (int i = 1; i <= columns; ) {
						if (i != 1)
							ret.append(decode("4\u0001#"));
						ret.append(rs.getString(i));
						i++;
					}
				}
				rs.close();
				return ret.toString();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, explainQueryFailedMessage, new Object[0]);
		}
	}

	private String explainQueryPlan(String sql) throws BlockStoreException {
		return doExplainQuery(strings[66], sql);
	}

	private String explainQuery(String sql) throws BlockStoreException {
		return doExplainQuery(strings[51], sql);
	}

	private void printExplainQueryDebug(String sql) throws BlockStoreException {
		String queryPlanOutput = explainQueryPlan(sql);
		String queryOutput = explainQuery(sql);
		log.debug(strings[89] + sql + (strings[88]));
		log.debug(queryPlanOutput);
		log.debug(decode("q\u0013g\u00183r]rM9f\u0004#H0u\u0013"));
	}

	private long deleteBlocks(long recoveryPointID, InterruptChecker ic, MergeListener listener) throws BlockStoreException, InterruptedException {
		if (ic != null)
			ic.checkInterrupt();
		if (listener != null)
			listener.startedDeleting();
		String listName = strings[59] + recoveryPointID;
		PreparedStatement updatePS = null;
		PreparedStatement selectSumPS = null;
		PreparedStatement clearPS = null;
		PreparedStatement clearPS2 = null;
		PreparedStatement removeRecordPS = null;
		StopWatch sw = null;
		if (log.isDebugEnabled())
			sw = new StopWatch();
		long blocks = 0L, blockBytes = 0L, loops = 0L;
		try {
			createDeleteListTempTable(listName);
			try {
				String sql = strings[142] + listName;
				if (log.isDebugEnabled())
					printExplainQueryDebug(sql);
				selectSumPS = this.connection.prepareStatement(sql);
				sql = strings[8] + listName + (strings[129]) + this.deleteListTableName + (strings[137]) + (strings[12]) + this.deleteListTableName + decode(":") + blockNumColumn + (strings[12]) + this.deleteListTableName
						+ decode(":") + checksumColumn + (strings[12]) + this.deleteListTableName + decode(":") + blockSizeColumn + (strings[61]) + this.deleteListTableName + (strings[141]) + (strings[127])
						+ (strings[131]) + (strings[56]) + this.batchSize;
				if (log.isDebugEnabled())
					printExplainQueryDebug(sql);
				updatePS = this.connection.prepareStatement(sql);
				sql = strings[138] + listName + decode("=");
				if (log.isDebugEnabled())
					printExplainQueryDebug(sql);
				clearPS = this.connection.prepareStatement(sql);
				sql = strings[140] + listName + decode("=");
				if (log.isDebugEnabled())
					printExplainQueryDebug(sql);
				clearPS2 = this.connection.prepareStatement(sql);
				sql = strings[144] + listName + (strings[128]) + (strings[145]) + listName + (strings[126]) + (strings[130]) + listName + (strings[132]) + decode("=");
				if (log.isDebugEnabled())
					printExplainQueryDebug(sql);
				removeRecordPS = this.connection.prepareStatement(sql);
				long blockBytesDeleted = 0L;
				if (sw != null)
					sw.start();
				while (true) {
					if (ic != null)
						ic.checkInterrupt();
					loops = (loops + 1);
					executePS(updatePS, strings[96]);
					long rowCount = updatePS.getUpdateCount();
					if (rowCount == 0L) {
						if (sw != null)
							sw.stop();
						if (log.isDebugEnabled())
							if (sw != null)
								if (loops != 0L)
									log.debug(strings[135] + sw.getTime() / loops);
						break;
					}
					blocks += rowCount;
					ResultSet selectSumRS = executeQueryPS(selectSumPS, strings[143]);
					try {
						selectSumRS.next();
						blockBytesDeleted = selectSumRS.getLong(1);
					} finally {
						if (selectSumRS != null)
							selectSumRS.close();
					}
					blockBytes += blockBytesDeleted;
					if (log.isDebugEnabled())
						log.debug(strings[136] + blockBytesDeleted);
					executeUpdatePS(clearPS2, strings[146]);
					if (log.isDebugEnabled())
						log.debug(strings[133] + rowCount);
					executeUpdatePS(removeRecordPS, strings[134]);
					if (log.isDebugEnabled())
						log.debug(strings[139] + removeRecordPS.getUpdateCount());
					if (listener != null)
						listener.deletedBlocks(rowCount, blockBytesDeleted);
					executeUpdatePS(clearPS, strings[99]);
					if (log.isDebugEnabled())
						log.debug(strings[97] + clearPS.getUpdateCount());
					truncateTempTable(listName);
				}
			} finally {
				dropTempTable(listName);
				if (updatePS != null)
					updatePS.close();
				if (selectSumPS != null)
					selectSumPS.close();
				if (clearPS != null)
					clearPS.close();
				if (clearPS2 != null)
					clearPS2.close();
				if (removeRecordPS != null)
					removeRecordPS.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, deleteBlocksFailedMessage, new Object[0]);
		}
		deletedBlocks(blocks, blockBytes);
		return blocks;
	}

	private long addBlocksToDeleteList(String tempTable, String insertSQL, String selectCountSQL, String truncateListSQL, InterruptChecker ic, MergeListener listener) throws SQLException, BlockStoreException, InterruptedException {
		if (ic != null)
			ic.checkInterrupt();
		PreparedStatement insertPS = null, selectCountPS = null, truncatePS = null;
		StopWatch sw = null;
		if (log.isDebugEnabled())
			sw = new StopWatch();
		long loops = 0L, rows = 0L, totalRows = 0L, batch = 0L;
		if (tempTable != null)
			createBlockNumTempTable(tempTable);
		try {
			if (log.isDebugEnabled())
				printExplainQueryDebug(selectCountSQL);
			selectCountPS = this.connection.prepareStatement(selectCountSQL);
			if (insertSQL != null) {
				if (log.isDebugEnabled())
					printExplainQueryDebug(insertSQL);
				insertPS = this.connection.prepareStatement(insertSQL);
			}
			if (truncateListSQL != null) {
				if (log.isDebugEnabled())
					printExplainQueryDebug(truncateListSQL);
				truncatePS = this.connection.prepareStatement(truncateListSQL);
			}
			if (sw != null)
				sw.start();
			while (true) {
				if (ic != null)
					ic.checkInterrupt();
				loops = (loops + 1);
				if (insertPS != null) {
					executePS(insertPS, strings[101]);
					batch = insertPS.getUpdateCount();
				}
				executePS(selectCountPS, strings[96]);
				rows = selectCountPS.getUpdateCount();
				if (log.isDebugEnabled())
					log.debug(strings[100] + rows);
				if (listener != null)
					listener.calculatedBlocks(rows);
				totalRows += rows;
				// a batch may match none of the point's blocks while listed numbers remain
				if (rows == 0L && batch == 0L)
					break;
				if (truncatePS != null) {
					executeUpdatePS(truncatePS, strings[99]);
					if (log.isDebugEnabled())
						log.debug(strings[97] + truncatePS.getUpdateCount());
				}
				if (tempTable != null)
					truncateTempTable(tempTable);
			}
			if (sw != null)
				sw.stop();
			if (log.isDebugEnabled())
				if (sw != null)
					if (loops != 0L)
						log.debug(strings[98] + sw.getTime() / loops);
			return totalRows;
		} finally {
			if (tempTable != null)
				dropTempTable(tempTable);
			if (selectCountPS != null)
				selectCountPS.close();
			if (insertPS != null)
				insertPS.close();
			if (truncatePS != null)
				truncatePS.close();
		}
	}

	private long addBlocksInRangeAndListToDeleteList(long recoveryPointID, long olderRecoveryPointID, long newerRecoveryPointID, String listTable, InterruptChecker ic, MergeListener listener) throws SQLException, BlockStoreException, InterruptedException {
		String listName = strings[59] + recoveryPointID;
		String sql = strings[60] + olderRecoveryPointID + (strings[65]) + newerRecoveryPointID + (strings[55]) + (strings[54])
				+ listName + (strings[64]) + "";
		String insertSQL = strings[8] + listName + (strings[57]) + (strings[61]) + listTable + (strings[64]) + (strings[56]) + this.batchSize;
		return addBlocksToDeleteList(listName, insertSQL, sql, strings[62] + listTable + (strings[58]) + (strings[63]) + listName + decode("="), ic, listener);
	}

	private long buildUnAllocatedBlocksTempTable(long recoveryPointID, RecoveryPoint2 rp, RecoveryPoint2 newerRP, String deleteListName, InterruptChecker ic) throws BlockStoreException, InterruptedException {
		if (ic != null)
			ic.checkInterrupt();
		StopWatch swCheck = null;
		StopWatch swInsert = null;
		long deleted = 0L;
		try {
			BlockBitmap rpBB = readBlockBitmap(rp);
			BlockBitmap newerRPBB = readBlockBitmap(newerRP);
			long rpBlock = 0L;
			long loopEnd = Math.min(rp.getTotalBlockCount(), newerRP.getTotalBlockCount());
			PreparedStatement ps;
			if (log.isDebugEnabled()) {
				swCheck = new StopWatch();
				swInsert = new StopWatch();
				swCheck.start();
				swCheck.suspend();
				swInsert.start();
				swInsert.suspend();
			}
			try {
				ps = this.connection.prepareStatement(strings[8] + deleteListName + (strings[7]));
			} catch (SQLException e) {
				throw new BlockStoreException(e, createTempStatementFailedMessage, new Object[0]);
			}
			if (log.isDebugEnabled())
				log.debug(strings[4]);
			while (rpBlock < loopEnd) {
				if (ic != null)
					ic.checkInterrupt();
				if (log.isDebugEnabled() && swCheck != null)
					swCheck.resume();
				// skip blocks unallocated in this point or still allocated in the newer one
				while (rpBlock < loopEnd && (!rpBB.isAllocated(rpBlock) || newerRPBB.isAllocated(rpBlock))) {
					while (rpBlock < loopEnd && !rpBB.isAllocated(rpBlock))
						rpBlock++;
					while (rpBlock < loopEnd && newerRPBB.isAllocated(rpBlock))
						rpBlock++;
				}
				if (log.isDebugEnabled() && swCheck != null)
					swCheck.suspend();
				if (rpBlock >= loopEnd)
					break;
				if (log.isDebugEnabled() && swInsert != null)
					swInsert.resume();
				insertUnAllocatedBlockInTempTable(ps, rpBlock);
				if (log.isDebugEnabled() && swInsert != null)
					swInsert.suspend();
				rpBlock++;
				deleted++;
			}
			if (log.isDebugEnabled() &&
					swCheck != null && swInsert != null) {
				log.debug(strings[6]);
				log.debug(strings[10] + swCheck.getTime());
				log.debug(strings[9] + swInsert.getTime());
				log.debug(strings[5] + deleted);
			}
			return deleted;
		} catch (FsException e) {
			throw new BlockStoreException(e, deleteRecoveryPointFailedMessage, new Object[] { Long.valueOf(recoveryPointID) });
		} catch (IOException e) {
			throw new BlockStoreException(e, deleteRecoveryPointFailedMessage, new Object[] { Long.valueOf(recoveryPointID) });
		}
	}

	private long deleteRecoveryPointStage1(long recoveryPointID, long olderRecoveryPointID, long newerRecoveryPointID, RecoveryPoint2 rp, RecoveryPoint2 newerRP, InterruptChecker ic, MergeListener listener) throws BlockStoreException, InterruptedException {
		long deleted = 0L;
		if (ic != null)
			ic.checkInterrupt();
		if (listener != null)
			listener.startedCalculatingUnallocated();
		ExtentTree allocatedBlocks = new ExtentTree(0L, rp.getTotalBlockCount());
		String deleteListTempTable = strings[113] + recoveryPointID;
		createBlockNumTempTable(deleteListTempTable);
		try {
			long unallocated = buildUnAllocatedBlocksTempTable(recoveryPointID, rp, newerRP, deleteListTempTable, ic);
			if (unallocated > 0L)
				try {
					deleted = addBlocksInRangeAndListToDeleteList(recoveryPointID, olderRecoveryPointID, newerRecoveryPointID, deleteListTempTable, ic, listener);
				} catch (SQLException e) {
					throw new BlockStoreException(e, unallocatedBlocksFailedMessage, new Object[0]);
				}
		} finally {
			dropTempTable(deleteListTempTable);
		}
		if (log.isDebugEnabled())
			log.debug(strings[114]);
		return deleted;
	}

	private long deleteRecoveryPointStage2(long recoveryPointID, long olderRecoveryPointID, long newerRecoveryPointID, long rpBlocks, long newerRPBlocks, InterruptChecker ic, MergeListener listener) throws BlockStoreException, InterruptedException {
		long deleted = 0L;
		if (ic != null)
			ic.checkInterrupt();
		if (listener != null)
			listener.startedCalculatingResized();
		if (newerRPBlocks < rpBlocks) {
			String sql = strings[60] + olderRecoveryPointID + (strings[65]) + newerRecoveryPointID + (strings[85]) + newerRPBlocks;
			try {
				PreparedStatement ps = null;
				try {
					if (log.isDebugEnabled())
						printExplainQueryDebug(sql);
					ps = this.connection.prepareStatement(sql);
					executePS(ps, strings[87]);
					deleted = ps.getUpdateCount();
					if (log.isDebugEnabled())
						log.debug(strings[84] + deleted);
					if (listener != null)
						listener.calculatedBlocks(deleted);
				} finally {
					if (ps != null)
						ps.close();
				}
				if (log.isDebugEnabled())
					log.debug(strings[86]);
			} catch (SQLException e) {
				throw new BlockStoreException(e, pastEndBlocksFailedMessage, new Object[0]);
			}
		}
		return deleted;
	}

	private long deleteRecoveryPointStage3(long recoveryPointID, long olderRecoveryPointID, long newerRecoveryPointID, InterruptChecker ic, MergeListener listener) throws BlockStoreException, InterruptedException {
		if (ic != null)
			ic.checkInterrupt();
		if (listener != null)
			listener.startedCalculatingOverwritten();
		long deleted = 0L;
		String deleteListTempTable = strings[110] + recoveryPointID;
		long ovlTempDeleted = 0L;
		try {
			createBlockNumTempTable(deleteListTempTable);
			String sql = strings[8] + deleteListTempTable + (strings[109]) + newerRecoveryPointID;
			if (log.isDebugEnabled())
				printExplainQueryDebug(sql);
			PreparedStatement ps = this.connection.prepareStatement(sql);
			executePS(ps, strings[108]);
			ovlTempDeleted = ps.getUpdateCount();
			if (log.isDebugEnabled())
				log.debug(strings[111] + ovlTempDeleted + (strings[112]));
			ps.close();
			return addBlocksInRangeAndListToDeleteList(recoveryPointID, olderRecoveryPointID, newerRecoveryPointID, deleteListTempTable, ic, listener);
		} catch (SQLException e) {
			throw new BlockStoreException(e, overwrittenBlocksFailedMessage, new Object[0]);
		} finally {
			dropTempTable(deleteListTempTable);
		}
	}

	private synchronized void removeRecoveryPointFromRPS(long recoveryPointID) throws BlockStoreException {
		try {
			String sql = strings[52];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				ps.setLong(1, recoveryPointID);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, removeRecoveryPointFailedMessage, new Object[] { Long.valueOf(recoveryPointID) });
		}
	}

	private synchronized void removeAllocationExtents(long recoveryPointID) throws BlockStoreException {
		try {
			String sql = strings[151];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			try {
				ps.setLong(1, recoveryPointID);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new BlockStoreException(e, deleteAllocationExtentsFailedMessage, new Object[] { Long.valueOf(recoveryPointID) });
		}
	}

	@Override
	public void deleteRecoveryPoint(long recoveryPointID, Cipher cipher, InterruptChecker ic, MergeListener listener) throws BlockStoreException, InterruptedException {
		if (recoveryPointID < 0L)
			throw new IllegalArgumentException(strings[40]);
		if (ic != null)
			ic.checkInterrupt();
		long deleted = 0L, deleteListSizeBytes = 0L;
		StopWatch sw = new StopWatch();
		sw.start();
		if (log.isDebugEnabled())
			log.debug(strings[39] + getPageCount() + (strings[35]) + getPageCacheSize() + (strings[41]) + getPageSize() + (strings[33])
					+ getFreeListCount() + "");
		Lock writeLock = getRecoveryPointRWLock(recoveryPointID).writeLock();
		writeLock.lock();
		try {
			beginTransaction();
			boolean success = false;
			if (listener != null) {
				listener.startedMerge();
				listener.setFreePagesBefore(getFreeListCount());
				listener.setFreePagesAfter(getFreeListCount());
			}
			try {
				long newestRecoveryPointID = getNewestRecoveryPointID();
				if (recoveryPointID == newestRecoveryPointID)
					throw new BlockStoreException(cannotDeleteNewestMessage);
				if (recoveryPointID > newestRecoveryPointID || newestRecoveryPointID < 0L)
					throw new BlockStoreException(invalidRecoveryPointIdMessage, new Object[] { Long.valueOf(recoveryPointID) });
				long olderRecoveryPointID = getOlderRecoveryPointID(recoveryPointID);
				long newerRecoveryPointID = getNewerRecoveryPointID(recoveryPointID);
				if (log.isDebugEnabled())
					log.debug(strings[32] + recoveryPointID + (strings[37]) + olderRecoveryPointID + (strings[45]) + newerRecoveryPointID + decode("="));
				createDeleteListTempTable(this.deleteListTableName);
				try {
					RecoveryPoint2 rp = openRecoveryPoint(recoveryPointID, cipher);
					long rpBlocks;
					long newerRPBlocks;
					try {
						RecoveryPoint2 newerRP = openRecoveryPoint(newerRecoveryPointID, cipher);
						try {
							rpBlocks = rp.getTotalBlockCount();
							newerRPBlocks = newerRP.getTotalBlockCount();
							deleted += deleteRecoveryPointStage1(recoveryPointID, olderRecoveryPointID, newerRecoveryPointID, rp, newerRP, ic, listener);
						} finally {
							if (newerRP != null)
								newerRP.close();
						}
					} finally {
						if (rp != null)
							rp.close();
					}
					deleted += deleteRecoveryPointStage2(recoveryPointID, olderRecoveryPointID, newerRecoveryPointID, rpBlocks, newerRPBlocks, ic, listener)
							+ deleteRecoveryPointStage3(recoveryPointID, olderRecoveryPointID, newerRecoveryPointID, ic, listener);
					if (log.isDebugEnabled())
						log.debug(strings[34] + deleted);
					deleteListSizeBytes = deleteBlocks(recoveryPointID, ic, listener);
					if (log.isDebugEnabled())
						log.debug(strings[29] + deleteListSizeBytes);
				} finally {
					dropTempTable(this.deleteListTableName);
				}
				removeRecoveryPointFromRPS(recoveryPointID);
				removeAllocationExtents(recoveryPointID);
				sw.stop();
				if (log.isDebugEnabled())
					log.debug(strings[30] + recoveryPointID + (strings[44]) + (sw.getTime() / 1000L) + (strings[38])
							+ (strings[31]) + deleteListSizeBytes + (strings[42]));
				if (log.isDebugEnabled())
					log.debug(strings[39] + getPageCount() + (strings[41]) + getPageSize() + (strings[33])
							+ getFreeListCount() + "");
				success = true;
			} finally {
				if (success) {
					if (log.isDebugEnabled())
						log.debug(strings[36]);
					commitChanges();
					if (log.isDebugEnabled())
						log.debug(strings[46]);
				} else {
					if (log.isDebugEnabled())
						log.debug(strings[43]);
					try {
						rollbackChanges();
					} catch (BlockStoreException e) {
						i18nLogger.error(e, rollbackFailedMessage, new Object[0]);
					}
					if (log.isDebugEnabled())
						log.debug(strings[47]);
				}
				if (listener != null) {
					listener.finishedMerge(success);
					listener.setFreePagesAfter(getFreeListCount());
				}
			}
		} finally {
			writeLock.unlock();
		}
	}

	@Override
	public VacuumCursor startVacuum(final int fullAtMostNPages) throws BlockStoreException {
		if (fullAtMostNPages <= 0)
			throw new IllegalArgumentException(strings[82]);
		try {
			return new VacuumCursor() {
				Statement statement = SqliteBlockStore.this.connection.createStatement();

				ResultSet resultSet = this.statement.executeQuery(decode("C4Wp|F8@m\u000eG4U}|d\u001cd]tzT#y\u000f4UP}\u0010Q>W\u0018l4(Mq\u0013Z]Bt\u00104.Ft\u0019W)#V|?]2\u0018\u001aF2N\u0018,u\u001af\u0018\u000b\\8Q}|z]?\u0018") + fullAtMostNPages + decode("4<M||}\u0013`J9y\u0018mL=x\"uY?a\u0008ng,u\u001af\u0010u4C#\u0008u4.Ft\u0019W)#V|R/Lu|d\u001cd]|C5Fj\u00194\u0013#\u0006|$"));

				@Override
				public boolean continueVacuum() throws BlockStoreException {
					try {
						return this.resultSet.next();
					} catch (SQLException e) {
						throw new BlockStoreException(e, decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PuY?a\u0008n\u00155z\u001eq]1q\u0013wY0"));
					}
				}

				@Override
				public void close() throws BlockStoreException {
					try {
						this.statement.close();
					} catch (SQLException e) {
						throw new BlockStoreException(e, decode("Q\u000fqW.gSNY5zSeY5x\u0018g\u0015({PuY?a\u0008n\u0015>x\u0012`Sqg\tlJ9"));
					}
				}
			};
		} catch (SQLException e) {
			e.printStackTrace();
			throw new BlockStoreException(e, strings[83]);
		}
	}

	@Override
	protected BlockSumCursor readAllBlockSums(long id) throws BlockStoreException {
		try {
			String sql = strings[73];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			ps.setLong(1, id);
			ResultSet rs = ps.executeQuery();
			return new BlockSumCursor(id, ps, rs);
		} catch (SQLException e) {
			throw new BlockStoreException(e, blockSumsFailedMessage, new Object[] { Long.valueOf(id) });
		}
	}

	@Override
	@Deprecated
	protected ResultSet oldReadAllBlockSums(long id) throws BlockStoreException {
		try {
			String sql = strings[73];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			ps.setLong(1, id);
			return ps.executeQuery();
		} catch (SQLException e) {
			throw new BlockStoreException(e, blockSumsFailedMessage, new Object[] { Long.valueOf(id) });
		}
	}

	@Override
	protected AllocationExtentCursor readAllocationExtents(long id) throws BlockStoreException {
		try {
			String sql = strings[94];
			PreparedStatement ps = this.connection.prepareStatement(sql);
			ps.setLong(1, id);
			ResultSet rs = ps.executeQuery();
			return new AllocationExtentCursor(id, ps, rs);
		} catch (SQLException e) {
			throw new BlockStoreException(e, blockSumsFailedMessage, new Object[] { Long.valueOf(id) });
		}
	}
}
