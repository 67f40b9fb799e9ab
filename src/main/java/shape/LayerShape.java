package shape;

// A drawable whose outline comes from a ShapeModel.
public interface LayerShape {

    void setShapeAppearanceModel(ShapeModel shapeModel);
}
