/*
 * An unchecked exception that carries only a message.
 */
package ezvcard.a;

public class b_2 extends RuntimeException {
	public b_2(String message) {
		super(message);
	}
}
