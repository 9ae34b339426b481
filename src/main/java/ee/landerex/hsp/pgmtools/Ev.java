/*
 * Declares a five-argument double function; result is an implicitly static, final constant zero.
 */
package ee.landerex.hsp.pgmtools;

public interface Ev {
	public double result = 0;
	
	public double evalFunction(double r, double z, double Ap,double Fl,double Sh);

}
