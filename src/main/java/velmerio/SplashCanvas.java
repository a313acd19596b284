/*
 * Shows a splash image and runs a monthly check. The calendar month is stored as one int in record
 * 1 of the "ColumnsRMS" store; when it differs from the current month, verifyOrExit runs the
 * resolver built for the given model. A zero result saves the current month and shows
 * SplashCanvas2 with another image. Any other result, or an exception before a result is set,
 * destroys the MIDlet. On a fresh store the constructor writes the previous month, so the first
 * check sees a mismatch and runs the resolver.
 */
package velmerio;

import com.newpalm.j2me.ReverseUrlResolver;
import com.newpalm.j2me.ResolverContext;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class SplashCanvas extends FullCanvas implements ResolverContext {
	public ReverseUrlResolver connector;
	private RecordStore store;
	private Image splashImage;
    public VelmeRio midlet;
    private Calendar calendar;
    private int month;
    
    public SplashCanvas(VelmeRio midlet, String model) {
		try {
    		splashImage = Image.createImage("/res/splashOne.png");
    	} catch (Exception e) {
			System.out.println("SplashImage File not Find");
		}
			
		// model is compared by reference, so only the literal passed by VelmeRio matches. An
		// unmatched model leaves connector null.
		if(model == "NokiaN")
			connector = new ReverseUrlResolver(this,101,0,"NokiaN-GageQD/1.0 SymbianOS/6.1 Series60/1.2 Profile/MIDP-1.0 Configuration/CLDC-1.0");
		else if (model == "Nokia7610")
			connector = new ReverseUrlResolver(this,101,1,"Nokia7610/2.0 (4.0424.4ch) SymbianOS/7.0s Series60/2.1 Profile/MIDP-2.0 Configuration/CLDC-1.0");
		else if (model == "SEK500")
			connector = new ReverseUrlResolver(this,101,1,"SonyEricssonK500c/R2AA SEMC-Browser/4.0.2 Profile/MIDP-2.0 Configuration/CLDC-1.1");
		else if (model == "SEK700")
			connector = new ReverseUrlResolver(this,101,1,"SonyEricssonK700c/R2AA SEMC-Browser/4.0.2 Profile/MIDP-2.0 Configuration/CLDC-1.1");
		
		// Calendar.MONTH counts from 0, so in January the fresh-store value month-1 is -1, which
		// matches no month.
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		month = calendar.get(Calendar.MONTH);
		
		try {
			
    		store = RecordStore.openRecordStore("ColumnsRMS", true);
    		// Only an empty store gets a record, and it becomes record 1, the ID that readMonth
    		// reads and saveMonth later overwrites.
    		if(store.getNumRecords() == 0)
    			saveMonth(month-1,true);
    	} catch (Exception e) {
    		
    	}
    	this.midlet = midlet;
    }
    
    protected final void paint( Graphics g ) {
		g.setColor(255,255,255);
    	g.fillRect(0,0,getWidth(),getHeight());
    	g.drawImage(splashImage,getWidth()/2,getHeight()/2,Graphics.HCENTER | Graphics.VCENTER);
    }
    
    public final boolean checkRecord() {
    	boolean isOpen = true;
    	
    	try {
    		if(month != readMonth())
    			isOpen = false;
    		else
    			isOpen = false;
    		
    	} catch( Exception e ) {
    		
    	}
    	return isOpen;
    }
    
    public final void verifyOrExit() {
    	int result = -1;
    	
    	try {
    		
    		if(month!= readMonth()) {
	    		result = connector.execute();
	    		Thread.currentThread().wait();
	    	} else {
	    		result = 0;
	    	}
    		
    	} catch( Exception e ) {
    		
    	}
    	
    	// Storing the current month in record 1 lets later checks in the same month skip the
    	// resolver.
    	if(result==0) {
			saveMonth(month,false);
    		showNextScreen();
    	}	
    	
    	if(result!=0) {
    		midlet.destroyApp(true);
    		midlet.notifyDestroyed();
    	}
    }
    
    private final void showNextScreen() {
    	midlet.display.setCurrent( new SplashCanvas2( midlet, "/res/monternet.png" ) );
    }
    
    /**
     * Encodes the value as four big-endian bytes. addRecord true appends a new record, and false
     * overwrites record 1. Exceptions are swallowed, so a failed write leaves the old value in
     * place.
     */
    public final void saveMonth ( int newvalue, boolean addRecord ) {
		try {
    		ByteArrayOutputStream bas = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream(bas);
    		
    		dos.writeInt(newvalue);
       		dos.flush();
    		byte[] newRecord = bas.toByteArray();
    		if(addRecord)
    			store.addRecord(newRecord, 0, newRecord.length);
    		else
    			store.setRecord(1, newRecord, 0, newRecord.length);	
    			
    		bas.reset();
    		bas.close();
    		dos.close(); 		
    		
    	} catch (Exception e) {
    		
    	}
    		 
    }
    
    public final int readMonth() {
		int returnValue = 0;
    	try {
    		// Any failure, such as a missing store or record, makes this return 0.
    		byte[] record = new byte[10];
    		ByteArrayInputStream bas = new ByteArrayInputStream(record); 
    		DataInputStream dis = new DataInputStream(bas);
    		
    		// The input stream wraps the same array, so the bytes getRecord writes into it are the
    		// ones readInt decodes.
    		store.getRecord(1, record, 0);
    		returnValue = dis.readInt();
    		
    		bas.reset();
    		bas.close();
    		dis.close();
    		
    	} catch (Exception e) {
    		
    	}	
    	return returnValue;
    }
    
}
