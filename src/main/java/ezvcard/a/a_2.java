package ezvcard.a;

import ezvcard.VCard;

/**
 * Runtime exception that carries a {@code VCard}.
 * 
 */
public class a_2 extends RuntimeException {

	private final a_3 b = null;
	private final VCard a;

	/**
	 * The card is kept as given and returned by e(). No message or cause is set.
	 */
	public a_2(VCard vcard) {
		super();
		this.a = vcard;
	}

	public VCard e() {
		return this.a;
	}

	public interface a_3 {

	}
}
