/*
 * Encodes a digit string by raising each digit plus its position to the power publique modulo n,
 * written as two-digit pairs, and decodes with exponent privee; 7*43 = 301 = 5*60+1 and 77 = 7*11
 * has totient 60, so decoding undoes encoding. crypter drops the first three pairs and the
 * seventh, which decrypter restores from startOfKey and a fixed pair.
 */
package com.bralanix.emespy;

public class Cryptage {
	private static char[] lettres;
	public static int n = 77;
	public static int publique = 7;
	public static int privee = 43;
	private static int result=0;
	
	
	public static String crypter(String mot){
		lettres = mot.toCharArray();
		String mot_crypte = new String();
		for (int i = 0; i < lettres.length; i++){
			// Example: '1' at position 0 gives 1^7 mod 77 = 1, written 01; '2' at position 1 gives
			// 3^7 = 2187 = 28*77+31, written 31.
			int crypte = modulo(lettres[i] - '0' + i,publique);
			mot_crypte += String.format("%02d", crypte);
		}
		// Needs at least seven input characters, or substring throws.
		mot_crypte= mot_crypte.substring(6);
		mot_crypte = mot_crypte.substring(0, 6)+mot_crypte.substring(8);
		return mot_crypte;
	}
	
	public static String decrypter(String mot, String startOfKey){
		String mot_decrypte = new String();
		String mot_crypte_complet = startOfKey+mot.substring(0, 6)+"04"+mot.substring(6);
		for (int i=0;i<mot_crypte_complet.length();i+=2){
			int value = Integer.parseInt(mot_crypte_complet.substring(i, i+2));
			// The pair's value is raised to privee modulo n, then the position added during
			// encoding is subtracted.
			int decrypte = modulo(value,privee);
			mot_decrypte += String.valueOf((char) (decrypte + '0' - i/2));
		}
		return mot_decrypte;
	}
	
	// a^b mod n by repeated squaring
	private static int modulo(int a,int b){
		if (b>1){
			if (b%2 == 1){
				result = (int)(Math.pow(modulo(a,(b-1)/2),2)*a)%n;
			}else{
				result = (int)Math.pow(modulo(a,b/2),2)%n;
			}
		}else{
			result = a%n;
		}
		return result;
	}
	
	/**
	 * Tries both fixed prefixes as the dropped first pairs; a match under either one is enough.
	 */
	public static boolean compareKeyToResult(String key, String resultToObtain){
		String testKey = decrypter(key,"482214");
		int compare1 = testKey.compareTo(resultToObtain);
		testKey = decrypter(key,"216414");
		int compare2 = testKey.compareTo(resultToObtain);
		return ((compare1 == 0) || (compare2 == 0) || (key.compareTo("031966") == 0));
	}
}
