/*
 * Exception thrown by Balise when a node would hold both a text value and child nodes; its stored
 * kind selects which message toString returns.
 */
package exceptions;

public class BaliseException extends Exception {

	private final static long serialVersionUID = 1L;

	public static enum typeErreur {VALUE, CHILDREN}

	private Enum<typeErreur> type_recu;
	
	public BaliseException(Enum<typeErreur> type) {
		type_recu = type;
	}
	
	public String toString() {
	    // Only CHILDREN gives the addChild message; VALUE or any other kind gives the setValue
	    // message.
	    return (type_recu == typeErreur.CHILDREN) ? "Erreur addChild() : la balise contient une valeur" : "Erreur setValue() : la balise contient d'autres balises";
	}
}
