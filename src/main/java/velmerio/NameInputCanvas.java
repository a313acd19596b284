/*
 * Full-screen name entry. The player moves a cursor over a grid of the letters A to Z, FIRE
 * appends the selected letter to typedName, and a soft key records the score. paint draws the
 * background, the game's current score, the typed name and the letter grid, using images shared
 * through the VelmeRio instance. keyReleased acts only while midlet.state is "InputCanvas". Key
 * code -6 passes the score and name to the game's HighScoreTable and switches to the top-scores
 * screen, and key code -7 deletes the last letter.
 */
package velmerio;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NameInputCanvas extends FullCanvas {
    VelmeRio midlet;
    int row, column;
    /**
     * The grid is seven columns wide, so letters[row * 7 + column] maps a cell to its letter. Row
     * 3 holds only V to Z, in columns 0 to 4.
     */
    char[] letters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
'V', 'W', 'X', 'Y', 'Z' };

    public StringBuffer typedName;
    public StringBuffer buffer;
    /**
     * letterImage is a strip of glyphs spaced 7 px apart: the 26 letters as drawn under the
     * cursor, then the 26 letters as drawn elsewhere.
     */
    Image letterImage = null;

    NameInputCanvas( VelmeRio midlet ) {
        this.midlet = midlet;
        typedName = new StringBuffer();
        buffer = new StringBuffer();
        // On a load failure letterImage stays null and only a message is printed.
        if (letterImage == null) {
            try {
            	letterImage = Image.createImage("/res/word-04.png");
            } catch (IOException e) {
                System.out.println("error_load_png_word_04");
            }   
        } 
        row = column = 0;
    }

    protected final void paint( Graphics g ) {
    	
    	for (int i=0;i<5 ;i++ ) {
    		for (int j=0;j<6 ;j++ ) {
    			g.drawImage(midlet.backgroundImage,-10+39*i,-10+39*j,Graphics.LEFT | Graphics.TOP);
    		}
    	}
    	
    	g.drawImage(midlet.button1Image,47,13,Graphics.LEFT | Graphics.TOP);
    	g.drawImage(midlet.button3Image,7,42,Graphics.LEFT | Graphics.TOP);
    	g.drawImage(midlet.button5Image,7,85,Graphics.LEFT | Graphics.TOP);
    	g.drawImage(midlet.button2Image,18,182,Graphics.LEFT | Graphics.TOP);
		g.drawImage(midlet.button2Image,100,182,Graphics.LEFT | Graphics.TOP);
		
		g.setColor(0x000000);
        g.drawString(String.valueOf(midlet.gameCanvas.score), 85, 48, Graphics.LEFT | Graphics.TOP);      
        g.drawString(typedName.toString(), 85, 67, Graphics.LEFT | Graphics.TOP);  

		// Each setClip limits the next drawImage to one word of a shared word sheet. The negative
		// x shifts the sheet left so the wanted word falls inside the clip.
		g.setClip(58,17,63,17);
		g.drawImage(midlet.word1Image,-62,17,Graphics.LEFT | Graphics.TOP);
		
		g.setClip(33,187,40,13);
		g.drawImage(midlet.word2Image,-207,187,Graphics.LEFT | Graphics.TOP);
		g.setClip(116,187,40,13);
		g.drawImage(midlet.word2Image,-164,187,Graphics.LEFT | Graphics.TOP);
  			
 		g.setClip(27,48,39,15);
		g.drawImage(midlet.word3Image,27,48,Graphics.LEFT | Graphics.TOP);
 		g.setClip(27,67,39,15);
		g.drawImage(midlet.word3Image,-12,67,Graphics.LEFT | Graphics.TOP);
    	// k counts letters across rows, and the inner loop stops at 26, so the fourth row draws
    	// only five cells.
    	int k=0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 7; j++) {
                if (k == 26) {
                    break;
                }
                g.setClip(25+j*20,98+i*20,8,16);
                if ( row == i && column == j ) {
                	// Letter k is drawn at x=25+j*20 under an 8 px clip, and shifting the strip
                	// left by k*7 puts glyph k in view. Example: B at row 0, column 1 is drawn at
                	// x=45-7=38, so strip pixels 7 to 14 show.
                	g.drawImage(letterImage,25+j*20-k*7,98+i*20,Graphics.LEFT | Graphics.TOP);
                }
                else {
                	// Adding 26 to k picks the same letter from the second half of the strip.
                	g.drawImage(letterImage,25+j*20-(k+26)*7,98+i*20,Graphics.LEFT | Graphics.TOP);
                }
                k++;
          }
        }
	}

    public final void keyReleased(int keyCode) {
        if (midlet.state == "InputCanvas") {
            if (midlet.state == "InputCanvas" &&
                    keyCode == -7 && typedName.length() >= 1) {
                typedName.deleteCharAt(typedName.length() - 1);
            }
            // addScore ignores a score that does not beat the tenth entry, but the table is then
            // saved again either way. The top-scores canvas is repainted before it is shown so it
            // reflects the update.
            if (keyCode == -6) {
                midlet.gameCanvas.scores.addScore(
                    midlet.gameCanvas.score,
                    midlet.mainScreen.nameInputCanvas.typedName.toString());
                HighScoreTable.save(midlet.gameCanvas.scores);
                midlet.mainScreen.topScoresCanvas.repaint();
                midlet.state = "TopScores";
                midlet.display.setCurrent(midlet.mainScreen.topScoresCanvas);
            }
            switch (getGameAction(keyCode)) {
	            // DOWN leaves row 2 only from columns 0 to 4, because row 3 has no cell at column
	            // 5 or 6.
	            case Canvas.DOWN: {
	                if ( row < 2 ) {
	                	++ row;	
	                } 
	                else if ( row == 2 && column < 5 ) {
	                	row ++;
	                }
	            } break;
	            // UP stops at row 0 and keeps the column, which exists in every row above.
	            case Canvas.UP:{
	                if ( row > 0 ) {
	                	row--;
	                }
	            }break;
            	case Canvas.FIRE: {
				// Names are capped at ten letters, the length HighScoreTable keeps.
				if (typedName.length() < 10) {
					typedName.append(letters[row * 7 + column]);
				}
			} break;
			// LEFT at column 0 wraps to column 6 of the row above. At row 0, column 0 it does
			// nothing.
			case Canvas.LEFT: {
	            if (column > 0 ) column--;
				else if (row>0) {
					row--;
					column = 6;
				}
				break;
			}
			// RIGHT wraps from column 6 to column 0 of the next row. On row 3 it stops at column 4
			// (Z) and then wraps to A at row 0, column 0.
			case Canvas.RIGHT: {
	            if (row != 3) {
	            	if (column < 6 ) column++;
					else if (row < 3) {
						++row;
						column = 0;
					}
				} else {
					if (column < 4) column++;
					else {
						row= column = 0;
					}
				}
				break;
			}
		}
            repaint();
        }
    }
}
