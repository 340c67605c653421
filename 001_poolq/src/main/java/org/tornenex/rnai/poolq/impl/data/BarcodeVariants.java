/*
 * Produces every string that differs from a barcode in exactly one position, trying A, C, G, T and
 * N at each position; the barcode itself is never included.
 */
package org.tornenex.rnai.poolq.impl.data;

import gnu.trove.set.hash.THashSet;

import java.util.Set;

public class BarcodeVariants {
    private static final char[] N_BASES = {'A', 'C', 'G', 'T', 'N'};

    private BarcodeVariants() {
    }

    public static Set<String> buildVariants(String constructBarcode) {
        Set<String> variants = new THashSet<String>();

        for (int idx = 0; idx < constructBarcode.length(); idx++) {
            for (char base : N_BASES) {
                // The array is copied again for each base so that every variant changes one
                // position only; for "AC" this yields CC, GC, TC, NC, AA, AG, AT and AN, eight in
                // all.
                char[] chars = constructBarcode.toCharArray();
                if (base != chars[idx]) {
                    chars[idx] = base;
                    variants.add(new String(chars));
                }
            }
        }

        return variants;
    }
}
