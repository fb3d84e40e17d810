/*
 * A text view whose font is loaded from an asset path given as the first attribute of
 * R.styleable.TypefacedTextView. Only the attribute constructor exists, so the view is built from
 * layout attributes.
 */
package hf.proworks.volumebooster.black.edition;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefacedTextView extends TextView {
    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // don't attempt to set the typeface within the visual editor
        if (isInEditMode()) { return; }

        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
        String typefaceAssetPath = styled.getString(0);
        styled.recycle();

        // Without the attribute, the default typeface is kept.
        if (null != typefaceAssetPath) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
            setTypeface(typeface);
        }
    }
}
