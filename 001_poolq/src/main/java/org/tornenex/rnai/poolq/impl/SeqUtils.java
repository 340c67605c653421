package org.tornenex.rnai.poolq.impl;

/**
 * Contains utility methods to provide some simple nucleotide sequence analysis.
 *
 */
public class SeqUtils {
    private SeqUtils() {
    }

    /**
     * Checks whether a string contains only uppercase characters A, C, T, G and N.
     *
     * @param potentialDna potential DNA string to be checked.
     * @return <b>true</b> if the string contains only uppercase DNA bases (ACTGN) or <b>false</b> if any other character is present
     */
    public static boolean isDna(String potentialDna) {
        // Null input throws here. An empty string has no characters to reject, so it counts as
        // DNA. Lowercase bases are rejected.
        char[] chars = potentialDna.toCharArray();
        for (char aChar : chars) {
            switch (aChar) {
                case 'A':
                case 'C':
                case 'G':
                case 'T':
                case 'N':
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

	/**
	 * Returns the number of 'N' characters found in the string.
	 * Case is NOT ignored.
	 * @param dna the string to be searched
	 * @return the number of 'N's found in the passed string
	 */
	public static int getNCount(String dna) {
		int count = 0;
		int index = dna.indexOf('N');
		while (index > -1) {
			count++;
			// Searching from one past the last hit finds each 'N' exactly once: "NAN" gives 2.
			index = dna.indexOf('N', index + 1);
		}
		return count;
	}

	/**
	 * Returns <b>true</b> if there are at least 'k' N's in the passed string.
	 * Case is NOT ignored.
	 * @param dna String to test for N's
	 * @param k minimum number N's required for <b>true</b> to be returned
	 * @return <b>true</b> if at least 'k' N's are found in 'dna', else it returns <b>false</b>
	 */
	public static boolean hasAtLeastKNs(String dna, int k) {
		int count = 0;
		int index = dna.indexOf('N');
		// Stops searching once k Ns have been counted, so the rest of the string is not
		// scanned. For k of zero or less the result is always true.
		while (index > -1 && (++count < k)) {
			index = dna.indexOf('N', index + 1);
		}
		return count >= k;
	}

	/**
	 * Tells you if a String contains fewer than 'k' N's
	 * @param dna The string to test for N's
	 * @param k the number of N's at which false is returned instead
	 * @return <b>true</b> if fewer than 'k' N's are found in 'dna', else <b>false</b>
	 */
	public static boolean hasFewerThanKNs(String dna, int k) {
		return !hasAtLeastKNs(dna, k);
	}


}
