/*
 * Plays background music whose tracks sit back to back in the resource /bin/music.bin, with track
 * i spanning trackOffsets[i] up to trackOffsets[i + 1]. The first constructor call decodes every
 * track into a shared static Player array, playTrack starts one looping and reloads a missing one
 * on demand, and stopAll halts them all.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private static Player[] players;
    /**
     * Four offsets bound three tracks, for example track 1 is 30527 - 11878 = 18649 bytes;
     * trackTypes sets the track count, so the two arrays must grow together.
     */
    private static int[] trackOffsets = new int[]{0, 11878, 30527, 43025};
    private static String[] trackTypes = new String[]{"mid", "mid", "mid"};
    public static int currentTrack;

    private static String getMimeType(String ext) {
        if (ext.endsWith("amr")) return "audio/amr";
        if (ext.endsWith("mid")) return "audio/midi";
        if (ext.endsWith("wav")) return "audio/x-wav";
        if (ext.endsWith("aac")) return "audio/3gp";
        // Unknown extensions give an empty type.
        return "";
    }

    /**
     * Returns null on a read failure or if createPlayer throws; a player that fails realize or
     * prefetch is still returned.
     */
    private static Player loadPlayer(int trackIndex) {
        Player player = null;
        InputStream is = MusicPlayer.class.getResourceAsStream("/bin/music.bin");
        if (is == null) {
            System.out.println("未导入音乐文件,请检查!");
            return null;
        }
        try {
            // Both wrappers read the same underlying stream, so the read continues where the skip
            // ended.
            new DataInputStream(is).skipBytes(trackOffsets[trackIndex]);
            int size = trackOffsets[trackIndex + 1] - trackOffsets[trackIndex];
            byte[] data = new byte[size];
            new DataInputStream(is).readFully(data);
            is.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            try {
                player = Manager.createPlayer(new DataInputStream(bais), getMimeType(trackTypes[trackIndex]));
                player.realize();
                player.prefetch();
            } catch (MediaException e) {
                e.printStackTrace();
                System.out.println("创建音乐播放器异常,请检查!");
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("创建音乐播放器异常,请检查!");
            }
        } catch (IOException e) {
            System.out.println("读取音乐文件异常,请检查!");
            return null;
        }
        return player;
    }

    /**
     * Reads tracks in order without skipping, relying on track 0 starting at offset 0 and no gaps
     * between tracks. A track whose player cannot be created stays null.
     */
    private static Player[] loadAllPlayers() {
        InputStream is = MusicPlayer.class.getResourceAsStream("/bin/music.bin");
        if (is == null) {
            System.out.println("未导入音乐文件,请检查!");
            return null;
        }
        try {
            Player[] allPlayers = new Player[trackTypes.length];
            for (int i = 0; i < allPlayers.length; i++) {
                int size = trackOffsets[i + 1] - trackOffsets[i];
                byte[] data = new byte[size];
                new DataInputStream(is).readFully(data);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                try {
                    allPlayers[i] = Manager.createPlayer(new DataInputStream(bais), getMimeType(trackTypes[i]));
                    allPlayers[i].realize();
                    allPlayers[i].prefetch();
                } catch (MediaException e) {
                    e.printStackTrace();
                    System.out.println("创建音乐播放器异常,请检查!");
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("创建音乐播放器异常,请检查!");
                }
            }
            is.close();
            return allPlayers;
        } catch (IOException e) {
            System.out.println("读取音乐文件异常,请检查!");
            return null;
        }
    }

    public MusicPlayer() {
        // Later instances reuse the static array.
        if (players == null) {
            players = loadAllPlayers();
        }
    }

    public final void playCurrent() {
        playTrack(currentTrack, -1);
    }

    public static void playTrack(int track, int count) {
        // Stored before the checks, so playCurrent can start it later when sound is enabled.
        currentTrack = track;
        if (!GameState.soundEnabled || players == null) return;
        // A null slot gets one more load; if that also yields null, the exception below is caught
        // and printed.
        if (players[track] == null) {
            players[track] = loadPlayer(track);
        }
        try {
            // A started track is not restarted, and a loop count of -1 repeats it until stopped.
            if (players[track].getState() != Player.STARTED) {
                players[track].setLoopCount(-1);
                players[track].start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopAll() {
        // With players null this does nothing; each stop failure is printed and the loop goes on.
        for (int i = 0; players != null && i < players.length; i++) {
            try {
                players[i].stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
