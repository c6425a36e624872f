/*
 * Starts the MIDlet. The constructor checks the packaged manifest, reads two little-endian ints
 * from the "/r" resource into static fields, and shows a GameCanvas that plays the opening
 * transition. When the transition ends, onAdvOver has the canvas release its data, and the canvas
 * then calls startGame, which shows a GameLoop and runs it on its own thread. The lifecycle calls
 * pass pause, resume and teardown on to whichever of the two exists.
 */
package mgb.emulator.j2me.free.qd.v0;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.GameListener;
import unnamed.GameLoop;

public class MGBMIDlet extends MIDlet implements GameListener
{
	public static int headerCount;
    public static int headerOffset;
	
	public GameLoop gameLoop;
	public GameCanvas canvas;
	
	private boolean started = false;	

	public MGBMIDlet(){		
		// Runs before the canvas is built, and each failed check calls notifyDestroyed.
		verifyManifest();	
        loadHeader();
		
		canvas = new  GameCanvas(this);    		
		Display.getDisplay(this).setCurrent(canvas);
	}
	
    public void loadHeader(){
		DataInputStream in;
		in = new DataInputStream(this.getClass().getResourceAsStream("/r"));
		headerCount = readInt32(in);
        headerOffset = readInt32(in);
        try{
            in.close();
        }catch(IOException e){
            e.printStackTrace();
        }		
	}

	public void startGame(){
		if(!started){
			gameLoop = new GameLoop(this);
			Display.getDisplay(this).setCurrent(gameLoop);
			Thread td = new Thread(gameLoop);
			// The loop thread runs one step above normal priority.
			td.setPriority(Thread.NORM_PRIORITY+1);
			td.start();
		}
	}
	
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		canvas.stop();
		// gameLoop stays null until startGame runs, so destroying the MIDlet during the opening
		// transition only stops the canvas timer.
		if(gameLoop!=null){
			gameLoop.stop();
			gameLoop.destroy();
			gameLoop = null;
		}
	}

	public void startApp() throws MIDletStateChangeException {
		if(gameLoop!=null)gameLoop.resume();
	}

	public void pauseApp(){
		if(gameLoop!=null)gameLoop.pause();
	}
	
	// little-endian 32-bit integer
	public int readInt32(DataInputStream in){
		try{
			// For example, bytes 01 02 00 00 give 1 + 2*256 = 513. A failed read at any of the
			// four bytes returns 0 for the whole value.
			return in.readUnsignedByte()+in.readUnsignedByte()*0x100+in.readUnsignedByte()*0x10000+in.readUnsignedByte()*0x1000000;
		}catch(IOException e){
			return 0;
		}
	}
	
	/**
	 * Reads the manifest into at most 12 lines, splitting on CR and skipping the byte after each
	 * CR. Reading stops at a zero byte or after an empty line. It asks to destroy the MIDlet if
	 * the vendor differs from the fixed value, if MIDlet-1 does not end with this class, or if
	 * more than one numbered MIDlet entry exists. An IOException, including end of stream before
	 * an empty line, also asks to destroy it.
	 */
	public void verifyManifest(){
		int lines=0,c=0;		
		String[] s = new String[12];
		DataInputStream inputStream;
		inputStream = new DataInputStream(this.getClass().getResourceAsStream("/META-INF/MANIFEST.MF"));
		try
		{
			s[0]="";
			while (true)
			{
				c = inputStream.readByte();
				if (c == 0x0)
					break;
				else if (c == 0x0D)
				{
					lines++; 
					if (lines < 12) s[lines] = "";
					else this.notifyDestroyed();
					inputStream.readByte();
					if (s[lines - 1] == "")
						break;
				}
				else 
					s[lines] = s[lines] + (char)c;
			}
			// Fills the unused slots with empty strings so both lookups can call indexOf on every
			// slot.
			for(int i= lines;i<12;i++) s[i]="";
			if (!this.findManifestValue("MIDlet-Vendor",s).equals("SOYOCN"))
				this.notifyDestroyed();
			if (!this.findManifestValue("MIDlet-1",s).endsWith(",mgb.emulator.j2me.free.qd.v0.MGBMIDlet"))
				this.notifyDestroyed();
			if (this.countMidletEntries(s) > 1)
				this.notifyDestroyed();
		
			for (int j = 0; j < 12; j++)  s[j] = null;
			s = null;
		}
		catch (IOException e)
		{
			this.notifyDestroyed();
		}
		 System.gc();
	}
	
	/**
	 * Counts lines holding "MIDlet-" followed by a digit, so "MIDlet-1" counts but "MIDlet-Vendor"
	 * does not.
	 */
	private int countMidletEntries(String[] p){
		int midlets = 0;
		for (int i = 0; i < p.length; i++){
			int ofs = p[i].indexOf("MIDlet-");
			if(ofs >= 0){
				char c = p[i].charAt(ofs + 7);
				if(c >= '0' && c <= '9') midlets++;
			}
		}
		return midlets;
	}
	/**
	 * Returns the trimmed text after the first "key:" found, or an empty string when no line
	 * matches; "MIDlet-1: Game,/i.png,a.B" gives "Game,/i.png,a.B".
	 */
	private String findManifestValue(String key, String p[]){
		String val="", tmp;
		tmp = key + ":";
		for (int i = 0; i < p.length; i++)
		{
			int ofs = p[i].indexOf(tmp);
			if (ofs >= 0){
				val = p[i].substring(ofs + tmp.length()).trim(); 
				break;
			}

		}
		return val;
	}

	/**
	 * Called from Scene.finish on the timer thread once the transition ends.
	 */
	public void onAdvOver() {
		canvas.release();
	}

}
