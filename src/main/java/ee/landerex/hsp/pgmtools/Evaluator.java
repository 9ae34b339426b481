/*
 * Implements the five-argument function by ignoring every input and returning zero.
 */
package ee.landerex.hsp.pgmtools;

public class Evaluator implements Ev{
	
	public double evalFunction(double r, double z, double Ap, double Fl, double Sh) {
		return 0;
	}

}
