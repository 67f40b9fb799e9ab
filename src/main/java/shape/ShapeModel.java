package shape;

// The geometry of a shape: a rounded rectangle with this corner radius in pixels.
public final class ShapeModel {

    public final float cornerSize;

    public ShapeModel(float cornerSize) {
        this.cornerSize = cornerSize;
    }
}
