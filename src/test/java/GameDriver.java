import javax.microedition.lcdui.Image;

/**
 * Starts the real MIDlet once, headless in MicroEmulator, and stops its frame thread, so that a
 * test presses keys and steps the frames itself.
 */
final class GameDriver {
    static GameState canvas;

    static synchronized void start() {
        // The MIDlet starts only once per JVM, and later calls reuse the same canvas.
        if (canvas != null)
            return;
        // Record stores are kept in memory, so saves do not outlive the JVM. The 320 by 240 size
        // is the one that screen() paints.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--resizableDevice", "320", "240", "CMIDlet"});
        // Waiting two frames lets the frame thread see the flag and stop. Without it, that thread
        // and the test would both step the game.
        GameState.running = false;
        try {
            Thread.sleep(2 * GameState.frameMillis);
        } catch (InterruptedException e) {
        }
        canvas = CMIDlet.gameCanvas;
    }

    // Frames as the loop runs them: the step, then the repaint that draws it
    static void steps(int frames) {
        for (int i = 0; i < frames; i++) {
            canvas.step();
            screen();
        }
    }

    static void press(int key, int frames) {
        // The key is held for exactly one frame so that the game sees the press before the
        // release.
        canvas.keyPressed(key);
        steps(1);
        canvas.keyReleased(key);
        steps(frames);
    }

    static void hold(int key, int frames) {
        canvas.keyPressed(key);
        steps(frames);
        canvas.keyReleased(key);
        steps(1);
    }

    // Entry n of the pause menu (left soft key), from play or from another page of it
    static void menu(int n) {
        // While the pause menu (state 17) is open, the right soft key backs out of it, so the
        // entry count starts from the top.
        while (GameState.state == 17)
            press(-7, 0);
        press(-6, 0);
        for (int i = 0; i < n; i++)
            press(-2, 1);
        press(53, 0);
    }

    static int[] screen() {
        Image image = Image.createImage(320, 240);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[320 * 240];
        image.getRGB(rgb, 0, 320, 0, 0, 320, 240);
        return rgb;
    }

    // A new game for a hero of the class, at the start of level n
    static Player2 newLevel(int heroClass, int n) {
        start();
        GameState.playerClass = heroClass;
        // Clears the hero and the quest progress so nothing from an earlier test carries over.
        GameState.player = null;
        for (QuestInfo quest : QuestInfo.entries)
            if (quest != null)
                quest.status = 0;
        GameState.killQuests = GameState.questCounters = null;
        GameState.loadLevel(n);
        GameState.setState(4);
        // One frame puts the loaded level into play before the player is read.
        steps(1);
        return GameState.player;
    }
}
