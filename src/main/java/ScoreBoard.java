/*
 * Counts points per target category, for the round and in total, and draws them as a results table
 * that counts up over successive calls. The add methods all go through addScore, which updates
 * category, round and total together. clearCounters starts a round while keeping the total, and
 * reset clears everything. A single instance is created lazily under a lock.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScoreBoard {
    private static ScoreBoard instance;
    private static Object LOCK = new Object();

    /**
     * The index is the category: 0 courier, 1 destroyer, 2 transport, 3 bonus and 4 torpedo. Each
     * entry grows only by its category's fixed point value.
     */
    private int[] categoryScores = new int[5];
    private int[] animatedScores = new int[5];

    public int roundScore;
    public int totalScore;

    /**
     * This holds the category being counted, from 0 to 4 in the order transport, courier,
     * destroyer, torpedo, bonus; 5 means the count-up is finished.
     */
    private int animStep = 0;
    private int shownRound;
    private int shownTotal;

    private ScoreBoard() {
        this.reset();
    }

    public final void drawResults(Graphics graphics, boolean playFinished) {
        graphics.setColor(0xFFD280);
        Font font = BattleScreen2.smallFont;
        graphics.setFont(font);

        // Labels
        String[] labels = new String[] {"Транспортные", "Курьеры", "Разрушители", "Осталось торпед", "", "Счёт", "Общий счёт"};
        final int height = font.getHeight();
        // The widest label sets where the colons go, and the empty label at index 4 is skipped.
        int maxWidth = 0;
        int width;
        if ((width = font.stringWidth(labels[0])) > maxWidth)
            maxWidth = width;
        if ((width = font.stringWidth(labels[1])) > maxWidth)
            maxWidth = width;
        if ((width = font.stringWidth(labels[2])) > maxWidth)
            maxWidth = width;
        if ((width = font.stringWidth(labels[3])) > maxWidth)
            maxWidth = width;
        if ((width = font.stringWidth(labels[5])) > maxWidth)
            maxWidth = width;
        if ((width = font.stringWidth(labels[6])) > maxWidth)
            maxWidth = width;

        // Without animation, show the final values at once
        if(!playFinished) {
        	animatedScores[2] = categoryScores[2];
        	animatedScores[0] = categoryScores[0];
        	animatedScores[1] = categoryScores[1];
        	animatedScores[4] = categoryScores[4];
        	animatedScores[3] = categoryScores[3];
        	shownRound = roundScore;
        	shownTotal = totalScore;
        }
        
        

        // Anchor 20 is TOP | LEFT. Row i sits at y = 50 + i times the font height, which leaves
        // row 4 as a gap.
        graphics.drawString(labels[0],5, (height * 0) + 50, 20);
        graphics.drawString(labels[1],5, (height * 1) + 50, 20);
        graphics.drawString(labels[2],5, (height * 2) + 50, 20);
        graphics.drawString(labels[3],5, (height * 3) + 50, 20);
        // Row 4 stays empty
        graphics.drawString(labels[5],5, (height * 5) + 50, 20);
        graphics.drawString(labels[6],5, (height * 6) + 50, 20);
		for (int i = 0; i < 7; i++) {
		    if (i == 4) continue;
		    graphics.drawString(" : ", 7 + maxWidth, (height * i) + 50, 20);
		}
		
        // Values
        graphics.drawString(""+animatedScores[2], BattleScreen2.screenWidth - (8+font.stringWidth(""+animatedScores[2])), (height * 0) + 50, 20);
        // Values are right-aligned 8 pixels from the screen edge. Rows 0 to 3 show categories 2,
        // 0, 1 and 4, while category 3 is counted at step 4 without its own row.
        graphics.drawString(""+animatedScores[0], BattleScreen2.screenWidth - (8+font.stringWidth(""+animatedScores[0])), (height * 1) + 50, 20);
        graphics.drawString(""+animatedScores[1], BattleScreen2.screenWidth - (8+font.stringWidth(""+animatedScores[1])), (height * 2) + 50, 20);
        graphics.drawString(""+animatedScores[4], BattleScreen2.screenWidth - (8+font.stringWidth(""+animatedScores[4])), (height * 3) + 50, 20);
        graphics.drawString(""+shownRound, BattleScreen2.screenWidth - (8+font.stringWidth(""+shownRound)), (height * 5) + 50, 20);
        graphics.drawString(""+shownTotal,      BattleScreen2.screenWidth - (8+font.stringWidth(""+shownTotal)), (height * 6) + 50, 20);

        // Instruction
        graphics.drawString("Нажмите кнопку",BattleScreen2.screenWidth / 2 - font.stringWidth("Нажмите кнопку")/2,BattleScreen2.screenHeight - font.getHeight(),20);

        // Each call raises the current category by its own point value, so the count lands exactly
        // on its target. For example, two transports (200) take two calls of +100, and the third
        // call moves to the next step. Round and total rise together, so the total counts up from
        // the pre-round total that clearCounters left in shownTotal.
        if(animStep == 0) {
        	if(animatedScores[2] == categoryScores[2])
        		animStep++;
        	else {
            	animatedScores[2]+=100;
            	shownRound += 100;
            	shownTotal+=100;
        	}
        } else if(animStep == 1) {
        	if(animatedScores[0] == categoryScores[0])
        		animStep++;
        	else {
            	animatedScores[0]+=150;
            	shownRound += 150;
            	shownTotal+=150;
        	}
        }
        
        // Steps 2 to 4 are separate ifs, so a step that finishes lets the next one advance in the
        // same call.
        if(animStep == 2) {
        	if(animatedScores[1] == categoryScores[1])
        		animStep++;
        	else {
            	animatedScores[1] += 250;
            	shownRound += 250;
            	shownTotal+=250;
        	}
        }
        
        if(animStep == 3) {
        	if(animatedScores[4] == categoryScores[4])
        		animStep++;
        	else {
            	animatedScores[4] += 5;
            	shownRound += 5;
            	shownTotal+=5;
        	}
        }

        if(animStep == 4) {
        	if(animatedScores[3] == categoryScores[3])
        		animStep++;
        	else {
            	animatedScores[3] += 200;
            	shownRound += 200;
            	shownTotal+=200;
        	}
        }
   }

    /**
     * clearCounters copies totalScore into shownTotal, so both are zeroed only after it runs.
     */
    public final void reset() {
        this.clearCounters();
        this.totalScore = 0;
        shownTotal = 0;
    }

    public final void clearCounters() {
        for (int i = 0; i < 5; i++) {
            this.categoryScores[i] = 0;
            this.animatedScores[i] = 0;
        }
        this.roundScore = 0;
        shownRound = 0;
        animStep = 0;
        shownTotal = totalScore;
    }

    public static ScoreBoard getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ScoreBoard();
            }

            return instance;
        }
    }

    /**
     * Each award updates the category, the round and the total at once, which keeps roundScore
     * equal to the sum of categoryScores since the last clearCounters.
     */
    private void addScore(int category, int points) {
    	categoryScores[category] += points;
    	roundScore += points;
        totalScore += points;
    }

    public final void addCourier() {
        addScore(0, 150);
    }

    public final void addDestroyer() {
        addScore(1, 250);
    }

    public final void addTransport() {
        addScore(2, 100);
    }

    public final void addBonus() {
        addScore(3, 200);
    }

    public final void addTorpedo() {
        addScore(4, 5);
    }
}
