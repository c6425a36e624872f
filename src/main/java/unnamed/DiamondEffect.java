/*
 * Grows a square in the fading colour at the centre of each 8-by-8 cell over four frames, drawn
 * over the previous picture without clearing it: frame 1 draws 2-pixel squares at offset 3, and
 * frame 4 fills the whole cell.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class DiamondEffect extends Effect{
    public DiamondEffect(FullCanvas canvas, int color){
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
                for (int x = 0 ; x < width; x += 8)
                {
                    g.fillRect(x+4-frame, y+4-frame,frame<<1,frame<<1 );
                }
                
            }
            
        }
        
    }
}
