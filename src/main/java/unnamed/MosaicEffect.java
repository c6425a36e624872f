/*
 * Over four frames, fills the screen with the base colour, then draws an 8-by-8 grid of squares in
 * the fading colour that shrink toward each cell centre. Frame 1 draws 6-pixel squares at offset
 * 1, and frame 4 has size 0.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class MosaicEffect extends Effect{
    private int color;
    public MosaicEffect(FullCanvas canvas,int color){
        super(canvas,color);
        steps = 4;
        this.color = color;
    }
    public void render(Graphics g){
                
        frame++;
        if(frame>4){
            done = true;
        }else{
            g.setColor(color);
            
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            
            g.setColor(super.fadeColor());
            
            for (int y = 0; y < height; y += 8)
            {
                for (int x = 0 ; x < width; x += 8)
                {
                    g.fillRect(x+frame, y+frame,8-(frame<<1),8-(frame<<1) );
                }
                
            }
            
        }
        
    }
    
}
