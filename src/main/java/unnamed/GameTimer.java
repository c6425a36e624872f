/*
 * Repaints the scene's canvas every 100 ms on a Timer thread. Once the scene reports finished, it
 * releases the scene's data, cancels itself and then calls finish.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public class GameTimer extends TimerTask{
	private Timer timer;
	private Scene scene;
	
	public GameTimer(){
		timer = new Timer();
		timer.schedule(this, 100, 100);	
		scene = null;
	}
	
	public void run(){
		if(scene!=null){
			 if(!scene.isFinished()){
				 scene.data.canvas.repaint();
			 }
			 else{
				 scene.releaseData();
				 // Cancelling before finish stops later ticks from touching the scene, whose data
				 // finish sets to null.
				 this.stop();
				 scene.finish();
			 }				 					
		}
	}
	
	public void stop(){
		cancel();
		timer.cancel();
	}
	
	public void setScene(Scene scene){
		this.scene = scene;
	}
}
