/*
 * Marks itself done on the first render; a null canvas skips the base setup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class NullEffect extends Effect{
    public NullEffect(){
        super(null,0);
    }
    public void render(Graphics g){
        done = true;
    }
}
