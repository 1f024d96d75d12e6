/**
 * Declares no fields or methods, so its instances carry no state and no behaviour.
 */
public class ItemDef {

}
