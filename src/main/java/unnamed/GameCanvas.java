/*
 * Full-screen canvas for the opening sequence. loadResources reads effect types, a message and
 * images with background colours from "/a.dat", and initData bundles them into a GameData. A
 * GameTimer then repaints, and paint drives a TransitionScene. When the scene ends, the listener
 * calls release, which drops these references and starts the game; state 1 gates both paint and
 * release.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mgb.emulator.j2me.free.qd.v0.MGBMIDlet;

public class GameCanvas extends FullCanvas{	
	private static MGBMIDlet midlet;
	
	private int imageCount;
	private int[] effectTypes;	
	private Image[] images;
    private static Image splash;
    public static String[] messages;
	
	private int[] colors;
	
	private GameData data;
	private GameTimer timer;	
	private int state;	
	
	private TransitionScene scene;
	
	public GameCanvas(MGBMIDlet midlet){
		GameCanvas.midlet = midlet;
		state = 0;
		loadResources();
		// The timer begins ticking here, but its ticks do nothing until setScene below.
		timer = new GameTimer();
		initData();
		scene = new TransitionScene(data);
		timer.setScene(scene);
		state = 1;		
	}
	
	private void initData(){
		data = new GameData();
		data.colors = colors;
		data.images = images;
		data.canvas = this;
        data.effectTypes = effectTypes;
        data.listener = midlet;
	}
	
	public void release(){
		switch(state){
			case 1:	
				effectTypes = null;
				for(int i=0;i<imageCount;i++){
					images[i] = null;
				}
				images = null;
				colors = null;
				// GameData holds the same arrays, so clearing it too drops every reference to
				// them.
				data.clear();	
				System.gc();
				// Runs on the timer thread, reached through GameTimer.run, Scene.finish and
				// onAdvOver.
				midlet.startGame();
				break;
			
		}
	}
	
	/**
	 * Reads n UTF-16 chars into the first of three slots; a failed read prints the trace and skips
	 * that char.
	 */
	private String[] readStrings(DataInputStream in,int n){
		String[] msg = new String[3];
		msg[0] = "";
		for(int i=0;i<n;i++){
			try{
				msg[0] = msg[0]+in.readChar();
			}catch(IOException e){
				e.printStackTrace();
			}			
		}
		return msg;
	}
		
	
	public void paint(Graphics g){
		
		switch(state){
			case 1:
				scene.update(g);
				break;		
		}
		
	}
    /**
     * Asks to destroy the MIDlet when no splash image is held.
     */
    public static void checkResources() {
        if (splash == null) {
            midlet.notifyDestroyed();
        }
    }
    /**
     * Reads a byte image count and a byte holding two 4-bit effect types, low nibble for image 0
     * and high for image 1, so 0x21 gives types 1 and 2. Next come one skipped byte, a length byte
     * with that many chars, and for each image a short size, an int colour and the encoded bytes.
     * Any exception asks to destroy the MIDlet.
     */
    private void loadResources() {
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/a.dat"));
        try {
            this.imageCount = in.readByte();
            int effects = in.readByte();
            effectTypes = new int[2];
            effectTypes[0] = (effects&0x0F);
            effectTypes[1] = (effects&0xF0)>>>4;
            in.readByte();
            messages = this.readStrings(in, in.readByte());
            images = new Image[imageCount];
            colors = new int[imageCount];
            for (int i = 0; i < imageCount; i++) {
                int size = in.readShort();
                colors[i] = in.readInt();
                byte[] bytes = new byte[size];
                in.readFully(bytes);
                images[i] = Image.createImage(bytes, 0, size);
                bytes = null;
            }
                System.gc();
        } catch (Exception e) {
            midlet.notifyDestroyed();
        }
        try {
            in.close();
        } catch (Exception e) {
            // A missing resource leaves no stream to close.
        }
    }

	public void stop(){
		timer.stop();
	}
}
