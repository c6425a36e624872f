/*
 * Over four frames, draws a band in the fading colour centred in each 8-pixel row over the
 * previous picture. The band grows from 2 pixels at frame 1 to the full 8 at frame 4.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class StripeEffect extends Effect{
    public StripeEffect(FullCanvas canvas, int color){
        super(canvas,color);
        steps = 4;
    }
    public void render(Graphics g){
                
        frame++;
        if(frame>4){
            done = true;
        }else{
                
            g.setColor(super.fadeColor());
                
            for (int y = 0; y < height; y += 8)
            {
                g.fillRect(0 , y+4-frame, width, frame<<1);
            }
            
        }
            
    }
}
