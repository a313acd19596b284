package velmerio;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsCanvas extends FullCanvas {
    VelmeRio midlet;
    Image bellImage;
    /**
     * cursor ranges over 0 to 4. difficulty ranges over 0 to 2 and soundOn over 0 and 1; only FIRE
     * changes either of them.
     */
    int difficulty,soundOn,cursor;

    OptionsCanvas(VelmeRio midlet)  {
        this.midlet = midlet;
        try {
        	bellImage = Image.createImage( "/res/selectedBell.png" );
        }
        catch ( IOException ioe ) {
            System.err.println("selectedFire.png load error");      
        }
        difficulty = cursor = 0;
        soundOn = 0;
        
    }

    protected final void paint( Graphics g )  {	
    	
	    for (int i=0;i<5 ;i++ ) {
	        for (int j=0;j<6 ;j++ ) {
	            g.drawImage(midlet.backgroundImage,-10+39*i,-10+39*j,Graphics.LEFT | Graphics.TOP);
	        }
	    }
    	g.drawImage(midlet.button4Image,6,5,Graphics.LEFT | Graphics.TOP);	
		g.drawImage(midlet.button1Image,47,13,Graphics.LEFT | Graphics.TOP);
    	g.drawImage(midlet.button3Image,7,42,Graphics.LEFT | Graphics.TOP);
    	g.drawImage(midlet.button2Image,18,172,Graphics.LEFT | Graphics.TOP);

		g.setClip(58,18,60,15);
		g.drawImage(midlet.word1Image,58,18,Graphics.LEFT | Graphics.TOP);
		
		g.setClip(33,177,40,13);
		g.drawImage(midlet.word2Image,-207,177,Graphics.LEFT | Graphics.TOP);
 		
 		g.setClip(27,62,39,15);
 		// The left-hand heading on the difficulty row uses one cut while the cursor is on a
 		// difficulty line and another otherwise.
 		if(cursor < 3){
			g.drawImage(midlet.word3Image,-324,62,Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(midlet.word3Image,-51,62,Graphics.LEFT | Graphics.TOP);
		}
		
 		// The marker follows the confirmed difficulty, 20 px per line from y=60.
 		g.setClip(70,60+difficulty*20,11,17);
		g.drawImage(midlet.selectedFireImages[0],70,60+difficulty*20,Graphics.LEFT | Graphics.TOP);
		
 		g.setClip(85,62,39,15);
 		if(cursor == 0){
			g.drawImage(midlet.word3Image,-305,62,Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(midlet.word3Image,-32,62,Graphics.LEFT | Graphics.TOP);
		}
		
 		g.setClip(85,82,39,15);
 		if(cursor == 1){
			g.drawImage(midlet.word3Image,-344,82,Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(midlet.word3Image,-71,82,Graphics.LEFT | Graphics.TOP);
		}

 		g.setClip(85,102,39,15);
 		if(cursor == 2){
			g.drawImage(midlet.word3Image,-383,102,Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(midlet.word3Image,-110,102,Graphics.LEFT | Graphics.TOP);
		}

 		// The second heading uses one cut while the cursor is on a difficulty line and another
 		// while it is on a sound line.
 		g.setClip(27,122,39,15);
 		if(cursor < 3){
			g.drawImage(midlet.word3Image,-207,122,Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(midlet.word3Image,-480,122,Graphics.LEFT | Graphics.TOP);
		}

 		g.setClip(68,60+20*(3+soundOn),19,18);
		g.drawImage(bellImage,68,60+20*(3+soundOn),Graphics.LEFT | Graphics.TOP);
				
 		g.setClip(85,122,39,15);
 		if(cursor == 3){
			g.drawImage(midlet.word3Image,-461,122,Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(midlet.word3Image,-188,122,Graphics.LEFT | Graphics.TOP);
		}

 		g.setClip(85,142,39,15);
 		if(cursor == 4){
			g.drawImage(midlet.word3Image,-500,142,Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(midlet.word3Image,-227,142,Graphics.LEFT | Graphics.TOP);
		}
    }

	/**
	 * The settings reach the game canvas only here; until then they are held in this canvas.
	 */
	public final void keyReleased(int keyCode) {
        if (keyCode == -6) {
        	midlet.gameCanvas.difficulty = difficulty;
        	midlet.gameCanvas.soundOn = soundOn;
            midlet.display.setCurrent(midlet.mainScreen);
            midlet.state = "Main";
        	return;
    	}
    	switch (getGameAction(keyCode)) {
			
	    	// DOWN and UP wrap around the five lines: 4 goes to 0, and 0 goes to 4.
	    	case Canvas.DOWN :{
    			if ( cursor < 4 ) {
    				cursor++;
    			} 
    			else cursor = 0;
    		}break;	
	    	case Canvas.UP :{
    			if( cursor > 0 )
    				cursor--;
    			else 
    				cursor = 4;
    		} break;	
	    	case Canvas.FIRE: {
	    		// Cursor 0 to 2 sets difficulty to that value; cursor 3 or 4 sets soundOn to 0 or
	    		// 1.
	    		if(cursor<3) difficulty = cursor;
	    		if(cursor>=3) soundOn = cursor-3; 
	    	}break;
    	}
    	repaint();
    }
}
