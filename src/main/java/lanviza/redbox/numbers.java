package lanviza.redbox;

/** Code-Modul der App; die anderen Module nennen es nur als Feldtyp. */
public class numbers {
}
