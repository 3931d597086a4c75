/*
 * A TextView that loads a Kufi font from the app's assets in each of its constructors and applies
 * it. The font file is read again for every instance created.
 */
package ma.wanam.salat.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

  public RobotoTextView(Context context) {
    super(context);
    applyFont();
  }

  public RobotoTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyFont();
  }

  public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyFont();
  }

  private void applyFont() {
      Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidKufi-Regular.ttf");
      setTypeface(typeface);
  }

}
