/*
 * Draws a minutes:seconds countdown. refreshTime samples the clock into currentTime, and drawTimer
 * computes the time left from startTime. So refreshTime must run before each draw, or the value
 * comes from a stale or zero time.
 */
import javax.microedition.lcdui.Graphics;

public final class CountdownTimer {

    private int left;

    private int top;

    private int width;

    private int height;

    private long durationSeconds;

    private long currentTime;

    public long startTime;

    public CountdownTimer(long currentTime) {

        // Stays at 180 seconds until configure sets another duration.
        this.durationSeconds = 180L;

        this.startTime = currentTime;

    }

    public final void configure(int left, int top, int width, int height, long durationSeconds) {

        this.left = left;

        this.top = top;

        this.width = width;

        this.height = height;

        this.durationSeconds = durationSeconds;

    }

    public final void drawTimer(Graphics g, int screenWidth, int screenHeight) {
        g.setClip(this.left + 5, this.top, this.width, this.height);
        g.setFont(BattleScreen2.smallFont);
        // Elapsed milliseconds are divided by 1000 before the subtraction, which truncates them;
        // e.g. a duration of 180 with 75500 ms elapsed gives 180 - 75 = 105, drawn as "1:45".
        int secondsLeft = (int)(this.durationSeconds - (currentTime - startTime) / 1000L);
        g.setColor((secondsLeft > 20) ? 16777215 : 16711680);
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft - minutes * 60;
        StringBuffer sb = new StringBuffer(5);
        sb.append(minutes).append(':');
        if (seconds < 10)
            sb.append('0');
        sb.append(seconds);
        g.drawString(sb.toString(), this.left + 5, this.top, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public final long refreshTime() {

        this.currentTime = System.currentTimeMillis();

        return this.currentTime;

    }

}
