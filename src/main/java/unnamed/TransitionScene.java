/*
 * Shows up to three images in turn, each centred on its background colour, with an effect between
 * consecutive ones. Each timer repaint calls update once, and frameCount picks the step. Image 0
 * shows at call 1, the first effect at 10, image 1 next and the second effect at 21. Image 2 then
 * shows, and the scene finishes at 23 or later.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TransitionScene extends Scene{
    private int imageIndex;
    
    private Effect effect;
    
    public TransitionScene(GameData data){
        super(data);
        imageIndex= 0;
      
    }
    public void update(Graphics g){
        frameCount++;
        // A missing image 0 ends the scene at once; a missing image 1 or 2 reuses the one before,
        // so image 0 alone is shown three times.
        if(frameCount==1){
            if(data.images[0]==null){
                super.running = false;
                return;
            }else if(data.images[1]==null){
                data.images[1] = data.images[0];
                if(data.images[2]==null){
                    data.images[2] = data.images[0];
                }
            }else if(data.images[2]==null){
                data.images[2] = data.images[1];
            }
            renderImage(g);
        }else if(frameCount==10){
            renderEffect(g);
            
        }else if(frameCount==11){
            renderImage(g);
        }else if(frameCount==21){
            renderEffect(g);
            
        }else if(frameCount==22){
            renderImage(g);
        }
        else if(frameCount>=23){
            super.running = false;
            frameCount = 0;
        }
        
    }
    private void renderEffect(Graphics g){
        effect.render(g);
        if(!effect.isDone()){
            // Stepping back holds update on this step until the effect is done; a four-frame
            // effect takes five calls, the last only setting done.
            frameCount--;
        }
    }
    private void createEffect(){
        
        // The effect type comes from data.effectTypes[imageIndex], and values outside 0 to 4 draw no
        // effect, as 0 does.
        switch(data.effectTypes[imageIndex]){
            case 0:
            default:
                effect = new NullEffect();
                break;
            case 1:
                effect = new StripeEffect(data.canvas,data.colors[imageIndex]);
                break;
            case 2:
                effect = new DiamondEffect(data.canvas,data.colors[imageIndex]);
                break;
            case 3:
                effect = new MosaicEffect(data.canvas,data.colors[imageIndex]);
                break;
            case 4:
                effect = new CheckerEffect(data.canvas,data.colors[imageIndex]);
                break;
        }
    }
    /**
     * Centres the image: a 100-pixel-wide image on a 176-pixel canvas goes at x = 88 - 50 = 38.
     */
    private void renderImage(Graphics g){
        super.fillBackground(g, imageIndex);
        g.drawImage(data.images[imageIndex], (data.canvas.getWidth()/2)-(data.images[imageIndex].getWidth()/2), (data.canvas.getHeight()/2)-(data.images[imageIndex].getHeight()/2), Graphics.TOP|Graphics.LEFT);
        // Only images 0 and 1 are followed by an effect. Afterwards imageIndex points at the next
        // image and its colour.
        if(imageIndex<2){
            createEffect();
        }
        imageIndex=imageIndex+1;
    }
}
