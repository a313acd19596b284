/*
 * Shows the first seven entries of the game canvas's HighScoreTable as rows of rank, name and
 * score over a tiled background. Key code -7 returns to the main screen, but only while state is
 * "TopScores".
 */
package velmerio;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class TopScoresCanvas extends FullCanvas {
    VelmeRio midlet;
    
    TopScoresCanvas(VelmeRio midlet )  {
    	this.midlet = midlet;
    }

    /**
     * Tiles the background in a 5 by 6 grid, 39 px apart, from (-10,-10).
     */
    protected final void paint( Graphics g )  {		
    	for (int i=0;i<5 ;i++ ) {
    		for (int j=0;j<6 ;j++ ) {
    			g.drawImage(midlet.backgroundImage,-10+39*i,-10+39*j,Graphics.LEFT | Graphics.TOP);
    		}
    	}
    	
    	g.drawImage(midlet.button1Image,47,13,Graphics.LEFT | Graphics.TOP);
    	g.drawImage(midlet.button4Image,6,5,Graphics.LEFT | Graphics.TOP);
    	g.drawImage(midlet.button3Image,7,42,Graphics.LEFT | Graphics.TOP);
    	g.drawImage(midlet.button2Image,100,172,Graphics.LEFT | Graphics.TOP);
    	
    	g.setColor(0x000000);
    	// Rank i reads table slot i-1 and is drawn at y=52+15*i, so rows run from y=67 to y=157.
    	// Slots 7 to 9 are kept in the table but not shown here.
    	for (int i=1;i<=7 ;i++ ) {
    		g.drawString(String.valueOf(i),25,52+i*15,Graphics.LEFT | Graphics.TOP);
    		g.drawString(midlet.gameCanvas.scores.getName(i-1),60,52+i*15,Graphics.LEFT | Graphics.TOP);
    		g.drawString(String.valueOf(midlet.gameCanvas.scores.getScore(i-1)),120,52+i*15,Graphics.LEFT | Graphics.TOP);
    	}
    	
    	// Each clip shows one cut of a shared word sheet, shifted left so the wanted word falls
    	// inside the clip.
    	g.setClip(58,18,60,15);
		g.drawImage(midlet.word1Image,-2,18,Graphics.LEFT | Graphics.TOP);
		
		g.setClip(116,177,40,13);
		g.drawImage(midlet.word2Image,-164,177,Graphics.LEFT | Graphics.TOP);
		
		// These three clips sit on one line at y=48 as headings over the rank, name and score
		// columns.
		g.setClip(20,48,40,15);
		g.drawImage(midlet.word3Image,-604,48,Graphics.LEFT | Graphics.TOP);
		
		g.setClip(60,48,34,15);
		g.drawImage(midlet.word3Image,21,48,Graphics.LEFT | Graphics.TOP);
		
		g.setClip(120,48,40,15);
		g.drawImage(midlet.word3Image,-543,48,Graphics.LEFT | Graphics.TOP);
    }

	public final void keyReleased(int keyCode) {
		// Any other key, or any other state, is ignored here.
		if ( midlet.state == "TopScores" && keyCode == -7 ) {
			midlet.state = "Main";
			midlet.display.setCurrent ( midlet.mainScreen );
		}
	}
}
