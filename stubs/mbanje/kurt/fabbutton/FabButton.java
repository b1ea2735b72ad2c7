// Stand-in for the fabbutton library (mbanje.kurt), which no registry here serves: a plain round
// button that the layout can hold.
package mbanje.kurt.fabbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FabButton extends ImageButton {
	public FabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(0xFF43A047);
		setBackground(circle);
	}
}
