// Stand-in for the QQ platform client ("MBox", com.tencent.mbox), a sign-in/social service (not served by
// any registry). Written from its calls in Bootstrap. No network: each request is answered at once, in
// the caller's thread, by calling the listener back with command 3, the result Bootstrap shows, and a
// ResponseInfo built from what was asked; a query is then answered with command 8, the rival's profile.
// Once it holds a score report, a sent code (the community, 10) is also answered with command 8: the
// report's player offered as a rival. With no report yet, only the code comes back.
package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.ResponseInfo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MBoxClient {
    private final InfoListener listener;
    // the last score report, the only thing the stand-in knows about a player
    private String lastName;
    private String lastReport;

    /**
     * Bootstrap passes the MIDlet, its Display and game Canvas, itself as listener, the screen size
     * (320, 240), the two soft keys (-6, -7), the banner size (140, 16) and " ". Only the listener is
     * used here: the stand-in shows nothing.
     */
    public MBoxClient(MIDlet midlet, Display display, Canvas canvas, InfoListener listener,
            int screenWidth, int screenHeight, int leftSoftKey, int rightSoftKey,
            int bannerWidth, int bannerHeight, String text) {
        this.listener = listener;
    }

    /** Score report (name, score, rank, title, '|'-separated hero build, extra): kept, answered with code 0, name and score. */
    public void a(int type, String name, int score, int rank, String title, String report, String extra) {
        lastName = name;
        lastReport = report;
        answer(3, 0, new StringBuffer().append(name).append(' ').append(score).toString());
    }

    /**
     * Sends a code: answered with code 0 and the code as message; once a score report is held, its
     * player is then offered as a rival, with the rival's profile.
     */
    public void a(int type, int code) {
        answer(3, 0, String.valueOf(code));
        if (lastReport != null) {
            answer(8, 0, lastName);
        }
    }

    /**
     * Query for a rival: answered with code 0 and the last report (the rival's build), then with the
     * rival's profile; with -1 and "" when nothing was reported.
     */
    public void a(int type) {
        if (lastReport == null) {
            answer(3, -1, "");
        } else {
            answer(3, 0, lastReport);
            answer(8, 0, lastName);
        }
    }

    /**
     * Opponent info: what the last report told, the name as nickname and the level (the report's second
     * field, the hero level); the rest stays empty, and all of it when nothing was reported.
     */
    public OppUserInfo a() {
        OppUserInfo info = new OppUserInfo();
        info.nickname = lastName;
        if (lastReport != null) {
            int start = lastReport.indexOf('|') + 1;
            int end = lastReport.indexOf('|', start);
            if (start > 0 && end > start) {
                try {
                    info.level = Integer.parseInt(lastReport.substring(start, end));
                } catch (NumberFormatException e) {
                    // not a number: the level stays 0
                }
            }
        }
        return info;
    }

    private void answer(int type, int code, String message) {
        if (listener != null) {
            listener.handleResponse(type, new ResponseInfo(code, type, message));
        }
    }
}
