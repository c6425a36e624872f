/*
 * Base scene holding the shared GameData. GameTimer polls isFinished, then calls releaseData and
 * finish, which notifies the listener and drops the data reference.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Scene implements Drawable{
	public boolean running;
	public GameData data;
	public int frameCount;
	
	public Scene(GameData data){
		running = true;
		frameCount = 0;
		this.data = data;
	}
	
	public void update(Graphics g){
		frameCount++;
	}
	
	public boolean isFinished(){
		return !running;		
	}
	
	public void releaseData(){
		data.clear();
	}
	
	public void finish(){
		data.listener.onAdvOver();
		data = null;
	}
	
	/**
	 * Fills the whole canvas with the background colour stored for image i.
	 */
	public void fillBackground(Graphics g,int i){
		g.setColor(data.colors[i]);
		g.fillRect(0, 0, data.canvas.getWidth(), data.canvas.getHeight());
	}
}
