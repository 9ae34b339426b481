package ee.landerex.hsp.camera;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Fixed-size list of five polynomial coefficients. The index is the power, so valid powers are 0
 * to 4; other indices throw ArrayIndexOutOfBoundsException.
 */
public class PolynomCoefficientList implements Iterable<Double> {

    private static final int SIZE = 5;
    private Double[] coefficients;

    /**
     * Creates a new polynom coefficient list with all coefficients set to 0.0.
     */
    public PolynomCoefficientList() {
        coefficients = new Double[SIZE];
        for(int i=0; i<SIZE;i++) {
            set(i, 0.0);
        }
    }

    /**
     * Set the coefficient for the desired power.
     * @param power The powers' order.
     * @param value The coefficients value.
     */
    public void set(int power, Double value) {
        // Null is stored as given; iteration with unboxing and equals then fail on that entry.
        coefficients[power] = value;
    }

    /**
     * Gets the polynom coefficient for the desired power.
     * @param power The powers' order.
     * @return The coefficients value for the given power. 0.0 if no coefficient
     * has been set.
     */
    public Double get(int power) {
        return coefficients[power];
    }

    /**
     * Gets the size of the polynom, i.e. the number of coefficients it holds.
     * @return the number of coefficients it holds
     */
    public int getSize() {
        return coefficients.length;
    }

    /**
     * Compares two polynom coefficient list objects, returns true if they have same size and values.
     *
     * @param polynomCoefficientList The other list to compare to.
     * @return true if the other list is equal or false if not
     */
    public boolean equals(PolynomCoefficientList polynomCoefficientList) {
        int size = getSize();
        // Always equal while SIZE is fixed. Double.equals treats NaN as equal to NaN and 0.0 as
        // different from -0.0.
        if(getSize() != polynomCoefficientList.getSize()) { return false; }
        for(int i=0; i<size; i++) {
            if(!get(i).equals(polynomCoefficientList.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets an iterator for the polynom coefficient list that iterates over all
     * stored coefficients.
     *
     * @return An iterator over all coefficients.
     */
    @Override
    public Iterator<Double> iterator() {
        // The list view is backed by the array, so ListIterator.set writes through. remove and add
        // throw UnsupportedOperationException.
        return Arrays.asList(coefficients).listIterator();
    }
}
