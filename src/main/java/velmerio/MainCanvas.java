/*
 * Main menu screen that owns the option, top-score, name-input and about canvases, creating each
 * once in the constructor and reusing it. paint tiles the shared background, adds the decorations
 * and shows one cell of a word strip through a clip window, with fire frames on each side. The
 * strip is shifted 39 pixels left per selected item, so moving the selection only changes cursorX
 * and repaints. keyReleased acts only in the "Main" state: LEFT and RIGHT step through items 0, 1,
 * 2, 3 and 5, wrapping at the ends. FIRE either switches the display and records the new state,
 * starts the game, or exits.
 */
package velmerio;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//菜单界面
public final class MainCanvas extends FullCanvas {
    VelmeRio midlet;
    public Image background = null;
    /**
     * Draw offset of the word strip, always 68 - 39 * selectedItem after a move.
     */
    int cursorX;
    int cursorY;
    int selectedItem;
    /**
     * Index into the midlet's selectedFireImages; only set to 0 in this class.
     */
    int imageIndex;  
    public OptionsCanvas optionCanvas;
    public TopScoresCanvas topScoresCanvas;
    public NameInputCanvas nameInputCanvas;
    public AboutCanvas helpCanvas;

    MainCanvas(VelmeRio midlet) {
        super();
        this.midlet = midlet;
        imageIndex = 0;
        try {
            if (background == null) {
                background = Image.createImage("/res/fireworks-1.png");                
            }
        } catch (IOException e) {
            System.out.println("error_load_png_inMainCanvas");
        }
        cursorX = 68;
        cursorY = 170;
        selectedItem = 0;
        optionCanvas = new OptionsCanvas(midlet);
        nameInputCanvas = new NameInputCanvas(midlet);
        topScoresCanvas = new TopScoresCanvas(midlet);
        helpCanvas = new AboutCanvas(midlet);        
    }

    public final void paint(Graphics g) {
        
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 6; j++) {
                g.drawImage(midlet.backgroundImage, -10 + (39 * i), -10 + 39 * j, Graphics.LEFT | Graphics.TOP);           
            }
        }
        
        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(midlet.fireworksImage, 70, 105, Graphics.LEFT | Graphics.TOP);
        g.drawImage(midlet.button4Image, 6, 5, Graphics.LEFT | Graphics.TOP);
        g.drawImage(midlet.button2Image, 58, 165, Graphics.LEFT | Graphics.TOP);
	// The 39-pixel-wide window at x=68 shows one cell of the strip, so with selectedItem 2,
	// cursorX is 68 - 78 = -10 and the strip's third cell (offsets 78 to 117) lands in the window.
	g.setClip(68, 170, 39, 198);
        g.drawImage(midlet.word2Image, cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
        // Each fire frame is clipped to a 12 by 17 box beside the window.
        g.setClip(45, 167, 12, 17);
        g.drawImage(midlet.selectedFireImages[imageIndex], 45, 167, Graphics.LEFT | Graphics.TOP);
        g.setClip(120, 167, 12, 17);
        g.drawImage(midlet.selectedFireImages[imageIndex], 120, 167, Graphics.LEFT | Graphics.TOP);
    }

    public final void keyReleased(int keyCode) {
        // Compares by reference, so it matches only when state holds the same "Main" literal
        // object, as assigned here and in AboutCanvas.
        if (midlet.state == "Main") {
            switch (getGameAction(keyCode)) {
                default:
                    break;
                case FIRE: {
                    switch (selectedItem) {
                        case 0:
                            // The state is set before startGame so the new state is already
                            // recorded when the game starts.
                            midlet.state = "Dragon";
                            midlet.startGame();
                            break;
                        case 1:
                            midlet.display.setCurrent(optionCanvas);
                            midlet.state = "Option";
                            break;
                        case 2:
                            midlet.display.setCurrent(topScoresCanvas);
                            midlet.state = "TopScores";
                            break;
                        case 3:
                            midlet.display.setCurrent(helpCanvas);
                            midlet.state = "HelpCanvas";
                            break;
                        case 4:
                            break;
                        case 5:
                            // Any failure in destroyApp is only printed, so notifyDestroyed still
                            // runs.
                            try {
                                midlet.destroyApp(true);
	            	    }
	             	    catch (Exception e) {
	             		System.out.println(e.toString());
	            	    }
                            midlet.notifyDestroyed();
                            break;
                    }
                    break;
                }
                case LEFT: {
                    // Stepping left from 5 lands on 4 and is moved on to 3, and 0 wraps to 5,
                    // giving the cycle 5, 3, 2, 1, 0, 5.
                    if (selectedItem > 0) {
                        selectedItem--;
                        if (selectedItem == 4) {
                            selectedItem = 3;
                        }
                    } else {
                        if (selectedItem == 0) {
                            selectedItem = 5;
                        }
                    }
                    // For example, item 5 gives 68 - 195 = -127.
                    cursorX = 68 + -39 * selectedItem;
                    repaint();
                    break;
                }
                case RIGHT: {
                    // Stepping right from 3 lands on 4 and is moved on to 5, and 5 wraps to 0.
                    if (selectedItem < 5) {
                        selectedItem++;
                        if (selectedItem == 4) {
                            selectedItem = 5;
                        }
                    } else {
                        if (selectedItem == 5) {
                            selectedItem = 0;
                        }
                    }
                    cursorX = 68 + -39 * selectedItem;
                    repaint();
                    break;
                }
            }
        }
    }
}
