// Stand-in for CodeChickenLib's GuiDraw: each centred string it is asked to draw is remembered as "text @ x,y".
package codechicken.lib.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiDraw {
    public static final List<String> drawn = new ArrayList<String>();

    public static void drawStringC(String text, int x, int y, int colour) {
        drawn.add(text + " @ " + x + "," + y);
    }
}
