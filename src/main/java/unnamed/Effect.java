/*
 * Base for the timed transition effects. The constructor records the canvas size and three
 * quarters of each channel of the given colour. Each subclass's render advances frame, sets done
 * after its last step and draws with fadeColor.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class Effect implements Drawable{
    public boolean done;
    public int frame,width,height,steps;
    public FullCanvas canvas;
    private int red,green,blue;
    
    public Effect(FullCanvas canvas,int color){
        if(canvas!=null){
            this.canvas = canvas;
            this.width = canvas.getWidth();
            this.height = canvas.getHeight();
            frame = 0;
            done = false;
            
            red = (color>>>16)&0xFF;
            // Subtracting a quarter keeps three quarters, so 200 becomes 150.
            red = red - (red>>2);
            green = (color>>>8)&0xFF;
            green = green - (green>>2);
            blue = color&0xFF;
            blue = blue - (blue>>2);
            // Subclasses overwrite steps after calling super.
            steps = 8;
        }
    }
    public abstract void render(Graphics g);
    
    public boolean isDone(){
        return done;
    }
    
    /**
     * Each channel starts at its kept value plus 0x55 and drops by value/steps per frame; red 150
     * with 4 steps gives 198 at frame 1 and 87 at frame 4.
     */
    public int fadeColor(){//变淡
        int r = red + 0x55 - (red/steps)*frame;
        int g = green + 0x55 - (green/steps)*frame;
        int b = blue + 0x55 - (blue/steps)*frame;
        
        return (r<<16)+(g<<8)+b;
    }
}
