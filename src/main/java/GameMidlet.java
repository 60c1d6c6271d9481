import javax.microedition.midlet.MIDlet;

/**
 * MIDlet driving the game: one worker thread runs the loop at about 7 frames per second until
 * destroyApp clears gameThread.
 */
public class GameMidlet extends MIDlet implements Runnable
{
	private BattleScreen2 game;
	private volatile Thread gameThread;
	
	public GameMidlet()
	{
        try
		{
        	game = BattleScreen2.getInstance();
		}
        catch(RuntimeException anyException) 
        {
		}
	}
	
	public final void startApp()
	{
		// Sound is restored only when pauseApp stored 1 or 0. Setting 99 afterwards stops later
		// startApp calls from reapplying it.
		if(game.savedSoundSetting == 1) {
			BattleScreen2.soundEnabled = true;
			game.savedSoundSetting = 99;
		} else if(game.savedSoundSetting == 0) {
			BattleScreen2.soundEnabled = false;
			game.savedSoundSetting = 99;
		}
		
		// startApp also runs on resume from pause, so a second loop thread is started only when
		// none exists.
		if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
	}
	
	/**
	 * Stored so startApp can bring back the sound state after the pause.
	 */
	public final void pauseApp()
	{
		game.savedSoundSetting = BattleScreen2.soundEnabled ? 1 : 0;
	}
	
	public final void destroyApp(boolean forced)
	{
		// keep a reference to the running thread
        // so we can wait for it to finish
        Thread temp = gameThread;
        // clearing gameThread ends the loop in run()
        gameThread = null;
        // this disrupt any pending thread.wait() or
        // thread.sleep() of this gameThread
        temp.interrupt();

        try
        {
            // waits until the loop comes to an end
            temp.join();
        }           
        catch(InterruptedException ex)
        {
        }
	}
	
	public final void run() {
        long fps;

        try {
            // create a temporary reference to this Thread
            // to be used as a way to indicate whether
            // this is the thread that should run or not
            Thread temp = Thread.currentThread();
            
            GameCanvas canvas = new GameCanvas(this);
            int counter = 0;

            // gameThread is set to null in destroyApp(),
            // causing this loop to finish and then this
            // thread to die
            while (gameThread == temp) {
                // marks the current time in millis            	
                fps = System.currentTimeMillis();
                
                canvas.runGameLoop();
                
                // Screen 3 is not repainted by this loop.
                if(game.screenId != 3) {
                	canvas.repaint();
                	canvas.serviceRepaints();
                }
                
                // call the garbage collector every 35 game loop iterations
                if (counter == 35) { 
                    // Runs once every 35 loop passes.
                    System.gc();
                    counter = 0;
                }
                ++counter;
                
                // pause the thread a bit according to desired FPS
                // and to how long it took to draw the current frame
                // measured from start to end
                long val = (1000 / 7) - (System.currentTimeMillis() - fps);
                // only sleep if the frame didn't spend all the time
                // set for the interval
                if (val > 0) {
                    // The frame budget is 1000 / 7 = 142 ms. A frame that took 100 ms sleeps 42
                    // ms, and one over budget does not sleep. The interrupt from destroyApp ends
                    // this sleep early.
                    Thread.sleep(val);
                }
            }
        }
        catch(InterruptedException ex) {

        }
        catch(RuntimeException ex) {

        }

        // Reached for every way out of the loop, including an interrupt or a runtime error.
        notifyDestroyed();
	}
	
}
