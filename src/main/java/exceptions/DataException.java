/*
 * Exception carrying one of two error kinds, TYPE or POSITION, whose message is read from Android
 * string resources through a stored Context; both the kind and the Context can be replaced after
 * construction.
 */
package exceptions;

import android.content.Context;

import com.bralanix.emespy.R;

public class DataException extends Exception {

	private static final long serialVersionUID = 1L;

	public static enum typeErreur {TYPE, POSITION}

	private typeErreur typeRecu;
	
	private Context context;

	public DataException(typeErreur typeErreur, Context context) {
		typeRecu = typeErreur;
		this.context = context;
	}

	public String toString() {
		// Any kind other than TYPE yields the position message.
		return (typeRecu == typeErreur.TYPE) ? context.getString(R.string.dataExceptionType) : context.getString(R.string.dataExceptionPosition);
	}

	public void setTypeErreur(typeErreur erreur) {
		typeRecu = erreur;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
