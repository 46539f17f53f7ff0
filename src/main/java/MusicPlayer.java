/*
 * Plays MIDI resources through one MIDP Player at a time. loadPlayer frees the old player, then
 * creates and prefetches a new one from a classpath resource, and play starts it. The stored
 * volume is applied again on each load.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

    public int volume = 0;
    public static long playCount = 0;
    public Player player;

    // 开始播放
    public final void play(String filePath,boolean loop) {
        try {
            // Shared by all instances and counted even when loading fails.
            playCount++;
            loadPlayer(filePath, loop);
            this.player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     // 加载播放器
    public final void loadPlayer(String filePath, boolean isLoop) {
        // Dropping the old player first means only one is held at a time.
        release();
        InputStream is = null;
        try {
            is = this.getClass().getResourceAsStream(filePath);
            this.player = Manager.createPlayer(is, "audio/midi");

            if (isLoop) {
                this.player.setLoopCount(-1);
            } else {
                this.player.setLoopCount(1);
            }
            // A player must be realized before its VolumeControl can be fetched; prefetch then
            // cuts the delay on start.
            this.player.realize();
            this.setVolume(volume);
            this.player.prefetch();
        } catch (Exception e) {
            System.out.println("---11--");
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 设置音量
    public final void setVolume(int volume) throws Exception {
        // Only 0 to 100 is accepted; the value is stored so the next load reuses it.
        if (volume <= 100 && volume >= 0) {
            this.volume = volume;
            VolumeControl vc = (VolumeControl) this.player.getControl("VolumeControl");
            vc.setLevel(volume);
        } else {
            throw new IllegalArgumentException();
        }
    }

    // 释放资源
    public final void release() {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
            }
        } catch (Exception e) {
        } finally {
            // Clears the field even when stop or close throws.
            this.player = null;
        }
    }
}
