/*
 * Full-screen about page that tiles the shared background image, draws a logo and prints three
 * text lines in a small bold system font. The logo is loaded on the first paint and kept for later
 * paints. Any key release sets the midlet state back to "Main" and shows the main screen.
 */
package velmerio;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//版本信息
public final class AboutCanvas extends FullCanvas {
    VelmeRio midlet;
    Image logo = null;

    public AboutCanvas(VelmeRio m) {
        super();
        midlet = m;
    }

    public final void paint(Graphics g) {
	// The load is attempted only while logo is still null, so a failed load is tried again on the
	// next paint.
	if (logo == null){
	    try {
		logo = Image.createImage("/res/s60.png");
	    } catch (IOException e) {}
	}
        
        // Tile origins step 39 pixels from -10, giving x from -10 to 146 and y from -10 to 185.
        for (int a = 0; a < 5; a++) {
            for (int b = 0; b < 6; b++) {
                g.drawImage(midlet.backgroundImage, -10 + 39 * a, -10 + 39 * b, Graphics.LEFT | Graphics.TOP);
            }
        }
	
	//绘制标志图片
	g.drawImage(logo, 23, 15, Graphics.LEFT | Graphics.TOP);
	
	String mainCorp  = "示例科技 CopyRight(c) 2004"; 
	String servicePhone = "客服电话：010-00000000";
	String more = "更多精彩请关注: www.fireworks.example";
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	g.setFont(font);
	
	g.drawString(mainCorp, 10, 158,  Graphics.LEFT | Graphics.TOP); 
	g.drawString(servicePhone, 10, 173,  Graphics.LEFT | Graphics.TOP); 
	g.drawString(more, 10, 188, Graphics.LEFT | Graphics.TOP); 
    }

    public final void keyReleased(int key) {
        midlet.state = "Main";
        midlet.display.setCurrent(midlet.mainScreen);
    }
}
