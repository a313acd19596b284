/*
 * MIDlet that owns the shared images, the display and the main and game canvases. It switches
 * screens with a state string that the canvases also read and set. The constructor builds the
 * splash canvas, loads every image in one try block, then creates the main and fireworks canvases.
 * startApp sends the first start through a splash screen and later starts straight to the main
 * menu; splashFinished marks the MIDlet initialized. pauseApp opens the in-game menu while a game
 * is running, and destroyApp drops the canvases and their thread references.
 */
package velmerio;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class VelmeRio extends MIDlet {

    MainCanvas mainScreen;
    FireworkCanvas gameCanvas;
    Display display;
    String state;
    public SplashCanvas splashCanvas;
    boolean initialized = false;

    public Image button1Image = null;
    public Image button2Image = null;
    public Image button3Image = null;
    public Image button4Image = null;
    public Image button5Image = null;
    public Image []selectedFireImages = null;
    public Image backgroundImage = null;
    public Image word1Image = null;
    public Image word2Image = null;
    public Image word3Image = null;
    public Image fireworksImage = null;
    
    public VelmeRio(){
        
        // SplashCanvas matches this model string by reference to pick its resolver.
        splashCanvas = new SplashCanvas(this,"NokiaN");
        // All images load in one try block, so an IOException stops at the failing file and leaves
        // it and every later image null.
        try {
        	if (button1Image == null) {
                button1Image = Image.createImage("/res/button-01.png");
            }
            if (button2Image == null) {
                button2Image = Image.createImage("/res/button-02.png");
            }
            if (button3Image == null) {
                button3Image = Image.createImage("/res/button-03.png");               
            }
            if (button4Image == null) {
                button4Image = Image.createImage("/res/button-04.png");
            }
            if (button5Image == null) {
                button5Image = Image.createImage("/res/button-05.png");
            }
            if (selectedFireImages == null ) {
                selectedFireImages = new Image[2];
                selectedFireImages[0] = Image.createImage("/res/selectedFire.png");
                selectedFireImages[1] = Image.createImage("/res/icon-01-2.png");
            }
            if (backgroundImage == null ) {
                backgroundImage = Image.createImage("/res/bg-01.png");
            }
            if (word1Image == null ){
            	word1Image = Image.createImage("/res/word-01.png");
            }
            if (word2Image == null ){
            	word2Image = Image.createImage("/res/word-02.png");
            }
            if (word3Image == null ){
            	word3Image = Image.createImage("/res/word-03.png");
            }
            if (fireworksImage == null) {
                fireworksImage = Image.createImage("/res/fireworks-2.png");
            }
        } catch (IOException e) {
            System.out.println("error_load_png_VelmeRio");
        }
        // The display is fetched before the canvases are built because FireworkCanvas receives it
        // in its constructor.
        display = Display.getDisplay(this);
        mainScreen = new MainCanvas ( this );
        gameCanvas = new FireworkCanvas ( this, display );
        
    }

    protected final void pauseApp() {
        // "Dragon" is the state startGame sets, so this block runs only while the game canvas is
        // in play.
        if ( state == "Dragon" ) {
            // Pausing mid-game pauses the level as the left soft key does and opens the in-game
            // menu at entry 0.
            gameCanvas.keyReleased(-6);
            gameCanvas.menuOpen = true;
            gameCanvas.menuIndex = 0;

            gameCanvas.repaint();
        }        
    }

    protected final void startApp() {
    	
        // checkRecord runs on every start, including resumes, but its result is used only before
        // initialization. When it is true the splash canvas is shown and verifyOrExit runs at
        // once; when it is false SplashCanvas2 is shown directly.
        boolean a = splashCanvas.checkRecord();
        if ( !initialized ) {
            if ( a ) {
                display.setCurrent(splashCanvas);
                splashCanvas.verifyOrExit();
            }
            else {
                display.setCurrent ( new SplashCanvas2(this, "/res/monternet.png") );
            }
        }
        else {
            // Once the splash sequence has finished, every later start returns to the main menu
            // with state "Main".
            state = "Main";
            display.setCurrent ( mainScreen );
        }
    }

    protected final void destroyApp( boolean unconditional ) {
        if ( mainScreen != null ) {
            mainScreen = null;
        }
        if ( gameCanvas != null ) {
            // Clears the game canvas's thread references, then the canvas itself, before
            // requesting garbage collection.
            gameCanvas.levelThread = null;
            gameCanvas.firingThread = null;
            gameCanvas.fallingThread = null;

            gameCanvas = null;
        }
        System.gc();
    }

    public final void startGame() {
        display.setCurrent( gameCanvas );
        // Setting state to "Dragon" is what lets pauseApp recognise a running game.
        state = "Dragon";
    }

    final void showMainMenu() {
        state = "Main";
        display.setCurrent ( mainScreen );
    }

    /**
     * Called by SplashCanvas2 when its two seconds are up or a key is pressed.
     */
    final void splashFinished() {
        // Setting initialized makes later startApp calls skip the splash screens.
        initialized = true;
        showMainMenu();
    }
}
