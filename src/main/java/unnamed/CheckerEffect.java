/*
 * Runs an eight-frame wipe. Each frame fills the base colour, then draws 8-pixel rows in the
 * fading colour that shrink by width/8 per frame. Even rows lose length from the right and odd
 * rows from the left.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class CheckerEffect extends Effect{
    private int color;
    private int stripeWidth;
    public CheckerEffect(FullCanvas canvas, int color){
        super(canvas,color);
        steps = 8;
        this.color = color;
        stripeWidth = width/8;
    }
    public void render(Graphics g){
        
        frame++;
        // The ninth call only sets done; on a 176-pixel canvas the stripe is 22, so frame 8 leaves
        // rows 0 wide.
        if(frame>8){
            done = true;
        }else{
            g.setColor(this.color);
            
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            
            g.setColor(super.fadeColor());
            
            for (int y = 0; y < height; y += 8)
            {
                if((y/8&1)==0){
                    g.fillRect(0 , y, width-stripeWidth*frame, 8);
                }else{
                    g.fillRect(stripeWidth*frame , y,width-stripeWidth*frame, 8);
                }
            }
            
        }
        
    }
}
