/*
 * Holds the loaded arrays, canvas and finish listener that GameCanvas shares with the scene.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;

public class GameData {
	public int[] colors;
	public Image[] images;
	public FullCanvas canvas;
    public int[] effectTypes;
    public GameListener listener;
	
	/**
	 * Keeps canvas and listener, which Scene.finish still uses.
	 */
	public void clear(){
		colors = null;
		images = null;
        effectTypes = null;
	}
	
}
