/*
 * Plays short AMR sound effects on one low-priority background thread. play pushes the index of a
 * preloaded Player into a five-slot circular queue. run, the consumer, takes entries one at a
 * time, stops the previously played player, starts the new one and sleeps for its duration so
 * sounds do not overlap. Players are created at construction and can be rebuilt with reloadSounds;
 * on one device family they are also rebuilt after each use.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer implements Runnable {

  private Thread thread;
  private static SoundPlayer instance;
  /**
   * Guards lazy creation, so only one instance, and one playback thread, is built.
   */
  private static Object lock = new Object();
  private BattleScreen2 game;
  public String[] soundFiles;
  private Player[] players = new Player[5];
  private int[] queue = new int[5];
  private long[] durations = new long[5];
  private InputStream[] streams = new InputStream[5];
  /**
   * queueHead is advanced only by run and queueTail only by play; equal values mean the queue is
   * empty.
   */
  public volatile int queueHead = 0;
  private volatile int queueTail = 0;
  private int lastPlayed = 0;

  public static SoundPlayer getInstance() {
    synchronized (lock) {
      if (instance == null) {
        instance = new SoundPlayer();
      }
      return instance;
    }
  }

  private SoundPlayer() {
    thread = new Thread(this);
    // Priority 1 is Thread.MIN_PRIORITY; sounds are loaded before the thread starts, so the slots
    // are filled before run begins polling.
    thread.setPriority(1);
    loadAllSounds();
    thread.start();
  }

  public final void loadSound(int index, String path) {

    if (streams[index] != null) {
      try {
        streams[index].close();
      } catch (IOException | RuntimeException ex) {
      }
    }

    // The previous stream is closed and replaced even if creating the new player below fails.
    streams[index] = getClass().getResourceAsStream(path);
    Player player;

    try {
      (player = Manager.createPlayer(streams[index], "audio/amr")).setLoopCount(1);
      player.realize();
    } catch (IOException ioEx) {
      // Any failure returns with the old player, if any, left in its slot.
      return;
    } catch (MediaException mediaEx) {
      return;
    } catch (RuntimeException runEx) {
      return;
    }

    if (players[index] != null) {
      players[index].close();
    }
    players[index] = null;
    // The old player is closed and dropped before the new one is stored, so the garbage collector
    // can reclaim it first.
    System.gc();
    players[index] = player;
    durations[index] = player.getDuration();
    // MMAPI reports the duration in microseconds
    if (durations[index] > 10000L) {
      durations[index] /= 1000L;
    }
  }

  private void loadAllSounds() {
    soundFiles = new String[]{
      "/audio/fire.amr",
      "/audio/explode.amr",
      "/audio/submarine.amr",
      "/audio/whistle.amr",
      "/audio/siren.amr"
    };

    for (int i = 0; i < soundFiles.length; i++) {
      loadSound(i, soundFiles[i]);
    }

    System.gc();
  }

  public final void reloadSounds() {
    for (int i = 0; i < players.length; i++) {
      if (players[i] != null) {
        players[i].close();
        players[i] = null;
      }
    }

    System.gc();
    loadAllSounds();
  }

  public final void play(String soundFile) {
    if (!BattleScreen2.soundEnabled) {
      return;
    }
    if (Device.isSony75Family && soundFile == "/audio/fire.amr") {
      return;
    }

    int index = -1;

    // Lookup compares references, so callers must pass the same string instances as soundFiles,
    // such as identical literals, which Java interns.
    for (int i = 0; i < soundFiles.length; i++) {
      if (soundFiles[i] == soundFile) {
        index = i;
        break;
      }
    }

    if (index == -1) {
      return;
    }

    // Circular queue consumed by run()
    queue[queueTail] = index;

    // The tail wraps from 4 back to 0.
    if (queueTail >= queue.length - 1) {
      queueTail = 0;
      return;

    } else {
      queueTail++;
    }
  }

  public final void run() {

    if (game == null) {
      game = BattleScreen2.getInstance();
    }

    while (true) {
      // With a non-empty queue the head entry is played; otherwise the loop polls again after 300
      // ms.
      if (queueHead != queueTail) {
        int soundIndex = queue[queueHead];
        Player player;

        if ((player = players[soundIndex]) != null) {
          try {
            // Stopping the last player first keeps sounds from overlapping; failures are ignored
            // and the entry is still consumed.
            players[lastPlayed].stop();
            player.start();
            try {
              // Sleeps for the clip length plus 50 ms, so playback holds the queue until the sound
              // ends.
              Thread.sleep(durations[soundIndex] + 50L);
            } catch (InterruptedException ex) {
            }
          } catch (MediaException ex) {
          } catch (IllegalStateException ex) {
          } catch (RuntimeException ex) {
          }
        }

        if (Device.isSony75Family) {

          int head = queueHead;

          // On these devices a player has to be recreated after each use
          new Thread() {

            private final int index;

            private final SoundPlayer outer;

            {
              outer = SoundPlayer.this;
              index = head;
            }

            public final void run() {
              outer.loadSound(index, outer.soundFiles[index]);
            }

          }.start();
        }

        lastPlayed = queue[queueHead];
        if (queueHead >= queue.length - 1) {
          queueHead = 0;
          continue;
        } else {
          queueHead++;

          continue;
        }
      }

      try {
        Thread.sleep(300L);
      } catch (InterruptedException ex) {
      } catch (RuntimeException runEx) {
      }
    }
  }
}
