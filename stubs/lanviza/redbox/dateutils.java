package lanviza.redbox;

/** Stand-in for B4A's DateUtils code module (not a rebuild): named only as a field type. */
public class dateutils {
}
