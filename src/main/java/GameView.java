/**
 * Declares no members; GameState keeps its current view in a field of this type.
 */
public interface GameView {

}
