// Stand-in for the QQ SMS billing channel (com.qq.sms; not served by any registry). Written from its
// calls in GameSmsBilling. Plain: it never turns QQ mode on, adds no channel tokens, and its payloads are
// built from what was asked. Nothing here sends a message or makes a purchase count as paid.
package com.qq.sms;

import javax.microedition.midlet.MIDlet;

public class QQSMS {

    public QQSMS(MIDlet midlet) {
    }

    /** 1 means QQ mode; the stand-in answers 0, not QQ mode. */
    public static int f() {
        return 0;
    }

    /** Channel token put before SMS bodies (not QQ mode): none. */
    public static String a() {
        return "";
    }

    /** Channel token: none. */
    public static String b() {
        return "";
    }

    /** Channel token: none. */
    public static String c() {
        return "";
    }

    /** Channel token: none. */
    public static String d() {
        return "";
    }

    /** Channel token: none. */
    public static String e() {
        return "";
    }

    /** QQ-mode payment {payload, address suffix}: the game id and item index, no suffix. */
    public String[] a(int doIndex, int gameId) {
        return new String[] {gameId + " " + doIndex, ""};
    }

    /** Payment {payload, address suffix} for a price: the price, no suffix. */
    public static String[] a(int price) {
        return new String[] {String.valueOf(price), ""};
    }
}
