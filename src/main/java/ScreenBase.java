/**
 * Has no members at all: an empty type with nothing to initialise, call or override.
 */
public class ScreenBase {

}
