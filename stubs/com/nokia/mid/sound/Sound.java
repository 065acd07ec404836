/*
 * Stand-in for the Nokia UI API's Sound, which came with the phones and is
 * served by no registry. It hands the playing on to the host's MMAPI; on a
 * machine with no sound device it stands in for the speaker and only keeps
 * the time a sound plays, so that getState() still answers.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class Sound {

   public static final int FORMAT_WAV = 5;
   public static final int SOUND_PLAYING = 0;
   public static final int SOUND_STOPPED = 1;

   private static boolean speaker = true;

   private byte[] data;
   private Player player;
   private int note;
   private long length;
   private long end;

   /**
    * This stub ignores type and always reads WAV data. Nokia's Sound also takes FORMAT_TONE data.
    */
   public Sound(byte[] data, int type) {
      int pos = 12;
      while (!new String(data, pos, 4).equals("data")) {
         pos += 8 + (le(data, pos + 4) + 1 & ~1);
      }
      this.data = data;
      length = le(data, pos + 4) * 1000L / le(data, 28);
   }

   public Sound(int freq, long duration) {
      note = (int) (69.5 + 12 * Math.log(freq / 440.0) / Math.log(2));
      length = duration;
   }

   public void play(int loop) {
      stop();
      end = System.currentTimeMillis() + length * loop;
      if (!speaker) {
         return;
      }
      try {
         if (data == null) {
            Manager.playTone(note, (int) length, 100);
         } else {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.setLoopCount(loop);
            player.start();
         }
      } catch (Exception e) {
         // No sound device: from now on only the time is kept.
         e.printStackTrace();
         speaker = false;
      }
   }

   public void stop() {
      end = 0;
      if (player != null) {
         try {
            player.stop();
         } catch (MediaException e) {
            e.printStackTrace();
         }
         player = null;
      }
   }

   public int getState() {
      return System.currentTimeMillis() < end ? SOUND_PLAYING : SOUND_STOPPED;
   }

   private static int le(byte[] b, int i) {
      return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
   }
}
