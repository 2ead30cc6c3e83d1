/*
 * Computes only the exploratory bits with a bounded ring search; queryMode picks query limit mode,
 * otherwise target mode, where a reached limit yields an all-ones fingerprint.
 */
package beldetia.sss.screen;

import beldetia.struc.Molecule;

public class ScreenMolUtil {
    
    public static byte[] getExploratoryFingerprint(
            Molecule m, int numberOfBytes, int numberOfEdges, int numberOfOnes, int aromatization, boolean calcWithRings, boolean queryMode) {
        return ScreenMol.fingerprint(
                m, null, numberOfBytes, numberOfEdges, numberOfOnes, aromatization, calcWithRings, 
                false, true, 
                queryMode ? ScreenMol.CalculationLimitMode.CALCULATION_LIMIT_QUERY_MODE : ScreenMol.CalculationLimitMode.CALCULATION_LIMIT_TARGET_MODE);   
    }

}
