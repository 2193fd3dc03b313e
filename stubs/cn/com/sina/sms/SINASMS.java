// Stand-in for the Sina SMS billing channel (cn.com.sina.sms; not served by any registry). Written from
// its calls in GameSmsBilling: the channel tokens put in SMS bodies, here all empty. Nothing here sends a
// message or makes a purchase count as paid.
package cn.com.sina.sms;

import javax.microedition.midlet.MIDlet;

public class SINASMS {

    public SINASMS(MIDlet midlet) {
    }

    /** First channel token: none. */
    public String getChannelFirst() {
        return "";
    }

    /** Second channel token: none. */
    public String getChannelSecond() {
        return "";
    }

    /** Inter channel token: none. */
    public String getInterChannel() {
        return "";
    }

    /** Sina token: none. */
    public String getSINA() {
        return "";
    }
}
