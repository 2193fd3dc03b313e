/*
 * Connects the game to an MBoxClient. init creates the client and registers the single Bootstrap
 * instance as its InfoListener. The static helpers pass player data and request codes to the
 * client, and the client's replies arrive in handleResponse, which turns them into on-screen
 * messages or a rival match. init must run before any other static method because they all call
 * through client.
 */
import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.ResponseInfo;

import javax.microedition.lcdui.Display;

public final class Bootstrap implements InfoListener {
    public static MBoxClient client = null;
    private static Bootstrap instance = null;
    private static byte maxRetries = 10;
    public static int bannerHeight = 16;
    public static int bannerWidth = 140;
    public static OppUserInfo oppInfo;
    // The two ids GameSmsBilling.loadConfig reads from the head of /bin/l1.bin (as numbers).
    public static int idFirst;
    public static int idSecond;

    private Bootstrap() {
    }

    public static void init() {
        instance = new Bootstrap();
        // The client receives the shared midlet, its Display and the game canvas. It also gets the
        // screen size 320 by 240, the key codes -6 and -7, the current banner width and height,
        // and a one-space string.
        client = new MBoxClient(CMIDlet.midlet, Display.getDisplay(CMIDlet.midlet), CMIDlet.gameCanvas, instance, 320, 240, -6, -7, bannerWidth, bannerHeight, " ");
    }

    /**
     * Sets reportPending, then builds a snapshot of the player in which every value is followed by
     * "|". The snapshot and the caller's arguments are then handed to client.a.
     */
    public static final void submitReport(int type, String name, int score, int rank, String title, String extra) {
        GameState.reportPending = true;
        StringBuffer report;
        (report = new StringBuffer()).append(GameState.player.params[6]).append("|").append(GameState.player.stats[0]).append("|").append(GameState.player.stats[6]).append("|").append(GameState.player.stats[7]).append("|").append(GameState.player.stats[3]).append("|").append(GameState.player.stats[34]).append("|").append(GameState.player.stats[35]).append("|").append(GameState.player.stats[36]).append("|").append(GameState.player.stats[37]).append("|").append(GameState.player.stats[39]).append("|").append(GameState.player.slotItems[0][0]).append("|").append(GameState.player.slotItems[1][0]).append("|").append(GameState.player.slotItems[2][0]).append("|").append(GameState.player.slotItems[3][0]).append("|").append(GameState.player.slotItems[4][0]).append("|").append(GameState.player.slotItems[4][1]).append("|");
        // The item section is the list length followed by each entry. For example, items {5, 9}
        // append "2|5|9|", and a null list appends just "0|".
        if(GameState.player.itemList == null) {
            report.append("0").append("|");
        } else {
            report.append((new StringBuffer()).append(GameState.player.itemList.length).append("").toString()).append("|");

            for(int i = 0; i < GameState.player.itemList.length; ++i) {
                report.append((new StringBuffer()).append(GameState.player.itemList[i]).append("").toString()).append("|");
            }
        }

        client.a(type, name, score, rank, title, report.toString(), extra);
    }

    public static void sendCode(int code) {
        client.a(2, code);
    }

    public static void queryInfo() {
        client.a(1002);
    }

    /**
     * Acts only on types 3 and 8. For type 3, a code of 0 keeps the reply's message, -1 gives an
     * empty string, and any other code leaves text null. Type 8 and every other type also leave
     * text null, so an awaited reply of those types shows a null message.
     */
    public final void handleResponse(int type, ResponseInfo info) {
        String text = null;
        switch(type) {
        case 3:
            int result;
            if((result = info.getCode()) == 0) {
                text = info.getMessage();
            } else if(result == -1) {
                text = "";
            }
            break;
        case 8:
            oppInfo = client.a();
            // A rival offered on the main menu meets the hero last played in the arena (Map 0), on
            // his feet and at full HP and stamina
            if(GameState.state == 0) {
                GameState.player.setState((short)0);
                GameState.player.setMaxStats((byte)1, true);
                GameState.levelIndex = 0;
                GameState.setState(8);
                MusicPlayer.playTrack(0, -1);
            }
        }

        // Only a reply the game is waiting for changes the UI. Loading stops, the message box is
        // raised, and clearing the wait flag makes later replies leave the message alone until the
        // game waits again.
        if(GameState.awaitingResponse) {
            GameState.loading = false;
            GameState.showMessage = true;
            GameState.message = text;
            GameState.awaitingResponse = false;
        }

    }
}
