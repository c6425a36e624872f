/*
 * Stand-in for the game that the intro leads to, which is not part of this code: a blank screen
 * repainted about every 100 ms while not paused, until stop.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import mgb.emulator.j2me.free.qd.v0.MGBMIDlet;

public class GameLoop extends FullCanvas implements Runnable{
	public MGBMIDlet midlet;
	public boolean running, paused;
	
	public GameLoop(MGBMIDlet midlet){
		this.midlet = midlet;
		running = true;
	}
	
	public void run(){
		while(running){
			// The lock is held around the check and the wait so that pause, resume and stop change
			// the flags between passes, and their notify reaches this wait.
			synchronized(this){
				if(!paused) repaint();
				try{
					// While paused the wait has no timeout and ends only on resume's or stop's
					// notify; otherwise it ends after at most 100 ms and the loop repaints again.
					wait(paused ? 0 : 100);
				}catch(InterruptedException e){
					// An interrupt is printed and the loop goes on, so only stop ends it.
					e.printStackTrace();
				}
			}
		}
	}
	
	public synchronized void pause(){
		// There is no notify here, so pause takes effect when the current timed wait ends, at most
		// 100 ms later.
		paused = true;
	}
	
	public synchronized void resume(){
		paused = false;
		notify();
	}
	
	public synchronized void stop(){
		running = false;
		// Without this notify a paused loop would stay in its untimed wait and never see running
		// become false.
		notify();
	}
	
	public void destroy(){
		midlet = null;
	}
	
	public void paint(Graphics g){
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
