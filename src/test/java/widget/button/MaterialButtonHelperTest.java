/*
 * Builds a MaterialButtonHelper on a themed MaterialButton with a blue tint, a 4 px red stroke and
 * a given corner size. The tests exercise updateBackground, updateStroke, setVerticalInsets and
 * updateShapeAppearance. Results are checked by drawing the helper's shape drawables onto a 40x40
 * bitmap and sampling pixels at the edges, the centre and the corner. JUnit creates a fresh test
 * instance per test, so each test gets its own button.
 */
package widget.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ContextThemeWrapper;

import com.google.android.material.button.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shape.ScrollAnimator;
import shape.ShapeModel;

@RunWith(RobolectricTestRunner.class)
public class MaterialButtonHelperTest {

    // The app's context under the manifest's application theme (AppTheme), as an activity gets it:
    // Robolectric does not apply that theme to the application context itself.
    private final MaterialButton button = new MaterialButton(new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getApplicationInfo().theme));

    /**
     * The corner size goes into the ShapeModel; 0 gives square corners, so the corner pixel (0,0)
     * is painted.
     */
    private MaterialButtonHelper helper(float cornerSize) {
        MaterialButtonHelper helper = new MaterialButtonHelper(button, new ShapeModel(cornerSize));
        helper.backgroundTint = ColorStateList.valueOf(Color.BLUE);
        helper.strokeWidth = 4;
        helper.strokeColor = ColorStateList.valueOf(Color.RED);
        return helper;
    }

    // Draws the drawable on a transparent 40x40 bitmap.
    private static Bitmap draw(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void updateBackgroundInstallsRippleWhoseMainLayerDrawsTintAndStroke() {
        MaterialButtonHelper helper = helper(0);
        helper.updateBackground();

        assertSame(helper.rippleDrawable, button.getBackground());
        // Ripple layer 0 is an inset wrapping two layers: the surface-colour shape below the main
        // shape.
        LayerDrawable layers = (LayerDrawable) ((InsetDrawable) helper.rippleDrawable.getDrawable(0)).getDrawable();
        assertEquals(2, layers.getNumberOfLayers());
        assertSame(layers.getDrawable(0), helper.getShapeDrawable(true));
        assertSame(layers.getDrawable(1), helper.getShapeDrawable(false));
        assertSame(helper.maskDrawable, helper.getMaskDrawable());
        Bitmap bitmap = draw(helper.getShapeDrawable(false));
        assertEquals(Color.BLUE, bitmap.getPixel(20, 20));
        // Pixels 1 and 38 both lie inside the 4 px stroke band at each side edge; pixel 20 is in
        // the tinted fill.
        assertEquals(Color.RED, bitmap.getPixel(1, 20));
        assertEquals(Color.RED, bitmap.getPixel(38, 20));
    }

    @Test
    public void surfaceStrokeTakesThemeColorAndUpdateStrokeChangesStrokeInPlace() {
        MaterialButtonHelper helper = helper(0);
        helper.drawSurfaceColorStroke = true;
        helper.updateBackground();
        Bitmap surface = draw(helper.getShapeDrawable(true));
        // With the surface stroke on, the surface layer draws the theme's surface colour (white
        // here) at the edge and leaves the centre transparent.
        assertEquals(Color.WHITE, surface.getPixel(1, 20));
        assertEquals(0, surface.getPixel(20, 20));

        ScrollAnimator main = helper.getShapeDrawable(false);
        helper.strokeWidth = 12;
        helper.strokeColor = ColorStateList.valueOf(Color.GREEN);
        helper.updateStroke();
        // updateStroke changes the existing drawable rather than replacing it.
        assertSame(main, helper.getShapeDrawable(false));
        Bitmap bitmap = draw(main);
        // Pixel 10 falls inside the new 12 px band but would be outside the old 4 px band, so
        // green there proves the new width.
        assertEquals(Color.GREEN, bitmap.getPixel(10, 20));
        assertEquals(Color.BLUE, bitmap.getPixel(20, 20));
        // The surface layer's stroke widens too.
        assertEquals(Color.WHITE, draw(helper.getShapeDrawable(true)).getPixel(10, 20));
    }

    @Test
    public void setVerticalInsetsKeepsContentAndRebuildsUnlessOverwritten() {
        MaterialButtonHelper helper = helper(0);
        helper.insetTop = 6;
        helper.backgroundOverwritten = true;
        button.setPadding(0, 20, 0, 0);
        helper.setVerticalInsets(10, 0);
        assertNull(helper.rippleDrawable);
        // The padding shifts by the inset change so the content stays put: 20 − 6 + 10 = 24. No
        // ripple is built while the background is overwritten.
        assertEquals(24, button.getPaddingTop());

        helper.backgroundOverwritten = false;
        helper.setVerticalInsets(16, 0);
        // 24 − 10 + 16 = 30; this time the background is rebuilt, and its inset reports the new
        // top of 16.
        assertEquals(30, button.getPaddingTop());
        Rect insets = new Rect();
        helper.rippleDrawable.getDrawable(0).getPadding(insets);
        assertEquals(16, insets.top);
    }

    @Test
    public void shapeAppearanceIsKeptBeforeBuildAndReachesAllThreeShapesAfter() {
        MaterialButtonHelper helper = helper(0);
        helper.drawSurfaceColorStroke = true;
        assertNull(helper.getShapeDrawable(false));
        assertNull(helper.getMaskDrawable());
        // Before any background exists, the shape drawables and the mask are null, and
        // updateStroke must not fail.
        helper.updateStroke();
        helper.updateShapeAppearance(new ShapeModel(20));
        helper.updateBackground();
        Drawable[] shapes = {helper.getShapeDrawable(false), helper.getShapeDrawable(true), helper.maskDrawable};
        for (Drawable shape : shapes) {
            // A 20 px corner leaves the corner pixel transparent on all three shapes, so the
            // earlier shape reached them when they were built.
            assertEquals(0, draw(shape).getPixel(0, 0));
        }

        helper.updateShapeAppearance(new ShapeModel(0));
        for (Drawable shape : shapes) {
            // Square corners now paint the corner on the same three drawables, showing the update
            // reached them in place.
            assertNotEquals(0, draw(shape).getPixel(0, 0));
        }
    }
}
