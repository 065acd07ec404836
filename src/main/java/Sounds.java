/*
 * Loads four WAV clips from the application's resources into memory and plays at most one at a
 * time, because each play method calls stopAll first. A clip that fails to load is left null,
 * whether from a missing resource, a read error or an OutOfMemoryError, and its play method then
 * does nothing.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

class Sounds {

   private Sound firstSound;
   private byte[] soundBytes;
   private Sound secondSound;
   private Sound thirdSound;
   private Sound fourthSound;
   private InputStream tune;
   int num = 1;

   /**
    * Advances the static loading gauge after each of the first three clips, whether or not the
    * clip loaded, so Apache.gauge must be non-null when this runs.
    */
   Sounds() {
      // Fixed buffer sizes: 50000 bytes for the first clip and 10000 for each of the others; the
      // whole buffer is passed to Sound.
      soundBytes = new byte[50000];
      try {
         tune = this.getClass().getResourceAsStream("/s1.wav");
         readAll(tune, soundBytes);
         firstSound = new Sound(soundBytes, Sound.FORMAT_WAV);
      } catch (OutOfMemoryError oome) {
         oome.printStackTrace();
         firstSound = null;
      } catch (Exception e) {
         e.printStackTrace();
         firstSound = null;
      }

      Apache.gauge.setValue(Apache.gauge.getValue() + 1);

      soundBytes = new byte[10000];
      try {
         tune = this.getClass().getResourceAsStream("/s2.wav");
         readAll(tune, soundBytes);
         secondSound = new Sound(soundBytes, Sound.FORMAT_WAV);
      } catch (OutOfMemoryError oome) {
         oome.printStackTrace();
         secondSound = null;
      } catch (Exception e) {
         e.printStackTrace();
         secondSound = null;
      }

      Apache.gauge.setValue(Apache.gauge.getValue() + 1);

      soundBytes = new byte[10000];
      try {
         tune = this.getClass().getResourceAsStream("/s3.wav");
         readAll(tune, soundBytes);
         thirdSound = new Sound(soundBytes, Sound.FORMAT_WAV);
      } catch (OutOfMemoryError oome) {
         oome.printStackTrace();
         thirdSound = null;
      } catch (Exception e) {
         e.printStackTrace();
         thirdSound = null;
      }

      Apache.gauge.setValue(Apache.gauge.getValue() + 1);

      soundBytes = new byte[10000];
      try {
         tune = this.getClass().getResourceAsStream("/s4.wav");
         readAll(tune, soundBytes);
         fourthSound = new Sound(soundBytes, Sound.FORMAT_WAV);
      } catch (OutOfMemoryError oome) {
         oome.printStackTrace();
         fourthSound = null;
      } catch (Exception e) {
         e.printStackTrace();
         fourthSound = null;
      }
   }

   /**
    * Passes its argument straight to Sound.play, while the other three play methods always pass 1.
    */
   void playfirstSound(int volume) {
      stopAll();
      if (firstSound != null) firstSound.play(volume);
   }

   void playsecondSound() {
      stopAll();
      if (secondSound != null) secondSound.play(1);
   }

   void playthirdSound() {
      stopAll();
      if (thirdSound != null) thirdSound.play(1);
   }

   void playfourthSound() {
      stopAll();
      if (fourthSound != null) fourthSound.play(1);
   }

   /**
    * Reads until the buffer is full or read returns 0 or -1; bytes past the data read stay zero. A
    * null stream throws NullPointerException, and the constructor catches it.
    */
   private static void readAll(InputStream in, byte[] b) throws IOException {
      int n = 0, r;
      while (n < b.length && (r = in.read(b, n, b.length - n)) > 0) {
         n += r;
      }
   }

   /**
    * Stops only the first playing clip found, checking them in order from first to fourth.
    */
   void stopAll() {
      if (firstSound != null && firstSound.getState() == Sound.SOUND_PLAYING) {
         firstSound.stop();
      } else if (secondSound != null && secondSound.getState() == Sound.SOUND_PLAYING) {
         secondSound.stop();
      } else if (thirdSound != null && thirdSound.getState() == Sound.SOUND_PLAYING) {
         thirdSound.stop();
      } else if (fourthSound != null && fourthSound.getState() == Sound.SOUND_PLAYING) {
         fourthSound.stop();
      }
   }
}
