/*
 * Splash screen that shows an image centred horizontally on a white background, then hands control
 * back to the midlet. The constructor starts a thread that waits about two seconds and then calls
 * splashFinished. A key press calls it at once, and the timer thread is not stopped, so
 * splashFinished can be called twice.
 */
package velmerio;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//欢迎界面
final class SplashCanvas2 extends FullCanvas implements Runnable {

    private VelmeRio midlet;
    
    private Image image;    
    
    public SplashCanvas2(VelmeRio midlet, String splash) {
        this.midlet = midlet;
        try {
            this.image = Image.createImage(splash);
        } catch (Exception e) {
            System.out.println("error file");
        }     
        new Thread(this).start();
    }

    public final void run() {
        synchronized(this) {
            try {
                // A timed wait on this canvas's own monitor ends after 2000 ms, or earlier on
                // notify or interrupt. An interrupt is ignored, so finish still runs.
                this.wait(2000);
            } catch (InterruptedException ie) {}
            finish();
        }
    }

    private final void finish() {
	midlet.splashFinished();
    }       

    public final void paint(Graphics g) {
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        
        Font DEFAULT_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);        
        int fontHeight = DEFAULT_FONT.getHeight();
       
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        int logoY = 0;
        int sq = 4;
        // The free vertical space is reduced by a 4-pixel gap and one font line when they fit,
        // then halved. For example, screen 208, image 100 and font 14 give (108 - 18) / 2 = 45.
        int flip = screenHeight - imgHeight;
        if (screenHeight >= (sq + imgHeight + fontHeight)) {
            flip -= sq + fontHeight;
        }
        logoY = flip / 2;
        g.drawImage(image,  screenWidth / 2, logoY, Graphics.HCENTER | Graphics.TOP);
        
    }

    public final void keyPressed(int i) {
        finish();
    }
}
