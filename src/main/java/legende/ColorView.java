package legende;

import android.content.Context;
import android.view.View;

/**
 * The colour square of a Legend row.
 */
public class ColorView extends View {

    public ColorView(Context context) {
        super(context);
        setMinimumWidth(20);
        setMinimumHeight(20);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }
}
